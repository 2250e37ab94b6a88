/*
 * Plays sound effects from a local cache when possible and downloads missing files in the
 * background, one at a time. playEffect asks transformEffectFilePath for a playable path. That
 * method returns the cached file's path if the file exists, or otherwise the remote URL after
 * queueing it. startDownloadEffectFile drains the queue serially, guarded by isDownloading. Each
 * download goes to a ".temp" file that is renamed to its MD5-based final name on completion, after
 * which the next queued URL starts.
 */
package com.bribemex.kisslive.room.effect

import cn.dranovel.other.utils.ApplicationSingleton
import cn.dranovel.other.utils.SimpleFileTools
import cn.dranovel.other.utils.SimpleMD5Tools
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.engine.RoomAgoraController
import com.bribemex.kisslive.util.FileUtil
import com.bribemex.kisslive.util.StringUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File
import java.util.LinkedList
import java.util.Queue

/**
 * Name: VCREffectManage
 * Description: 音效管理器（加入下载和缓存管理，已下载的音效文件从本地播放）
 */
object VCREffectManage {

    /**
     * Pending full URLs, kept free of duplicates by the contains check in transformEffectFilePath,
     * together with a flag that allows at most one active download.
     */
    private val waitQueue: Queue<String> = LinkedList<String>()
    private var isDownloading = false

    private fun startDownloadEffectFile() {
        DebugLog.e("SCHFHOVBSJNK", "_")
        DebugLog.e("SCHFHOVBSJNK", "VCREffectManage : startDownloadEffectFile -->")
        // Completion and error callbacks call this again, so an early return here only means the
        // running download will pick up the next item itself.
        if (isDownloading) {
            DebugLog.e("SCHFHOVBSJNK", "已有下载任务进行中，直接返回！！！")
            return
        }
        if (waitQueue.isEmpty()) {
            DebugLog.e("SCHFHOVBSJNK", "下载队列已空，直接返回！！！")
            return
        }
        val fullEffectUrl = waitQueue.poll() ?: ""
        isDownloading = true
        // Downloading into a separate temp name means the final path exists only after a finished
        // download, so the exists check in transformEffectFilePath never picks up a partial file.
        val tempFile = File(localEffectTempFilePath(fullEffectUrl))
        DebugLog.e("SCHFHOVBSJNK", "开启一个新的下载任务 --> fullEffectUrl = $fullEffectUrl , tempFile = $tempFile")
        FileDownloader.getImpl()
            .create(fullEffectUrl)
            .setPath(tempFile.absolutePath)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun completed(task: BaseDownloadTask?) {
                    DebugLog.e("SCHFHOVBSJNK", "_")
                    DebugLog.e("SCHFHOVBSJNK", "_")
                    DebugLog.e("SCHFHOVBSJNK", "下载完成 --> fullEffectUrl = $fullEffectUrl , tempFile = $tempFile")
                    // The flag is cleared before the recursive call below; otherwise that call
                    // would return at the isDownloading guard and the queue would stall.
                    isDownloading = false
                    if (tempFile.exists()) {
                        // The rename publishes the file under the name localEffectFilePath
                        // computes for the same URL; if it fails, later calls keep streaming from
                        // the URL and queueing it again.
                        if (tempFile.renameTo(File(localEffectFilePath(fullEffectUrl)))) {
                            DebugLog.e("SCHFHOVBSJNK", "文件重命名成功！！！")
                        } else {
                            DebugLog.e("SCHFHOVBSJNK", "文件重命名失败！！！")
                        }
                    }
                    startDownloadEffectFile()
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    DebugLog.e("SCHFHOVBSJNK", "_")
                    DebugLog.e("SCHFHOVBSJNK", "_")
                    DebugLog.e("SCHFHOVBSJNK", "下载失败 --> fullEffectUrl = $fullEffectUrl , e = ${e?.message}")
                    // A failed URL is dropped rather than requeued; a later playEffect for it
                    // queues it again, because it is no longer in the queue and has no cached
                    // file.
                    isDownloading = false
                    startDownloadEffectFile()
                }

                override fun warn(task: BaseDownloadTask?) {
                }
            }).start()
    }


    /**
     * 根据原始音效文件地址转换为 可播放的音效文件地址
     * （1）若本地无文件，则返回完整的音效地址，并且此时加入下载队列进行下载
     * （2）若本地已有文件，则自动转换为对应的本地文件路径并返回
     */
    private fun transformEffectFilePath(shortEffectUrl: String?): String {
        DebugLog.e("SCHFHOVBSJNK", "_")
        DebugLog.e("SCHFHOVBSJNK", "VCREffectManage : transformEffectFilePath --> shortEffectUrl = $shortEffectUrl")
        if (shortEffectUrl.isNullOrBlank()) {
            DebugLog.e("SCHFHOVBSJNK", "入参无效！！！")
            return ""
        }
        val fullEffectUrl = StringUtil.getImageUrl(shortEffectUrl, "")
        DebugLog.e("SCHFHOVBSJNK", "fullEffectUrl = $fullEffectUrl")
        val targetCacheFile = File(localEffectFilePath(fullEffectUrl))
        //若本地有目标效果文件，则直接返回本地文件路径
        if (targetCacheFile.exists()) {
            DebugLog.e("SCHFHOVBSJNK", "目标音效文件，已经下载到本地 : localCacheFile = $targetCacheFile")
            return targetCacheFile.absolutePath
        }
        //若本地目标效果文件不存在，则加入下载队列
        if (!waitQueue.contains(fullEffectUrl)) {
            DebugLog.e("SCHFHOVBSJNK", "目标音效文件，尚未下载到本地 且未 添加到下载队列中，添加后开始下载 -->")
            waitQueue.add(fullEffectUrl)
            startDownloadEffectFile()
        } else {
            DebugLog.e("SCHFHOVBSJNK", "目标音效文件，尚未下载到本地 但已经 添加到下载队列中 -->")
        }
        // Until the download completes, the effect plays from the remote URL.
        return fullEffectUrl
    }


    /**
     * 播放音效
     */
    fun playEffect(soundId: Int, shortEffectUrl: String?) {
        DebugLog.e("SCHFHOVBSJNK", "_")
        DebugLog.e("SCHFHOVBSJNK", "VCREffectManage : playEffect --> soundId = $soundId , shortEffectUrl = $shortEffectUrl")
        if (shortEffectUrl.isNullOrBlank()) {
            return
        }
        RoomAgoraController.instance.playEffect(soundId, transformEffectFilePath(shortEffectUrl))
    }


    /**
     * 获取本地缓存文件目录
     */
    private fun localCacheDirPath(): String {
        val diskCachePath = FileUtil.getDiskCachePath(ApplicationSingleton.getInstance.getApplication<android.app.Application>())
        return diskCachePath + File.separator + "effectDownload"
    }


    /**
     * 获取目标音效本地缓存文件
     */
    private fun localEffectFilePath(url: String): String {
        // The MD5 of the full URL gives each effect a stable file name, and the final name keeps
        // the URL's extension returned by getExtensionName.
        val md5 = SimpleMD5Tools.getMd5ToLowerCase(url)
        val extensionName = SimpleFileTools.getExtensionName(url)
        return localCacheDirPath() + File.separator + md5 + extensionName
    }


    /**
     * 获取目标音效本地缓存文件--缓存期标识
     */
    private fun localEffectTempFilePath(url: String): String {
        // This uses the same MD5 as localEffectFilePath, so the temp and final files for one URL
        // differ only by suffix.
        val md5 = SimpleMD5Tools.getMd5ToLowerCase(url)
        return localCacheDirPath() + File.separator + "$md5.temp"
    }
}
