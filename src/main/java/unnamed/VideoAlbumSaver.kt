/*
 * Downloads a video over HTTP, burns an icon-plus-text watermark into its bottom-right corner with
 * FFmpeg, and publishes the result to the shared Movies collection. downloadAndSaveToAlbum drives
 * the flow on a background coroutine. It writes the raw download, the watermark PNG and the FFmpeg
 * output as three cache files, passes the output to saveVideoToGallery, and then deletes all
 * three. createWatermarkBitmap and saveBitmapAsPng produce the PNG that FFmpeg reads as its second
 * input. The caller learns the outcome only through onResult, which is always invoked on the main
 * thread.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.ContextCompat

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.bribemex.kisslive.R

import cn.dranovel.simple_network_engine.other.DebugLog

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VideoAlbumSaver {

    /**
     * 下载视频并保存到相册（添加用户ID水印）
     *
     * @param context Application 或 Activity
     * @param userIdentityId 用户ID（作为水印）
     * @param videoUrl 视频在线地址
     * @param fileName 保存到相册的文件名（可选，默认使用时间戳）
     * @param onResult true 成功，false 失败，msg 可选错误信息
     */
    fun downloadAndSaveToAlbum(
        context: Context,
        userIdentityId: String,
        videoUrl: String,
        fileName: String = "${System.currentTimeMillis()}.mp4",
        onResult: (Boolean, String?) -> Unit
    ) {
        // The coroutine keeps only the application context, so a passed Activity is not referenced
        // once this call returns.
        val appContext = context.applicationContext
        // Each call creates its own scope with no job tied to the caller, so the work runs to
        // completion and onResult fires even if the caller has gone away.
        CoroutineScope(Dispatchers.IO).launch {
            val cacheFile = File(appContext.cacheDir, "raw_$fileName")
            val watermarkFile = File(appContext.cacheDir, "watermark_${UUID.randomUUID()}.png")
            val outputFile = File(appContext.cacheDir, fileName)
            try {
                // 1. 下载视频到缓存
                val url = URL(videoUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connect()
                // Any status other than 200 is reported as a download failure, with the server's
                // reason phrase in the message.
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    conn.disconnect()
                    withContext(Dispatchers.Main) {
                        onResult(false, "下载失败: ${conn.responseMessage}")
                    }
                    return@launch
                }

                val inputStream: InputStream = conn.inputStream
                // The whole body is streamed into the raw cache file, and both streams are closed
                // by use even if the copy throws.
                FileOutputStream(cacheFile).use { out ->
                    inputStream.use { it.copyTo(out) }
                }
                conn.disconnect()

                // 2. 创建水印图片（图标 + 文本）
                val watermarkBitmap = createWatermarkBitmap(appContext, userIdentityId)
                // This is null only when the icon drawable cannot be loaded; the download already
                // on disk is still removed by the finally block.
                if (watermarkBitmap == null) {
                    withContext(Dispatchers.Main) {
                        onResult(false, "水印图片不存在")
                    }
                    return@launch
                }

                // 保存水印Bitmap为临时PNG文件
                saveBitmapAsPng(watermarkBitmap, watermarkFile)

                // 3. 使用FFmpeg添加水印
                val command = listOf(
                    "-i", cacheFile.absolutePath,
                    "-i", watermarkFile.absolutePath,
                    "-filter_complex", "[1]scale=iw/5:-1[wm];[0][wm]overlay=W-w-10:H-h-10",
                    "-c:a", "copy",
                    outputFile.absolutePath
                ).toTypedArray()
                // executeWithArguments blocks until FFmpeg finishes, which is why it runs on the IO dispatcher.
                val session = FFmpegKit.executeWithArguments(command)
                // The command above reads the video as input 0 and the PNG as input 1. The filter
                // scales the PNG to a fifth of its own width, keeping its proportions, and
                // overlays it 10 px in from the right and bottom edges. Audio is copied and video
                // is re-encoded. Example: a 1000×120 PNG becomes 200×24 and is placed at x =
                // W−210, y = H−34.
                val output = session.getOutput()
                val returnCode = session.getReturnCode()
                // The return code and full FFmpeg log are written at error level on every run,
                // whether it succeeded or not.
                DebugLog.e("FFmpegKit", "ReturnCode: $returnCode, Output: $output")

                // isSuccess holds only for exit code 0; any other code, including cancellation, is
                // reported with the code in the message.
                if (ReturnCode.isSuccess(returnCode)) {
                    // 4. 保存到相册
                    val success = saveVideoToGallery(appContext, outputFile, fileName)

                    withContext(Dispatchers.Main) {
                        // Success means a non-null Uri; saveVideoToGallery returns null both on
                        // exceptions and when MediaStore creates no row.
                        if (success != null) onResult(true, null)
                        else onResult(false, "保存失败")
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        onResult(false, "添加水印失败: $returnCode")
                    }
                }

            } catch (e: Exception) {
                // Exceptions from every step, such as a malformed URL or an I/O error, end here,
                // and e.message may be null.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onResult(false, e.message)
                }
            } finally {
                // 5. 清理临时文件
                cacheFile.delete()
                // finally also runs after each return@launch, so every exit path removes the cache
                // files; deleting a file that was never created just returns false.
                watermarkFile.delete()
                outputFile.delete()
            }
        }
    }

    /** 创建水印图片（图标 + 文本） */
    fun createWatermarkBitmap(context: Context, text: String): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_watermark)
            ?: return null

        // A BitmapDrawable already holds a bitmap. Other drawables are rasterised at their
        // intrinsic size, with 100 px used for any dimension reported as zero or negative.
        val iconBitmap = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 100
            val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 100
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(canvas)
            }
        }

        // The icon is doubled in each dimension, so 48×48 becomes 96×96 before the composite is
        // later shrunk by FFmpeg.
        val scaledBitmap = Bitmap.createScaledBitmap(
            iconBitmap,
            iconBitmap.width * 2,
            iconBitmap.height * 2,
            true
        )

        val density = context.resources.displayMetrics.density
        val scaledDensity = context.resources.displayMetrics.scaledDensity

        // The "@ID:" prefix is added only for non-blank text; blank text passes through unchanged,
        // leaving mostly the icon and the gap.
        val watermarkText = if (text.isNotBlank()) "@ID:$text" else text

        // The size is given in scaled pixels, so it follows the user's font scale: at
        // scaledDensity 3.0 this is 84 px.
        val textSize = 28 * scaledDensity
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            color = Color.WHITE
            this.textSize = textSize
            style = Paint.Style.FILL
            isAntiAlias = true
            isSubpixelText = true
            // A black shadow with radius 9 and no offset outlines the white text so it stays
            // readable over light frames.
            setShadowLayer(9f, 0f, 0f, Color.BLACK)
        }

        val textWidth = paint.measureText(watermarkText)
        // Ascent is negative, so descent minus ascent gives the positive line height.
        val textHeight = paint.fontMetrics.let { it.descent - it.ascent }

        val spacing = 10 * density
        // Example: density 3, a 96 px icon and 300.4 px of text give 96 + 30 + 300.4 = 426.4,
        // truncated to 426.
        val totalWidth = (scaledBitmap.width + spacing + textWidth).toInt()
        val totalHeight = max(scaledBitmap.height.toFloat(), textHeight).toInt()
        val resultBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(resultBitmap)
        // 基线计算：保证文本垂直居中
        val baseline = (totalHeight / 2f) - ((paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2)

        // The icon is centred vertically, and the baseline above puts the text's midpoint at
        // totalHeight/2. Example: height 96, ascent −78 and descent 20 give a baseline of 48 + 29
        // = 77.
        canvas.drawBitmap(scaledBitmap, 0f, (totalHeight - scaledBitmap.height) / 2f, null)
        canvas.drawText(watermarkText, scaledBitmap.width + spacing, baseline, paint)

        return resultBitmap
    }

    /** 保存视频到系统相册 */
    fun saveVideoToGallery(context: Context, file: File, fileName: String): Uri? {
        // An exception in either branch is caught and turned into a null result.
        return try {
            val resolver = context.contentResolver
            val contentValues = ContentValues()

            // Below Android 10 the file is copied straight into public Movies/MyApp, which relies
            // on write access to external storage; from Android 10 on, the MediaStore insert path
            // is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9 及以下
                val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                val dir = File(movies, "MyApp")
                if (!dir.exists()) dir.mkdirs()
                val dest = File(dir, fileName)
                // An existing file with the same name in the folder is replaced.
                file.copyTo(dest, overwrite = true)

                contentValues.apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                    put(MediaStore.MediaColumns.DATA, dest.absolutePath)
                    put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                }

                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(dest)
                    )
                )
                Uri.fromFile(dest)
            } else {
                // Android 10+ 使用 MediaStore
                val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                contentValues.apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                    put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/MyApp")
                    // IS_PENDING = 1 keeps the new row hidden from other apps while its bytes are
                    // being written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }

                // If the insert yields no row, nothing is written and null signals failure.
                val uri = resolver.insert(collection, contentValues) ?: return null
                resolver.openOutputStream(uri)?.use { out ->
                    file.inputStream().use { input -> input.copyTo(out) }
                }

                // The values are cleared so the update changes only IS_PENDING, which makes the
                // finished video visible.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
                uri
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** 保存 Bitmap 为 PNG 文件 */
    private fun saveBitmapAsPng(bitmap: Bitmap, file: File) {
        // PNG is lossless, so the quality argument has no effect, and the alpha channel is kept,
        // so FFmpeg overlays only the icon and text.
        file.outputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
    }
}
