/*
 * Fetches SVGA files into the SVGADispatcher cache directory and reports the local path through
 * DownloadCompletion. Each URL maps to a file name from SVGADispatcher. A non-empty regular file
 * at that path counts as already downloaded, so download answers at once without any network work.
 * Otherwise it starts a FileDownloader task on an IO coroutine and turns the listener events into
 * calls on the callback.
 */
package com.bribemex.kisslive.svga

import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.logWTF
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File

class SVGADownloader {

    interface DownloadCompletion {

        fun onComplete(path: String)

        fun onError(e: Throwable?)

    }

    /**
     * A zero-length file, or a directory with that name, is not treated as cached, so download
     * starts a new task for it.
     */
    private fun checkExists(fileName: String): Boolean {
        val path =
            "${SVGADispatcher.getInstance().cacheDir.absolutePath}${File.separator}$fileName"
        val file = File(path)
        return file.exists() && !file.isDirectory && file.length() > 0
    }

    fun download(url: String, callback: DownloadCompletion) {

        val fileName = SVGADispatcher.getInstance().getFileNameFromUrl(url)

        // On a cache hit onComplete runs synchronously on the caller's thread. On a miss it runs
        // later from the download listener.
        if (checkExists(fileName)) {
            callback.onComplete(
                "${SVGADispatcher.getInstance().cacheDir.absolutePath}${File.separator}$fileName"
            )
            return
        }

        CoroutinesUtil.launchIO {
            FileDownloader.getImpl()
                .create(url)
                .setPath("${SVGADispatcher.getInstance().cacheDir.absolutePath}${File.separator}$fileName")
                .setListener(object : FileDownloadListener() {

                    // Completed reaches the callback as success. Warn, paused and error reach it
                    // as errors.
                    override fun warn(task: BaseDownloadTask?) {
                        // FileDownloader calls warn when the same task is already running, so a
                        // second request for that URL gets an error here rather than the path.
                        callback.onError(IllegalStateException("Download already running: $url"))
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        callback.onComplete(
                            "${SVGADispatcher.getInstance().cacheDir.absolutePath}${File.separator}$fileName"
                        )
                    }

                    override fun pending(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                    }

                    override fun progress(
                        task: BaseDownloadTask?,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        logWTF("progress $url :$soFarBytes,$totalBytes")
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        callback.onError(IllegalStateException("Download paused: $url"))
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        callback.onError(e)
                    }

                }).start()
        }
    }

}
