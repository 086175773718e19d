/*
 * Reads image, GIF and video entries from the external MediaStore files table and turns them into
 * album summaries and media models. Every query first builds a SQL selection from the media-type
 * bit mask, and optionally a bucket id, in `buildMediaSelection`; an unmatched mask yields no
 * selection and so an empty result. `queryAllAlbum` puts a synthetic "all" album with id "-1"
 * before the per-bucket albums, and each album count costs one extra query. Media lists come from
 * `getDefaultAlbumMedias`, either whole or one page at a time.
 */
package com.cydatra.nv_base.media_new.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.cydatra.nv_base.media_new.model.AlbumInfo
import com.cydatra.nv_base.media_new.model.MediaModel
import com.cydatra.nv_base.media_new.model.NvMediaType

object NvMediaQueryHelper {

    /**
     * Returns "" both when the column is absent from the projection and when the cell is SQL NULL,
     * so callers cannot tell these cases apart.
     */
    private fun getResultString(result: Cursor, name: String): String {
        val index = result.getColumnIndex(name)
        if (index < 0)
            return ""
        return result.getString(index) ?: ""
    }

    /**
     * A missing column yields 0 rather than an exception, and that 0 then flows into fields such
     * as width or media type.
     */
    private fun getResultInt(result: Cursor, name: String): Int {
        val index = result.getColumnIndex(name)
        if (index < 0)
            return 0
        return result.getInt(index)
    }

    /**
     * Same fallback as the Int variant; an absent `_ID` becomes 0 and is later turned into the id
     * string "0".
     */
    private fun getResultLong(result: Cursor, name: String): Long {
        val index = result.getColumnIndex(name)
        if (index < 0)
            return 0
        return result.getLong(index)
    }

    /**
     * type 按位组合：1 图片，2 GIF，4 视频
     */
    private fun buildMediaSelection(type: Int, albumId: String = "-1"): String? {
        // Stays null when no known bit is set, and callers then return an empty result or 0.
        var mediaSelection: StringBuilder? = null

        val gif = (type and NvMediaType.gif) == NvMediaType.gif
        val image = (type and NvMediaType.image) == NvMediaType.image
        val video = (type and NvMediaType.video) == NvMediaType.video

        // Image media_type already covers GIFs, so with all three bits set no mime filter is
        // needed.
        if (image && video && gif) {
            mediaSelection = StringBuilder(" 1=1 and ( media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} or media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO} )")
        } else if (image && video) {
            mediaSelection =
                StringBuilder(" 1=1 and ((media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} and mime_type !='image/gif') or media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO} )")
        } else if (video) {
            // Reached for video without image; a mask of video+gif gives videos plus only GIF
            // images.
            mediaSelection =
                StringBuilder(" 1=1 and ( media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO} ")
            if (gif) {
                mediaSelection.append(" or ( media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} and mime_type ='image/gif' ) ")
            }
            mediaSelection.append(")")
        } else if (image) {
            mediaSelection =
                StringBuilder(" 1=1 and media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} ")
            if (!gif) {
                mediaSelection.append(" and mime_type !='image/gif' ")
            }
        } else if (gif) {
            mediaSelection =
                StringBuilder(" 1=1 and ( media_type =${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} and mime_type ='image/gif' ) ")
        }

        // "-1" means no album filter. The id is escaped as an SQL literal, and the safe call skips
        // the append when no selection was built.
        if (albumId != "-1") {
            mediaSelection?.append(" and bucket_id =${DatabaseUtils.sqlEscapeString(albumId)} ")
        }

        return mediaSelection?.toString()
    }

    /**
     * The "all" entry comes first when present, followed by one entry per bucket in the order the
     * buckets first appear in the date-sorted cursor.
     */
    suspend fun queryAllAlbum(context: Context, type: Int): List<AlbumInfo> {
        val contentResolver = context.contentResolver
        val list = mutableListOf<AlbumInfo>()
        val info = getAllAlbum(context, contentResolver, type)
        info?.let {
            list.add(it)
        }
        val albums = getAlbumsNew(context, contentResolver, type)
        list.addAll(albums)
        return list
    }

    private suspend fun getAlbumsNew(
        context: Context,
        contentResolver: ContentResolver,
        type: Int
    ): List<AlbumInfo> {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        )
        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        val tableUri = MediaStore.Files.getContentUri("external")
        val selection = buildMediaSelection(type) ?: return emptyList()
        // The Bundle form of `query` is used from API 26; older versions use the plain selection
        // and sort-order overload.
        val cursor: Cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val queryArgs = Bundle()
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)

            // From API 30 the provider is also asked to group rows by bucket id. Older versions
            // return one row per file, and the loop below removes the duplicates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                // 设置分组
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_GROUP_COLUMNS,
                    MediaStore.Files.FileColumns.BUCKET_ID
                )
            } else {
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            }
            contentResolver.query(tableUri, projection, queryArgs, null)
        } else {
            contentResolver.query(tableUri, projection, selection, null, sortOrder)
        }
            ?: return emptyList()

        val list = mutableListOf<AlbumInfo>()
        // Tracks buckets already emitted, so only the first row seen for a bucket sets its name
        // and cover, whether or not the provider grouped the rows. The `in` check is a linear scan
        // per row.
        val albumIds = mutableListOf<String>()
        // The result of `moveToFirst` is ignored; on an empty cursor `isAfterLast` is already true
        // and the loop does not run.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val id = getResultLong(cursor, MediaStore.Files.FileColumns._ID).toString()
            val albumId = getResultString(cursor, MediaStore.Files.FileColumns.BUCKET_ID)
            if (albumId in albumIds) {
                cursor.moveToNext()
                continue
            }
            val albumName = getResultString(cursor, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
            val mediaType = getResultInt(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE)
            // The cover kind comes from media_type here, while `getAllAlbum` uses the mime-type
            // prefix.
            val isVideo = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            val cover = getMediaThumbnail(context, id, isVideo)

            albumIds.add(albumId)
            // The count starts at 0 and is filled in after the cursor is closed.
            list.add(AlbumInfo(albumId, albumName, 0, cover))
            cursor.moveToNext()
        }
        cursor.close()
        for (item in list) {
            // Runs one extra count query per album, filtered by the same type mask plus this
            // bucket id.
            item.count = getAlbumMediaCount(contentResolver, type, true, item.id)

            if (item.name.isEmpty()) {
                item.name = "storage"
            }
        }

        return list
    }

    private suspend fun getAllAlbum(
        context: Context,
        contentResolver: ContentResolver,
        type: Int
    ): AlbumInfo? {
        val projection: Array<String>
        // Below API 29 the projection carries an aggregate `COUNT(1) AS count`, so the count is
        // read from this same cursor. From API 29 it comes from a separate query instead.
        projection = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                "COUNT(1) AS count"
            )
        } else {
            arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
            )
        }
        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        val tableUri = MediaStore.Files.getContentUri("external")

        val selection = buildMediaSelection(type) ?: return null

        val cursor = contentResolver.query(
            tableUri, projection, selection,
            null, sortOrder
        ) ?: return null

        // When no row matches, an "all" album is still returned, with count 0 and an empty cover.
        if (!cursor.moveToFirst()) {
            val albumInfo = AlbumInfo("-1", "all", 0, "", true)
            cursor.close()
            return albumInfo
        }
        val count = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getResultInt(cursor, "count")
        } else {
            getAlbumMediaCount(contentResolver, type, true, "-1")
        }

        val id = getResultLong(cursor, MediaStore.Files.FileColumns._ID).toString()

        val mimeType = getResultString(cursor, MediaStore.Files.FileColumns.MIME_TYPE)
        // Any mime type starting with "video/" picks a video thumbnail for the cover.
        val isVideo = mimeType.startsWith("video/")

        val cover = getMediaThumbnail(context, id, isVideo)

        cursor.close()
        return AlbumInfo("-1", "all", count, cover, true)
    }

    /**
     * Counts the rows in one bucket, optionally without GIFs. Unlike the other queries, it applies
     * no media-type filter.
     */
    private fun getCountOfAlbumById(
        contentResolver: ContentResolver,
        uri: Uri,
        albumId: String,
        gifSupport: Boolean
    ): Int {
        try {
            val projection = arrayOf(
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.MIME_TYPE
            )
            val selection = StringBuffer(
                (MediaStore.Files.FileColumns.BUCKET_ID + "=" + DatabaseUtils.sqlEscapeString(albumId)) + " "
            )
            if (!gifSupport) {
                selection.append(" and " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif' ")
            }
            val cursor = contentResolver.query(
                uri, projection,
                selection.toString(), null, null
            )
            if (null != cursor) {
                // A cursor that cannot move to its first row is reported as 0; otherwise its row
                // count is used.
                val count = if (cursor.moveToFirst()) {
                    cursor.count
                } else {
                    0
                }
                cursor.close()
                return count
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取所有媒体文件
     */
    fun queryAllMedias(
        context: Context,
        type: Int,
        addTimeDesc: Boolean = true,
        albumId: String = "-1"
    ): List<MediaModel> {
        // With no page arguments, the whole matching set is loaded in a single cursor pass.
        val cr = context.contentResolver
        return getDefaultAlbumMedias(cr, type, addTimeDesc, albumId)
    }

    /**
     * 分页获取媒体数据
     */
    fun queryMedias(
        context: Context,
        type: Int,
        addTimeDesc: Boolean = true,
        albumId: String = "-1",
        page: Int,
        pageSize: Int = 50
    ): List<MediaModel> {
        val cr = context.contentResolver
        return getDefaultAlbumMedias(
            cr, type, addTimeDesc, albumId,
            if (page > 0) (page - 1) * pageSize else 0,
            pageSize
        )
    }

    /**
     * 获取相册文件的数量
     */
    private fun getAlbumMediaCount(
        contentResolver: ContentResolver,
        type: Int,
        addTimeDesc: Boolean = true,
        albumId: String = "-1"
    ): Int {
        // The count comes only from `cursor.count`; the projected columns are never read.
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        // The count uses the same selection as the media list, so for equal arguments it matches
        // the number of rows `getDefaultAlbumMedias` returns without a limit.
        val queryUri = MediaStore.Files.getContentUri("external")
        val selection = buildMediaSelection(type, albumId) ?: return 0
        val cursor = contentResolver.query(queryUri, projection, selection, null, null)
            ?: return 0

        val size = cursor.count
        cursor.close()
        return size
    }

    private fun getDefaultAlbumMedias(
        contentResolver: ContentResolver,
        type: Int,
        addTimeDesc: Boolean = true,
        albumId: String = "-1",
        offset: Int = 0,
        size: Int? = null
    ): List<MediaModel> {
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        val queryUri = MediaStore.Files.getContentUri("external")
        var selection = buildMediaSelection(type, albumId) ?: return emptyList()
        // An ascending sort is just the bare column name, since SQL defaults to ascending order.
        var sortOrder = if (addTimeDesc) {
            "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"
        } else {
            MediaStore.Files.FileColumns.DATE_ADDED
        }

        val cursor: Cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val queryArgs = Bundle()
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            // Limit and offset are set only when a page size is given; a null size returns every
            // matching row.
            size?.let {
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size)
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            }
            contentResolver.query(queryUri, projection, queryArgs, null)
        } else {
            // Before API 26 paging is appended to the sort-order text. Offset 100 and size 50 give
            // "date_added DESC LIMIT 100,50", which relies on the provider placing the sort text
            // at the end of its SQL.
            if (size != null) sortOrder += " LIMIT $offset,$size "
            contentResolver.query(queryUri, projection, selection, null, sortOrder)
        }
            ?: return emptyList()

        val list = mutableListOf<MediaModel>()
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val id = getResultLong(cursor, MediaStore.Files.FileColumns._ID).toString()
            val name = getResultString(cursor, MediaStore.Files.FileColumns.DISPLAY_NAME)
            val path = getResultString(cursor, MediaStore.Files.FileColumns.DATA)
            val mediaType = getResultInt(cursor, MediaStore.Files.FileColumns.MEDIA_TYPE)
            val fileSize = getResultLong(cursor, MediaStore.Files.FileColumns.SIZE)
            val duration = getResultLong(cursor, MediaStore.Files.FileColumns.DURATION)
            val width = getResultInt(cursor, MediaStore.Files.FileColumns.WIDTH)
            val height = getResultInt(cursor, MediaStore.Files.FileColumns.HEIGHT)
            val mimeType = getResultString(cursor, MediaStore.Files.FileColumns.MIME_TYPE)
            val addTime = getResultLong(cursor, MediaStore.Files.FileColumns.DATE_ADDED)

            // 4 视频，2 GIF，1 图片
            val resolutionType = when {
                // Video wins over mime type, then "image/gif" marks a GIF, and any other row is
                // classed as an image.
                mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> NvMediaType.video
                mimeType == "image/gif" -> NvMediaType.gif
                else -> NvMediaType.image
            }
            val media = MediaModel(
                id, path, name, fileSize, duration, width, height, mimeType, resolutionType, addTime
            )
            list.add(media)
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * 获取媒体缩略图，宽高均为 200。
     */
    suspend fun getMediaThumbnail(context: Context, id: String, isVideo: Boolean): String {
        // Thumbnails for album covers and other callers share one fixed 200×200 request size.
        return NvMediaThumbnailHelper.getMediaThumbnail(context, id, isVideo, 200, 200)
    }

}
