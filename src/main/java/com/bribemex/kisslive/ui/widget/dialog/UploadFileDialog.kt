/*
 * Lets the user upload diagnostic logs from three sources: the IM SDK (NIM or TIM, as IMManager
 * decides), the Agora log file and the TRTC log directory. Each button handler first produces one
 * file, by zipping a directory, asking NIM to zip its logs, or taking the Agora file as it is. It
 * then hands that file to uploadLogFile, which starts UploadUtil and updates the UI from its
 * callbacks. The file path is the key shared by every step: setBtnClick and setProgress match its
 * suffix against the name constants to pick the button and progress bar to update.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import com.daimajia.numberprogressbar.NumberProgressBar
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.utils.SimpleZipTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.UploadUtil
import com.bribemex.kisslive.util.toastNow
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.misc.MiscService
import java.io.File

@Layout(R.layout.dialog_upload_file)
class UploadFileDialog : BaseBottomAnimDialog() {

    /**
     * These suffixes are matched case-insensitively against the uploaded path. NIM and TIM share
     * one button and one progress bar.
     */
    private val NIM_LOG_FILE_NAME = "nim.zip"  // NIM 日志文件名
    private val TIM_LOG_FILE_NAME = "tim.zip" // 文件名 tim.zip
    private val AGORA_LOG_FILE_NAME = "agora-rtc.log"
    private val TRTC_LOG_FILE_NAME = "trtc.zip"

    /**
     * Picks the button by path suffix. For example, ".../trtc.zip" selects uploadTRTCLogBtn and
     * "NIM.ZIP" selects uploadNimLogBtn. A path matching none of the suffixes changes nothing.
     */
    private fun setBtnClick(filePath: String, isClick: Boolean) {
        if (filePath.endsWith(NIM_LOG_FILE_NAME, true) || filePath.endsWith(TIM_LOG_FILE_NAME, true)) {
            val uploadLogBtn = requireView().findViewById<AppCompatTextView>(R.id.uploadNimLogBtn)
            uploadLogBtn?.setEnabled(isClick)
            uploadLogBtn?.setClickable(isClick)
        } else if (filePath.endsWith(AGORA_LOG_FILE_NAME, true)) {
            val uploadLogBtn = requireView().findViewById<AppCompatTextView>(R.id.uploadAgoraLogBtn)
            uploadLogBtn?.setEnabled(isClick)
            uploadLogBtn?.setClickable(isClick)
        } else if (filePath.endsWith(TRTC_LOG_FILE_NAME, true)) {
            val uploadLogBtn = requireView().findViewById<AppCompatTextView>(R.id.uploadTRTCLogBtn)
            uploadLogBtn?.setEnabled(isClick)
            uploadLogBtn?.setClickable(isClick)
        }
    }

    /**
     * Routes the progress value to the bar that matches the path suffix, the same way setBtnClick
     * does.
     */
    private fun setProgress(filePath: String, progress: Int) {
        if (filePath.endsWith(NIM_LOG_FILE_NAME, true) || filePath.endsWith(TIM_LOG_FILE_NAME, true)) {
            val uploadLogProgress = requireView().findViewById<NumberProgressBar>(R.id.uploadNimLogProgress)
            uploadLogProgress?.setProgress(progress)
        } else if (filePath.endsWith(AGORA_LOG_FILE_NAME, true)) {
            val uploadLogProgress = requireView().findViewById<NumberProgressBar>(R.id.uploadAgoraLogProgress)
            uploadLogProgress?.setProgress(progress)
        } else if (filePath.endsWith(TRTC_LOG_FILE_NAME, true)) {
            val uploadLogProgress = requireView().findViewById<NumberProgressBar>(R.id.uploadTRTCLogProgress)
            uploadLogProgress?.setProgress(progress)
        }

        // Only zip archives are deleted once progress reaches 100. The Agora file ends in ".log",
        // so it is kept. A failed delete is printed and ignored.
        if (progress == 100 && filePath.endsWith("zip", true)) {
            DebugLog.e(TAG, "_")
            DebugLog.e(TAG, "uploadLogFile : 上传完成 --> filePath = $filePath ，" + " 删除 .zip 文件")
            try {
                val file = File(filePath)
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each handler drops taps that SimpleFastDoubleClick reports as fast double clicks, so one tap
     * starts one upload.
     */
    override fun init() {
        val uploadNimLogBtn = requireView().findViewById<AppCompatTextView>(R.id.uploadNimLogBtn)
        uploadNimLogBtn?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            uploadNimLogFile()
        }

        val uploadAgoraLogBtn = requireView().findViewById<AppCompatTextView>(R.id.uploadAgoraLogBtn)
        uploadAgoraLogBtn?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            uploadAgoraLogFile()
        }

        val uploadTRTCLogBtn = requireView().findViewById<AppCompatTextView>(R.id.uploadTRTCLogBtn)
        uploadTRTCLogBtn?.setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            uploadTRTCLogFile()
        }
    }

    /**
     * Does nothing when the host activity is not a BaseActivity. showLoading below follows the
     * same rule.
     */
    private fun hideLoading() {
        (activity as? BaseActivity)?.dismissLoadingDialog()
    }

    private fun showLoading() {
        (activity as? BaseActivity)?.showLoadingDialog()
    }

    /**
     * 上传日志接口
     * @param file 需要上传的日志文件
     */
    private fun uploadLogFile(file: File) {
        DebugLog.e(TAG, "_")
        DebugLog.e(TAG, "uploadLogFile --> file = ${file.absolutePath}")
        val path = file.absolutePath
        // The upload is started first. Only if that call returns without throwing does the dialog
        // show the toast, disable the button, reset progress to 0 and show loading. If it throws,
        // the catch re-enables the button and hides loading.
        try {
            UploadUtil().upload(activity, path, object : UploadUtil.UploadCallback {
                override fun onCompleted(bucketName: String, pathName: String) {
                    DebugLog.e(TAG, "_")
                    DebugLog.e(TAG, "uploadLogFile : onCompleted --> " + "bucketName = " + bucketName + " , pathName = " + pathName)
                    // Callbacks can arrive after the activity is finishing. Here, as in onError
                    // and onProgress, a null activity returns early.
                    val currentActivity = activity as? Activity
                    if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
                        return
                    }

                    // Forcing progress to 100 here also deletes a zip file through setProgress,
                    // even if no earlier progress report reached 100.
                    toastNow(R.string.successfully)
                    setBtnClick(path, true)
                    setProgress(path, 100)
                    hideLoading()
                }

                override fun onError() {
                    DebugLog.e(TAG, "_")
                    DebugLog.e(TAG, "uploadLogFile : onError --> ")
                    if ((activity as? Activity)?.takeIf { !it.isFinishing && !it.isDestroyed } == null) {
                        return
                    }

                    // On error the progress bar keeps its last value. Only the button and the
                    // loading state are restored.
                    toastNow(R.string.upload_failed)
                    setBtnClick(path, true)
                    hideLoading()
                }

                override fun onProgress(progress: Int) {
                    if ((activity as? Activity)?.takeIf { !it.isFinishing && !it.isDestroyed } == null) {
                        return
                    }

                    // Each progress report hides the loading dialog, so loading is shown only
                    // until the first report arrives.
                    setProgress(path, progress)
                    hideLoading()
                }
            }, "File")

            toastNow(R.string.uploading)
            setBtnClick(path, false)
            setProgress(path, 0)
            showLoading()
        } catch (e: Exception) {
            e.printStackTrace()
            toastNow(R.string.upload_failed)
            setBtnClick(path, true)
            hideLoading()
        }
    }

    /**
     * 上传声网日志
     */
    private fun uploadAgoraLogFile() {
        DebugLog.e(TAG, "开始上传【声网日志】 -->")
        // The Agora log is uploaded unzipped. A missing or zero-length file starts no upload and
        // shows no toast.
        val agoraFile = File(Constants.getAgoraLogFilePath())
        if (agoraFile.exists() && agoraFile.length() > 0) {
            uploadLogFile(agoraFile)
        }
    }

    /**
     * 上传 IM 日志
     */
    private fun uploadNimLogFile() {
        DebugLog.e(TAG, "_")
        // IMManager decides whose logs are collected: NIM's, which are zipped by its MiscService,
        // or TIM's log directory, which is zipped here.
        if (IMManager.isNIM()) {
            DebugLog.e(TAG, "开始压缩【NIM日志】 -->")
            val miscService = NIMClient.getService(MiscService::class.java)
            // zipLogs runs asynchronously, and the path of the archive arrives in onSuccess.
            val request = miscService.zipLogs()
            request.setCallback(object : RequestCallback<String> {
                override fun onSuccess(param: String?) {
                    // A null path uploads nothing and shows no toast.
                    if (param != null) {
                        DebugLog.e(TAG, "_")
                        DebugLog.e(TAG, "压缩【NIM日志】成功，" + "开始上传【NIM日志】 -->")
                        // 压缩成功后返回 zip 的绝对路径
                        val zip = File(param)

                        //重命名
                        val rename: File = FileUtil.renameFile(zip, NIM_LOG_FILE_NAME)
                        // After the rename the path ends in nim.zip, so setBtnClick and
                        // setProgress target the IM widgets. An archive that is missing or empty
                        // is not uploaded.
                        val logFile = File(rename.absolutePath)
                        if (logFile.exists() && logFile.length() > 0) {
                            uploadLogFile(logFile)
                        }

                    }
                }

                override fun onFailed(code: Int) {
                    hideLoading()
                    toastNow(R.string.upload_failed)
                }

                override fun onException(exception: Throwable?) {
                    hideLoading()
                    toastNow(R.string.upload_failed)
                }
            })
        } else {
            try {
                DebugLog.e(TAG, "开始压缩【TIM日志】 -->")
                // getExternalFilesDir can return null, for example when external storage is
                // unavailable. That case falls through to the failure toast.
                val dir = AppApplication.mContext.getExternalFilesDir("log/tencent/imsdk")
                if (dir != null && dir.isDirectory) {
                    val files = dir.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        val zip = File(AppApplication.mContext.getExternalFilesDir(null), TIM_LOG_FILE_NAME)
                        // Any earlier tim.zip is removed first. If zipping then produces nothing,
                        // the exists and length check below fails and no stale archive is
                        // uploaded.
                        if (zip.exists()) {
                            zip.delete()
                        }
                        SimpleZipTools.zip(dir.path, zip.path)
                        if (zip.exists() && zip.length() > 0) {
                            DebugLog.e(TAG, "压缩【TIM日志】成功，" + "开始上传【TIM日志】 -->")
                            uploadLogFile(zip)
                            // The return skips the failure toast below. Every other path through
                            // this branch reaches it.
                            return
                        }
                    } else {
                        DebugLog.e(TAG, "压缩【TIM日志】失败 ：原因 = 日志目录不存在，或者本地没有日志文件！！！")
                    }
                } else {
                    DebugLog.e(TAG, "压缩【TIM日志】失败 ：原因 = 日志目录不存在，或者本地没有日志文件！！！")
                }
                // Reached when the directory is missing, the directory is empty, or the archive
                // came out empty.
                hideLoading()
                toastNow(R.string.upload_failed)
            } catch (e: Exception) {
                hideLoading()
                toastNow(R.string.upload_failed)
            }
        }
    }

    /**
     * 上传 TRTC 日志
     */
    private fun uploadTRTCLogFile() {
        try {
            DebugLog.e(TAG, "开始压缩【TRTC日志】 -->")
            // Follows the same flow as the TIM branch, but with the directory from Constants and
            // trtc.zip as the archive name.
            val dir = File(Constants.getTRTCLogFilePath())
            if (dir.isDirectory()) {
                val files = dir.listFiles()
                if (files != null && files.size != 0) {
                    val zip = File(AppApplication.mContext.getExternalFilesDir(null), TRTC_LOG_FILE_NAME)
                    if (zip.exists()) {
                        zip.delete()
                    }
                    SimpleZipTools.zip(dir.path, zip.path)

                    if (zip.exists() && zip.length() > 0) {
                        DebugLog.e(TAG, "压缩【TRTC日志】成功，" + "开始上传【TRTC日志】 -->")
                        uploadLogFile(zip)
                        // The return skips the failure handling that a missing directory, an empty
                        // directory or an empty archive falls through to.
                        return
                    }
                } else {
                    DebugLog.e(TAG, "压缩【TRTC日志】失败 ：原因 = 日志目录不存在，或者本地没有日志文件！！！")
                }
            } else {
                DebugLog.e(TAG, "压缩【TRTC日志】失败 ：原因 = 日志目录不存在，或者本地没有日志文件！！！")
            }
            hideLoading()
            toastNow(R.string.upload_failed)
        } catch (e: Exception) {
            hideLoading()
            toastNow(R.string.upload_failed)
        }
    }

    companion object {
        /**
         * Log tag passed to every DebugLog call in this dialog.
         */
        private const val TAG = "KRCGVWFIKGCP"
    }

}
