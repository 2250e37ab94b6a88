/*
 * Uploads a file message's media in up to two passes: if a thumbnail path is set and no thumbnail
 * URL is stored yet, execute uploads the thumbnail first, and uploadComplete stores that URL and
 * calls execute again to upload the main file. After the second pass the file URL is stored and
 * the callback receives the model with true, while any failed upload reports false. Cancel only
 * sets a flag that uploadComplete checks.
 */
package com.bribemex.kisslive.im.server_send_file_msg

import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.UploadUtil

internal data class UploadTask(
        val model: com.bribemex.kisslive.im.server_send_file_msg.IMServerSendFileMsgModel,
        val callback: com.bribemex.kisslive.im.server_send_file_msg.UploadTaskCallback) {

    var isCanceled : Boolean = false
    /// 任务使用的上传工具
    private val task = UploadUtil()


    /**
     * 一次上传结束后的处理: 先上传缩略图, 再上传文件
     */
    private fun uploadComplete(success: Boolean, url: String) {
        if (this.isCanceled) {
            // 已取消的 task 不需要通知
            return
        }

        if (success) {
            // 是缩略图的链接
            if (model.thumbPath.length > 0 && model.thumbUrl.length == 0) {
                model.thumbUrl = url
                this.execute()
            } else {
                model.fileUrl = url
                // 回调成功
                callback.onTaskCompleted(true, model)
            }
        } else {
            callback.onTaskCompleted(false, model)
        }
    }

    fun execute() {
        // 如果有缩略的图需要优先上传缩略图
        val filePath = if (model.thumbPath.length > 0 && model.thumbUrl.length == 0) model.thumbPath else model.filePath
        task.upload(AppApplication.mContext,filePath,object:UploadUtil.UploadCallback{
            override fun onCompleted(bucketName: String, pathName: String) {
                // full url
                val url = StringUtil.getImageUrl(pathName, "")
                this@UploadTask.uploadComplete(true, url)
            }

            override fun onProgress(progress: Int) {
            }

            override fun onError() {
                // 用 toast 方式显示调试提示
                IMServerSendFileMsgManage.showDebugToast("错误 : 文件上传失败.")
                this@UploadTask.uploadComplete(false, "")
            }

        },"Image", Constants.CloudStorageBusinessTypeEnum.IM)

    }

    fun cancel() {
        // An upload already started keeps running; only its result is dropped.
        isCanceled = true
    }


}
