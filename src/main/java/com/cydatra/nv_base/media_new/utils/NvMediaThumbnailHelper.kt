/*
 * Turns a MediaStore image or video id into the path of a thumbnail file, using a cached file
 * under the ".thumbnail" directory when one exists and building one otherwise. getMediaThumbnail
 * first checks the cache, then picks an image or video path and, within each, an SDK branch: Q and
 * above call ContentResolver.loadThumbnail at the requested size, while older versions read the
 * legacy Thumbnails tables and fall back to getThumbnail. Newly built bitmaps are named by
 * getCacheThumbnailPath and written by writeBitmapAtomically, so lookups and writes share one
 * naming scheme. getMediaThumbnail reports any caught failure as an empty string.
 */
package com.cydatra.nv_base.media_new.utils

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton; every call works only from its arguments and the files on disk.
 */
object NvMediaThumbnailHelper {
    private const val TAG = "MediaThumbnailHelper"

    /**
     * @param quality 缩略图质量 默认90
     * @return 缩略图路径
     */
    suspend fun getMediaThumbnail(
        context: Context,
        id: String,
        isVideo: Boolean,
        width: Int? = null,
        height: Int? = null,
        format: String = "jpg",
        quality: Int = 90
    ): String{
        // The cache key covers id, media type, size and quality but not format, so a "png" request
        // after a "jpg" one with the same other arguments gets the earlier file back.
        val cachePath = getCacheThumbnail(context, id, isVideo, width, height, quality)
        if (cachePath.isNotEmpty()) {
            return cachePath
        }
        return try {
            val path =if (isVideo) {
                getVideoMediaThumbnail(context, id, width, height, format, quality)
            } else {
                getImageMediaThumbnail(context, id, width, height, format, quality)
            }
            Log.i("getMediaThumbnail","["+Thread.currentThread().name+"]")
            // Resumes on the main dispatcher before returning the path; the two log lines record
            // the thread before and after this switch.
            return withContext(Dispatchers.Main) {
                Log.i("getMediaThumbnail2","["+Thread.currentThread().name+"]")
                path
            }
        } catch (e: Exception) {
            // Catches anything thrown by the branches, such as a NumberFormatException from a
            // non-numeric id, and turns it into an empty path.
            Log.i(TAG, "getMediaThumbnail fail ", e)
            ""
        }
    }

    private suspend fun getImageMediaThumbnail(
        context: Context,
        id: String,
        width: Int?,
        height: Int?,
        format: String,
        quality: Int,
    ):String{
        println("ThumbnailHelper   getThumbByPath $id")
        // Parsed before the version check, so a non-numeric id fails here on every SDK level even
        // though the Q branch never uses the number.
        val lId = id.toLong()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getImageMediaThumbOnAboveQ(context, id, width, height, format, quality)
        } else {
            return getImageMediaThumbOnBelowQ(context, lId, width, height, format, quality)
        }
    }

    private suspend fun getImageMediaThumbOnBelowQ(
        context: Context,
        lId:Long,
        width: Int?,
        height: Int?,
        format: String,
        quality: Int
    ):String{
        val contentResolver = context.contentResolver
        return withContext(Dispatchers.IO) {
            // Tries the stored MINI_KIND file first; a null cursor, an empty cursor, a missing
            // column, a null path, a missing file or a failed decode all leave null, and the elvis
            // then asks getThumbnail for a MICRO_KIND bitmap.
            val thumbnail = MediaStore.Images.Thumbnails
                .queryMiniThumbnail(contentResolver, lId, MediaStore.Images.Thumbnails.MINI_KIND, arrayOf(
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA))
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idx = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA)
                        if (idx >= 0) {
                            val path = cursor.getString(idx)
                            Log.i(TAG, "getThumbById: $path")
                            path?.let {
                                val file = File(path)
                                if (file.exists()) {
                                    BitmapFactory.decodeFile(file.path)
                                } else {
                                    null
                                }
                            }
                        } else null
                    } else null
                }
                ?: MediaStore.Images.Thumbnails.getThumbnail(
                    contentResolver,
                    lId,
                    MediaStore.Images.Thumbnails.MICRO_KIND,
                    null
                )
            if (thumbnail == null) {
                Log.i(TAG, "create Thumbnails fail !!!")
                return@withContext ""
            } else {
                // A failed orientation query is logged and becomes null instead of aborting the
                // thumbnail.
                val orientation = try {
                    contentResolver.query(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lId),
                        arrayOf(MediaStore.Images.Media.ORIENTATION),
                        null,
                        null,
                        null
                    )?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val idx = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
                            if (idx >= 0) cursor.getInt(idx) else null
                        } else null
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "query image orientation fail", e)
                    null
                }
                // The lambda rotates by the given degrees with filtering; the code treats a null
                // result as "no usable orientation".
                val oriented = ThumbnailOrientation.transformOrNull(thumbnail, orientation) { source, degrees ->
                    val matrix = Matrix().apply { postRotate(degrees) }
                    Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
                }
                val hasValidOrientationMetadata = oriented != null
                // Without a corrected bitmap the raw thumbnail is still written, but under the
                // fallback cache name selected below.
                val bitmapForCache = oriented ?: thumbnail
                if (!hasValidOrientationMetadata) {
                    Log.w(TAG, "image thumbnail orientation correction failed, using fallback")
                }
                // The finally block recycles the bitmaps after the write whether or not it
                // succeeded.
                try {
                    val path = getCacheThumbnailPath(
                        context,
                        lId.toString(),
                        false,
                        width,
                        height,
                        quality,
                        isFallback = !hasValidOrientationMetadata
                    )
                    if (writeBitmapAtomically(bitmapForCache, path, format, quality)) path else ""
                } finally {
                    // The identity check keeps the same bitmap from being recycled twice when the
                    // transform hands back its source.
                    if (oriented != null && oriented !== thumbnail && !oriented.isRecycled) {
                        oriented.recycle()
                    }
                    if (!thumbnail.isRecycled) {
                        thumbnail.recycle()
                    }
                }
            }
        }

    }

    private suspend fun getImageMediaThumbOnAboveQ(
        context: Context,
        id: String,
        width: Int?,
        height: Int?,
        format: String,
        quality: Int = 100,
    ):String {
        val contentResolver = context.contentResolver
        return withContext(Dispatchers.IO) {
            try {
                val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                // Loads straight from the content URI at the requested size; the result is written
                // to the cache with no rotation step.
                val bitmap = contentResolver.loadThumbnail(uri, Size(width!!, height!!), null)
                val path = getCacheThumbnailPath(context, id, false, width, height, quality)
                if (writeBitmapAtomically(bitmap, path, format, quality)) path else ""
            } catch (e: IOException) {
                Log.i(TAG, "create thumb file error: ", e)
                return@withContext ""
            }
        }

    }

    private suspend fun getVideoMediaThumbnail(
        context: Context,
        id: String,
        width: Int?,
        height: Int?,
        format: String,
        quality: Int
    ):String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getVideoMediaThumbAboveQ(context, id, width, height, format, quality)
        } else {
            getVideoMediaThumbBelowQ(context, id, width, height, format, quality)
        }
    }

    private suspend fun getVideoMediaThumbBelowQ(
        context: Context,
        id: String,
        width: Int?,
        height: Int?,
        format: String,
        quality: Int
    ):String {
        val contentResolver = context.contentResolver
        val lId = id.toLong()
        return withContext(Dispatchers.IO) {
             // The selection is built from the parsed Long, so only digits are placed into the
             // where clause.
             val cursor =
                 contentResolver.query(
                     MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
                     "video_id=$lId", null, null)!!
            if (cursor.moveToFirst()) {
                // Reads the DATA column of the first matching row; the cursor is closed here
                // because the branch returns early below.
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
                cursor.close()
                Log.i(TAG, "getVideoThumbById: thumbnailpath =  $path")
                val file = File(path)
                if (file.exists()) {
                    // An existing system thumbnail is returned as is, not copied into the cache,
                    // so width, height, format and quality have no effect on this result.
                    return@withContext file.path
                } else {
                    Log.i(TAG, "VideoThumbPath file not exists  create a Thumbnail")
                    // Builds a MICRO_KIND bitmap and stores it under the cache name built from the
                    // requested size and quality.
                    val bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                        contentResolver,
                        lId,
                        MediaStore.Video.Thumbnails.MICRO_KIND,
                        null
                    )
                    if (bitmap != null) {
                        val createPath = getCacheThumbnailPath(context, id, true, width, height, quality)
                        return@withContext if (writeBitmapAtomically(bitmap, createPath, format, quality)) createPath else ""
                    }
                    return@withContext ""
                }
            } else {
                // No row for this video: closes the cursor and takes the same MICRO_KIND fallback.
                cursor.close()
                Log.i(TAG, "queryVideoThumbnail fail!!!  create a Thumbnail")
                val bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                    contentResolver,
                    lId,
                    MediaStore.Video.Thumbnails.MICRO_KIND,
                    null
                )
                if (bitmap != null) {
                    val createPath = getCacheThumbnailPath(context, id, true, width, height, quality)
                    return@withContext if (writeBitmapAtomically(bitmap, createPath, format, quality)) createPath else ""
                }
                return@withContext ""
            }
        }

    }

    private suspend fun getVideoMediaThumbAboveQ(
        context: Context,
        id: String,
        width: Int?,
        height: Int?,
        format: String,
        quality: Int
    ):String {
        val contentResolver = context.contentResolver
        val uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
        // The try sits outside withContext, so an IOException thrown on the IO dispatcher is
        // rethrown to this caller and caught here.
        try {
            return withContext(Dispatchers.IO) {
                val thumbnail =
                    contentResolver.loadThumbnail(uri, Size(width!!, height!!), null)
                val path = getCacheThumbnailPath(context, id, true, width, height, quality)
                return@withContext if (writeBitmapAtomically(thumbnail, path, format, quality)) path else ""
            }
        } catch (e: IOException) {
            // Only the message goes to the log; the stack trace is printed separately.
            Log.i(TAG, "loadThumbnail error: ")
            e.printStackTrace();
            return ""
        }
    }

    /**
     * Runs on the caller's thread with a single exists check; a hit is returned without opening or
     * validating the file.
     */
    private fun getCacheThumbnail(
        context: Context,
        id: String,
        isVideo: Boolean,
        width: Int?,
        height: Int?,
        quality: Int,
    ):String {
        // Looks up only the non-fallback name, so a file written with isFallback set is never
        // returned by this lookup.
        val path = getCacheThumbnailPath(context, id, isVideo, width, height, quality)
        if (File(path).exists()) {
            Log.i(TAG, "loadThumbnail has cached file")
            return path
        }
        return ""
    }

    /**
     * Every write in this class and the cache lookup resolve their file through this method, so
     * changing it moves all cached thumbnails.
     */
    internal fun getCacheThumbnailPath(
        context: Context,
        id: String,
        isVideo: Boolean,
        width: Int?,
        height: Int?,
        quality: Int,
        isFallback: Boolean = false,
    ) :String {
        // isFallback picks a separate name, so a thumbnail that is not orientation-corrected is
        // not stored under the normal key.
        val fileName = if (isFallback) {
            ThumbnailCacheKey.fallbackFileName(id, isVideo, width, height, quality)
        } else {
            ThumbnailCacheKey.fileName(id, isVideo, width, height, quality)
        }
        // Joins the directory from PathHelper.createDirs for ".thumbnail" and the file name with
        // "/".
        return PathHelper.createDirs(context, ".thumbnail") + "/" +
            fileName
    }

    /**
     * Returns the result reported by AtomicCacheFile.write; callers treat false as failure and
     * return an empty path.
     */
    internal fun writeBitmapAtomically(
        bitmap: Bitmap,
        filePath: String,
        format: String,
        quality: Int,
    ): Boolean {
        // Only "png", in any case, selects PNG; any other value such as "webp" gives JPEG.
        // Android's PNG encoder ignores the quality value.
        val compressFormat = if (format.lowercase(Locale.ROOT) == "png") {
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }
        // The compress result is the block's value, so a failed encode can be reported back
        // through write's Boolean.
        return AtomicCacheFile.write(File(filePath)) { output ->
            bitmap.compress(compressFormat, quality, output)
        }
    }
}
