/*
 * Downloads a GIF over HTTP on an IO coroutine, stores it in the app cache, re-encodes every frame
 * with a centered watermark, and publishes the result to the shared Pictures collection through
 * MediaStore. Control runs from downloadGifAndSaveToAlbum to addWatermarkToGif, which calls
 * drawWatermark once per frame, and then to saveGifToAlbum. Intermediate files live in the cache
 * directory and are named from fileName, with "watermarked_" prefixed for the re-encoded copy. The
 * caller gets a single onResult(success, message) call on the main thread.
 */
package com.draggable.library.extension.view

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import com.draggable.library.WatermarkView
import com.bribemex.kisslive.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GifDownloadHelper {


    /**
     * 从网络下载GIF并保存到相册
     */
    fun downloadGifAndSaveToAlbum(context: Context, gifUrl:String, userIdentityId: String?, fileName:String = "${System.currentTimeMillis()}.gif",  onResult: (Boolean, String?) -> Unit) {
        // The cache directory and MediaStore work use the application context, while resources and
        // the watermark view still use the passed context.
        val ctnx = context.applicationContext
        // A fresh scope is created on each call and is not tied to any lifecycle, so the work and
        // the callback continue even after the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            // This is declared outside the try block so that finally can disconnect even when an
            // exception is thrown during the download.
            var activeConnection: HttpURLConnection? = null
            try {
                // 1. 打开连接并下载文件
                val connection = (URL(gifUrl).openConnection() as HttpURLConnection).also { activeConnection = it }
                connection.connect()
                // Any status other than 200 (for example 206 or 304) counts as a failure. The
                // server's message is reported and nothing is written.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    withContext(Dispatchers.Main) { onResult(false, "下载失败: ${connection.responseMessage}") }
                    return@launch
                }

                // 2. 读取 InputStream 写入本地文件
                val inputStream = connection.inputStream
                val tempFile = File(ctnx.cacheDir, fileName)
                // use closes both streams even if copyTo throws. FileOutputStream truncates any
                // existing file with the same name.
                FileOutputStream(tempFile).use { output -> inputStream.use { it.copyTo(output) } }
                val watermarkBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_watermark)
                // 3. 添加水印
                val finalGifFile = addWatermarkToGif(tempFile, watermarkBitmap, context, userIdentityId)
                Log.e("WatermarkTest", "watermark=${watermarkBitmap.width}x${watermarkBitmap.height}")
                // The downloaded original is removed whatever the watermark result is. The
                // watermarked copy is a separate file.
                tempFile.delete()
                if (finalGifFile != null) {

                    // 4. 保存到相册
                    val uri = saveGifToAlbum(ctnx, finalGifFile, fileName)
                    // saveGifToAlbum has already copied the bytes, so the cached watermarked file
                    // is no longer needed.
                    finalGifFile.delete()
                    withContext(Dispatchers.Main) {
                        if (uri != null) {
                            onResult(true, null)
                        } else {
                            onResult(false, "保存失败")
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) { onResult(false, "添加水印失败") }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Only the downloaded file is removed here. addWatermarkToGif deletes its own
                // partial output when it fails.
                File(ctnx.cacheDir, fileName).delete()
                withContext(Dispatchers.Main) { onResult(false, e.message) }
            } finally {
                activeConnection?.disconnect()
            }
        }
    }

    /**
     * Returns the re-encoded file, or null after any exception. The decoder and the output stream
     * are released in every case.
     */
    private fun addWatermarkToGif(gifFile: File, watermarkBitmap: Bitmap,context: Context, userIdentityId: String?): File? {
        var gifDrawable: pl.droidsonroids.gif.GifDrawable? = null
        var gifOutput: FileOutputStream? = null
        try {
            val reader = pl.droidsonroids.gif.GifDrawable(gifFile).also { gifDrawable = it }
            val frameCount = reader.numberOfFrames
            // For example, cache/123.gif becomes cache/watermarked_123.gif in the same directory.
            val watermarkedFile = File(gifFile.parent, "watermarked_${gifFile.name}")
            val gifEncoder = GifEncoder()

            gifEncoder.open(FileOutputStream(watermarkedFile).also { gifOutput = it })
            gifEncoder.setLoopCount(reader.loopCount)

            for (i in 0 until frameCount) {
                val frame = reader.seekToFrameAndGet(i)
                val delay = reader.getFrameDuration(i)
                val markedFrame = drawWatermark(frame, context, userIdentityId)
                // The delay is set before addFrame so that it applies to the frame being added.
                // Each frame keeps its own source duration.
                gifEncoder.setFrameDelay(delay)
                gifEncoder.addFrame(markedFrame)
            }

            // The encoder must be finished before the file is returned. The underlying stream is
            // closed only afterwards, in finally.
            gifEncoder.finish()
            return watermarkedFile
        } catch (e: Exception) {
            e.printStackTrace()
            File(gifFile.parent, "watermarked_${gifFile.name}").delete()
            return null
        } finally {
            // Releases the native decoder. The null checks cover a failure in the constructor.
            gifDrawable?.recycle()
            gifOutput?.close()
        }
    }

    /**
     * 在 Bitmap 上绘制 WatermarkView
     */
    fun drawWatermark(src: Bitmap,context: Context, userIdentityId: String?): Bitmap {
        // A mutable ARGB_8888 copy is needed so a Canvas can draw on it. The decoder's frame
        // bitmap is left unchanged.
        val resultBitmap = src.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(resultBitmap)

        // 创建 WatermarkView 并设置 userIdentityId
        val watermarkView = WatermarkView(context).apply {
            this.setUserIdentityId(userIdentityId)
        }

        // 设置 WatermarkView 尺寸和位置
        watermarkView.measure(
            View.MeasureSpec.makeMeasureSpec(resultBitmap.width, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(resultBitmap.height, View.MeasureSpec.UNSPECIFIED)
        )
        // With UNSPECIFIED specs the view chooses its own size, and the frame dimensions act only
        // as hints.
        val width = watermarkView.measuredWidth
        val height = watermarkView.measuredHeight
        watermarkView.layout(0, 0, width, height)
        // 绘制 WatermarkView 到 Bitmap
      val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        watermarkView.draw(Canvas(bitmap1))
        val scaleFactor = 0.5f

        // The rendered view is halved. For example, 300x120 becomes 150x60.
        val newWidth = (bitmap1.width * scaleFactor).toInt()
        val newHeight = (bitmap1.height * scaleFactor).toInt()

        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap1,
            newWidth,
            newHeight,
            true
        )

        // The watermark is centered. A 480x270 frame with a 150x60 mark gives left 165 and top
        // 105. A mark larger than the frame gets negative offsets and is clipped.
        val left = (resultBitmap.width - newWidth)/2f
        val top = (resultBitmap.height - newHeight)/2f

        canvas.drawBitmap(scaledBitmap, left, top, null)
        return resultBitmap
    }
    fun saveGifToAlbum(context: Context, gifFile: File, fileName: String): Uri? {
        try {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            }

            var imageUri: Uri? = null

            // Below API 29 the file is copied straight into public Pictures storage and its path
            // is registered through the DATA column.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 9 (API 28) 及以下
                val path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                val appDir = File(path, "MyApp")
                if (!appDir.exists()) {
                    appDir.mkdirs()
                }
                val targetFile = File(appDir, fileName)

                // 直接拷贝
                gifFile.copyTo(targetFile, overwrite = true)

                values.put(MediaStore.MediaColumns.DATA, targetFile.absolutePath)
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            } else {
                // Android 10+ (API 29+)
                values.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "Pictures/MyApp"
                )
                // IS_PENDING keeps the entry hidden from other apps until its bytes are written.
                values.put(MediaStore.Images.Media.IS_PENDING, 1)

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

                imageUri?.let { uri ->
                    resolver.openOutputStream(uri)?.use { out ->
                        FileInputStream(gifFile).use { input ->
                            input.copyTo(out)
                        }
                    }

                    // The values are cleared so the update changes only IS_PENDING and the entry
                    // becomes visible.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                }
            }

            return imageUri
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in either branch is reported as null, which the caller shows as "保存失败".
            return null
        }
    }


}
