/*
 * Drives the nv_base and nv_base_media plugin channels the way Dart would, against a device filled
 * by DeviceSeed before each test. The tests cover gallery and album listings, file search,
 * thumbnails, time zones, Wi-Fi, disk space and telemetry setup. Each test starts a fresh
 * MainActivity, wraps its engine's Dart executor in a DartSide, and sends method calls by channel
 * name with JSON arguments. The call helper insists on a success answer and returns its value.
 * field pulls one key out of every row of a list answer, so a whole ordering is compared in one
 * assertion.
 */
package com.cydatra.nv_base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.provider.Settings;

import com.android.providers.media.MediaProvider;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import nova.priv.hand.easypluto.MainActivity;
import nova.priv.hand.easypluto.example.DartSide;
import nova.priv.hand.easypluto.example.DeviceSeed;

/** The nv_base and nv_base_media jobs from the app's start, on the phone DeviceSeed plays. */
@RunWith(RobolectricTestRunner.class)
public class NvBasePluginTest {
    /**
     * The activity whose Flutter engine carries the plugins; kept so tests can reach its content
     * resolver, system services and engine.
     */
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void start() throws Exception {
        // setup() runs the activity through creation and resume, after which its engine exists;
        // the DartSide below needs that engine's executor.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
        // Seeding runs for every test, so each one sees the same gallery, files, Wi-Fi and storage
        // figures on a fresh app.
        DeviceSeed.seed(activity.getApplicationContext());
    }

    /**
     * The method name is the assertion message, so a failed call reports which method it was. Any
     * answer other than success fails here, so tests that expect notImplemented call dart
     * directly.
     */
    private Object call(String channel, String method, String json) throws Exception {
        DartSide.Answer answer = dart.call(channel, method, DartSide.parseJson(json));
        assertEquals(method, "success", answer.kind);
        return answer.value;
    }

    /**
     * Walks a list answer in order and collects one key per row, adding null where a row lacks
     * that key, so the result lines up index for index with the rows.
     */
    private static List<Object> field(Object rows, String name) {
        List<Object> values = new ArrayList<>();
        for (Object row : (List<?>) rows) {
            values.add(((Map<?, ?>) row).get(name));
        }
        return values;
    }

    @Test
    public void platformVersionAndUnknownMethods() throws Exception {
        // The platform version arrives as a string, here 35.
        assertEquals("35", call("nv_base", "getPlatformVersion", null));
        // enableDataCollect is a known name, yet it gets the same notImplemented answer as a
        // made-up one.
        assertEquals("notImplemented", dart.call("nv_base", "enableDataCollect", null).kind);
        assertEquals("notImplemented", dart.call("nv_base", "noSuchMethod", null).kind);
    }

    /** Newest first; images under <external>/nova and .swf names left out; videos carry their duration. */
    @Test
    public void galleryLists() throws Exception {
        // Three pictures remain, because own.png lies under nova and banner.swf is an .swf. The
        // next two lists split off fun.gif as the only GIF.
        assertEquals(Arrays.asList("fun.gif", "shot.png", "photo.jpg"), field(call("nv_base", "querySystemPictures", null), "displayName"));
        assertEquals(Arrays.asList("shot.png", "photo.jpg"), field(call("nv_base", "querySystemPicturesExceptGIF", null), "displayName"));
        assertEquals(Arrays.asList("fun.gif"), field(call("nv_base", "querySystemGIFPictures", null), "displayName"));
        // the page is cut before the filters: rows 2 and 3 of own.png, fun.gif, shot.png, ...
        assertEquals(Arrays.asList("fun.gif", "shot.png"), field(call("nv_base", "querySystemPicturesByRange", "{\"start\":1,\"pageSize\":2}"), "displayName"));
        // Only the first video row is read, and it is clip.mp4.
        Map<?, ?> video = (Map<?, ?>) ((List<?>) call("nv_base", "querySystemVideos", null)).get(0);
        assertEquals("clip.mp4", video.get("displayName"));
        // The clip lasts 65000 ms, that is 65 s, which shows as one minute and five seconds;
        // durationSecond carries that same 65000.
        assertEquals("1:05", video.get("durationStr"));
        assertEquals(65000L, video.get("durationSecond"));
        assertEquals(32, video.get("width"));
        // path must name a real file on disk, not just a store entry.
        assertTrue(new File((String) video.get("path")).isFile());
    }

    /** A clip's length reads the same on summer time: one of the two zones is on it, whatever the date. */
    @Test
    public void videoDurationOnSummerTime() {
        // The default zone is process-wide, so it is saved here and put back in finally. Without
        // that, later tests would run in Sydney time.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"Europe/Berlin", "Australia/Sydney"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // The zone id is the assertion message, so a failure names the zone that changed
                // the text.
                assertEquals(id, "1:05", MediaQueryHelper.getDurationStr(65000));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void mediaQueriesCloseTheirCursors() throws Exception {
        // The provider the resolver already serves for media is kept, so the wrapper below can
        // hand every query on to it.
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        // A concurrent list lets cursors be recorded from whatever thread runs a query while the
        // test reads the list.
        List<Cursor> cursors = new CopyOnWriteArrayList<>();
        // Registering a MediaProvider under the media authority puts this wrapper between the
        // plugin and the seeded store. It returns each cursor unchanged and only records it.
        ShadowContentResolver.registerProviderInternal("media", new MediaProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
                Cursor cursor = store.query(uri, projection, queryArgs, signal);
                cursors.add(cursor);
                return cursor;
            }
        });
        // Four list calls here, two more channel calls below and four direct helper calls make ten
        // calls, matching the ten cursors the test expects.
        for (String method : new String[]{"querySystemPictures", "querySystemPicturesExceptGIF", "querySystemGIFPictures", "querySystemVideos"}) {
            call("nv_base", method, null);
        }
        call("nv_base", "queryAllMediasFromAlbumID", "{\"albumID\":\"1\"}");
        call("nv_base", "querySpecificTypeOfFile", "{\"types\":[\"pdf\"]}");
        // The helper's entry points are also called directly with -1, -1, so the cursors they open
        // are checked apart from the channel as well.
        MediaQueryHelper.querySystemPictures(activity, -1, -1);
        MediaQueryHelper.querySystemPicturesExceptGIF(activity, -1, -1);
        MediaQueryHelper.querySystemGIFPictures(activity, -1, -1);
        MediaQueryHelper.querySystemVideos(activity, -1, -1);
        assertEquals(10, cursors.size());
        // Every recorded cursor must already be closed once its call has returned.
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void albums() throws Exception {
        List<?> albums = (List<?>) call("nv_base", "getAllAlbums", null);
        // Unlike the picture lists, the album list keeps the nova folder.
        assertEquals(Arrays.asList("Pictures", "Camera", "nova"), field(albums, "displayName"));
        // GIFs are not counted
        assertEquals(Arrays.asList(1, 2, 1), field(albums, "count"));
        // The Camera album's id is read from the answer rather than fixed, and is then used to
        // query that album.
        String camera = (String) ((Map<?, ?>) albums.get(1)).get("id");
        assertEquals(Arrays.asList("shot.png", "photo.jpg"), field(call("nv_base", "queryAllMediasFromAlbumID", "{\"albumID\":\"" + camera + "\"}"), "displayName"));
        // start 1 skips shot.png, the first of the two Camera rows, and pageSize 5 is more than
        // remains, so only photo.jpg comes back.
        assertEquals(Arrays.asList("photo.jpg"), field(call("nv_base", "queryAllMediasFromAlbumIDByRange", "{\"albumID\":\"" + camera + "\",\"start\":1,\"pageSize\":5}"), "displayName"));
    }

    @Test
    public void fileSearch() throws Exception {
        // manual.pdf is created only on disk and not in the media store, so finding it shows the
        // search also reads this folder directly.
        File dataDir = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data");
        dataDir.mkdirs();
        new File(dataDir, "manual.pdf").createNewFile();
        // Two extensions are asked for. The answer is a map whose code 0 comes with a data list of
        // full paths.
        Map<?, ?> found = (Map<?, ?>) call("nv_base", "querySpecificTypeOfFile", "{\"types\":[\"pdf\",\"docx\"]}");
        assertEquals(0, found.get("code"));
        List<String> names = new ArrayList<>();
        // Only file names are compared, since full paths depend on the external storage root.
        for (Object path : (List<?>) found.get("data")) {
            names.add(new File((String) path).getName());
        }
        // the media store's files newest first, then those listed in Android/data
        assertEquals(Arrays.asList("notes.docx", "report.pdf", "manual.pdf"), names);
        // a row of the files table without a path is skipped
        ContentValues noPath = new ContentValues();
        // Only a title is set, so the inserted row has no data path.
        noPath.put("title", "untitled");
        activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), noPath);
        List<?> documents = (List<?>) call("nv_base", "queryDocuments", null);
        // manual.pdf, which exists only on disk, is not in this list, and the two store files come
        // in the reverse of the search's order.
        assertEquals(Arrays.asList("report.pdf", "notes.docx"), field(documents, "displayName"));
        // Each row's doc_type matches its extension: the helper's PDF constant for report.pdf and
        // its DOC constant for notes.docx.
        assertEquals(Arrays.asList(MediaQueryHelper.FILE_TYPE_PDF, MediaQueryHelper.FILE_TYPE_DOC), field(documents, "doc_type"));
    }

    @Test
    public void thumbnailsById() throws Exception {
        // format 1 asks for PNG bytes, so the first four bytes must be the PNG signature.
        byte[] png = (byte[]) call("nv_base", "getThumbById", "{\"id\":\"2\",\"width\":20,\"height\":20,\"format\":1,\"quality\":90}");
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Any width from the requested 20 up to 40 is accepted, so the test does not pin down how
        // the image is scaled.
        assertTrue(image.getWidth() <= 40 && image.getWidth() >= 20);
        // format 0 gives JPEG, whose data starts with the bytes FF D8.
        byte[] jpeg = (byte[]) call("nv_base", "getVideoThumbById", "{\"id\":\"5\",\"width\":64,\"height\":64,\"format\":0,\"quality\":80}");
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        // the video's middle frame is blue
        assertEquals(255, Color.blue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(4, 4)), 8);
        // An id with no media row still answers success, with a null value rather than an error.
        assertNull(call("nv_base", "getThumbById", "{\"id\":\"99\",\"width\":20,\"height\":20,\"format\":1,\"quality\":90}"));
    }

    @Test
    public void timezoneOffsets() throws Exception {
        // Kathmandu's offset has a 45-minute part and the Marquesas' a negative 30-minute part, so
        // the label must carry both the minutes and the sign.
        Map<?, ?> offsets = (Map<?, ?>) call("nv_base", "getTimezoneOffSetByIDs", "{\"timeZoneIds\":[\"Asia/Kathmandu\",\"Pacific/Marquesas\",\"Nowhere/Else\"]}");
        assertEquals("Asia/Kathmandu (UTC+05:45)", offsets.get("Asia/Kathmandu"));
        assertEquals("Pacific/Marquesas (UTC-09:30)", offsets.get("Pacific/Marquesas"));
        // An unrecognised id still gets an entry, keyed and labelled with the id as sent and an
        // offset of zero.
        assertEquals("Nowhere/Else (UTC+00:00)", offsets.get("Nowhere/Else"));
    }

    @Test
    public void wifi() throws Exception {
        // The call answers the literal string "sucess" after opening the system settings.
        assertEquals("sucess", call("nv_base", "settingWifi", null));
        // The intent is read from the application, not the activity, so it was started through the
        // application context.
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, which is why the flag is checked.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Office and the broadcast address are what DeviceSeed gave the connection.
        assertEquals("Office", call("nv_base", "getWifiName", null));
        assertEquals("192.168.1.255", call("nv_base", "getWifiBroadcast", null));

        // no SSID on the connection: the configured network of its id names it, else "null"
        WifiManager wifiManager = activity.getSystemService(WifiManager.class);
        // A fresh WifiInfo has neither an SSID nor a network id set.
        WifiInfo unnamed = ShadowWifiInfo.newInstance();
        shadowOf(wifiManager).setConnectionInfo(unnamed);
        // With nothing to name the network, the answer is the four-letter string null, not a null
        // value.
        assertEquals("null", call("nv_base", "getWifiName", null));
        WifiConfiguration lab = new WifiConfiguration();
        // Configured SSIDs are stored inside double quotes; the expected Lab shows the quotes are
        // stripped.
        lab.SSID = "\"Lab\"";
        // Linking the connection to the configuration just added gives the plugin a configured
        // network to take the name from.
        shadowOf(unnamed).setNetworkId(wifiManager.addNetwork(lab));
        assertEquals("Lab", call("nv_base", "getWifiName", null));
    }

    @Test
    public void storage() throws Exception {
        // 250 and 1000 blocks of 4096 bytes, in MiB
        assertEquals(0.9765625, (Double) call("nv_base", "getFreeDiskSpace", null), 0);
        assertEquals(3.90625, (Double) call("nv_base", "getTotalDiskSpace", null), 0);
    }

    /** Both answer null. */
    @Test
    public void telemetryStartsTheServedSdks() throws Exception {
        // appName, serverUrl and logEnable arrive as one JSON map, and the server URL must reach
        // the analytics SDK unchanged.
        assertNull(call("nv_base", "initSensorsData", "{\"appName\":\"EasyPluto\",\"serverUrl\":\"http://127.0.0.1:8106/sa?project=default\",\"logEnable\":false}"));
        assertEquals("http://127.0.0.1:8106/sa?project=default", SensorsDataAPI.sharedInstance().getServerUrl());
        // the SDK registers the super properties on its own thread
        assertTrue(DartSide.waitFor(() -> SensorsDataAPI.sharedInstance().getSuperProperties().optString("app_name").equals("EasyPluto"), 5000));
        assertNull(call("nv_base", "initBugly", "{\"appID\":\"0123456789\"}"));
        // The crash-report SDK must hold the app ID exactly as it was sent.
        assertEquals("0123456789", CrashReport.getAppID());
    }

    @Test
    public void mediaPages() throws Exception {
        // type 5, images without GIFs and videos: page 2 holds rows 3 and 4 of own.png, clip.mp4, shot.png, photo.jpg, banner.swf
        assertEquals(Arrays.asList("shot.png", "photo.jpg"), field(call("nv_base_media", "queryMedias", "{\"type\":5,\"page\":2,\"pageSize\":2}"), "name"));
        List<?> gifsAndVideos = (List<?>) call("nv_base_media", "queryAllMedias", "{\"type\":6}");
        assertEquals(Arrays.asList("clip.mp4", "fun.gif"), field(gifsAndVideos, "name"));
        // Each row carries its own type, 4 for clip.mp4 and 2 for fun.gif, distinct from the
        // request's type 6.
        assertEquals(Arrays.asList(4, 2), field(gifsAndVideos, "type"));
        // duration holds 65000 for the 65-second clip.
        assertEquals(65000L, ((Map<?, ?>) gifsAndVideos.get(0)).get("duration"));
        // addTimeDesc false turns the order round to oldest first, so own.png, first in the
        // newest-first list, comes last.
        assertEquals(Arrays.asList("banner.swf", "photo.jpg", "shot.png", "fun.gif", "own.png"),
                field(call("nv_base_media", "queryAllMedias", "{\"type\":3,\"addTimeDesc\":false}"), "name"));
    }

    @Test
    public void mediaAlbums() throws Exception {
        List<?> albums = (List<?>) call("nv_base_media", "queryAllAlbums", "{\"type\":7}");
        // An album named all comes first, ahead of the four folders.
        assertEquals(Arrays.asList("all", "nova", "Movies", "Pictures", "Camera"), field(albums, "name"));
        // all counts 6, the sum of its folders' counts, 1 + 1 + 2 + 2.
        assertEquals(Arrays.asList(6, 1, 1, 2, 2), field(albums, "count"));
        // Only the first album is checked for the isDefault flag.
        assertEquals(true, ((Map<?, ?>) albums.get(0)).get("isDefault"));
        // covers: the newest item of each, the video's included
        assertTrue(new File((String) ((Map<?, ?>) albums.get(0)).get("thumbPath")).isFile());
        // Index 2 is Movies, whose only item is the video, so this shows a video can supply the
        // cover file.
        assertTrue(new File((String) ((Map<?, ?>) albums.get(2)).get("thumbPath")).isFile());
        // Camera is the fifth album here, and its id then restricts the type 1 query to that
        // folder.
        String camera = (String) ((Map<?, ?>) albums.get(4)).get("id");
        assertEquals(Arrays.asList("shot.png", "photo.jpg"), field(call("nv_base_media", "queryAllMedias", "{\"type\":1,\"albumId\":\"" + camera + "\"}"), "name"));
    }

    @Test
    public void mediaThumbPaths() throws Exception {
        // The same arguments are reused below, so the second call asks for the same cached file.
        String args = "{\"id\":\"2\",\"width\":64,\"height\":64,\"format\":\"png\",\"quality\":80,\"isVideo\":false}";
        String path = (String) call("nv_base_media", "getMediaThumbPathById", args);
        // The file name joins kind, id, quality, width and height: image, 2, 80, 64 and 64 give
        // v2_image_2_80_64_64.thumb, inside a .thumbnail folder.
        assertTrue(path.endsWith("/.thumbnail/v2_image_2_80_64_64.thumb"));
        assertTrue(BitmapFactory.decodeFile(path) != null);
        // the second call answers the cached file, even with the photo gone
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg").delete());
        // photo.jpg is the source of id 2, so once it is deleted only the cached file can supply
        // this path.
        assertEquals(path, call("nv_base_media", "getMediaThumbPathById", args));
        // No quality is sent for the video, and its name shows 100 in that place, so 100 is what
        // the call uses when quality is left out.
        String video = (String) call("nv_base_media", "getMediaThumbPathById", "{\"id\":\"5\",\"width\":64,\"height\":64,\"isVideo\":true}");
        assertTrue(video.endsWith("/.thumbnail/v2_video_5_100_64_64.thumb") && new File(video).isFile());
        // An unknown id answers an empty string, where the nv_base thumbnail call answered null.
        assertEquals("", call("nv_base_media", "getMediaThumbPathById", "{\"id\":\"99\",\"width\":64,\"height\":64}"));
    }

    /** A thumbnail under way is still answered when the engine lets the plugins go. */
    @Test
    public void mediaCallAnsweredAfterDetach() throws Exception {
        // begin sends the call without waiting and returns a one-slot array that is filled when
        // the answer arrives.
        DartSide.Answer[] answer = dart.begin("nv_base_media", "getMediaThumbPathById", DartSide.parseJson("{\"id\":\"2\",\"width\":64,\"height\":64}"));
        // Destroying the engine detaches its plugins while the thumbnail is still being made.
        activity.getFlutterEngine().destroy();
        // The test then waits up to the shared timeout for the late answer, which must still name
        // a real file.
        assertTrue(DartSide.waitFor(() -> answer[0] != null, DartSide.TIMEOUT_MS));
        assertTrue(new File((String) answer[0].value).isFile());
    }
}
