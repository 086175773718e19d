package nova.priv.hand.easypluto.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Plays the phone's host parts for the nv_base jobs; seed before the first media query.
 * <ul>
 * <li>External storage at target/phone-storage for the whole run (emptied at its first seed), as a
 * phone's stays at one path; 1000 blocks of 4096 bytes, 250 free (Robolectric's StatFs).
 * <li>Wi-Fi "Office", 192.168.1.23/24 (Robolectric's WifiManager); Bugly's reports go to 127.0.0.1.
 * <li>The media store stand-in (authority "media"), filled with small files written here, oldest
 * first (date_added 1000, 2000, ...; _id 1 to 8): a .swf in Pictures, a JPEG and a PNG in
 * DCIM/Camera, a GIF in Pictures, a 65 s 32x24 video in Movies, a PNG under nova, a PDF and a DOCX
 * in Download. A bucket_id is the hash of the lower-case folder, e.g. 292346065 for DCIM/Camera.
 * Robolectric's MediaMetadataRetriever plays the video decoder: it gets the video's duration, size
 * and middle frame (blue).
 * </ul>
 */
public class DeviceSeed {
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, -1, -1, -1, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
    private static final byte[] MP4 = {0, 0, 0, 0x14, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    private static Path storage;

    private final Context context;
    private final File root = Environment.getExternalStorageDirectory();
    private int added;

    private DeviceSeed(Context context) {
        this.context = context;
    }

    public static void seed(Context context) throws IOException {
        if (storage == null) {
            storage = Paths.get("target", "phone-storage").toAbsolutePath();
            if (Files.exists(storage)) {
                try (Stream<Path> paths = Files.walk(storage)) {
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"Office\"");
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x1701a8c0;
        dhcpInfo.netmask = 0x00ffffff;
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        shadowOf(context.getSystemService(WifiManager.class)).setDhcpInfo(dhcpInfo);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        CrashReport.setServerUrl("http://127.0.0.1:8107/");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        DeviceSeed seed = new DeviceSeed(context);
        seed.add("Pictures/banner.swf", MP4, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "application/x-shockwave-flash", 0, 0, 0);
        seed.image("DCIM/Camera/photo.jpg", Bitmap.CompressFormat.JPEG, 40, 30, "image/jpeg");
        seed.image("DCIM/Camera/shot.png", Bitmap.CompressFormat.PNG, 20, 20, "image/png");
        seed.add("Pictures/fun.gif", GIF, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/gif", 1, 1, 0);
        File video = seed.add("Movies/clip.mp4", MP4, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", 32, 24, 65000);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 32500000L, bitmap(32, 24, Color.BLUE));
        seed.image("nova/own.png", Bitmap.CompressFormat.PNG, 10, 10, "image/png");
        seed.add("Download/report.pdf", "%PDF-1.4\n".getBytes(), MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, "application/pdf", 0, 0, 0);
        seed.add("Download/notes.docx", "PK".getBytes(), MediaStore.Files.FileColumns.MEDIA_TYPE_NONE,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 0, 0, 0);
    }

    private static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private void image(String name, Bitmap.CompressFormat format, int width, int height, String mimeType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(width, height, Color.RED).compress(format, 90, out);
        add(name, out.toByteArray(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, mimeType, width, height, 0);
    }

    private File add(String name, byte[] bytes, int mediaType, String mimeType, int width, int height, long duration) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        added++;
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", bytes.length);
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("date_added", added * 1000);
        values.put("date_modified", added * 1000);
        values.put("width", width);
        values.put("height", height);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("duration", duration);
        values.put("bucket_id", String.valueOf(new File(name).getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }
}
