/*
 * Builds outgoing chat messages for two IM SDKs side by side: each "Nim" method wraps a NetEase
 * builder and each "Tim" method wraps the Tencent V2TIM message manager, covering text, image,
 * video and audio in sessions and chat rooms. Nothing here sends a message; callers get the built
 * object back. Before building, the video methods read the file itself: the NIM path reads
 * duration and size through a short-lived MediaPlayer, and the Tencent path reads duration and
 * MIME type through MediaMetadataRetriever and writes a JPEG thumbnail under IMManager.CACHE_URL.
 */
package com.bribemex.kisslive.im.manager

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.webkit.MimeTypeMap

import com.bribemex.kisslive.room.data.RoomDataCenter
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

/**
 * 消息构造
 */
object IMMessageBuilder {
    fun createImageMessageNim(file: File, content: String?, conversationType: SessionTypeEnum?): IMMessage {
        // A null content falls back to an empty account id and a null type falls back to P2P, so
        // the NIM builder gets no nulls from these two arguments.
        return MessageBuilder.createImageMessage(
                content ?: "", // 接收者的 accountId
                conversationType ?: SessionTypeEnum.P2P,
                file,
                file.name // 文件名
        )
    }
    fun createImageMessageTim(file: File): V2TIMMessage {
        return V2TIMManager.getMessageManager().createImageMessage(file.path)
    }
    fun createRoomImageMessageNim(file: File, roomId: String): ChatRoomMessage {

        // The description is fixed to "image" whatever the file is; roomId and file are passed
        // through unchanged.
        val message = ChatRoomMessageBuilder.createChatRoomImageMessage(
                roomId,              // 聊天室 ID
                file,                // 图片文件
                "image" // 图片描述
        )

        return message
    }

    fun createRoomImageMessageTim(path: String): V2TIMMessage {
        return V2TIMManager.getMessageManager().createImageMessage(path)
    }

    fun createRoomTextMessageNim(message: String, role: String?, roleId: String?): ChatRoomMessage {

        // The room id comes from the RoomDataCenter singleton rather than a parameter, so the
        // current room must already be set there before this is called.
        var chatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(
                RoomDataCenter.getInstance().roomId,              // 聊天室 ID
                message,           // 消息内容
        )
        if(role != null && !role.isBlank()){
            // An existing remote extension map is kept and only the two mention keys are added or
            // overwritten; for example, role "host" with roleId null stores mentioned="host" and
            // mentionedUserId="".
            val remoteExtension: MutableMap<String, Any> = chatRoomMessage.remoteExtension?: HashMap()
            remoteExtension["mentioned"] = role ?: "" // 自定义扩展字段
            remoteExtension["mentionedUserId"] = roleId ?: ""
            chatRoomMessage.remoteExtension = remoteExtension
        }

        return chatRoomMessage
    }

    fun createRoomTextMessageTim(content: String?): V2TIMMessage {

        return V2TIMManager.getMessageManager().createTextMessage(content)
    }

    fun createTextMessageNim(content: String?, targetId: String?,conversationType: SessionTypeEnum?): IMMessage {
        var imMessage :IMMessage
        // targetId is the target ID (room or session) and content is the text. Null values become
        // empty strings.
        if(conversationType == SessionTypeEnum.ChatRoom){
           // A ChatRoom type selects the chat-room builder, where targetId is the room id; any
           // other type, including null, builds a session message that defaults to P2P.
           imMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(targetId?:"",content?:"")
        }else{
            imMessage = MessageBuilder.createTextMessage(
                    targetId ?: "",             // 会话 ID
                    conversationType ?: SessionTypeEnum.P2P, // P2P 或 Team
                    content ?: ""          // 消息内容
            )
        }

        // 创建自定义消息配置
        val msgConfig = imMessage.config ?: CustomMessageConfig()

        // 设置自定义消息配置
        msgConfig.enableHistory = true // 启用历史存储，此消息会被存储到云端，可用于历史消息查询
        msgConfig.enableRoaming = true // 启用漫游，此消息会被同步到各客户端
        msgConfig.enableSelfSync = true // 启用信息同步，此消息会被同步到其他端
        // Assigning the config back matters when a fresh CustomMessageConfig was created, and the
        // three flags are set for both the chat-room and the session branch.
        imMessage.config = msgConfig



        return imMessage
    }

    fun createTextMessageTim(content: String?): V2TIMMessage {
        return V2TIMManager.getMessageManager().createTextMessage(content ?: "")
    }

    // 创建视频消息
    fun createVideoMessageNim(file: File, content: String?, conversationType: SessionTypeEnum?, context: Context?): IMMessage {
        // If the player cannot be created, duration, height and width all stay 0; MediaPlayer
        // reports duration in milliseconds, which is the value handed to the NIM builder.
        val mediaPlayer = getVideoMediaPlayer(file,context)
        val duration = mediaPlayer?.duration?.toLong() ?: 0
        val videoHeight = mediaPlayer?.videoHeight ?: 0
        val videoWidth = mediaPlayer?.videoWidth ?: 0
        // The player is used only to read these three values, so it is released before the message
        // is built.
        mediaPlayer?.release()

        // 创建视频消息
        val videoMessage = MessageBuilder.createVideoMessage(
                content ?: "", // 接收者的 accountId
                conversationType ?: SessionTypeEnum.P2P, // 会话类型
                file, // 视频文件
                duration, // 视频时长
                videoWidth, // 视频宽度
                videoHeight, // 视频高度
                null // 文件名
        )

        return videoMessage
    }

    fun createVideoMessageTim(file: File): V2TIMMessage {
        // The details come from two retriever passes, one for duration and MIME type and one
        // inside saveVideoThumbnail; for example, a MIME type of "video/mp4" maps to extension
        // "mp4", and a 12500 ms clip gives 12 seconds because the division truncates.
        val videoDetails = getVideoDetails(file.path)

        // Fallbacks apply when metadata is missing: type "mp4", duration 0 and an empty thumbnail
        // path.
        return V2TIMManager.getMessageManager().createVideoMessage(file.path,videoDetails.mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }?:"mp4",(videoDetails.duration?:0).toInt(),videoDetails.thumbnail?:"")
    }

    private fun getVideoMediaPlayer(file: File, context: Context?): MediaPlayer? {
        return try {
            // Any exception is printed and turned into null, which makes the caller use zero for
            // duration and size.
            MediaPlayer.create(context, Uri.fromFile(file))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // 创建音频消息
    fun createAudioMessageNim(audioFile: File, duration: Long, content: String?, conversationType: SessionTypeEnum?): IMMessage {
        // 使用 NIM SDK 创建语音消息
        val audioMessage = MessageBuilder.createAudioMessage(
                content,              // 接收方的 accountId
                conversationType,     // 会话类型
                audioFile,            // 语音文件
                duration               // 录音时长
        )
        // Unlike the other Nim builders, content and conversationType reach the NIM builder
        // exactly as given, with no empty-string or P2P fallback.
        return audioMessage
    }

    fun createAudioMessageTim(audioFile: File, duration: Long): V2TIMMessage {
        // 使用腾讯 IM SDK 创建语音消息
        val audioMessage = V2TIMManager.getMessageManager().createSoundMessage(
                audioFile.path,            // 语音文件
                (duration / 1000).toInt()               // 录音时长，毫秒转秒
        )
        return audioMessage
    }

    /**
     * Each field is null when the metadata is missing or the thumbnail could not be written.
     */
    data class VideoDetails(
            val duration: Long?,  // 视频时长，单位秒
            val mimeType: String?,  // 视频MIME类型
            val thumbnail: String?   // 视频预览图的文件路径
    )

    private fun getVideoDetails(videoUri: String): VideoDetails {
        val retriever = MediaMetadataRetriever()
        try {
            // There is no catch here, so a failure in setDataSource propagates to the caller,
            // while finally still releases the retriever.
            retriever.setDataSource(videoUri)

            // 获取视频时长
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()?.div(1000) // 毫秒转秒

            // 获取视频MIME类型
            val mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)

            // 获取视频的预览图（第 1 秒的帧）
            val thumbnailPath = saveVideoThumbnail(videoUri, File(IMManager.CACHE_URL+"video_snapshot"),"${System.currentTimeMillis()}.jpg")

            return VideoDetails(duration, mimeType, thumbnailPath)
        } finally {
            retriever.release()
        }
    }

    private fun saveVideoThumbnail(videoUri: String, thumbnailDir: File, thumbnailFileName: String): String? {

        // A second retriever is opened on the same path. Only IOException is caught and turned
        // into null; other exceptions propagate, and the retriever is released either way.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoUri)

            // 确保存放预览图的目录存在
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs() // 创建多级目录
            }

            // 获取视频第 1 秒（单位微秒）的帧作为预览图
            val bitmap = retriever.getFrameAtTime(1000000)

            // getFrameAtTime returns null when no frame can be decoded near the one-second mark,
            // which here yields a null thumbnail path.
            if (bitmap != null) {
                val thumbnailFile = File(thumbnailDir, thumbnailFileName)

                // 如果文件已经存在，删除旧文件
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete()
                }

                // 保存 Bitmap 为 JPEG 文件
                FileOutputStream(thumbnailFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                    // JPEG quality is 90 on the 0 to 100 scale, and use closes the stream even if
                    // compress throws.
                    outputStream.flush()
                }

                // 返回保存的预览图文件路径
                return thumbnailFile.absolutePath
            } else {
                // 如果无法获取预览图，返回 null
                return null
            }

        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            retriever.release()
        }
    }
}
