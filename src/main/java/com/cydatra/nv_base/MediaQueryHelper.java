/*
 * Reads the device's shared media index through ContentResolver queries and turns the rows into
 * MediaInfo lists or fastjson arrays of key/value objects. The image, GIF and video listings
 * follow one pattern: a newest-first sort clause that may carry LIMIT/OFFSET paging, a cursor walk
 * that drops rows rejected by needFilter or by name checks, then per-row column reads. Video rows
 * that lack an indexed duration get one from the file through getPlayTime and then
 * getPlayTimeByMediaPlayer, and getDurationStr turns it into clock text. Album listing, per-album
 * images, a suffix-based file search that also lists a few fixed folders, and office-document
 * discovery each run their own queries. All methods are static and keep no data between calls;
 * most failures are caught and printed, so callers get whatever was gathered before the error.
 */
package com.cydatra.nv_base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MediaQueryHelper {


    static String TAG = "MediaQueryHelper";
    /**
     * Lower-case suffix that the video scans test with endsWith. The image scans instead use the
     * literal ".swf" with contains, so an image named "a.swf.png" is skipped while a video named
     * "a.SWF" is kept.
     */
    private static final String SUFFIX_LOWER_SWF = ".swf";
    /**
     * Resolved once when the class loads. needFilter drops every image path that starts with this
     * string, for example "/storage/emulated/0/nova/x.png" when external storage is
     * "/storage/emulated/0".
     */
    public static final String ROOT_DIRECTORY =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "nova";

    /**
     * Document kind codes that queryDocuments writes under the "doc_type" key. They are picked by
     * a substring test on the file extension, so "docx" maps to FILE_TYPE_DOC and "xlsx" maps to
     * FILE_TYPE_XLS.
     */
    public static final int FILE_TYPE_NONE = 0;
    public static final int FILE_TYPE_DOC = 1;
    public static final int FILE_TYPE_XLS = 2;
    public static final int FILE_TYPE_PPT = 3;
    public static final int FILE_TYPE_PDF = 4;
    public static final int FILE_TYPE_TXT = 5;
    /**
     * 查询系统的所有的Gif图片
     * @param context
     * @return
     */
    public static List<MediaInfo> querySystemGIFPictures(Context context, int offset, int limit) {
        System.out.println("onMethodCall querySystemGIFPictures");
        ContentResolver cr = context.getContentResolver();
        // Reads the general external images collection. GIFs are picked out afterwards from the
        // display name, not from MIME_TYPE.
        Uri mGifUri = Media.EXTERNAL_CONTENT_URI;
        final String[] GIF_STORE_IMAGES = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.WIDTH,
                Media.HEIGHT, Media.MIME_TYPE };
        String sortOrder;
        List<MediaInfo> mediaInfoGifList = new ArrayList<MediaInfo>();
        try {
            // Paging rides on the sort clause: offset 20 with limit 10 gives "date_added DESC
            // LIMIT 10 OFFSET 20". A negative offset, or a limit of 0 or 1, drops paging and
            // returns every row, newest first.
            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }
            // A null cursor makes the next call throw. The catch below swallows that exception and
            // the empty list is returned.
            Cursor gifCursor = cr.query(mGifUri, GIF_STORE_IMAGES, null, null, sortOrder);
            // On an empty cursor moveToFirst leaves it after the last row, so the while loop never
            // runs and an empty list comes back.
            gifCursor.moveToFirst();
            while (!gifCursor.isAfterLast()) {
                String path = gifCursor.getString(gifCursor.getColumnIndex(Media.DATA));
                // Rows with no file path, or with a path under ROOT_DIRECTORY, are skipped after
                // the provider has already applied LIMIT, so a page can come back shorter than
                // limit.
                if (needFilter(path)) {
                    gifCursor.moveToNext();
                    continue;
                }
                String displayName = gifCursor.getString(gifCursor.getColumnIndex(Media.DISPLAY_NAME));
                // Two name tests run in turn. Anything containing ".swf" is dropped, then only
                // names ending exactly in ".gif" or ".GIF" survive, so "a.Gif" is dropped. A null
                // display name passes both tests and the row is kept.
                if (displayName != null && displayName.contains(".swf")) {
                    gifCursor.moveToNext();
                    continue;
                } else if (displayName != null &&(!displayName.endsWith(".gif") && !displayName.endsWith(".GIF"))) {
                    gifCursor.moveToNext();
                    continue;
                }
                int id = gifCursor.getInt(gifCursor.getColumnIndex(Media._ID));
                // SIZE is read as text so that an empty or null value falls back to 0 instead of
                // failing the parse.
                long sizeGif = (!TextUtils.isEmpty(gifCursor.getString(gifCursor.getColumnIndex(Media.SIZE)))) ? Long.parseLong(gifCursor
                        .getString(gifCursor.getColumnIndex(Media.SIZE))) : 0;
                // DATE_ADDED has no such guard. A null value throws NumberFormatException, the
                // outer catch ends the whole scan, and the rows gathered up to that point are
                // returned.
                long dateAddedGif = Long.parseLong(gifCursor.getString(gifCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = gifCursor.getInt(gifCursor.getColumnIndex(Media.WIDTH));
                int height = gifCursor.getInt(gifCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = gifCursor.getString(gifCursor.getColumnIndex(Media.MIME_TYPE));

                // Images carry an empty duration string; only the video scans fill that last
                // argument.
                MediaInfo mediaInfo = new MediaInfo(id, path, sizeGif, displayName, dateAddedGif, width, height, mimeType, "");
                mediaInfoGifList.add(mediaInfo);
                gifCursor.moveToNext();
            }
            gifCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoGifList;
    }

    /**
     * Same query, paging and GIF name filter as querySystemGIFPictures. Each kept row becomes a
     * JSONObject with keys id, path, displayName, dateAdded, size, width, height and mimeType
     * instead of a MediaInfo.
     */
    public static JSONArray querySystemGIFPicturesForJSONArray(Context context, int offset, int limit) {
        ContentResolver cr = context.getContentResolver();
        Uri mGifUri = Media.EXTERNAL_CONTENT_URI;
        final String[] GIF_STORE_IMAGES = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.WIDTH,
                Media.HEIGHT, Media.MIME_TYPE };
        String sortOrder;
        JSONArray mediaInfoGifList = new JSONArray();
        try {
            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }
            Cursor gifCursor = cr.query(mGifUri, GIF_STORE_IMAGES, null, null, sortOrder);
            gifCursor.moveToFirst();
            while (!gifCursor.isAfterLast()) {
                String path = gifCursor.getString(gifCursor.getColumnIndex(Media.DATA));
                if (needFilter(path)) {
                    gifCursor.moveToNext();
                    continue;
                }
                String displayName = gifCursor.getString(gifCursor.getColumnIndex(Media.DISPLAY_NAME));
                if (displayName != null && displayName.contains(".swf")) {
                    gifCursor.moveToNext();
                    continue;
                } else if (displayName != null &&(!displayName.endsWith(".gif") && !displayName.endsWith(".GIF"))) {
                    gifCursor.moveToNext();
                    continue;
                }
                int id = gifCursor.getInt(gifCursor.getColumnIndex(Media._ID));
                long sizeGif = (!TextUtils.isEmpty(gifCursor.getString(gifCursor.getColumnIndex(Media.SIZE)))) ? Long.parseLong(gifCursor
                        .getString(gifCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAddedGif = Long.parseLong(gifCursor.getString(gifCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = gifCursor.getInt(gifCursor.getColumnIndex(Media.WIDTH));
                int height = gifCursor.getInt(gifCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = gifCursor.getString(gifCursor.getColumnIndex(Media.MIME_TYPE));

                JSONObject mediaInfo = new JSONObject();
                mediaInfo.put("id",id);
                mediaInfo.put("path",path);
                mediaInfo.put("displayName",displayName);
                mediaInfo.put("dateAdded",dateAddedGif);
                mediaInfo.put("size",sizeGif);
                mediaInfo.put("width",width);
                mediaInfo.put("height",height);
                mediaInfo.put("mimeType",mimeType);
                mediaInfoGifList.add(mediaInfo);
                gifCursor.moveToNext();
            }
            gifCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoGifList;
    }

    /**
     * Opposite of the GIF listing. Paging, needFilter and the ".swf" check are the same, but names
     * ending in ".gif" or ".GIF" are the ones dropped. The JSON keys match
     * querySystemGIFPicturesForJSONArray.
     */
    public static JSONArray querySystemPicturesExceptGIFForJSONArray(Context context, int offset, int limit) {
        ContentResolver cr = context.getContentResolver();
        String sortOrder;

        JSONArray mediaInfoList = new JSONArray();

        try {
            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }

            String[] projection = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.WIDTH, Media.HEIGHT,
                    Media.MIME_TYPE };
            Cursor imageCursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            imageCursor.moveToFirst();
            while (!imageCursor.isAfterLast()) {
                String path = imageCursor.getString(imageCursor.getColumnIndex(Media.DATA));
                if (needFilter(path)) {
                    imageCursor.moveToNext();
                    continue;
                }
                String displayName = imageCursor.getString(imageCursor.getColumnIndex(Media.DISPLAY_NAME));
                // The GIF test looks only at the display name. A GIF file whose name lacks that
                // suffix stays in this list, and so does a row with a null name.
                if (displayName != null && displayName.contains(".swf")) {
                    imageCursor.moveToNext();
                    continue;
                } else if (displayName != null &&(displayName.endsWith(".gif") || displayName.endsWith(".GIF"))) {
                    imageCursor.moveToNext();
                    continue;
                }
                int id = imageCursor.getInt(imageCursor.getColumnIndex(Media._ID));
                long size = (!TextUtils.isEmpty(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE)))) ? Long
                        .parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = imageCursor.getInt(imageCursor.getColumnIndex(Media.WIDTH));
                int height = imageCursor.getInt(imageCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = imageCursor.getString(imageCursor.getColumnIndex(Media.MIME_TYPE));

                JSONObject mediaInfo = new JSONObject();
                mediaInfo.put("id",id);
                mediaInfo.put("path",path);
                mediaInfo.put("displayName",displayName);
                mediaInfo.put("dateAdded",dateAdded);
                mediaInfo.put("size",size);
                mediaInfo.put("width",width);
                mediaInfo.put("height",height);
                mediaInfo.put("mimeType",mimeType);

                mediaInfoList.add(mediaInfo);

                imageCursor.moveToNext();
            }
            imageCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoList;
    }
    /**
     * MediaInfo form of querySystemPicturesExceptGIFForJSONArray. It selects the same rows and
     * builds each into a MediaInfo with an empty duration string.
     */
    public static List<MediaInfo> querySystemPicturesExceptGIF(Context context, int offset, int limit) {
        ContentResolver cr = context.getContentResolver();
        String sortOrder;

        List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

        try {
            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }

            String[] projection = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.WIDTH, Media.HEIGHT,
                    Media.MIME_TYPE };
            Cursor imageCursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            imageCursor.moveToFirst();
            while (!imageCursor.isAfterLast()) {
                String path = imageCursor.getString(imageCursor.getColumnIndex(Media.DATA));
                if (needFilter(path)) {
                    imageCursor.moveToNext();
                    continue;
                }
                String displayName = imageCursor.getString(imageCursor.getColumnIndex(Media.DISPLAY_NAME));
                if (displayName != null && displayName.contains(".swf")) {
                    imageCursor.moveToNext();
                    continue;
                } else if (displayName != null &&(displayName.endsWith(".gif") || displayName.endsWith(".GIF"))) {
                    imageCursor.moveToNext();
                    continue;
                }
                int id = imageCursor.getInt(imageCursor.getColumnIndex(Media._ID));
                long size = (!TextUtils.isEmpty(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE)))) ? Long
                        .parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = imageCursor.getInt(imageCursor.getColumnIndex(Media.WIDTH));
                int height = imageCursor.getInt(imageCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = imageCursor.getString(imageCursor.getColumnIndex(Media.MIME_TYPE));

                MediaInfo mediaInfo = new MediaInfo(id, path, size, displayName, dateAdded, width, height, mimeType, "");
                mediaInfoList.add(mediaInfo);

                imageCursor.moveToNext();
            }
            imageCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoList;
    }

    /**
     * Lists every indexed image, GIFs included. Only needFilter and the ".swf" name check remove
     * rows.
     */
    public static JSONArray querySystemPicturesForJSONArray(Context context, int offset, int limit) {
        ContentResolver cr = context.getContentResolver();
        String sortOrder;

        JSONArray mediaInfoList = new JSONArray();

        try {
            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }

            String[] projection = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.WIDTH, Media.HEIGHT,
                    Media.MIME_TYPE };
            Cursor imageCursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            imageCursor.moveToFirst();
            while (!imageCursor.isAfterLast()) {
                String path = imageCursor.getString(imageCursor.getColumnIndex(Media.DATA));
                if (needFilter(path)) {
                    imageCursor.moveToNext();
                    continue;
                }
                String displayName = imageCursor.getString(imageCursor.getColumnIndex(Media.DISPLAY_NAME));
                if (displayName != null && displayName.contains(".swf")) {
                    imageCursor.moveToNext();
                    continue;
                }
                int id = imageCursor.getInt(imageCursor.getColumnIndex(Media._ID));
                long size = (!TextUtils.isEmpty(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE)))) ? Long
                        .parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = imageCursor.getInt(imageCursor.getColumnIndex(Media.WIDTH));
                int height = imageCursor.getInt(imageCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = imageCursor.getString(imageCursor.getColumnIndex(Media.MIME_TYPE));

                JSONObject mediaInfo = new JSONObject();
                mediaInfo.put("id",id);
                mediaInfo.put("path",path);
                mediaInfo.put("displayName",displayName);
                mediaInfo.put("dateAdded",dateAdded);
                mediaInfo.put("size",size);
                mediaInfo.put("width",width);
                mediaInfo.put("height",height);
                mediaInfo.put("mimeType",mimeType);

                mediaInfoList.add(mediaInfo);
                imageCursor.moveToNext();
            }
            imageCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoList;
    }
    /**
     * MediaInfo counterpart of querySystemPicturesForJSONArray, with the same row selection and
     * paging.
     */
    public static List<MediaInfo> querySystemPictures(Context context, int offset, int limit) {
        ContentResolver cr = context.getContentResolver();
        String sortOrder;

        List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

        try {
            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }

            String[] projection = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.WIDTH, Media.HEIGHT,
                    Media.MIME_TYPE };

            Cursor imageCursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            imageCursor.moveToFirst();
            while (!imageCursor.isAfterLast()) {
                String path = imageCursor.getString(imageCursor.getColumnIndex(Media.DATA));
                if (needFilter(path)) {
                    imageCursor.moveToNext();
                    continue;
                }
                String displayName = imageCursor.getString(imageCursor.getColumnIndex(Media.DISPLAY_NAME));
                if (displayName != null && displayName.contains(".swf")) {
                    imageCursor.moveToNext();
                    continue;
                }
                int id = imageCursor.getInt(imageCursor.getColumnIndex(Media._ID));
                long size = (!TextUtils.isEmpty(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE)))) ? Long.parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(imageCursor.getString(imageCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = imageCursor.getInt(imageCursor.getColumnIndex(Media.WIDTH));
                int height = imageCursor.getInt(imageCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = imageCursor.getString(imageCursor.getColumnIndex(Media.MIME_TYPE));

                MediaInfo mediaInfo = new MediaInfo(id, path, size, displayName, dateAdded, width, height, mimeType, "");
                mediaInfoList.add(mediaInfo);

                imageCursor.moveToNext();
            }
            imageCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoList;
    }

    /**
     * 查询所有的视频
     * @param context
     * @return
     */
    public static List<MediaInfo> querySystemVideos(Context context, int offset, int limit) {

        // Video listing. Unlike the image scans it does not call needFilter, so rows under
        // ROOT_DIRECTORY or with an empty path are kept.
        ContentResolver cr = context.getContentResolver();

        List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

        try {
            // Reads the video collection, with DURATION as an extra column.
            Uri mVideoUri = Video.Media.EXTERNAL_CONTENT_URI;
            String[] VIDEO_STORE_IMAGES = { Video.Media._ID, Video.Media.DATA, Video.Media.SIZE,
                    Video.Media.DISPLAY_NAME, Video.Media.DATE_ADDED, Video.Media.WIDTH, Video.Media.HEIGHT, Video.Media.MIME_TYPE, Video.Media.DURATION };
            String sortOrder;

            if (offset >= 0 && limit > 1) {
                // The images-table DATE_ADDED constant names the same "date_added" column that the
                // video table has, so sorting and paging work as they do for pictures.
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }

            Cursor videoCursor = cr.query(mVideoUri, VIDEO_STORE_IMAGES, null, null, sortOrder);

            videoCursor.moveToFirst();
            while (!videoCursor.isAfterLast()) {
                String displayName = videoCursor.getString(videoCursor.getColumnIndex(Media.DISPLAY_NAME));
                // Only a lower-case ".swf" suffix is tested here, using endsWith rather than the
                // contains test of the image scans.
                if (displayName != null && displayName.endsWith(SUFFIX_LOWER_SWF)) {
                    videoCursor.moveToNext();
                    continue;
                }
                int id = videoCursor.getInt(videoCursor.getColumnIndex(Media._ID));

                String path = videoCursor.getString(videoCursor.getColumnIndex(Media.DATA));

                long size = (!TextUtils.isEmpty(videoCursor.getString(videoCursor.getColumnIndex(Media.SIZE)))) ? Long.parseLong(videoCursor
                        .getString(videoCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(videoCursor.getString(videoCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = videoCursor.getInt(videoCursor.getColumnIndex(Media.WIDTH));
                int height = videoCursor.getInt(videoCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = videoCursor.getString(videoCursor.getColumnIndex(Media.MIME_TYPE));
                // DURATION is in milliseconds. When it is zero or negative, the duration is read
                // from the file itself: first through MediaMetadataRetriever, then through a
                // prepared MediaPlayer if that still gives nothing usable.
                long duration = videoCursor.getLong(videoCursor.getColumnIndex(Video.Media.DURATION));

                if (duration <= 0) {
                    // Only the first element is used, which is the duration in milliseconds as
                    // text. A null element makes parseLong throw NumberFormatException; the catch
                    // here leaves duration unchanged, so the MediaPlayer fallback runs.
                    String[] timeStr = getPlayTime(path);
                    if (timeStr != null) {
                        try {
                            duration = Long.parseLong(timeStr[0]);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (duration <= 0) {
                        // Opens and synchronously prepares the file, so every video without an
                        // indexed duration costs a full player setup on the calling thread. A
                        // failure leaves 0.
                        duration = getPlayTimeByMediaPlayer(path);
                    }
                    Log.e("NV", "duration:" + duration);
                }

                // For example, 83000 ms becomes "1:23"; the conversion is traced in
                // getDurationStr.
                String durationStr = MediaQueryHelper.getDurationStr(duration);
                MediaInfo mediaInfo = new MediaInfo(id, path, size, displayName, dateAdded, width, height, mimeType, durationStr);
                mediaInfoList.add(mediaInfo);

                videoCursor.moveToNext();
            }
            videoCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaInfoList;
    }


    /**
     * Same rows and duration fallback as querySystemVideos, emitted as JSONObjects. Beyond the
     * image keys, each object also carries durationStr and durationSecond.
     */
    public static JSONArray querySystemVideosForJSONArray(Context context, int offset, int limit) {
        ContentResolver cr = context.getContentResolver();

        JSONArray mediaInfoList = new JSONArray();

        try {
            Uri mVideoUri = Video.Media.EXTERNAL_CONTENT_URI;
            String[] VIDEO_STORE_IMAGES = { Video.Media._ID, Video.Media.DATA, Video.Media.SIZE,
                    Video.Media.DISPLAY_NAME, Video.Media.DATE_ADDED, Video.Media.WIDTH, Video.Media.HEIGHT, Video.Media.MIME_TYPE, Video.Media.DURATION };
            String sortOrder;

            if (offset >= 0 && limit > 1) {
                sortOrder = Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
            }else{
                sortOrder = Media.DATE_ADDED + " DESC";
            }

            Cursor videoCursor = cr.query(mVideoUri, VIDEO_STORE_IMAGES, null, null, sortOrder);

            videoCursor.moveToFirst();
            while (!videoCursor.isAfterLast()) {
                String displayName = videoCursor.getString(videoCursor.getColumnIndex(Media.DISPLAY_NAME));
                if (displayName != null && displayName.endsWith(SUFFIX_LOWER_SWF)) {
                    videoCursor.moveToNext();
                    continue;
                }
                int id = videoCursor.getInt(videoCursor.getColumnIndex(Media._ID));

                String path = videoCursor.getString(videoCursor.getColumnIndex(Media.DATA));

                long size = (!TextUtils.isEmpty(videoCursor.getString(videoCursor.getColumnIndex(Media.SIZE)))) ? Long.parseLong(videoCursor
                        .getString(videoCursor.getColumnIndex(Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(videoCursor.getString(videoCursor.getColumnIndex(Media.DATE_ADDED)));
                int width = videoCursor.getInt(videoCursor.getColumnIndex(Media.WIDTH));
                int height = videoCursor.getInt(videoCursor.getColumnIndex(Media.HEIGHT));
                String mimeType = videoCursor.getString(videoCursor.getColumnIndex(Media.MIME_TYPE));
                long duration = videoCursor.getLong(videoCursor.getColumnIndex(Video.Media.DURATION));

                if (duration <= 0) {
                    String[] timeStr = getPlayTime(path);
                    if (timeStr != null) {
                        try {
                            duration = Long.parseLong(timeStr[0]);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (duration <= 0) {
                        duration = getPlayTimeByMediaPlayer(path);
                    }
                    Log.e("NV", "duration:" + duration);
                }

                String durationStr = MediaQueryHelper.getDurationStr(duration);

                JSONObject mediaInfo = new JSONObject();
                mediaInfo.put("id",id);
                mediaInfo.put("path",path);
                mediaInfo.put("displayName",displayName);
                mediaInfo.put("dateAdded",dateAdded);
                mediaInfo.put("width",width);
                mediaInfo.put("height",height);
                mediaInfo.put("size",size);
                mediaInfo.put("mimeType",mimeType);
                mediaInfo.put("durationStr",durationStr);
                // durationSecond holds the same millisecond count that produced durationStr, for
                // example 83000 next to "1:23".
                mediaInfo.put("durationSecond",duration);

                mediaInfoList.add(mediaInfo);

                videoCursor.moveToNext();
            }
            videoCursor.close();
            Log.i("NV","mediaInfos:"+mediaInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfoList;
    }

    /**
     * Formats a millisecond count as elapsed time. It places the count on a calendar that many
     * milliseconds past the epoch, then reads clock fields back out.
     */
    public static String getDurationStr(long duration)
    {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(duration);
        // ZONE_OFFSET and DST_OFFSET are the default zone's shifts at that instant. Subtracting
        // them makes the local clock fields equal the UTC fields, which are the raw hours, minutes
        // and seconds of the duration. With UTC+8 and 83000 ms, local 08:01:23 becomes 00:01:23.
        int offset = ca.get(Calendar.ZONE_OFFSET);
        int dstoffset = ca.get(Calendar.DST_OFFSET);
        ca.add(Calendar.MILLISECOND, -(offset + dstoffset));
        // The locale's default date formatter is used as a SimpleDateFormat, and applyPattern
        // replaces its date pattern entirely.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
        // HOUR is the 12-hour field. When it is 0 the short form is used, so 83000 ms gives
        // "1:23". Otherwise hours are shown, so 3723000 ms gives "01:02:03".
        final int hours = ca.get(Calendar.HOUR);
        if (hours == 0){
            sdf.applyPattern("m:ss");
        }else {
            sdf.applyPattern("HH:mm:ss");
        }

        return sdf.format(ca.getTime());
    }

    /**
     * Last-resort duration lookup. Any exception from opening, preparing or reading the file is
     * logged and 0 is returned, which getDurationStr formats as "0:00".
     */
    private static long getPlayTimeByMediaPlayer(String path) {
        long duration = 0;
        try {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            duration = mMediaPlayer.getDuration();
            mMediaPlayer.release();
        } catch (Exception ex) {
            Log.e("NV", "getPlayTimeByMediaPlayer: " + ex.getMessage(), ex);
        }
        return duration;
    }

    /**
     * Returns {duration, width, height} as the retriever's text values, or null when the file
     * cannot be opened or read. The callers here use only the duration.
     */
    private static String[] getPlayTime(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // A null path skips setDataSource and extraction still runs on the unset retriever.
            // Any exception it raises leads to a null return.
            if (path != null) {
                mediaMetadataRetriever.setDataSource(path);
            }

            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return new String[] { duration, videoWidth, videoHeight };
        } catch (Exception ex) {
            Log.e("NV", "MediaMetadataRetriever exception " + ex.getMessage(), ex);
        } finally {
            // Runs on both the success and the failure path, so the retriever is released whether
            // or not extraction worked. release is declared to throw IOException, which is why it
            // has its own catch.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ex) {
                Log.e("NV", "MediaMetadataRetriever release exception " + ex.getMessage(), ex);
            }
        }
        return null;
    }


    /**
     * True for a null or empty path, or for one that starts with ROOT_DIRECTORY. The test is a
     * plain string prefix, so ".../nova2/a.png" matches as well.
     */
    private static boolean needFilter(String path) {
        return TextUtils.isEmpty(path) || (!TextUtils.isEmpty(path) && path.startsWith(ROOT_DIRECTORY));
    }


    /**
     * get count of non-gif images in the album by bucket id
     * @param context
     * @param bucketId  Album id
     * @return return images count of Specifed Album
     */
    private static int getCountOfAlbumById(Context context, String bucketId, boolean includeGif) {
        // Counts the non-GIF images in one bucket. count stays 0 when the cursor is null, when it
        // is empty, or when the query throws.
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        String[] projection = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.MIME_TYPE };
        try {
            // The selection depends on the provider wrapping it in parentheses. For bucket "123"
            // the effective clause is "(bucket_id=?) AND (mime_type!='image/gif')", with ? bound
            // to 123 and GIFs excluded by MIME type.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=?) AND (" + MediaStore.Images.Media.MIME_TYPE + "!='image/gif'", new String[]{bucketId}, null);

            if (cursor != null) {
                // getCount returns the number of matched rows in one step; moveToFirst only guards
                // the empty case.
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                cursor.close();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }



    /**
     * Builds one {id, count, displayName} entry per image bucket, choosing the query shape by
     * platform version. Any exception is printed and the entries built so far are returned.
     */
    public static JSONArray getAllAlbums(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        JSONArray albumList = new JSONArray();

        try {
            // Below Q, grouping and counting are written into the projection and selection, so one
            // query returns a row per bucket. From Q on, buckets are found by scanning rows and
            // each one is counted with a separate query.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String[] projectImage = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "COUNT(1) AS count" };
                // Once the provider wraps the selection, the extra closing parenthesis and the
                // GROUP BY make it read "(mime_type!='image/gif') GROUP BY (bucket_id)". "COUNT(1)
                // AS count" then counts each group's non-GIF images. A bucket holding only GIFs
                // yields no row.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectImage, MediaStore.Images.Media.MIME_TYPE
                        + "!='image/gif') GROUP BY (" + MediaStore.Images.Media.BUCKET_ID, null, MediaStore.Images.Media.DATE_ADDED);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    JSONObject albumInfo = new JSONObject();
                    albumInfo.put("id",bucketId);
                    albumInfo.put("count",cursor.getInt(cursor.getColumnIndex("count")));
                    albumInfo.put("displayName",bucketDisplayName);
                    albumList.add(albumInfo);
                    cursor.moveToNext();
                }
                cursor.close();

            } else {
                // One row per image, GIFs included, ordered oldest first by date_added.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, MediaStore.Images.Media.DATE_ADDED);
                Set<String> keys = new HashSet<String>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The set keeps only each bucket's first row, so displayName comes from the
                    // oldest image. Later rows from the same bucket are passed over.
                    if (!keys.contains(bucketId)) {
                        keys.add(bucketId);

                        // One extra query per new bucket. This count excludes GIFs while the scan
                        // above does not, so a bucket of only GIFs is listed here with count 0.
                        int count = MediaQueryHelper.getCountOfAlbumById(context, bucketId, true);
                        JSONObject albumInfo = new JSONObject();
                        albumInfo.put("id",bucketId);
                        albumInfo.put("count",count);
                        albumInfo.put("displayName",bucketDisplayName);
                        albumList.add(albumInfo);
                    }
                    cursor.moveToNext();

                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return albumList;
    }



    /**
     * 搜索指定的文件类型
     * @param context
     * @param specificType
     * @return
     */
    public static JSONObject querySpecificTypeOfFile(Context context,ArrayList<String> specificType) {

        Log.i("NV", "----querySpecificTypeOfFile---" + specificType);
        // The result code is never changed in this method: every return carries 0, and only the
        // data array varies.
        Integer resultCode = 0;
        // With no suffixes there is nothing to search, so an empty data array is returned right
        // away.
        if(specificType == null || specificType.size() == 0){
            JSONObject map = new JSONObject();
            map.put("code", resultCode);
            map.put("data", new JSONArray());
            return map;
        }

        List<String> dataList = new ArrayList<String>();
        System.currentTimeMillis();
        try {
            // Searches the external Files collection, which holds indexed files of any kind, and
            // asks for each match's path and title.
            Uri fileUri = MediaStore.Files.getContentUri("external");
            String[] columns = new String[]{MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.TITLE};
            String condition = "";
            String[] selectionArgs = new String[specificType.size()];

            // Builds one LIKE test per suffix, joined by OR. For [".pdf", ".doc"] the selection is
            // "_data LIKE ? OR _data LIKE ?" with arguments "%.pdf" and "%.doc", so a path matches
            // when it ends with any of the suffixes.
            for (int i = 0; i < specificType.size(); i++) {
                if (i != 0) {
                    condition += " OR ";
                }

                //如果仅搜索指定的目录，可以在这里加上条件即可
                condition += MediaStore.Files.FileColumns.DATA + " LIKE ?";
                selectionArgs[i] = "%" + specificType.get(i);
            }


            // Sorts ascending by modification time. The loop below reads the cursor from its last
            // row backwards, so dataList ends up newest first.
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED; //按修改时间排序
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(fileUri, columns, condition, selectionArgs, sortOrder);

            // A null cursor returns early with empty data and skips the folder scans below. An
            // exception instead drops to the catch and the folder scans still run.
            if (cursor == null) {
                JSONObject map = new JSONObject();
                map.put("code",resultCode);
                map.put("data",new JSONArray());
                return  map;
            }
            if (cursor.moveToLast()) {
                do {
                    String path = cursor.getString(0);
                    dataList.add(path);
                    Log.i("NV","----nvGetSpecificTypeOfFile FileSearchResult---"+path);
                } while (cursor.moveToPrevious()); //逆序排列
            }
            cursor.close();

            Log.i("NV", "----nvGetSpecificTypeOfFile Resultcount---"+dataList.size());
            // Drops indexed paths whose file no longer exists on disk. The iterator's remove keeps
            // the walk valid while the list shrinks.
            for(Iterator<String> iterator=dataList.listIterator();iterator.hasNext();){
                String temppath=iterator.next();

                File file=new File(temppath);
                if(!file.exists()) {
                    iterator.remove();
                }
            }

            Log.i("NV", "----nvGetSpecificTypeOfFile Resultcount---"+dataList.size());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<String> resultForAndroid = new ArrayList<String>();
        // After the index results, a few fixed folders under external storage are listed directly.
        // These scans sit outside the try, so they run even when the query above failed.
        String androidDataDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data";
        File rootFile = new File(androidDataDir);
        if (rootFile.exists() && specificType != null) {
            for (int i = 0; i < specificType.size(); i++) {
                //过滤所有文件后缀为specificType.get(i)的文件
                final int finalJ = i;
                // File.list returns only the folder's direct entries, not subfolders, and the
                // suffix test is case-sensitive. A name matching two suffixes is listed twice, but
                // the merge below adds it only once.
                String []files=rootFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(specificType.get(finalJ));
                    }
                });
                if(files!=null){
                    resultForAndroid.addAll(Arrays.asList(files));
                }

            }
        }


        for (String fileNameAndAndroidRoot : resultForAndroid){
            String filePath = androidDataDir + File.separator + fileNameAndAndroidRoot;

            // A folder hit is added only if no existing path ends with its name. count tallies the
            // entries that do not match, and count equal to the list size means none matched. So
            // "/sdcard/Download/a.pdf" already in the list keeps this folder's "a.pdf" out, even
            // though the folders differ.
            int count = 0;
            for(String fileContentResolver : dataList){
                if(!fileContentResolver.endsWith(fileNameAndAndroidRoot)){
                    count++;
                }
            }
            if(count == dataList.size()){
                dataList.add(filePath);
            }
        }

        // Holds the names found in the next folder; this list is reused for the folder after it.
        List<String>resultForQQ = new ArrayList<String>();
        String qqDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data"
                + File.separator + "com.tencent.mobileqq" + File.separator + "Tencent" + File.separator+"QQfile_recv";
        rootFile=new File(qqDir);
        if (rootFile.exists() && specificType != null) {
            for (int i = 0; i < specificType.size(); i++) {
                //过滤所有文件后缀为specificType.get(i)的文件
                final int finalJ = i;
                String []files=rootFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(specificType.get(finalJ));
                    }
                });
                if(files!=null){
                    resultForQQ.addAll(Arrays.asList(files));
                }
            }
        }

        for (String fileNameAndroidQQ : resultForQQ){
            String filePath=qqDir+ File.separator + fileNameAndroidQQ;

            int count = 0;
            for(String fileContentResolver : dataList){
                if(!fileContentResolver.endsWith(fileNameAndroidQQ)){
                    count++;
                }
            }
            if(count == dataList.size()){
                dataList.add(filePath);
            }

        }

        String qqDir2 = Environment.getExternalStorageDirectory().getPath() + File.separator + "tencent"
                + File.separator+"QQfile_recv";

        rootFile=new File(qqDir2);
        if (rootFile.exists() && specificType != null) {
            for (int i = 0; i < specificType.size(); i++) {
                //过滤所有文件后缀为specificType.get(i)的文件
                final int finalJ = i;
                String []files=rootFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(specificType.get(finalJ));
                    }
                });
                if(files!=null){
                    resultForQQ.addAll(Arrays.asList(files));
                }
            }
        }

        // resultForQQ still holds the first folder's names when it is walked again with the second
        // folder's prefix. dataList already has a path ending in each of those names, so only
        // names new to the second folder are added.
        for (String fileNameQQ : resultForQQ){
            String filePath=qqDir2+ File.separator + fileNameQQ;

            int count = 0;
            for(String fileContentResolver : dataList){
                if(!fileContentResolver.endsWith(fileNameQQ)){
                    count++;
                }
            }
            if(count == dataList.size()){
                dataList.add(filePath);
            }

        }

        Log.i("NV", "----nvGetSpecificTypeOfFile resultSizeForQQ---"+resultForQQ.size()+"resultForQQ :"+resultForQQ.toString());

        List<String>resultForWX = new ArrayList<String>();
        // Last fixed folder, merged under the same ends-with rule.
        String wxDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "tencent"
                + File.separator + "MicroMsg"+ File.separator+"Download";
        rootFile=new File(wxDir);
        if (rootFile.exists() && specificType != null) {
            for (int i = 0; i < specificType.size(); i++) {
                final int finalJ = i;
                String []files=rootFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(specificType.get(finalJ));
                    }
                });
                if(files!=null){
                    resultForWX.addAll(Arrays.asList(files));
                }
            }
        }

        Log.i("NV", "----nvGetSpecificTypeOfFile resultSizeForWX---"+resultForWX.size()+"resultForWX: "+resultForWX.toString());

        for (String fileNameWx : resultForWX){
            String filePath=wxDir+ File.separator + fileNameWx;

            int count = 0;
            for(String fileContentResolver : dataList){
                if(!fileContentResolver.endsWith(fileNameWx)){
                    count++;
                }
            }
            if(count == dataList.size()){
                dataList.add(filePath);
            }

        }

        // data keeps the order built above: indexed files newest first, then folder hits in scan
        // order.
        JSONObject result = new JSONObject();
        result.put("code",resultCode);
        result.put("data",new JSONArray(dataList));

        return result;
    }

    /**
     * 查询BucketID文件夹下的所有多媒体数据
     * @param context
     * @param bucketId
     * @param offset
     * @param limit
     * @return
     */
    public static JSONArray queryAllMediasFromAlbumID(Context context, String bucketId, int offset, int limit) {
        // Lists the non-GIF images of one bucket, newest first, with the same paging and JSON keys
        // as the picture listings.
        ContentResolver cr = context.getContentResolver();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] STORE_IMAGES = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,MediaStore.Images.Media.MIME_TYPE };
        String sortOrder;
        JSONArray jsonArray = new JSONArray();

        try {
             if (offset >= 0 && limit > 1) {
            sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT "+limit+" OFFSET "+offset;
             }else{
                sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
            }
            // GIFs are excluded here by MIME type, not by name, through the same
            // parenthesis-wrapping selection as getCountOfAlbumById. needFilter and the ".swf"
            // check still run on each row, so a page can hold fewer than limit items.
            Cursor cursor = cr.query(mImageUri, STORE_IMAGES, MediaStore.Images.Media.BUCKET_ID + "=?) AND (" + MediaStore.Images.Media.MIME_TYPE + "!='image/gif'", new String[]{bucketId}, sortOrder);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if(needFilter(path)){
                    cursor.moveToNext();
                    continue;
                }
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                if (displayName != null && displayName.contains(".swf")) {
                    cursor.moveToNext();
                    continue;
                }
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                long size = (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)))) ? Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))) : 0;
                long dateAdded = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                int width = cursor.getInt(cursor.getColumnIndex(Media.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(Media.HEIGHT));
                String mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                JSONObject mediaInfo = new JSONObject();
                mediaInfo.put("id",id);
                mediaInfo.put("path",path);
                mediaInfo.put("displayName",displayName);
                mediaInfo.put("dateAdded",dateAdded);
                mediaInfo.put("size",size);
                mediaInfo.put("width",width);
                mediaInfo.put("height",height);
                mediaInfo.put("mimeType",mimeType);
                jsonArray.add(mediaInfo);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Find office documents
     */
    public static JSONArray queryDocuments(Context context){

        // Finds office documents by walking the whole Files collection. No selection or sort order
        // is sent, so every indexed file is read and filtered here, and output order is whatever
        // the provider returns.
        JSONArray result = new JSONArray();
        Uri fileUri = MediaStore.Files.getContentUri("external");
        // This query is not inside a try, so an exception from it reaches the caller. A null
        // cursor yields an empty array.
        Cursor cursor = context.getContentResolver().query(fileUri, new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED}, null, null, null);
        if (cursor == null) {
            return result;
        }
        // Column indexes are looked up once, before the loop, and reused for every row.
        int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
        int pathColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
        int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        int modifiedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
        cursor.getCount();
        // A fresh cursor sits before the first row, so moveToNext both advances to each row and
        // ends the loop after the last one.
        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);
            // isDocument checks the extension and that the path is an existing regular file, so
            // each candidate costs one filesystem lookup.
            if (path == null || !isDocument(path)) {
                continue;
            }
            try {

                long size = cursor.getLong(sizeColumn);

                // The kind comes from the text after the last dot. "/sdcard/a/report.xlsx" gives
                // "xlsx", which contains "xls" and so maps to FILE_TYPE_XLS. A type that contains
                // none of the listed substrings skips the row.
                int pos = path.lastIndexOf(".");
                if (pos == -1) continue;
                String type = path.substring(pos + 1, path.length());
                int document_type;
                if (type.contains("doc")) {
                    document_type = FILE_TYPE_DOC;
                } else if (type.contains("xls")) {
                    document_type = FILE_TYPE_XLS;
                } else if (type.contains("ppt")) {
                    document_type = FILE_TYPE_PPT;
                } else  if (type.contains("pdf")) {
                    document_type = FILE_TYPE_PDF;
                } else if (type.contains("txt")) {
                    document_type = FILE_TYPE_TXT;
                } else {
                    continue;
                }

                // The display name is the part after the last separator, "report.xlsx" in the
                // example above. A path with no separator is skipped.
                int pos2 = path.lastIndexOf(File.separator);
                if (pos2 == -1) {
                    continue;
                }

                String displayName = path.substring(pos2 + 1, path.length());
                int id = cursor.getInt(idColumn);
                // MediaStore keeps DATE_MODIFIED in seconds since the epoch, and the value is
                // passed through unchanged as modified_date.
                long modified = cursor.getLong(modifiedColumn);
                JSONObject mediaInfo = new JSONObject();
                mediaInfo.put("id", id);mediaInfo.put("path", path);
                mediaInfo.put("displayName", displayName);
                mediaInfo.put("size", size);
                mediaInfo.put("modified_date", modified);
                mediaInfo.put("doc_type", document_type);
                result.add(mediaInfo);

            }catch (Exception e) {
                // A failure on one row is printed and only that row is lost; the walk carries on
                // with the next row.
                e.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Accepts seven extensions: doc, docx, xls, xlsx, ppt, pptx and pdf. Any other path returns
     * false without touching the filesystem.
     */
    private static boolean isDocument(String path) {
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith(".doc") || lowerPath.endsWith(".docx")
                || lowerPath.endsWith(".xls") || lowerPath.endsWith(".xlsx")
                || lowerPath.endsWith(".ppt") || lowerPath.endsWith(".pptx")
                || lowerPath.endsWith(".pdf")) {
            // the extension check is case-insensitive, the file lookup uses the real path
            return new File(path).isFile();
        }

        return false;
    }
}
