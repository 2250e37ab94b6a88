/*
 * Network layer that signs domain-bean requests and hands every call to an OkHttp-based engine
 * built from the context and the debug flag. Both the synchronous and asynchronous domain-bean
 * paths compute a signature from the host, path, key, url and body parameters and the track model.
 * They put the signature into the url parameters under "__sign__" and then forward the request.
 * Cookie, download and upload calls are passed through unchanged, without a signature.
 */
package cn.dranovel.simple_network_engine.default_http_engine;

import android.content.Context;

import cn.dranovel.other.http_api_encryption.HttpApiEncryptionModelForTrack;
import cn.dranovel.other.http_api_encryption.SimpleHttpApiRequestEncryptionTools;
import cn.dranovel.simple_network_engine.core.net.INetLayerInterface;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;
import cn.dranovel.simple_network_engine.core.net.domainbean.IHttpRequestForDomainBeanAsyncResponseListener;
import cn.dranovel.simple_network_engine.core.net.domainbean.SyncRequestDomainBeanResponse;
import cn.dranovel.simple_network_engine.core.net.file.IHttpRequestForFileAsyncResponseListener;
import cn.dranovel.simple_network_engine.default_http_engine.ok_http.HttpEngineOfOkHttp;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.RequestContentTypeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 默认实现, 目前可用.
 */
public class DefaultHttpEngine implements INetLayerInterface{
    private final String TAG = getClass().getSimpleName();
    /**
     * Typed as the interface, so all real HTTP work goes to the delegate built in the constructor.
     */
    private final INetLayerInterface httpEngineOfOkHttp;
    /**
     * Passed to the signing helper on every domain-bean request; file requests do not use it.
     */
    private final String httpApiEncryptionKey;
    private final boolean isDebugModel;


    public DefaultHttpEngine(Context context, String httpApiEncryptionKey, boolean isDebugModel) {
        this.httpEngineOfOkHttp = new HttpEngineOfOkHttp(context, isDebugModel);

        this.httpApiEncryptionKey = httpApiEncryptionKey;
        this.isDebugModel = isDebugModel;
    }

    /**
     * 同步
     */
    @Override
    public SyncRequestDomainBeanResponse requestDomainBean(int requestMethod, String hostUrl, String servicePath, RequestContentTypeEnum requestContentTypeEnum, Map<String, String> headParams, Map<String, String> urlAttachedParams, Map<String, String> postBodyParams, HttpApiEncryptionModelForTrack httpApiEncryptionModel, String requestTag) {
        // When the caller supplies a map, the signature is written into that same map, so the
        // caller's map gains the "__sign__" entry; a null map is replaced by a new HashMap.
        Map<String, String> urlParamsWithSign = urlAttachedParams;
        if(urlParamsWithSign == null){
            urlParamsWithSign = new HashMap<>();
        }
        //加密, 签名附加在 url 参数中
        urlParamsWithSign.put("__sign__",SimpleHttpApiRequestEncryptionTools.getEncryptSign(isDebugModel,hostUrl,servicePath,httpApiEncryptionKey,urlAttachedParams,postBodyParams,httpApiEncryptionModel));

        // The signing helper received urlAttachedParams before the put ran, so the signature
        // covers the url parameters without the "__sign__" entry itself; when the caller passed
        // null, the helper got null rather than the new map.
        return httpEngineOfOkHttp.requestDomainBean(requestMethod,hostUrl,servicePath,requestContentTypeEnum,headParams,urlParamsWithSign,postBodyParams,httpApiEncryptionModel,requestTag);
    }

    /**
     * 异步
     */
    @Override
    public INetRequestHandle requestDomainBean(int requestMethod, String hostUrl, String servicePath, RequestContentTypeEnum requestContentTypeEnum, Map<String, String> headParams, Map<String, String> urlAttachedParams, Map<String, String> postBodyParams, IHttpRequestForDomainBeanAsyncResponseListener listener, HttpApiEncryptionModelForTrack httpApiEncryptionModel, String requestTag) {
        // Same signing steps as the synchronous path; only the delegate call differs, returning a
        // handle and passing the listener on.
        Map<String, String> urlParamsWithSign = urlAttachedParams;
        if(urlParamsWithSign == null){
            urlParamsWithSign = new HashMap<>();
        }
        //加密, 签名附加在 url 参数中
        urlParamsWithSign.put("__sign__",SimpleHttpApiRequestEncryptionTools.getEncryptSign(isDebugModel,hostUrl,servicePath,httpApiEncryptionKey,urlAttachedParams,postBodyParams,httpApiEncryptionModel));
        return httpEngineOfOkHttp.requestDomainBean(requestMethod,hostUrl,servicePath,requestContentTypeEnum,headParams,urlParamsWithSign,postBodyParams,listener,httpApiEncryptionModel,requestTag);
    }

    @Override
    public void clearCookie() {
        httpEngineOfOkHttp.clearCookie();
    }

    @Override
    public String getCookie() {
        return httpEngineOfOkHttp.getCookie();
    }

    /**
     * Download requests reach the delegate unsigned, with the caller's url parameters as given.
     */
    @Override
    public INetRequestHandle requestDownloadFile(String url, boolean isBreakPointDownload, String saveFileAbsoluteFilePath, Map<String, String> headParams, Map<String, String> urlAttachedParams, File appendLogFile, IHttpRequestForFileAsyncResponseListener listener) {
        return httpEngineOfOkHttp.requestDownloadFile(url,isBreakPointDownload,saveFileAbsoluteFilePath,headParams,urlAttachedParams,appendLogFile,listener);
    }

    /**
     * Any exception the delegate throws while starting the upload propagates to the caller
     * unchanged.
     */
    @Override
    public INetRequestHandle requestUploadFile(String url, Map<String, String> headParams, Map<String, String> urlAttachedParams, String postBodyParamsNameForFile,File file, IHttpRequestForFileAsyncResponseListener listener)
            throws Exception
    {
        return httpEngineOfOkHttp.requestUploadFile(url,headParams,urlAttachedParams,postBodyParamsNameForFile,file,listener);
    }

}
