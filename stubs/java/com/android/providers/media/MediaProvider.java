// Stand-in for the device's media store (the provider of authority "media"): an in-memory SQLite table of the files it indexes.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One table of files with the columns the app reads. content://media/external/file holds every row;
 * .../images/media and .../video/media the rows of that media_type. Selections are wrapped in
 * parentheses, sort orders and the limit and offset query arguments are honoured, as on a device.
 * A thumbnail (openTypedAssetFile with ContentResolver.EXTRA_SIZE) is made by ThumbnailUtils.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, _display_name TEXT,"
                + " title TEXT, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER, mime_type TEXT,"
                + " media_type INTEGER DEFAULT 0, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String table = uri.getPathSegments().get(1);
        if (table.equals("images") || table.equals("video")) {
            builder.appendWhere("media_type=" + (table.equals("images") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        String limit = queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
        return builder.query(db, projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle queryArgs = new Bundle();
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, queryArgs, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    /** The thumbnail of the row whose _id ends the uri, as a PNG of about the size asked for. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        try (Cursor cursor = db.query("files", new String[]{"_data", "media_type"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            Point point = opts.getParcelable(ContentResolver.EXTRA_SIZE);
            Size size = new Size(point.x, point.y);
            File file = new File(cursor.getString(0));
            Bitmap bitmap = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    ? ThumbnailUtils.createVideoThumbnail(file, size, signal) : ThumbnailUtils.createImageThumbnail(file, size, signal);
            File thumb = File.createTempFile("thumb", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri in this stub, whereas the device's media store returns the MIME
        // type of the item or collection.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows in this stub, whereas the device's media store
        // removes the matching rows and returns their count.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows in this stub, whereas the device's media store
        // updates the matching rows and returns their count.
        return 0;
    }
}
