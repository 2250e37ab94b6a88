/*
 * Queues image and video messages from the Tencent IM SDK and sends them one at a time.
 * sendMessage checks the local files, then on an IO coroutine reads pixel sizes, scales non-GIF
 * images and builds an IMServerSendFileMsgModel, which it adds to waitQueue on the main thread.
 * tryExecuteNextTask hands the head of waitQueue to an UploadTask only while executingTask is
 * null. When the task reports through its callback, the ChatRoomApi send call for the file type
 * runs, executingTask is cleared and the next entry starts. Send status is posted through EventBus
 * as EventSendMsgStatusLocal, keyed by message ID, and the cancel methods drop matching entries
 * and the matching running task.
 */
package com.bribemex.kisslive.im.server_send_file_msg

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bribemex.kisslive.eventbus.EventSendMsgStatusLocal
import cn.dranovel.other.utils.SimpleFileTools
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.util.Constants.IMMessageTypeEnum
import com.bribemex.kisslive.util.Constants.IMSessionTypeEnum
import com.tencent.imsdk.v2.V2TIMMessage
import java.io.File
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object IMServerSendFileMsgManage {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds models waiting to upload, in arrival order; entries are added only from the
     * main-thread block in sendMessage.
     */
    private val waitQueue: Queue<IMServerSendFileMsgModel> = LinkedList()

    /**
     * Non-null while an upload is running, which keeps at most one UploadTask started by
     * tryExecuteNextTask at a time.
     */
    private var executingTask: UploadTask? = null

    fun cancelMsgSendingForLeaveRoom(roomId: String) {
    }

    /**
     * 删除好友，取消队列中的长任务
     */
    fun cancelMsgSendingForDelP2PSession(p2pFriendUID: String) {
        // Only P2P entries aimed at this friend are dropped; a CHATROOM entry with the same target
        // ID stays queued.
        waitQueue.removeAll { it.sessionType == IMSessionTypeEnum.P2P && it.targetSessionId == p2pFriendUID }
        val task = executingTask
        // Queued entries for this friend are removed above. The running task is matched here.
        if (task != null && task.model.sessionType == IMSessionTypeEnum.P2P && task.model.targetSessionId == p2pFriendUID) {
            // 取消任务
            task.cancel()
            // Must be cleared before tryExecuteNextTask, which starts nothing while executingTask
            // is non-null.
            executingTask = null
            tryExecuteNextTask()
        }
    }

    /**
     * 删除消息，取消队列中的长任务
     *
     * @param sessionTypeEnum 不要使用云信的会话类型, 是自定义的
     */
    fun cancelMsgSendingForDelMsg(sessionTypeEnum: IMSessionTypeEnum, msgId: String) {
        // Matches are collected first and removed afterwards, because removing from a LinkedList
        // while iterating it throws ConcurrentModificationException.
        val entities = ArrayList<IMServerSendFileMsgModel>()
        for (entity in waitQueue) {
            if (sessionTypeEnum == entity.sessionType) {
                if (entity.msgId == msgId) {
                    entities.add(entity)
                }
            }
        }

        waitQueue.removeAll(entities)

        val task = executingTask
        // A message ID only matches inside the same session type, so the same msgId under another
        // type is left running.
        if (task != null && sessionTypeEnum == task.model.sessionType) {
            if (task.model.msgId == msgId) {
                // 取消任务
                task.cancel()
                executingTask = null
                tryExecuteNextTask()
            }
        }
    }

    /**
     * 上传视频和图片
     */
    fun sendMessage(message: V2TIMMessage, ext: String = "") {
        // 检查
        // 图片
        if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            // A null imageElem or a null path gives "", and File("").exists() is false, so both
            // cases end in the -1 status and return.
            val path = if (message.imageElem != null) message.imageElem.path ?: "" else ""
            if (!File(path).exists()) {
                showDebugToast("错误 : 入参无效, 图片文件不存在.")
                EventBus.getDefault().post(EventSendMsgStatusLocal(message.msgID, -1))
                return
            }
        } else if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
            var ret = true
            // 视频文件 第一帧缩略图
            if (message.videoElem != null) {
                // Both the video file and its snapshot must exist; a missing videoElem counts as
                // failure too.
                val path = message.videoElem.videoPath ?: ""
                ret = ret && File(path).exists()
                val snapshotPath = message.videoElem.snapshotPath ?: ""
                ret = ret && File(snapshotPath).exists()
            } else {
                ret = false
            }
            if (!ret) {
                EventBus.getDefault().post(EventSendMsgStatusLocal(message.msgID, -1))
                showDebugToast("错误 : 入参无效, 视频文件/第一帧截图不存在 !!!")
                return
            }
        } else {
            // 只处理图片和视频
            return
        }

        // The checks above run on the caller's thread, and the decoding and scaling below run on
        // IO in a fresh scope not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // 会话类型
            val toId: String
            val sessionType: IMSessionTypeEnum
            // An empty or null groupID means a one-to-one message sent to userID; otherwise the
            // group ID is the target as a CHATROOM session.
            if (message.groupID.isNullOrEmpty()) {
                toId = message.userID
                sessionType = IMSessionTypeEnum.P2P
            } else {
                toId = message.groupID
                sessionType = IMSessionTypeEnum.CHATROOM
            }
            // 消息类型
            var msgType: IMMessageTypeEnum = IMMessageTypeEnum.IMAGE
            // 图像宽高
            var width = 0
            var height = 0
            // 视频时长
            var duration = 0

            var thumbPath = ""

            // 图片/视频文件路径
            var filePath = ""
            if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                msgType = IMMessageTypeEnum.IMAGE

                val elem = message.imageElem

                // inJustDecodeBounds reads only the size and returns no bitmap; if decoding fails,
                // outWidth and outHeight are -1 and are passed on unchanged.
                val option = BitmapFactory.Options()
                option.inJustDecodeBounds = true
                BitmapFactory.decodeFile(elem.path, option)
                width = option.outWidth
                height = option.outHeight

                filePath = elem.path
                val srcFileSuffix = SimpleFileTools.getExtensionName(filePath)
                // GIF files are queued with their original path; any other image is replaced by
                // the scaled file's path.
                if (!ImageUtil.isGif(srcFileSuffix)) {
                    // 缩放图片
                    val compressedImageFile = ImageUtil.getScaledImageFileWithMD5(File(filePath), srcFileSuffix)
                    if (compressedImageFile == null) {
                        showDebugToast("错误 : 压缩图片失败 !!!")
                        // The status event is posted on the main thread, and the message is never
                        // queued.
                        withContext(Dispatchers.Main) { EventBus.getDefault().post(EventSendMsgStatusLocal(message.msgID, -1)) }
                        return@launch
                    }
                    filePath = compressedImageFile.path
                }
            } else if (message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
                msgType = IMMessageTypeEnum.VIDEO
                val elem = message.videoElem

                val option = BitmapFactory.Options()
                option.inJustDecodeBounds = true
                // For video the width and height come from the snapshot image, not from the video
                // stream.
                BitmapFactory.decodeFile(elem.snapshotPath, option)
                width = option.outWidth
                height = option.outHeight

                filePath = elem.videoPath
                thumbPath = elem.snapshotPath
                duration = elem.duration
            }

            withContext(Dispatchers.Main) {
                // An empty path skips queueing silently, with no status event posted.
                if (filePath.isEmpty()) return@withContext

                // 加入队列
                val model = IMServerSendFileMsgModel(
                    message.msgID, sessionType, toId, msgType, filePath,
                    thumbPath, width, height, duration, ext
                )

                waitQueue.add(model)
                tryExecuteNextTask()
            }

        }
    }

    /**
     * 尝试执行下一个任务，如果当前 executingTask 为空且等待队列中有任务
     */
    private fun tryExecuteNextTask() {
        // 如果当前无任务执行，且等待列表中有任务
        if (executingTask == null) {
            // poll returns null on an empty queue, so the chain of tasks stops here until
            // sendMessage or a cancel call runs again.
            val entity = waitQueue.poll()
            if (entity != null) {
                val callback = object : UploadTaskCallback {
                    override fun onTaskCompleted(success: Boolean, model: IMServerSendFileMsgModel) {
                        if (success) {
                            val subscriber = object : DefaultSubscriber<Any>() {
                                override fun onApiError(code: Int, errorMessage: String?, data: Any?) {
                                    // The callbacks report through entity, the polled model, while
                                    // the API call uses the model handed back by the task.
                                    EventBus.getDefault().post(EventSendMsgStatusLocal(entity.msgId, -1))
                                    showDebugToast("接口调用失败 : $errorMessage")
                                }

                                override fun onNetError(errorMessage: String?) {
                                    EventBus.getDefault().post(EventSendMsgStatusLocal(entity.msgId, -1))
                                    showDebugToast("接口调用失败 : $errorMessage")
                                }

                                override fun onSuccess(data: Any?) {
                                    EventBus.getDefault().post(EventSendMsgStatusLocal(entity.msgId, 2))
                                }
                            }
                            // Any type other than IMAGE is sent as video, with the thumbnail URL
                            // and duration added.
                            if (model.msgType == IMMessageTypeEnum.IMAGE) {
                                ChatRoomApi.sendIMImageMessage(
                                    model.msgId, model.sessionType, model.targetSessionId, model.fileUrl,
                                    model.imageWidth, model.imageHeight, model.ext
                                ).subscribe(subscriber)
                            } else {
                                ChatRoomApi.sendIMVideoMessage(
                                    model.msgId, model.sessionType, model.targetSessionId, model.fileUrl, model.thumbUrl,
                                    model.imageWidth, model.imageHeight, model.videoDuration, model.ext
                                ).subscribe(subscriber)
                            }
                        } else {
                            // A failed upload skips the API call and only reports -1.
                            EventBus.getDefault().post(EventSendMsgStatusLocal(entity.msgId, -1))
                        }
                        // This event carries the upload result, not the outcome of the send API.
                        EventBus.getDefault().post(IMServerSendFileMsgCompleteEvent(model, success))
                        executingTask = null // 清除当前任务
                        tryExecuteNextTask() // 尝试执行下一个任务
                    }
                }
                // execute is called before executingTask is assigned, so executingTask points to
                // this task only after execute returns.
                val task = UploadTask(entity, callback)
                task.execute()
                executingTask = task
            }
        }
    }

    //==============================================================================================

    fun showDebugToast(txt: String, duration: Int = Toast.LENGTH_LONG) {
    }
}
