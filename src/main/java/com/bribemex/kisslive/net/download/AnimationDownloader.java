/*
 * Downloads animation resources with FileDownloader into a zips staging folder, then moves mp4
 * files or extracts archives into the animation cache directory, where lookups accept .svga, .mp4
 * or .webp. addToDownloadList filters out empty input, names already queued and files already on
 * disk, then download hands a one-entry list to doDownload through an Rx pipeline, which builds
 * the tasks and starts them in parallel. The queue listener maps each task back to an animation
 * name from its file name and drives the per-name DownloadCallback, downloadingList and the
 * EventDownloadAnimationSuccess post. Pause and resume arrive as EventDownloaderState events;
 * paused tasks are collected and restarted together.
 */
package com.bribemex.kisslive.net.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess;
import com.bribemex.kisslive.eventbus.EventDownloaderState;
import com.bribemex.kisslive.model.DownloadEntity;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.net.util.ZipUtil;
import com.bribemex.kisslive.util.FileUtil;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.ThreadManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AnimationDownloader {

    /**
     * 自定义下载回调
     */
    public interface DownloadCallback {
        /**
         * Called per animation name; a callback is removed right after onCompleted, so it fires
         * once per registration, while onError and onPause leave it registered.
         */
        void onCompleted();
        /**
         * Receives a whole percentage computed as bytes so far times 100 divided by total bytes.
         */
        void onProgress(int num);
        /**
         * Every call in this class passes -1 as the code.
         */
        void onError(String msg, int code);
        void onPause();
    }

    private static AnimationDownloader instance;
    /**
     * Creates the shared instance on the first call; its constructor registers it with EventBus,
     * so later calls reuse that one registration.
     */
    public static AnimationDownloader getInstance() {
        if (instance == null) {
            instance = new AnimationDownloader();
        }
        return instance;
    }

    private static String animResDirPath = "";
    /**
     * An empty value means not yet computed; afterwards the app's disk cache path plus
     * animDownload is reused.
     */
    public static String getAnimResDir() {
        if (TextUtils.isEmpty(animResDirPath)) {
            animResDirPath = FileUtil.getDiskCachePath(AppApplication.mContext) + File.separator + "animDownload";
        }
        return animResDirPath;
    }

    /**
     * Returns the .svga path whether or not the file exists, e.g. name gift gives <dir>/gift.svga.
     */
    public static String getAnimFileByName(String animationName) {
        return AnimationDownloader.getAnimResDir() + File.separator + animationName + ".svga";
    }

    /**
     * Takes the first existing file among .svga, .mp4 and .webp, in that order; if none exists it
     * still returns the .webp path, so callers must check existence separately, e.g. with
     * checkDownloadMerge.
     */
    public static String getAnimFileByNameMerge(String animationName){
        String path = AnimationDownloader.getAnimResDir() + File.separator + animationName;
        File file = new File(path + ".svga");
        if(!file.exists()){
            file = new File(path + ".mp4");
            if(!file.exists()){
                file = new File(path + ".webp");
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Checks only the .svga form; checkDownloadMerge also accepts .mp4 and .webp.
     */
    public static  boolean checkDownload(String animationName){
        File file = new File(AnimationDownloader.getAnimResDir(), animationName + ".svga");
        return file.exists();
    }

    /**
     * True if any of the three formats exists in the cache directory; this is the on-disk test
     * used before queueing and before creating tasks.
     */
    public static  boolean checkDownloadMerge(String animationName){
        File file = new File(AnimationDownloader.getAnimResDir(), animationName + ".svga");
        if(file.exists()){
            return true;
        }
        file = new File(AnimationDownloader.getAnimResDir(), animationName + ".mp4");
        if(file.exists()){
            return true;
        }
        file = new File(AnimationDownloader.getAnimResDir(), animationName + ".webp");
        return file.exists();
    }

    /**
     * One queue set serves every download; its listener handles each task it starts, including
     * paused tasks re-queued by setDownloadState.
     */
    private FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadListener() {

        /**-----------下载回调 BEGIN----------*/
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The multiplication is done in long so a large file does not overflow int before the
            // division: 30,000,000 bytes times 100 exceeds Integer.MAX_VALUE, while 512 of 2048
            // bytes gives 25.
            int tmpPrecent = (int) ((long) soFarBytes * 100 / totalBytes);
            Log.e("downloadGiftAnim", "soFarBytes = " + tmpPrecent + "----totalBytes = " + totalBytes);
            if (task != null && task.getFilename()!= null && !TextUtils.isEmpty(task.getFilename())){
                // The animation name is the file name up to its first dot (gift.zip gives gift,
                // a.b.zip gives a), so a callback is found only when the downloaded file name
                // matches the animationName it was registered under.
                String animationName = task.getFilename().split("\\.")[0];
                if (!TextUtils.isEmpty(animationName)){
                    DownloadCallback callback = callbacks.get(animationName);
                    if (callback != null){
                        callback.onProgress(tmpPrecent);
                    }
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            DebugLog.e("ZEEOGMIIFIYC", "_");
            DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : FileDownloadListener : completed --> ");
            if (DebugLog.logIsOpen){
                DebugLog.e("ZEEOGMIIFIYC", "filename = " + task.getFilename());
                DebugLog.e("ZEEOGMIIFIYC", "url = " + task.getUrl());
            }

            try {
                // Any file name containing .mp4 is treated as a video; every other file is treated
                // as a zip archive.
                if (task.getFilename().contains(".mp4")) {
                    // 下载的 mp4 文件，移动并将临时文件删除即可
                    String path = animZipDir + task.getFilename();
                    FileUtil.copyFile(path, animResDir + File.separator + task.getFilename());
                    FileUtil.deleteFile(new File(path));
                    // The event is posted before the callback below is notified.
                    postDownloadSuccessEvent(task.getFilename());
                } else {
                    // 下载的 zip 压缩包，解压后删除压缩包，发出下载成功事件
                    unZip(task.getFilename());
                    // The listener returns at once; extraction and its result happen in unZip on
                    // another thread.
                    return;
                }
            }
            catch (Exception ex){
                DebugLog.e("ZEEOGMIIFIYC", "catch_Exception_1 : " + ex.getMessage());
                if (task.getFilename() != null) {
                    // On failure the name leaves downloadingList and the callback gets onError, so
                    // a later addToDownloadList can retry the animation.
                    notifyResult(task.getFilename().split("\\.")[0], false, ex.getMessage());
                }
                return;
            }

            // Reached only after an mp4 was copied; zips report from unZip once extraction has
            // finished.
            try {
                String animationName = task.getFilename().split("\\.")[0];
                // Removing the name lets a later addToDownloadList queue the same animation again.
                downloadingList.remove(animationName);

                // Unlike notifyResult, the callback here is called directly rather than posted
                // through a Handler.
                DownloadCallback callback = callbacks.get(animationName);
                if (callback != null){
                    callback.onCompleted();
                    callbacks.remove(animationName);
                }
            }
            catch (Exception ex){
                DebugLog.e("ZEEOGMIIFIYC", "catch_Exception_2 : " + ex.getMessage());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Records the task for a later resume, then notifies. The name stays in
            // downloadingList, so addToDownloadList skips it until it completes or errors.
            synchronized (AnimationDownloader.this) {
                pausedTasks.add(task);
            }
            if (task != null && task.getFilename()!= null && !TextUtils.isEmpty(task.getFilename())){
                String animationName = task.getFilename().split("\\.")[0];
                if (!TextUtils.isEmpty(animationName)){
                    DownloadCallback callback = callbacks.get(animationName);
                    if (callback != null){
                        callback.onPause();
                    }
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            DebugLog.e("ZEEOGMIIFIYC", "_");
            DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : FileDownloadListener : error --> ");
            if (DebugLog.logIsOpen){
                DebugLog.e("ZEEOGMIIFIYC", "filename = " + task.getFilename());
                DebugLog.e("ZEEOGMIIFIYC", "url = " + task.getUrl());
                DebugLog.e("ZEEOGMIIFIYC", "Throwable = " + e.getMessage());
            }

            // The name leaves downloadingList so the animation can be queued again, but its
            // callback stays registered after onError, so a retry without a new callback still
            // reports to it.
            try {
                String animationName = task.getFilename().split("\\.")[0];
                downloadingList.remove(animationName);
            }
            catch (Exception ex){
                DebugLog.e("ZEEOGMIIFIYC", "catch_Exception_1 : " + e.getMessage());
            }

            if (task != null && task.getFilename()!= null && !TextUtils.isEmpty(task.getFilename())){
                String animationName = task.getFilename().split("\\.")[0];
                if (!TextUtils.isEmpty(animationName)){
                    DownloadCallback callback = callbacks.get(animationName);
                    if (callback != null){
                        // The message comes from the library's Throwable.
                        callback.onError(e.getMessage(), -1);
                    }
                }
            }

        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
        /**-----------下载回调 END----------*/
    });

    /**
     * Staging folder <animResDir>/zips/, ending with a separator so file names can be appended
     * directly; the constructor sets it.
     */
    private String animZipDir;
    /**
     * Initialised before the constructor body runs, which derives animZipDir from it.
     */
    private String animResDir = getAnimResDir();

    /**
     * A name stays here from queueing in addToDownloadList until completed, error or notifyResult
     * removes it; pausing does not remove it.
     */
    public List<String> downloadingList = null;// 正在下载中的任务

    /**
     * Guarded by this instance's monitor, the same lock doDownload and setDownloadState use.
     */
    private final List<BaseDownloadTask> pausedTasks = new ArrayList<>();

    public AnimationDownloader(){
        animZipDir = animResDir + File.separator + "zips" + File.separator;
        downloadingList = new ArrayList<>();

        downloadingMap = new ConcurrentHashMap<>();

        // Registering lets onEvent receive pause and resume requests.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * One callback per animation name: a new registration replaces the old one, success removes
     * it, and failure or pause keeps it.
     */
    public HashMap<String, DownloadCallback> callbacks = new HashMap<>();
    /**
     * The callback is stored before queueing so the on-disk shortcut, which reports through
     * notifyResult, can reach it; if the name is already downloading, the running download reports
     * to this newer callback instead of the previous one.
     */
    public void addToDownLoadListWithCallback(String animationName, String animationUrl, DownloadCallback callback){
        callbacks.remove(animationName);
        callbacks.put(animationName, callback);

        addToDownloadList(animationName, animationUrl);
    }

    /**
     * 使用双重容器来保存需要下载的文件
     * {@link List downloadingList} 用来过滤正在下载中的任务
     * downloadingMap 用来事件回调时去映射对应的链接
     */
    public ConcurrentHashMap<String, String> downloadingMap;
    /**
     * 处理 addToDownloadList 接口
     */
    public void addToDownloadList(String animationName, String animationUrl) {
        DebugLog.e("ZEEOGMIIFIYC", "_");
        DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : addToDownloadList --> animationName = " + animationName + ", animationUrl = " + animationUrl);

        if (TextUtils.isEmpty(animationName)
                || TextUtils.isEmpty(animationUrl) ){
            DebugLog.e("ZEEOGMIIFIYC", "入参无效，直接返回！！！");
            return ;
        }

        // Keeps the first URL seen for a name; this runs before the duplicate and on-disk checks,
        // so even a filtered call records one, and postDownloadSuccessEvent reports this stored
        // URL.
        if (!downloadingMap.containsKey(animationName)) {
            downloadingMap.put(animationName, animationUrl);
        }

        // A name already in progress is not queued twice; its result still reaches whatever
        // callback is stored under that name.
        if (downloadingList.contains(animationName)){
            DebugLog.e("ZEEOGMIIFIYC", "下载队列中已包含 目标动画(" + animationName + ")，直接返回 ！！！");
            return ;
        }

        // Already on disk: a stored callback is told it has completed.
        if (checkDownloadMerge(animationName)){
            DebugLog.e("ZEEOGMIIFIYC", "目标动画(" + animationName + ") 已经下载到本地，直接返回 ！！！");
            notifyResult(animationName, true, null);
            return ;
        }

        //拼装
        DownloadEntity entity = new DownloadEntity();
        entity.animationName = animationName;
        entity.animationUrl = animationUrl;

        List<DownloadEntity> tmpList = new ArrayList<>();
        tmpList.add(entity);

        // The name is marked busy before the asynchronous download starts, so a second call
        // arriving meanwhile is filtered above.
        downloadingList.add(animationName);

        download(tmpList);
    }

    /**
     * 文件下载
     */
    public void download(List<DownloadEntity> downloadEntityList){
        DebugLog.e("ZEEOGMIIFIYC", "_");
        DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : download --> ");

        if (downloadEntityList == null || downloadEntityList.isEmpty()){
            DebugLog.e("ZEEOGMIIFIYC", "入参无效，直接返回！！！");
            return ;
        }

        if (DebugLog.logIsOpen){
            for (int i = 0; i < downloadEntityList.size(); i++){
                DownloadEntity entity = downloadEntityList.get(i);
                DebugLog.e("ZEEOGMIIFIYC", "[" + i + "] animationName = " + entity.animationName + ", animationUrl = " + entity.animationUrl);
            }
        }

        // doDownload runs inside an Observable composed with RxSchedulersHelper.threadOnIO() and
        // the caller does not wait; the emitter is never used, so nothing is emitted, and failures
        // only reach the doOnError log and the empty error consumer.
        try {
            Observable.create(emitter -> {
                doDownload(downloadEntityList);
            })
                    .compose(RxSchedulersHelper.threadOnIO()) .doOnError(throwable -> {
                        DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : download : doOnError = " + throwable.getMessage());
                    })
                    .subscribe(o -> {
                    }, throwable -> {
                    });
        }
        catch (Exception ex){
        }
    }

    /**
     * 执行下载
     */
    private synchronized void doDownload(List<DownloadEntity> downloadEntityList){
        if (downloadEntityList == null || downloadEntityList.isEmpty()){
            return;
        }

        final List<BaseDownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < downloadEntityList.size(); i++){
            // Each entity yields at most one task. An entity that adds none is reported at once:
            // success if its file is already on disk, otherwise onError with "download task not
            // created"; either way its name leaves downloadingList.
            int taskCount = tasks.size();
            addTask(tasks, downloadEntityList.get(i));
            if (tasks.size() == taskCount){
                String name = downloadEntityList.get(i).animationName;
                notifyResult(name, checkDownloadMerge(name), "download task not created");
            }
        }

        if(tasks.isEmpty()){
            return;
        }

        queueSet.setAutoRetryTimes(1);

        // Tasks run in parallel with one automatic retry; forced re-download makes the library
        // fetch again even if a file already sits at the staging path, since
        // checkZipFileIsDownload has already found the animation missing.
        queueSet.downloadTogether(tasks);

        queueSet.setAutoRetryTimes(1);
        queueSet.setForceReDownload(true);
        queueSet.start();
    }

    /**
     * 事件接收：设置动画下载状态（暂停\开始）
     */
    @Subscribe
    public void onEvent(EventDownloaderState eventDownloader) {
        DebugLog.e("ZEEOGMIIFIYC", "_");
        DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : EventDownloaderState : isPause = " + eventDownloader.isPause);

        // With no threadMode given, EventBus calls this on the posting thread.
        setDownloadState(eventDownloader.isPause);
    }

    /**
     * Pausing calls FileDownloader's pauseAll, which pauses every running task of the library;
     * each paused task then reaches the paused listener and is added to pausedTasks.
     */
    public void setDownloadState(boolean isPause){
        try {
            if(isPause){
                FileDownloader.getImpl().pauseAll();
            }
            else {
                synchronized (this) {
                    if (!pausedTasks.isEmpty()) {
                        // Resume re-queues the collected tasks with forced re-download off, so the
                        // library can continue from partial files, and reuseAndStart lets tasks
                        // that already ran start again; an exception skips clear, so the tasks
                        // stay listed.
                        queueSet.downloadTogether(pausedTasks);
                        queueSet.setForceReDownload(false);
                        queueSet.reuseAndStart();
                        pausedTasks.clear();
                    }
                }
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * 下载事件成功发出
     */
    private void postDownloadSuccessEvent(String fileName) {
        // The name is the file name before its first dot, and the URL falls back to an empty
        // string when downloadingMap has no entry for it; any exception here is swallowed.
        try {
            /**
             * 获取动效相关信息
             * 数据结构：animationName（动效名称），animationUrl（动效链接）
             */
            String mAnimationName = fileName.split("\\.")[0];
            String mAnimationUrl = "";
            if (!downloadingMap.isEmpty() && downloadingMap.containsKey(mAnimationName)) {
                mAnimationUrl = downloadingMap.get(mAnimationName);
            }

            DebugLog.e("ZEEOGMIIFIYC", "_");
            DebugLog.e("ZEEOGMIIFIYC", "_");
            DebugLog.e("ZEEOGMIIFIYC", "【资源就绪】对外抛出 EventDownloadAnimationSuccess 事件 --> ");
            DebugLog.e("ZEEOGMIIFIYC", "animationName = " + mAnimationName + ", animationUrl = " + mAnimationUrl);
            DebugLog.e("ZEEOGMIIFIYC", "_");
            DebugLog.e("ZEEOGMIIFIYC", "_");
            EventBus.getDefault().post(new EventDownloadAnimationSuccess(mAnimationName, mAnimationUrl));
        } catch (Exception ignore) { }
    }

    /**
     * 动画资源解压
     */
    private void unZip(String fileName){
        DebugLog.e("ZEEOGMIIFIYC", "_");
        DebugLog.e("ZEEOGMIIFIYC", "AnimationDownloader : unZip（解压资源） : fileName = " + fileName);

        // Extraction runs as a task on ThreadManager.getSinglePool(), so the listener callback is
        // not blocked.
        ThreadManager.getSinglePool().execute(() -> {
            try {
                File file = new File(animZipDir + fileName);
                // The zip is deleted and the success event posted only when extraction succeeded
                // and the zip still exists; notifyResult always reports unRes, and "unzip failed"
                // is only the error text used when it is false.
                boolean unRes = ZipUtil.upZipFileDir(file, animResDir + File.separator);
                if (unRes && file.exists()){
                    file.delete();
                    postDownloadSuccessEvent(fileName);
                }
                notifyResult(fileName.split("\\.")[0], unRes, "unzip failed");
            }
            catch (Exception ex){
                DebugLog.e("ZEEOGMIIFIYC", "解压资源失败 : " + ex.getMessage());
                notifyResult(fileName.split("\\.")[0], false, ex.getMessage());
            }
        });
    }

    private void notifyResult(String animationName, boolean success, String msg) {
        // Posted to the main looper, so callbacks run on the main thread and downloadingList is
        // updated there; success removes the callback, failure keeps it for a retry.
        new Handler(Looper.getMainLooper()).post(() -> {
            downloadingList.remove(animationName);
            DownloadCallback callback = callbacks.get(animationName);
            if (callback != null) {
                if (success) {
                    callback.onCompleted();
                    callbacks.remove(animationName);
                } else {
                    callback.onError(msg, -1);
                }
            }
        });
    }

    /**
     * {@link DownloadEntity} --> {@link BaseDownloadTask}
     */
    private void addTask(List<BaseDownloadTask> tasks, DownloadEntity entity) {
        try {
            // An empty URL adds no task, which doDownload then reports as a result.
            if (TextUtils.isEmpty(entity.animationUrl)){
                return;
            }

            String fileUrl = StringUtil.getFileUrl(entity.animationUrl);
            String animationPath = animZipDir;
            // The staging file name comes from the URL, not from animationName, and the listener
            // later derives the animation name from it.
            String fileName = ZipUtil.getFileNameFromUrl(fileUrl);
            // Skipped when the animation is already extracted.
            if(checkZipFileIsDownload(fileName)){
                return;
            }

            // The tag is the resolved URL; any exception while building the task leaves tasks
            // unchanged, which doDownload treats as no task.
            tasks.add(FileDownloader.getImpl().create(fileUrl)
                    .setPath(animationPath + fileName)
                    .setTag(fileUrl));
        } catch (Exception e) {
        }
    }

    /**
     * 校验 zip 解压包是否已存在
     */
    private boolean checkZipFileIsDownload(String zipName){
        try {
            // Takes the part before the first dot (gift.zip gives gift); a name without a dot
            // makes substring throw, and the catch falls through to true, so no task is created.
            String mAnimationName = zipName.substring(0, zipName.indexOf("."));
            if(!checkDownloadMerge(mAnimationName)){
                // Not extracted yet: a leftover zip in the staging folder is deleted so the
                // download starts clean, and false lets the task be created.
                String mZipPath = animZipDir + zipName;
                // 删除无效文件
                File tmpZipFile = new File(mZipPath);
                if (tmpZipFile.exists()){
                    tmpZipFile.delete();
                }
                return false;
            }
        }
        catch (Exception ex){
        }
        return true;
    }

}
