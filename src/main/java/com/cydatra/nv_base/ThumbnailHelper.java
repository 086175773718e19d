package com.cydatra.nv_base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import java.io.ByteArrayOutputStream;

import io.flutter.plugin.common.MethodChannel;

/**
 * Thumbnails of media store rows for NvBasePlugin. Each answers its Result on the handler's thread
 * with the thumbnail's bytes (format 1 PNG, any other JPEG, at the given quality), or null when
 * the row has no thumbnail.
 */
public class ThumbnailHelper {
    static String TAG = "ThumbnailHelper";

    public static void getThumbByID(Context context, String id, int width, int height, int format, int quality, MethodChannel.Result result, Handler handler) {
        getThumb(context, false, id, width, height, format, quality, result, handler);
    }

    public static void getVideoThumbById(Context context, String id, int width, int height, int format, int quality, MethodChannel.Result result, Handler handler) {
        getThumb(context, true, id, width, height, format, quality, result, handler);
    }

    private static void getThumb(Context context, boolean isVideo, String id, int width, int height, int format, int quality, final MethodChannel.Result result, Handler handler) {
        byte[] bytes = null;
        try {
            ContentResolver cr = context.getContentResolver();
            long lId = Long.parseLong(id);
            Bitmap bitmap;
            // From Q on the store makes a thumbnail of the asked size; below it, the mini kind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lId);
                bitmap = cr.loadThumbnail(uri, new Size(width, height), null);
            } else if (isVideo) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, lId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, lId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "getThumb: " + id, e);
        }
        final byte[] thumb = bytes;
        handler.post(new Runnable() {
            @Override
            public void run() {
                result.success(thumb);
            }
        });
    }
}
