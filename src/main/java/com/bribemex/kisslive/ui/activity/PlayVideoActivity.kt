/*
 * Plays a single video with ExoPlayer and lets the user save a remote one to the public Download
 * folder, registering the saved file with the media store. initView reads the inputs: an optional
 * IM video element from NativeDataHolder and a path string from MMKV. initData then asks for
 * storage permission, and only a grant leads to next(), which plays the saved copy if one already
 * exists at downloadUrl and otherwise streams videoPath. For http sources, next() also shows a
 * download button. The button downloads through the IM SDK when an element is present and through
 * FileDownloader otherwise. Both downloads end in notifyMediaStoreVideo, which inserts the row and
 * restarts playback from the local file.
 */
package com.bribemex.kisslive.ui.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.permissions.PermissionTypeEnum
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMVideoElem
import java.io.File
import java.io.IOException

/**
 * 播放视频
 */
@Layout(R.layout.activity_play_video)
class PlayVideoActivity : BaseActivity() {
    private var videoPath: String = ""
    private var v2TIMVideoElem: V2TIMVideoElem? = null
    private var exoPlayer: ExoPlayer? = null
    private var timDownloadCallback: V2TIMDownloadCallback? = null
    /**
     * Holds a local file path, not a URL, and is fixed at its first read. That read happens in
     * next(), after initView has set v2TIMVideoElem and videoPath. If the name falls back to a
     * timestamp, each visit gets a different name, so the exists check in next() can never find an
     * earlier download.
     */
    private val downloadUrl by lazy {
        Environment.getExternalStorageDirectory().path + "/Download/ume_${getFileName()}.mp4"
    }

    /**
     * Picks the name in this order: the IM element's videoUUID, then the text after "createTime",
     * then the current milliseconds. For example, "x.mp4?createTime=abc" gives indexOf + 10 (the
     * length of "createTime") + 1 to skip the '=', which yields "abc". A path that ends exactly in
     * "createTime" makes the start index go past the end, and the catch then returns the
     * timestamp.
     */
    private fun getFileName(): String {
        return try {
            if (v2TIMVideoElem != null) {
                // This return leaves the function directly. A null videoUUID still falls back to
                // the timestamp.
                return v2TIMVideoElem?.videoUUID
                    ?: System.currentTimeMillis().toString()

            } else if (videoPath.contains("createTime")) {
                videoPath.substring(videoPath.indexOf("createTime") + 10 + 1, videoPath.length)
            } else {
                System.currentTimeMillis().toString()
            }
        } catch (e: Exception) {
            System.currentTimeMillis().toString()
        }

    }

    /**
     * Keys shared with the screen that opens this activity: videoPathTag is the MMKV key for the
     * path and timVideoVideoElemTag is the NativeDataHolder key for the IM element.
     */
    companion object {
        @JvmStatic
        val videoPathTag: String = "videoPath"

        @JvmStatic
        val timVideoVideoElemTag: String = "timVideoVideoElemTag"
    }

    override fun initView() {
        setupSystemBar(R.color.black)
        findViewById<SystemBarPlaceHolder>(R.id.player_systemHolder)?.initHeight()
        AppApi.uploadBehavior("视频预览", null, "浏览")
        // The safe cast yields null when the stored value is missing or not a video element, and a
        // null element selects the FileDownloader path later on.
        v2TIMVideoElem = NativeDataHolder.removeData(timVideoVideoElemTag) as? V2TIMVideoElem
        // A missing value becomes an empty string, so later string checks such as contains and
        // startsWith never see null.
        videoPath = MMKVUtil.getInstance().decodePrimitive(videoPathTag, String::class.java) ?: ""
        findViewById<TouchDownImageView>(R.id.backIv)?.setOnClickListener { finish() }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    override fun initData() {
        // Playback starts only after permission, because next() may read the file at downloadUrl.
        // The result is delivered through threadOnIOMain, and a denial shows a toast and leaves
        // the screen without video.
        mPermissions
            .request(*PermissionTypeEnum.STORAGE_VIDEO.permissionGroup)
            .compose(RxSchedulersHelper.threadOnIOMain())
            .subscribe {
                if (it == true) {
                    next()
                } else {
                    R.string.photo_permission.toast()
                }
            }
    }

    /**
     * Nulling v2TIMDownloadCallback's element reference makes the IM callbacks' v2TIMVideoElem !=
     * null guard fail, so a download that finishes after destroy touches no UI.
     */
    override fun onDestroy() {
        super.onDestroy()
        exoPlayer?.stop()
        exoPlayer?.release()
        v2TIMVideoElem = null
        timDownloadCallback = null
    }


    @Throws(IOException::class)
    fun getVideoFormat(filePath: String): String {
        val mediaExtractor = MediaExtractor()
        try {
            mediaExtractor.setDataSource(filePath)

            // 遍历视频轨道
            for (i in 0 until mediaExtractor.trackCount) {
                val format = mediaExtractor.getTrackFormat(i)
                val mimeType = format.getString(MediaFormat.KEY_MIME)
                if (mimeType?.startsWith("video/") == true) {
                    return mimeType
                }
            }
            return "Unknown format"
        } finally {
            mediaExtractor.release()
        }
    }

    private fun next() {
        try {
            // A file already saved at downloadUrl always wins over the original path, and in that
            // case no download button is shown.
            if (File(downloadUrl).exists()) {
                playVideo(downloadUrl)
            } else {
                playVideo(videoPath)
                // The "http" prefix also matches https, and only these remote sources get the
                // download button.
                if (videoPath.startsWith("http")) {
                    findViewById<FrameLayout>(R.id.downloadView)?.visible()
                    findViewById<FrameLayout>(R.id.downloadView)?.setOnClickListener {
                        // 有 IM 视频消息时使用 IM 的下载逻辑
                        if (v2TIMVideoElem != null) {
                            startDownloadTim()
                        } else {
                            startDownloadNim()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception while setting up playback closes the screen instead of leaving a blank
            // player.
            finishActivity()
        }
    }

    /**
     * Called from next() and again from notifyMediaStoreVideo after a download. Each call replaces
     * exoPlayer, and the player that is current when the activity is destroyed is released in
     * onDestroy.
     */
    fun playVideo(videoUrl: String) {
        DebugLog.e("PlayVideoActivity", "playVideo: $videoUrl")
        // 初始化 ProgressBar
        val progressBar = findViewById<ProgressBar>(R.id.player_progress)
        progressBar?.visible()

        // 释放之前的播放器，避免重复播放
        exoPlayer?.release()

        // 初始化 ExoPlayer
        exoPlayer = ExoPlayer.Builder(applicationContext).build()

        // 创建 MediaItem
        val mediaItem = MediaItem.fromUri(videoUrl)

        // 设置 MediaItem 到 ExoPlayer
        exoPlayer!!.setMediaItem(mediaItem)

        // 准备播放器
        exoPlayer!!.prepare()

        // 播放视频
        exoPlayer!!.playWhenReady = true

        // 监听播放状态
        exoPlayer!!.addListener(object : Player.Listener {
            // Any playback error deletes the file at downloadUrl, even when the failing source was
            // the remote stream. This removes a broken local copy so that the next visit streams
            // again.
            override fun onPlayerError(error: PlaybackException) {
                val file = File(downloadUrl)
                if (file.exists()) {
                    file.delete()
                }
                finishActivity()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Buffering and idle show the spinner, while ready and ended hide it. Each branch
                // first checks that the activity is not destroyed before it touches views.
                when (playbackState) {
                    Player.STATE_BUFFERING, Player.STATE_IDLE -> {
                        // 显示旋转框
                        if (!AppUtil.checkActivityDestroy(this@PlayVideoActivity)) {
                            findViewById<ProgressBar>(R.id.player_progress)?.visible()
                        }
                    }

                    Player.STATE_READY -> {
                        // 隐藏旋转框
                        if (!AppUtil.checkActivityDestroy(this@PlayVideoActivity)) {
                            findViewById<ProgressBar>(R.id.player_progress)?.gone()
                        }
                    }

                    Player.STATE_ENDED -> {
                        // 隐藏旋转框
                        if (!AppUtil.checkActivityDestroy(this@PlayVideoActivity)) {
                            findViewById<ProgressBar>(R.id.player_progress)?.gone()
                        }
                    }
                }
            }
        })

        // 将 ExoPlayer 设置到 PlayerView
        val playerView = findViewById<PlayerView>(R.id.player_view)
        // The view shows nothing until it gets the newly built player, so this must run after
        // every rebuild.
        playerView?.player = exoPlayer
    }


    /**
     * When the file already exists, this only reports success and hides the button, and it adds no
     * media store row again. The callback is kept in a field so that onDestroy can drop it.
     */
    private fun startDownloadTim() {
        toast(R.string.downloading)
        showLoadingDialog()
        if (File(downloadUrl).exists().not()) {
            timDownloadCallback = object : V2TIMDownloadCallback {
                override fun onError(code: Int, desc: String) {
                    if (isDestroyed.not() && v2TIMVideoElem != null) {
                        dismissLoadingDialog()
                        toast(R.string.net_error)
                    }
                }

                override fun onSuccess() {
                    if (isDestroyed.not() && v2TIMVideoElem != null) {
                        notifyMediaStoreVideo(this@PlayVideoActivity, File(downloadUrl))
                    }
                }

                // Progress is ignored, and the loading dialog alone marks the running download.
                override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {

                }
            }
            v2TIMVideoElem?.downloadVideo(downloadUrl, timDownloadCallback)
        } else {
            toast(R.string.successfully)
            dismissLoadingDialog()
            findViewById<FrameLayout>(R.id.downloadView)?.gone()
        }
    }

    /**
     * 下载视频
     */
    private fun startDownloadNim() {
        // Unlike the IM path, this does not check for an existing file first. FileDownloader
        // writes straight to downloadUrl, and only completed and error change the UI, both guarded
        // against a finishing or destroyed activity.
        toast(R.string.downloading)
        showLoadingDialog()
        FileDownloader.getImpl().create(videoPath)
            .setPath(downloadUrl)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                }

                override fun blockComplete(task: BaseDownloadTask) {

                }

                override fun completed(task: BaseDownloadTask) {
                    if (isFinishing.not() && isDestroyed.not()) {
                        notifyMediaStoreVideo(this@PlayVideoActivity, File(downloadUrl))
                    }
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    if (isFinishing.not() && isDestroyed.not()) {
                        dismissLoadingDialog()
                        toast(R.string.net_error)
                    }
                }

                override fun connected(
                    task: BaseDownloadTask,
                    etag: String,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {

                }

                override fun warn(task: BaseDownloadTask) {

                }

                override fun retry(
                    task: BaseDownloadTask,
                    ex: Throwable,
                    retryingTimes: Int,
                    soFarBytes: Int
                ) {
                }
            }).start()
    }

    private fun notifyMediaStoreVideo(context: Context, file: File) {
        try {
            val values = getVideoContentValues(file)
            // 此处insert方式可以将入库后的uri返回
            val uri = context.contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values
            )
            // The success toast, dismissing the dialog, hiding the button and replaying the local
            // file happen only when the insert returns a row. A null uri or an exception dismisses
            // the dialog and shows an error toast.
            if (uri != null) {
                // 通知媒体库扫描新文件
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf<String>(file.toString()),
                    null,
                    null
                )
                // Asks for indexing a second time with the inserted content uri, in addition to
                // the path-based scanFile above.
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        uri
                    )
                )
                toast(R.string.successfully)
                dismissLoadingDialog()
                findViewById<FrameLayout>(R.id.downloadView)?.gone()
                // Switches playback from the remote stream to the saved local copy.
                playVideo(file.path)
            } else {
                dismissLoadingDialog()
                toast(R.string.net_error)
            }
        } catch (e: Exception) {
            dismissLoadingDialog()
            toast(R.string.net_error)
        }
    }


    /**
     * Both title and display name use the file name, and the MIME type is fixed to video/mp4 to
     * match the ".mp4" ending of downloadUrl. The three dates come from separate clock reads, so
     * they can differ by a few milliseconds.
     */
    private fun getVideoContentValues(
        file: File
    ): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.VideoColumns.TITLE, file.name)
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis())
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis())
        // The DATA path column is written only below API 34 (UPSIDE_DOWN_CAKE).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            values.put(MediaStore.Video.VideoColumns.DATA, file.absolutePath)
        }
        // Reports 0 if the file is missing at this point.
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length())
        return values
    }
}
