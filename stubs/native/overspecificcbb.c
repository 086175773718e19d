/* Plain stand-in for the media-spec engine (liboverspecificcbb.so) that OverSpecPlugin loads through JNA:
 * each function answers through the callback it is given, from its input, on the caller's thread. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef void (*callback_t)(int code, const char *data);

/* answers {head"value"tail} with value as a JSON string */
static void answer(callback_t cb, int code, const char *head, const char *value, const char *tail) {
    char *data = malloc(strlen(head) + strlen(value) * 6 + strlen(tail) + 5), *o = data;
    o += sprintf(o, "{%s\"", head);
    for (; *value; value++) {
        unsigned char c = *value;
        if (c == '"' || c == '\\') { *o++ = '\\'; *o++ = c; }
        else if (c < 0x20) o += sprintf(o, "\\u%04x", c);
        else *o++ = c;
    }
    sprintf(o, "\"%s}", tail);
    cb(code, data);
    free(data);
}

static void parse(const char *filePath, const char *type, callback_t cb) {
    struct stat st;
    char tail[64];
    if (stat(filePath, &st) != 0 || !S_ISREG(st.st_mode)) {
        answer(cb, -1, "\"error\":\"file not found\",\"filePath\":", filePath, "");
        return;
    }
    snprintf(tail, sizeof tail, ",\"type\":\"%s\",\"size\":%lld", type, (long long) st.st_size);
    answer(cb, 0, "\"filePath\":", filePath, tail);
}

void nInitCBBCtrl(const char *srcMetadata, const char *cbbRootDir) { (void) srcMetadata; (void) cbbRootDir; }

void nGetMediaSpecCBBVersionExp(callback_t cb) { cb(0, "overspecificcbb stand-in 1.0.0"); }

void nGetSpecMediaInfoParseExp(const char *filePath, callback_t cb) { parse(filePath, "media", cb); }

void nGetSpecPictureInfoParseExp(const char *filePath, callback_t cb) { parse(filePath, "picture", cb); }

void nOverSpecProgramRulingExp(const char *programInfo, callback_t cb) {
    answer(cb, 0, "\"ruling\":\"pass\",\"programInfo\":", programInfo, "");
}

/* progress (code 1) at 50 and 100 percent, then the final code 0 */
void nSpecMediaTranscodingExp(const char *transcodeInfo, callback_t cb) {
    cb(1, "{\"progress\":50}");
    cb(1, "{\"progress\":100}");
    answer(cb, 0, "\"transcoded\":", transcodeInfo, "");
}

void nSpecPictureTranscodingExp(const char *transcodeInfo, callback_t cb) {
    answer(cb, 0, "\"transcoded\":", transcodeInfo, "");
}

void nCancelMediaTranscodingExp(const char *parameter, callback_t cb) {
    answer(cb, 0, "\"cancelled\":", parameter, "");
}
