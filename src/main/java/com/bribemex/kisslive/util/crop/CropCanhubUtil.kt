/*
 * Prepares options for the CanHub cropper and turns its result into a file in the app cache
 * directory. buildCropContractOptions wraps the source file's Uri with a fixed aspect ratio,
 * logging through behaviorNow and returning null if that fails. getFileFromUri copies the cropped
 * content to a temp file, renames it to the result Uri's last path segment and passes its absolute
 * path to the callback; on any failed step it shows the picker error toast instead, and the
 * callback is not called.
 */
package com.bribemex.kisslive.util.crop

import android.content.Context
import android.net.Uri
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.bribemex.kisslive.R
import com.bribemex.kisslive.util.behaviorNow
import com.bribemex.kisslive.util.toast
import java.io.File
import java.io.FileOutputStream

object CropCanhubUtil {
    fun buildCropContractOptions(
        source: File,
        targetW: Float,
        targetH: Float,
        currentW: Int,
        currentH: Int,
    ): CropImageContractOptions? {

        return try {
            val uri = Uri.fromFile(source)

            val options = CropImageOptions().apply {
                // Float sizes are truncated, so 16.9 by 9.0 gives a 16:9 ratio.
                aspectRatioX = targetW.toInt()
                aspectRatioY = targetH.toInt()
                fixAspectRatio = true
                guidelines = CropImageView.Guidelines.ON
                outputCompressQuality = 90
            }
            CropImageContractOptions(uri, options)
        } catch (e: Exception) {
            behaviorNow("CropImageContractOptions", false, "CropImageContractOptions error---" + e.message)
            null
        }
    }

    interface PathCallback {
        fun onResult(path: String)
    }

    fun getFileFromUri(context: Context, result: CropImageView.CropResult, callback: PathCallback) {

        if (result.isSuccessful == false || result.uriContent == null) {
            showErrorAndExit(context)
            return
        }

        val fileName = result.uriContent?.lastPathSegment // 获取文件名
        if (fileName.isNullOrBlank()) {
            showErrorAndExit(context)
            return
        }

        val uri = result.uriContent!!
        // The checks above return early on a null uri or a blank segment, so both are non-null
        // here.
        val fileName2 = uri.lastPathSegment!!
        val inputStream = try {
            context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        }
        if (inputStream == null) {
            showErrorAndExit(context)
            return
        }

        val tempFile = try {
            File.createTempFile("temp_", null, context.cacheDir)
        } catch (e: Exception) {
            // Closed here because the use block below, which would otherwise close it, is never
            // reached.
            inputStream.close()
            showErrorAndExit(context)
            return
        }
        val writeResult = runCatching {
            inputStream.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
        }

        // An empty copy counts as failure, so the callback never gets a zero-length file.
        if (writeResult.isFailure || !tempFile.exists() || tempFile.length() == 0L) {
            tempFile.delete()
            showErrorAndExit(context)
            return
        }

        val renamedFile = File(context.cacheDir, fileName2)
        if (tempFile.renameTo(renamedFile) && renamedFile.exists() && renamedFile.length() > 0) {
            callback.onResult(renamedFile.absolutePath)
        } else {
            // 重命名失败，不传递空值
            tempFile.delete()
            showErrorAndExit(context)
        }
    }

    /**
     * Only shows the toast; each caller returns on its own afterwards.
     */
    private fun showErrorAndExit(context: Context) {
        toast(context.getString(R.string.picker_image_error))
    }
}
