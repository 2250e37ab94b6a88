/*
 * Each reader opens a MediaMetadataRetriever on the content URI through readVideo, which releases
 * it in finally whether the read succeeds or throws. A null URI or any exception gives null, which
 * the public functions turn into 0, null or an empty path.
 */
package com.bribemex.kisslive.ui.activity

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.bribemex.kisslive.util.FileUtil
import java.io.File
import java.io.FileOutputStream

/**
 * 发布动态选中视频时读取的时长、尺寸和封面
 */
private fun <T> readVideo(context: Context, uri: Uri?, read: (MediaMetadataRetriever) -> T): T? {
    if (uri == null) return null
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, uri)
        read(retriever)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } finally {
        retriever.release()
    }
}

/**
 * 视频时长，毫秒；读不到时为 0
 */
internal fun getVideoDuration(context: Context, uri: Uri?): Long =
    readVideo(context, uri) {
        // A missing or non-numeric duration also falls back to 0.
        it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
    } ?: 0L

/**
 * 视频宽高；读不到时为 null
 */
internal fun getVideoSize(context: Context, uri: Uri?): Pair<Int, Int>? =
    readVideo(context, uri) {
        val width = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
        val height = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
        // Both width and height must parse, otherwise there is no size.
        if (width != null && height != null) Pair(width, height) else null
    }

/**
 * 取视频第一帧存成图片缓存，返回图片路径；取不到时为空串
 */
internal fun cacheVideCover(context: Context, uri: Uri?): String =
    readVideo(context, uri) { retriever ->
        retriever.frameAtTime?.let { frame ->
            val file = File(FileUtil.getImageCachePath(), "video_cover_${System.currentTimeMillis()}.jpg")
            // use closes the stream even if compress throws; the exception then reaches
            // readVideo's catch and the path becomes an empty string. A null frame also gives the
            // empty string.
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        }
    } ?: ""

/**
 * 删除上传完的封面缓存，删掉时返回 true
 */
internal fun DynamicPublishActivity.deleteCacheFile(path: String): Boolean =
    path.isNotBlank() && File(path).delete()
