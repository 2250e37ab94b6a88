/*
 * Runs a batch of file downloads or uploads one at a time through a SimpleNetworkEngine and
 * reports each file's progress, success or failure to one batch listener with a zero-based file
 * index. init must supply the engine first. The two public entry methods validate their input,
 * show a toast and return on any problem, then set the mode fields and hand off to
 * batchUploadDownloadFiles, which marks the manager busy, fires onBegin and starts the first
 * request. Each request's completion callback starts the next one, so only one transfer runs at a
 * time. The batch ends with onEnd and reset when the entries run out, or on a failure when
 * interrupting is requested.
 */
package cn.dranovel.other.batch_download_upload_file;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.dranovel.other.utils.SimpleMD5Tools;
import cn.dranovel.other.utils.SimpleStack;
import cn.dranovel.simple_network_engine.core.domain_and_net.SimpleNetworkEngine;
import cn.dranovel.simple_network_engine.core.domain_and_net.file.IFileAsyncHttpResponseListener;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;
import cn.dranovel.simple_network_engine.core.net.NetRequestHandleNilObject;
import cn.dranovel.simple_network_engine.other.ErrorBean;

import java.io.File;
import java.util.List;

public enum SimpleBatchDownloadOrUploadFileManage {

    getInstance;


    /**
     * Set true when a batch starts and false by reset; the entry methods refuse a new batch while
     * it is true, and the completion callbacks check it so they stop chaining after a reset.
     */
    private boolean isBusy;
    private boolean isDownload;
    /**
     * Zero-based position of the current transfer in the batch; it is set to -1 before the first
     * request and incremented once per request, so the first file reports index 0.
     */
    private int fileIndex = 0;
    /**
     * Remaining remote URLs when downloading or local paths when uploading; each request pops one
     * entry.
     */
    private SimpleStack<String> fileUriStack;

    private File localCacheDirectory;
    private String uploadUrlString = "";
    private String uploadFileKey = "";

    private IBatchFileAsyncHttpResponseListener responseListener;
    /**
     * Handle of the request in flight; reset cancels it, and the nil object keeps cancel callable
     * when nothing is running.
     */
    private INetRequestHandle netRequestHandle = new NetRequestHandleNilObject();

    private SimpleNetworkEngine networkEngine;

    boolean isOneFailureInterrupt;

    /**
     * Returns the singleton to idle: it clears the batch state, swaps in a no-op listener so late
     * callbacks go nowhere, cancels any running request and replaces its handle. It runs at the
     * end of every batch and, being public, can also abort a running batch from outside.
     */
    public void reset(){
        isBusy = false;
        isOneFailureInterrupt = false;
        fileIndex = -1;
        localCacheDirectory = null;
        fileUriStack = null;
        responseListener = new IBatchFileAsyncHttpResponseListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onFailure(int fileIndex, ErrorBean error) {

            }

            @Override
            public void onProgress(int fileIndex, long current, long total) {

            }

            @Override
            public void onSuccess(int fileIndex, File localFile, String responseString) {

            }

        };
        uploadUrlString = "";
        uploadFileKey = "";
        netRequestHandle.cancel();
        netRequestHandle = new NetRequestHandleNilObject();

    }


    public void init(SimpleNetworkEngine anetworkEngine){
        networkEngine = anetworkEngine;

    }

    /**
     * A null context returns silently because no toast can be shown; every other rejected case
     * shows a toast and returns without starting anything. A missing cache directory is created
     * here, and a failure to create it also aborts.
     */
    public void batchDownloadFiles(Context aContext, boolean isOneFailureInterruptAll, List<String> aFileUri , File aLocalCacheDirectory, IBatchFileAsyncHttpResponseListener aNetworkResponseListener){

        if(aContext == null) {
            return;
        }

        if(networkEngine == null || isBusy){
            Toast.makeText(aContext, "模块没有初始化 or 模块繁忙中", Toast.LENGTH_SHORT).show();
            return;
        }

        if(aFileUri==null || aFileUri.isEmpty() || aLocalCacheDirectory==null || aNetworkResponseListener==null){
            Toast.makeText(aContext, "入参非法", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!aLocalCacheDirectory.exists()) {
            try {
                if (!aLocalCacheDirectory.mkdirs()){
                    Toast.makeText(aContext, "创建缓存文件夹失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(aContext, "创建缓存文件夹失败, " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }



        // The mode flag and the directory must be set before the shared loop runs, because it
        // reads them on every request.
        isDownload = true;
        localCacheDirectory = aLocalCacheDirectory;

        batchUploadDownloadFiles(isOneFailureInterruptAll,aFileUri,aNetworkResponseListener);

    }


    /**
     * 请检查参数是否合法
     */
    public void batchUploadFiles(Context aContext, boolean isOneFailureInterruptAll,  String aUploadUrlString, String aUploadFileKey, List<String> aFileUri , IBatchFileAsyncHttpResponseListener aNetworkResponseListener){
        if(aContext == null) {
            return;
        }

        if(networkEngine == null || isBusy){
            Toast.makeText(aContext, "模块没有初始化 or 模块繁忙中", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(aUploadUrlString) || TextUtils.isEmpty(aUploadFileKey) || aFileUri==null || aFileUri.isEmpty() || aNetworkResponseListener==null){
            Toast.makeText(aContext, "入参非法", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every path is checked before anything starts, so a batch never begins with a path that
        // is empty, missing or not a regular file.
        for(String x : aFileUri){
            if(TextUtils.isEmpty(x)){
                Toast.makeText(aContext, "要上传的本地文件列表中, 有空路径存在."+x, Toast.LENGTH_SHORT).show();
                return;
            }
            File y = new File(x);
            if(!y.exists() || !y.isFile()){
                Toast.makeText(aContext, "要上传的本地文件不存在, "+x, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        isDownload = false;
        uploadUrlString = aUploadUrlString;
        uploadFileKey = aUploadFileKey;

        batchUploadDownloadFiles(isOneFailureInterruptAll,aFileUri,aNetworkResponseListener);

    }

    /**
     * @param aFileUri      下载和上传的地址列表
     */
    private void batchUploadDownloadFiles(boolean aIsOneFailureInterrupt, List<String> aFileUri ,IBatchFileAsyncHttpResponseListener aNetworkResponseListener){

        isOneFailureInterrupt = aIsOneFailureInterrupt;

        // The stack is built from the caller's list and is popped once per request.
        fileUriStack = new SimpleStack<>(aFileUri);//存放文件地址 路径

        this.responseListener = aNetworkResponseListener;
        fileIndex = -1;

        // The busy flag is set before onBegin, so a listener that tries to start another batch
        // from inside onBegin is refused.
        isBusy = true;
        try {
            responseListener.onBegin();
        }catch (Exception e){
            e.printStackTrace();
        }

        requestUploadDownloadFiles();

    }



    /**
     *  请求 上传 or 下载 文件
     */
    private void requestUploadDownloadFiles(){

        // A null or empty entry ends the batch: onEnd fires and reset returns the manager to idle.
        String userFileUrlString = fileUriStack.pop();
        if(TextUtils.isEmpty(userFileUrlString)){
            try {
                responseListener.onEnd();
            }catch (Exception e){
                e.printStackTrace();
            }

            reset();
            return;
        }


        fileIndex++;

        // The per-file callback forwards each event together with the current fileIndex and drives
        // the chain. Success always moves on to the next entry; failure either moves on or ends
        // the batch, depending on isOneFailureInterrupt.
        IFileAsyncHttpResponseListener lastResponseListener = new IFileAsyncHttpResponseListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onProgress(long current, long total) {

                try {
                    responseListener.onProgress(fileIndex,current,total);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess(File localFile, String responseString) {

                try {
                    responseListener.onSuccess(fileIndex,localFile,responseString);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Skipped when reset has already run, for example because a listener aborted the
                // batch during onSuccess, so a cancelled batch does not continue.
                if(isBusy)requestUploadDownloadFiles();

            }


            @Override
            public void onFailure(ErrorBean error) {

                try {
                    responseListener.onFailure(fileIndex,error);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The failure listener may have reset the manager itself; in that case nothing
                // more happens.
                if(!isBusy)return;

                if(isOneFailureInterrupt){
                    try {
                        responseListener.onEnd();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    reset();
                }else{
                    requestUploadDownloadFiles();
                }
            }

            @Override
            public void onEnd() {

            }
        };

        if(isDownload){
            // A URL ending in pic.png gives the extension png and the file "<cacheDir>/<md5 of the
            // whole URL>.png". Without an extension the name is the bare hash, so the same URL
            // always maps to the same file.
            String extension = MimeTypeMap.getFileExtensionFromUrl(userFileUrlString);
            String localPath = localCacheDirectory+"/"+ SimpleMD5Tools.getMd5ToLowerCase(userFileUrlString) + (TextUtils.isEmpty(extension) ? "" : "."+extension);
            netRequestHandle = networkEngine.requestFileDownload(userFileUrlString,localPath,lastResponseListener);
        }else{
            // Every local path is sent to the one upload URL under the same uploadFileKey.
            netRequestHandle = networkEngine.requestFileUpload(uploadUrlString,null,uploadFileKey,userFileUrlString,lastResponseListener);
        }

    }

}
