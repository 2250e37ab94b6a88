/*
 * Turns request beans into HTTP calls, parses the replies into response beans and delivers them to
 * caller listeners; it also starts file downloads and uploads. For asynchronous bean requests,
 * requestDomainBean asks engineHelper for the bean's helper, checks the HTTP method, merges public
 * and bean parameters, and builds the URL, headers and cookie parameters before handing them to
 * httpEngine. The background callbacks feed onSuccessInBackgroundForRequestDomainBean or
 * onFailureInBackgroundForRequestDomainBean, which post the final callbacks through
 * handlerToUIThread. A failure before dispatch yields a NetRequestHandleStub and a posted failure.
 * requestDomainBeanSync repeats the parsing pipeline inline on the caller's thread and returns
 * null on error.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import cn.dranovel.other.http_api_encryption.HttpApiEncryptionModelForTrack;
import cn.dranovel.other.request_params.RequestParams;
import cn.dranovel.other.track.DebugTrackEventEnum;
import cn.dranovel.other.track.PicoTrack;
import cn.dranovel.other.utils.SimpleReachabilityTools;
import cn.dranovel.simple_network_engine.core.domain.BaseDomainBeanHelper;
import cn.dranovel.simple_network_engine.core.domain.domainbean_stub.NetRequestHandleStub;
import cn.dranovel.simple_network_engine.core.domain.model.BaseListNetRequestBean;
import cn.dranovel.simple_network_engine.core.domain.model.IListNetRespondBean;
import cn.dranovel.simple_network_engine.core.domain.model.IUseIsLastPageField;
import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.IRespondBeanAsyncResponseListener;
import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result.INetRequestResult;
import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result.NetRequestResultCancel;
import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result.NetRequestResultFailure;
import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result.NetRequestResultSuccess;
import cn.dranovel.simple_network_engine.core.domain_and_net.file.IFileAsyncHttpResponseListener;
import cn.dranovel.simple_network_engine.core.net.IClearCookie;
import cn.dranovel.simple_network_engine.core.net.IGetCookie;
import cn.dranovel.simple_network_engine.core.net.INetLayerInterface;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandleDomainLayerAsyncListenerCache;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandleDomainLayerAsyncListenerCacheForFile;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandleForNetRequestBean;
import cn.dranovel.simple_network_engine.core.net.INetRequestIsCancelled;
import cn.dranovel.simple_network_engine.core.net.INetRequestIsControllerDestroyed;
import cn.dranovel.simple_network_engine.core.net.domainbean.IHttpRequestForDomainBeanAsyncResponseListener;
import cn.dranovel.simple_network_engine.core.net.domainbean.SyncRequestDomainBeanResponse;
import cn.dranovel.simple_network_engine.core.net.file.IHttpRequestForFileAsyncResponseListener;
import cn.dranovel.simple_network_engine.default_http_engine.DefaultHttpEngine;
import cn.dranovel.simple_network_engine.engine_helper.BaseEngineHelper;
import cn.dranovel.simple_network_engine.other.DebugLog;
import cn.dranovel.simple_network_engine.other.ErrorBean;
import cn.dranovel.simple_network_engine.other.NetErrorCodeEnum;
import cn.dranovel.simple_network_engine.other.ServerResponseErrorCodeNotZeroException;
import cn.dranovel.simple_network_engine.other.SimpleException;
import cn.dranovel.simple_network_engine.other.SimpleNetworkEngineTools;
import cn.dranovel.simple_network_engine.test.ServerResponseFrameFieldModel;
import cn.dranovel.simple_network_engine.test.ServerResponseFrameFieldTempCacheSingleton;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callers get onBegin synchronously on their own thread and onSuccessInBackground on the thread
 * that delivered the response. onSuccess, onFailure and onEnd run on the main thread. An exception
 * thrown from onSuccess, onFailure or onEnd is logged and does not stop the callbacks after it.
 * Cookie handling is passed straight through to httpEngine.
 */
public class SimpleNetworkEngine implements IClearCookie, IGetCookie {
    public static final String TAG                      = "SimpleNetworkEngine";
    /**
     * Tag for the synchronous path's logs; a few asynchronous-path messages, such as the cookie
     * parameters and the signature check result, are also logged under it.
     */
    public static final String TAG_SYNC_REQUEST         = "SimpleNetworkEngineSyncRequest";
    /** 方便本地调试, 本地模拟返回网络数据, 从 assets 中读取指定文件名的数据. 该参数控制本地模拟网络请求消耗的时间(ms) */
    private static final long   LOCAL_MOCK_NET_RESPONSE_DATA_DELAY_TIME_MS = 2000L;
    /** handlerToMainLooper for call back listener to main thread. */
    private              Handler handlerToUIThread                         = new Handler(Looper.getMainLooper());
    /**
     * Assigned in the constructor to the looper of the HandlerThread that the constructor starts.
     */
    private Handler              handlerToBackgroundThread;
    /** application instance, it could not be null. */
    private final Application       application;
    /** is debugMode */
    private       boolean           isDebugMode;
    /** domain net layer engine helper */
    private final BaseEngineHelper engineHelper;
    /** mainUrl, remember put domain name here, do not put domain name in specialPath */
    private final String            mainUrl;
    /** http request engine, domainLayer dependents really on netLayer */
    private final INetLayerInterface httpEngine;

    /**
     * Looks up the helper for the bean's class and returns its path. Any exception is swallowed
     * and "" is returned, so callers cannot tell a missing path from a failure. This covers a null
     * bean, and also a null helper that makes the chained path call fail.
     */
    public <NetRequestBean> String getPath(NetRequestBean netRequestBean) {
        try {
            BaseDomainBeanHelper baseDomainBeanHelper = engineHelper.getDomainBeanHelperByNetRequestBeanClass(netRequestBean.getClass());
            return baseDomainBeanHelper.path(netRequestBean);
        } catch (Exception exception) {
        }
        return "";
    }

    /**
     * Ties one request handle to a Lifecycle so the request is cancelled when its owner is
     * destroyed. The handle is held only until onDestroy and then cleared, so the observer stops
     * referencing the request and a repeated onDestroy does nothing.
     */
    private static class MyLifecycleObserverForCancelNetRequest implements DefaultLifecycleObserver {
        private INetRequestHandle netRequestHandle;

        public MyLifecycleObserverForCancelNetRequest(INetRequestHandle netRequestHandle) {
            this.netRequestHandle = netRequestHandle;
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            if (netRequestHandle != null) {
                try {
                    // Handles that also implement INetRequestIsControllerDestroyed are flagged
                    // before cancel(), so the flag is already set while cancellation runs.
                    if (netRequestHandle instanceof INetRequestIsControllerDestroyed) {
                        INetRequestIsControllerDestroyed netRequestIsControllerDestroyed = (INetRequestIsControllerDestroyed) netRequestHandle;
                        netRequestIsControllerDestroyed.setControllerDestroyed(true);
                    }
                    // Any exception from the flagging or from cancel is printed and swallowed so
                    // lifecycle dispatch continues; the reference is cleared either way.
                    netRequestHandle.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing here is what makes the null check above turn a second onDestroy into a
                // no-op.
                netRequestHandle = null;
            }
        }
    }

    /** 发起网络请求, lifecycle 销毁时取消该请求 */
    public <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(Lifecycle lifecycle, NetRequestBean netRequestBean, IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener) {
        // Uses cache strategy 0, as the plain three-argument overload does. The observer is
        // attached only after the request has been started, and a null lifecycle simply leaves the
        // request without automatic cancellation.
        INetRequestHandle netRequestHandle = requestDomainBean(netRequestBean, 0, asyncResponseListener);
        if (lifecycle != null) {
            MyLifecycleObserverForCancelNetRequest observer = new MyLifecycleObserverForCancelNetRequest(netRequestHandle);
            lifecycle.addObserver(observer);
        }
        return netRequestHandle;
    }

    /** 发起网络请求, lifecycle 销毁时取消该请求 */
    public <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(Lifecycle lifecycle, NetRequestBean netRequestBean, int requestType, IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener) {
        // Same as the overload above, but requestType is passed through to httpEngine as the cache
        // strategy argument.
        INetRequestHandle netRequestHandle = requestDomainBean(netRequestBean, requestType, asyncResponseListener);
        if (lifecycle != null) {
            MyLifecycleObserverForCancelNetRequest observer = new MyLifecycleObserverForCancelNetRequest(netRequestHandle);
            lifecycle.addObserver(observer);
        }
        return netRequestHandle;
    }

    /** 发起网络请求 */
    public <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(NetRequestBean netRequestBean, IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener) {
        // No lifecycle binding here; cancellation is left to the caller through the returned
        // handle.
        return requestDomainBean(netRequestBean, 0, asyncResponseListener);
    }

    /**
     * Null or empty gives false. Otherwise the uppercased value must be in HTTP_METHOD_LIST, so
     * "post" passes while "FETCH" fails and aborts the request as a programming error.
     */
    private boolean isValidHttpMethod(String method) {
        if (TextUtils.isEmpty(method)) {
            return false;
        }
        method = method.toUpperCase();
        return HTTP_METHOD_LIST.contains(method);
    }

    /**
     * Turns any exception thrown while a request was being set up into a returned
     * NetRequestHandleStub plus a failure posted to the main thread. Because the stub is returned
     * before the runnable runs, the caller can cancel in between, and the runnable then returns
     * without calling anything. clientNetRequestId is put on the error so the failure can be
     * matched with logs.
     */
    private <NetRequestBean, NetRespondBean> INetRequestHandle handleStartRequestDomainBeanException(final NetRequestBean netRequestBean, final IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener, Exception e, final String clientNetRequestId) {
        // netRequestBean may be null here, because the null check in requestDomainBean is one of
        // the failures routed to this method.
        String netRequestBeanClassName = netRequestBean == null ? "null" : netRequestBean.getClass().getSimpleName();
        DebugLog.e(TAG, netRequestBeanClassName + " : 发起网络请求失败(一定是客户端的原因), 原因 = " + e.getLocalizedMessage());
        DebugLog.e(TAG, " ");
        DebugLog.e(TAG, " ");
        DebugLog.e(TAG, " ");
        final NetRequestHandleStub netRequestHandleStub = new NetRequestHandleStub(netRequestBeanClassName);

        if (asyncResponseListener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (netRequestHandleStub.isCancelled()) {
                        return;
                    }
                    // setIdle(true) is called before the listener callbacks here, whereas the
                    // file-request stubs call it after their callbacks.
                    netRequestHandleStub.setIdle(true);

                    //处理错误
                    int errorCode;
                    String errorMsg;
                    // A SimpleException keeps its own code and message, such as the no-network or
                    // programming-error codes thrown during setup; any other exception is reported
                    // as Client_Error with its localized message.
                    if (e instanceof SimpleException) {
                        SimpleException simpleException = (SimpleException) e;
                        errorCode = simpleException.getCode();
                        errorMsg = simpleException.getMsg();
                    } else {
                        errorCode = NetErrorCodeEnum.Client_Error.getCode();
                        errorMsg = e.getLocalizedMessage();
                    }
                    final ErrorBean error = new ErrorBean(errorCode, errorMsg);
                    error.setClientNetRequestId(clientNetRequestId);
                    /////////////////////////不是网络问题, 才上报//////////////////////////////
                    if (errorCode != NetErrorCodeEnum.Client_isNoAvailableNetwork.getCode()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("error_code", errorCode + "");
                        params.put("error_msg", errorMsg);
                        params.put("net_request_bean_class", netRequestBean == null ? "null" : netRequestBean.getClass().getSimpleName());
                        PicoTrack.debugTrack(DebugTrackEventEnum.ceClientStartNetRequestFailed, params);
                    }
                    /////////////////////////////////////////////////////////////////
                    try {
                        asyncResponseListener.onFailure(error);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e1.getLocalizedMessage());
                    }
                    try {
                        INetRequestResult<NetRespondBean> netRequestResult = new NetRequestResultFailure(error);
                        asyncResponseListener.onEnd(netRequestResult);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onEnd(?,?,?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                    }
                }
            };
            handlerToUIThread.post(runnable);
        }
        return netRequestHandleStub;
    }

    /**
     * Filled once by the static initializer below, which runs when the class loads, before any
     * instance can call isValidHttpMethod. The entries are uppercase because the check uppercases
     * its input before the lookup.
     */
    private static final Set<String> HTTP_METHOD_LIST = new HashSet<>();

    static {
        HTTP_METHOD_LIST.add("GET");
        HTTP_METHOD_LIST.add("HEAD");
        HTTP_METHOD_LIST.add("POST");
        HTTP_METHOD_LIST.add("PUT");
        HTTP_METHOD_LIST.add("DELETE");
        HTTP_METHOD_LIST.add("CONNECT");
        HTTP_METHOD_LIST.add("OPTIONS");
        HTTP_METHOD_LIST.add("TRACE");
        HTTP_METHOD_LIST.add("PATCH");
        HTTP_METHOD_LIST.add("MOVE");
        HTTP_METHOD_LIST.add("COPY");
        HTTP_METHOD_LIST.add("LINK");
        HTTP_METHOD_LIST.add("UNLINK");
        HTTP_METHOD_LIST.add("WRAPPED");
    }

    /**
     * Runs on the net layer's callback path after an HTTP failure. If cancel() has already
     * happened, it only logs and posts nothing. Otherwise it posts a runnable that checks
     * cancellation again before onFailure and before onEnd, since cancel() may land between
     * posting and running. With a null listener nothing is posted and the completion logs are
     * skipped. netRequestBean is non-null because requestDomainBean rejects null before reaching
     * httpEngine.
     */
    private <NetRequestBean, NetRespondBean> void onFailureInBackgroundForRequestDomainBean(final NetRequestBean netRequestBean, final IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener, final INetRequestIsCancelled netRequestIsCancelled, final ErrorBean error, final String clientNetRequestId) {
        final String netRequestBeanClassName = netRequestBean.getClass().getSimpleName();
        DebugLog.e(TAG, netRequestBeanClassName + " : 网络请求失败             --------------------------------------------");
        if (netRequestIsCancelled.isCancelled()) {//防止以下的回调在 cancel() 调用之后还被调用.
            DebugLog.e(TAG, netRequestBeanClassName + " : 网络层请求失败, 失败原因 = 网络请求被cancel");
            DebugLog.e(TAG, netRequestBeanClassName + " : 本次网络请求完成.\n\n\n\n");
            DebugLog.e(TAG, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());
            DebugLog.e(TAG, " ");
            DebugLog.e(TAG, " ");
            DebugLog.e(TAG, " ");
            return;
        }
        if (asyncResponseListener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A cancel that lands between onFailure and onEnd suppresses only onEnd, so a
                    // listener can see onFailure without a matching onEnd.
                    if (netRequestIsCancelled.isCancelled()) {//防止以下的回调在 cancel() 调用之后还被调用.
                    } else {
                        try {
                            asyncResponseListener.onFailure(error);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e1.getLocalizedMessage());
                        }
                    }
                    if (netRequestIsCancelled.isCancelled()) {//防止以下的回调在 cancel() 调用之后还被调用.
                    } else {
                        try {
                            INetRequestResult<NetRespondBean> netRequestResult = netRequestIsCancelled.isCancelled() ? new NetRequestResultCancel() : new NetRequestResultFailure(error);
                            asyncResponseListener.onEnd(netRequestResult);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onEnd(?,?,?) 回调之后, 抛出异常 = " + e1.getLocalizedMessage());
                        }
                    }
                    // These completion logs run on the main thread after the callbacks, whether or
                    // not cancellation suppressed them.
                    DebugLog.e(TAG, netRequestBeanClassName + " : 网络层请求失败, 失败原因是 = " + error.getMsg());
                    DebugLog.e(TAG, netRequestBeanClassName + " : 本次网络请求完成.");
                    DebugLog.e(TAG, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());
                    DebugLog.e(TAG, " ");
                    DebugLog.e(TAG, " ");
                    DebugLog.e(TAG, " ");
                }
            };
            handlerToUIThread.post(runnable);
        }
    }

    /**
     * Runs the response pipeline on the thread that produced the response: unpack, signature
     * validation, protocol validity test, data node extraction, parsing into the response bean,
     * paging fields, bean validity test and complement. Any exception in these steps goes to the
     * catch at the end and becomes a posted failure. On success, the listener's
     * onSuccessInBackground runs here, then caching, onSuccess and onEnd are posted to the main
     * thread. isSync is true with requestTimeMs 0 for mock data, and false with the measured time
     * for real responses.
     */
    private <NetRequestBean, NetRespondBean> void onSuccessInBackgroundForRequestDomainBean(final NetRequestBean netRequestBean, final IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener, final BaseDomainBeanHelper<NetRequestBean, NetRespondBean> domainBeanHelper, final INetRequestIsCancelled netRequestIsCancelled, String responseString, boolean isSync, long requestTimeMs, String clientNetRequestId, Map<String,String> responseHeaders) {
        final String netRequestBeanClassName = netRequestBean.getClass().getSimpleName();
        try {
            DebugLog.e(TAG, netRequestBeanClassName + " : 网络请求成功             --------------------------------------------");
            /////////////////////////////////////////////////////////////////////
            ///////////////////////////调试线程//////////////////////////////////
            /////////////////////////////////////////////////////////////////////
            try {
                DebugLog.e(TAG, netRequestBeanClassName + " : 当前线程信息(id=" + Thread.currentThread().getId() + ") " + Thread.currentThread().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ///////////////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////////////
            DebugLog.e(TAG, netRequestBeanClassName + " : clientNetRequestId = " + clientNetRequestId);
            //防止以下的回调在cancel调用之后还被调用.
            if (netRequestIsCancelled.isCancelled()) {
                DebugLog.e(TAG, netRequestBeanClassName + " : 网络请求被取消.");
                return;
            }
            /////////////////////////////////////////////////
            /////////////////////////////////////////////////
            Object dataExchangeProtocolObject = engineHelper.unpackNetResponseRawEntityDataToDataExchangeProtocolObject(responseString);
            DebugLog.e(TAG, netRequestBeanClassName + " : 服务器返回的数据(已解包) \n" + dataExchangeProtocolObject.toString());
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            engineHelper.serverResponseDataEncryptionValidation(netRequestBean, dataExchangeProtocolObject, domainBeanHelper.path(netRequestBean), clientNetRequestId, responseString,responseHeaders);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : !!!服务器返回的数据, 反向验签成功.");
            /////////////////////////////////////////////////
            /////////////////////////////////////////////////
            engineHelper.serverResponseDataValidityTest(netRequestBean, dataExchangeProtocolObject, domainBeanHelper.path(netRequestBean), responseString, isSync, requestTimeMs, clientNetRequestId);
            DebugLog.e(TAG, netRequestBeanClassName + " : !!!服务器返回的数据, 逻辑上有效.");
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            final Object dataNodeObd = engineHelper.serverResponseDataValidityData(dataExchangeProtocolObject);
            DebugLog.e(TAG, netRequestBeanClassName + " : 截取数据交换协议中的有效数据部分成功(data 节点中的数据).");
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            final NetRespondBean netRespondBean = (NetRespondBean) engineHelper.parseNetResponseDataToNetRespondBean(dataNodeObd, domainBeanHelper.netRespondBeanClass());
            if (netRespondBean == null) {
                throw new Exception("反射创建 NetRespondBean 失败.");
            }
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            if (netRequestBean instanceof BaseListNetRequestBean) {
                if (netRespondBean instanceof IListNetRespondBean) {
                    if (netRespondBean instanceof IUseIsLastPageField) {
                    } else {
                        boolean isLastPage = (((IListNetRespondBean) netRespondBean).getList().size() < ((BaseListNetRequestBean) netRequestBean).getCount()) || (((IListNetRespondBean) netRespondBean).getList().isEmpty());
                        ((IListNetRespondBean) netRespondBean).setLastPage(isLastPage);
                    }
                    ((IListNetRespondBean) netRespondBean).setOffset(((BaseListNetRequestBean) netRequestBean).getStart());
                }
            }
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            DebugLog.e(TAG, netRequestBeanClassName + " : 生成 netRespondBean 成功 -> " + netRespondBean.getClass().getSimpleName());
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            domainBeanHelper.netRespondBeanValidityTest(netRequestBean, netRespondBean);
            DebugLog.e(TAG, netRequestBeanClassName + " : 服务器返回的数据完整(核心字段都在).");
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            domainBeanHelper.netRespondBeanComplement(netRequestBean, netRespondBean);
            DebugLog.e(TAG, netRequestBeanClassName + " : 完成数据补充之后的 netRespondBean -> " + netRespondBean.toString());
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            DebugLog.e(TAG, netRequestBeanClassName + " : 本次网络请求完成.\n\n\n\n");
            DebugLog.e(TAG, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());
            //////////////////////////////////////
            DebugLog.e(TAG, " ");
            DebugLog.e(TAG, " ");
            DebugLog.e(TAG, " ");
            // With no listener, or after cancel(), the method stops here. The response bean is
            // then never cached, because caching happens inside the posted runnable.
            if (asyncResponseListener == null || netRequestIsCancelled.isCancelled()) {
                return;
            }
            try {
                DebugLog.e(TAG, netRequestBeanClassName + " --> onSuccessInBackground -->");
                // Runs on this background thread before anything is posted; an exception from it
                // is logged and the request still goes on to onSuccess.
                asyncResponseListener.onSuccessInBackground(netRespondBean);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onSuccessInBackground(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
            }
            // On the main thread, caching happens before onSuccess. If either throws, the request
            // becomes a Client_ProgrammingError failure carrying the server log id and timestamp,
            // and onEnd receives that failure instead of a success.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DebugLog.e(TAG, netRequestBeanClassName + " --> 回到主线程 ------------------------------------------->");
                    ErrorBean error = null;
                    if (!netRequestIsCancelled.isCancelled()) {
                        try {
                            DebugLog.e(TAG, netRequestBeanClassName + " --> cacheNetRespondBean -->");
                            engineHelper.cacheNetRespondBean(netRequestBean, netRespondBean, dataNodeObd);
                            DebugLog.e(TAG, netRequestBeanClassName + " : 缓存 NetRespondBean 完成.");
                            DebugLog.e(TAG, netRequestBeanClassName + " --> onSuccess -->");
                            asyncResponseListener.onSuccess(netRespondBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onSuccess(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                            if (!netRequestIsCancelled.isCancelled()) {
                                try {
                                    error = new ErrorBean(NetErrorCodeEnum.Client_ProgrammingError.getCode(), e.getLocalizedMessage());
                                    error.setClientNetRequestId(clientNetRequestId);
                                    //从缓存中取出服务器返回的帧字段
                                    ServerResponseFrameFieldModel frameFieldModel = ServerResponseFrameFieldTempCacheSingleton.getInstance.getFrameFieldModel(netRequestBean);
                                    error.setLogIdFromServer(frameFieldModel.getLogId());
                                    error.setServerTimestampMillis(frameFieldModel.getStandardTime());
                                    asyncResponseListener.onFailure(error);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e1.getLocalizedMessage());
                                }
                            }
                        }
                    }

                    if (!netRequestIsCancelled.isCancelled()) {
                        try {
                            // error stays null only when both the caching and onSuccess completed,
                            // which gives a NetRequestResultSuccess wrapping the bean; otherwise
                            // the result is a NetRequestResultFailure carrying the programming
                            // error.
                            INetRequestResult<NetRespondBean> netRequestResult = netRequestIsCancelled.isCancelled() ? new NetRequestResultCancel() : error != null ? new NetRequestResultFailure(error) : new NetRequestResultSuccess<NetRespondBean>(netRespondBean);
                            asyncResponseListener.onEnd(netRequestResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onEnd(?,?,?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                        }
                    }
                }
            };
            handlerToUIThread.post(runnable);
        } catch (Exception e) {
            DebugLog.e(TAG, netRequestBeanClassName + " : 业务层解析失败, 失败原因是 = " + e.getLocalizedMessage());

            DebugLog.e(TAG, netRequestBeanClassName + " : 本次网络请求完成.");

            DebugLog.e(TAG, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());

            DebugLog.e(TAG, " ");
            DebugLog.e(TAG, " ");
            DebugLog.e(TAG, " ");
            int errorCode;
            String errorMsg;
            String log = "";
            boolean isServerResponseErrorCodeNotZero = false;
            if (e instanceof SimpleException) {
                SimpleException simpleException = (SimpleException) e;
                errorCode = simpleException.getCode();
                errorMsg = simpleException.getMsg();
                log = simpleException.getLog();
            } else if (e instanceof ServerResponseErrorCodeNotZeroException) {
                ServerResponseErrorCodeNotZeroException serverResponseErrorCodeNotZeroException = (ServerResponseErrorCodeNotZeroException) e;
                errorCode = serverResponseErrorCodeNotZeroException.getCode();
                errorMsg = serverResponseErrorCodeNotZeroException.getMsg();
                isServerResponseErrorCodeNotZero = true;
            } else {
                errorCode = NetErrorCodeEnum.Client_DomainNetLayerHandleHttpRespondDataUnkonwError.getCode();
                errorMsg = e.getLocalizedMessage();
            }
            final ErrorBean error = new ErrorBean(errorCode, errorMsg);
            error.setLog(log);
            error.setServerResponseErrorCodeNotZero(isServerResponseErrorCodeNotZero);
            // The request time and id are attached here, so the caller sees the measured duration
            // for real responses and 0 for mock data.
            error.setHttpRequestTime(requestTimeMs);
            error.setClientNetRequestId(clientNetRequestId);
            //从缓存中取出服务器返回的帧字段
            ServerResponseFrameFieldModel frameFieldModel = ServerResponseFrameFieldTempCacheSingleton.getInstance.getFrameFieldModel(netRequestBean);
            error.setLogIdFromServer(frameFieldModel.getLogId());
            error.setServerTimestampMillis(frameFieldModel.getStandardTime());
            // Only the non-zero server code case carries the raw response string; other failures
            // leave it unset.
            if (isServerResponseErrorCodeNotZero) {
                error.setResponseString(responseString);
            }

            // Cancellation is checked now and again before each callback in the runnable, so a
            // cancel at any point before the main thread runs them suppresses them.
            if (asyncResponseListener != null && !netRequestIsCancelled.isCancelled()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!netRequestIsCancelled.isCancelled()) {
                            try {
                                asyncResponseListener.onFailure(error);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                            }
                        }

                        if (!netRequestIsCancelled.isCancelled()) {
                            try {
                                INetRequestResult<NetRespondBean> netRequestResult = netRequestIsCancelled.isCancelled() ? new NetRequestResultCancel() : new NetRequestResultFailure(error);
                                asyncResponseListener.onEnd(netRequestResult);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                DebugLog.e(TAG, netRequestBeanClassName + " : 业务层在响应 onEnd(?,?,?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                            }
                        }
                    }
                };
                handlerToUIThread.post(runnable);
            }
        }
    }

    /** 发起文件下载的网络请求 */
    public INetRequestHandle requestFileDownload(String url, File file, IFileAsyncHttpResponseListener fileAsyncHttpResponseListener) {
        return requestFileDownload(url, null, file.getPath(), false, fileAsyncHttpResponseListener);
    }

    /** 发起文件下载的网络请求 */
    public INetRequestHandle requestFileDownload(String url, String filePath, IFileAsyncHttpResponseListener fileAsyncHttpResponseListener) {
        return requestFileDownload(url, null, filePath, false, fileAsyncHttpResponseListener);
    }

    /** 发起文件下载的网络请求, 该方法返回调用即已经意味着网络请求开启 */
    public INetRequestHandle requestFileDownload(final String url, final Map<String, String> paramsRaw, final String downloadFilePath, boolean isContinueDownload, final IFileAsyncHttpResponseListener fileAsyncHttpResponseListener) {
        try {
            //通知开始.
            if (fileAsyncHttpResponseListener != null) {
                fileAsyncHttpResponseListener.onBegin();
            }

            if (!SimpleReachabilityTools.isReachable(application)) {
                throw new SimpleException(NetErrorCodeEnum.Client_isNoAvailableNetwork.getCode(), NetErrorCodeEnum.Client_isNoAvailableNetwork.getMessage());
            }
            if (TextUtils.isEmpty(url)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 url 为空.");
            }
            if (TextUtils.isEmpty(downloadFilePath)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 filePathString 为空.");
            }

            //生成本次网络请求的 clientNetRequestId.
            final String clientNetRequestId = SimpleNetworkEngineTools.createClientNetRequestId();

            File file = new File(downloadFilePath);
            // The method depends only on the caller's parameters: {"page":"2"} gives POST, while
            // null or an empty map gives GET even when public parameters exist.
            String method = (paramsRaw != null && paramsRaw.size() > 0) ? "POST" : "GET";
            Map<String, String> allParamMap = new HashMap<>(30);
            Map<String, String> publicParamMap = this.engineHelper.publicParams();
            if (publicParamMap != null) {
                // Caller parameters are added after the public ones, so a caller key equal to a
                // public key replaces the public value.
                allParamMap.putAll(publicParamMap);
            }
            if (paramsRaw != null) {
                allParamMap.putAll(paramsRaw);
            }

            Map<String, String> paramMapAfterEncode = this.engineHelper.paramsEncode(allParamMap);

            // Cookie parameters are keyed by the full download URL here, whereas bean requests key
            // them by the helper's path.
            Map<String, String> cookieParams = engineHelper.customCookieParams(url);
            INetRequestHandle netRequestHandle = httpEngine.requestDownloadFile(url, isContinueDownload, method, paramMapAfterEncode, engineHelper.customHttpHeaders(clientNetRequestId, cookieParams), file, new IHttpRequestForFileAsyncResponseListener() {
                @Override
                public void onSuccess(final INetRequestIsCancelled netRequestIsCancelled, byte[] responseBody) {
                    if (fileAsyncHttpResponseListener != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        fileAsyncHttpResponseListener.onSuccess(file, "");
                                    } catch (Exception e) {
                                        ErrorBean errorBean = new ErrorBean(NetErrorCodeEnum.Client_ProgrammingError.getCode(), e.getLocalizedMessage());
                                        errorBean.setFileDownloadUrl(url);
                                        try {
                                            fileAsyncHttpResponseListener.onFailure(errorBean);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        fileAsyncHttpResponseListener.onEnd();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.e(TAG, "业务层在响应 onEnd() 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                    }
                                }
                            }
                        };
                        handlerToUIThread.post(runnable);
                    }
                }

                @Override
                public void onFailure(final INetRequestIsCancelled netRequestIsCancelled, final ErrorBean error) {
                    if (fileAsyncHttpResponseListener != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        error.setFileDownloadUrl(url);
                                        fileAsyncHttpResponseListener.onFailure(error);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.e(TAG, "业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                    }
                                }

                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        fileAsyncHttpResponseListener.onEnd();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.e(TAG, "业务层在响应 onEnd() 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                    }
                                }
                            }
                        };
                        handlerToUIThread.post(runnable);
                    }
                }

                @Override
                public void onProgress(final INetRequestIsCancelled netRequestIsCancelled, final long currentProgress, final long totalProgress) {
                    if (fileAsyncHttpResponseListener != null) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        fileAsyncHttpResponseListener.onProgress(currentProgress, totalProgress);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.e(TAG, "业务层在响应 onProgress(?,?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                    }
                                }
                            }
                        };
                        handlerToUIThread.post(runnable);
                    }
                }
            });
            // The cast requires httpEngine's file handles to implement
            // INetRequestHandleDomainLayerAsyncListenerCacheForFile; a ClassCastException here is
            // caught below and reported as Client_Error.
            INetRequestHandleDomainLayerAsyncListenerCacheForFile netRequestHandleDomainLayerAsyncListenerCacheForFile = (INetRequestHandleDomainLayerAsyncListenerCacheForFile) netRequestHandle;
            netRequestHandleDomainLayerAsyncListenerCacheForFile.cacheDomainLayerAsyncListener(fileAsyncHttpResponseListener);
            return netRequestHandle;
        } catch (final Exception e) {
            DebugLog.e(TAG, "发起网络请求失败, 错误原因-->" + e.getLocalizedMessage());
            e.printStackTrace();

            final NetRequestHandleStub netRequestHandleStub = new NetRequestHandleStub("requestFileDownload");
            if (fileAsyncHttpResponseListener != null) {
                handlerToUIThread.post(new Runnable() {
                    @Override
                    public void run() {
                        //处理错误
                        int errorCode;
                        String errorMsg;
                        if (e instanceof SimpleException) {
                            SimpleException simpleException = (SimpleException) e;
                            errorCode = simpleException.getCode();
                            errorMsg = simpleException.getMsg();
                        } else {
                            errorCode = NetErrorCodeEnum.Client_Error.getCode();
                            errorMsg = e.getLocalizedMessage();
                        }

                        try {
                            if (!netRequestHandleStub.isCancelled()) {
                                ErrorBean errorBean = new ErrorBean(errorCode, errorMsg);
                                errorBean.setFileDownloadUrl(url);
                                fileAsyncHttpResponseListener.onFailure(errorBean);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            DebugLog.e(TAG, "业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                        }

                        try {
                            if (!netRequestHandleStub.isCancelled()) {
                                fileAsyncHttpResponseListener.onEnd();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            DebugLog.e(TAG, "业务层在响应 onEnd() 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                        }
                        netRequestHandleStub.setIdle(true);
                    }
                });
            }
            return netRequestHandleStub;
        }
    }

    /**
     * 上传文件的方法.
     * @param url :要上传文件的url.
     * @param raw :url 所需的额外参数.
     * @param paramName :文件上传到远端的参数名.
     * @param filePathString :要上传文件的本地绝对地址.
     * @param fileAsyncHttpResponseListener :回调方法, 回调方法中传回的线程为主线程.
     * */
    public INetRequestHandle requestFileUpload(final String url, final Map<String, String> raw, final String paramName, final String filePathString, final IFileAsyncHttpResponseListener fileAsyncHttpResponseListener) {
        try {
            //通知开始.
            if (fileAsyncHttpResponseListener != null) {
                fileAsyncHttpResponseListener.onBegin();
            }

            if (!SimpleReachabilityTools.isReachable(application)) {
                throw new SimpleException(NetErrorCodeEnum.Client_isNoAvailableNetwork.getCode(), NetErrorCodeEnum.Client_isNoAvailableNetwork.getMessage());
            }
            if (TextUtils.isEmpty(url)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 urlString 为空.");
            }

            if (TextUtils.isEmpty(filePathString)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 uploadFilePath 为空.");
            }

            if (TextUtils.isEmpty(paramName)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 uploadFileKey 为空.");
            }

            File file = new File(filePathString);//本地文件路径.
            // A path that names no file, for example one deleted before the call, fails here as a
            // programming error, before any parameters are built or a request id is created.
            if (!file.exists()) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "要上传的文件不存在. uploadFilePath = " + filePathString);
            }

            //生成本次网络请求的 clientNetRequestId.
            final String clientNetRequestId = SimpleNetworkEngineTools.createClientNetRequestId();

            Map<String, String> allParamMap = new HashMap<>(30);
            Map<String, String> publicParamMap = this.engineHelper.publicParams();
            if (publicParamMap != null) {
                allParamMap.putAll(publicParamMap);
            }
            if (raw != null) {
                allParamMap.putAll(raw);
            }
            Map<String, String> paramMapAfterEncode = this.engineHelper.paramsEncode(allParamMap);

            //cookie
            Map<String, String> cookieParams = engineHelper.customCookieParams(url);
            INetRequestHandle netRequestHandle = httpEngine.requestUploadFile(url, paramMapAfterEncode, engineHelper.customHttpHeaders(clientNetRequestId, cookieParams), paramName, file, new IHttpRequestForFileAsyncResponseListener() {
                @Override
                public void onSuccess(final INetRequestIsCancelled netRequestIsCancelled, final byte[] responseBody) {
                    if (fileAsyncHttpResponseListener != null) {
                        handlerToUIThread.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!netRequestIsCancelled.isCancelled()) {
                                        String responseString = "";
                                        if (responseBody != null) {
                                            responseString = new String(responseBody);
                                        }
                                        DebugLog.e(TAG, "上传文件 (" + file.getPath() + ") 成功, 服务器返回的 responseBody = " + responseString);
                                        fileAsyncHttpResponseListener.onSuccess(file, responseString);
                                    }
                                } catch (Exception e) {
                                    if (!netRequestIsCancelled.isCancelled()) {
                                        int errorCode;
                                        String errorMsg;
                                        boolean isServerResponseErrorCodeNotZero = false;
                                        if (e instanceof ServerResponseErrorCodeNotZeroException) {
                                            ServerResponseErrorCodeNotZeroException serverResponseErrorCodeNotZeroException = (ServerResponseErrorCodeNotZeroException) e;
                                            errorCode = serverResponseErrorCodeNotZeroException.getCode();
                                            errorMsg = serverResponseErrorCodeNotZeroException.getMessage();
                                            isServerResponseErrorCodeNotZero = true;
                                        } else {
                                            errorCode = NetErrorCodeEnum.Client_ProgrammingError.getCode();
                                            errorMsg = e.getLocalizedMessage();
                                        }
                                        final ErrorBean error = new ErrorBean(errorCode, errorMsg);
                                        error.setServerResponseErrorCodeNotZero(isServerResponseErrorCodeNotZero);
                                        try {
                                            fileAsyncHttpResponseListener.onFailure(error);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                                // onEnd follows whether onSuccess completed or was turned into
                                // onFailure, unless the request was cancelled in the meantime.
                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        fileAsyncHttpResponseListener.onEnd();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.e(TAG, "业务层在响应 onEnd() 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final INetRequestIsCancelled netRequestIsCancelled, final ErrorBean error) {
                    // Logged before posting, so the failure is recorded even when no listener was
                    // given.
                    DebugLog.e(TAG, "上传文件 (" + file.getPath() + ") 失败, 服务器返回的错误信息是 error = " + error.toString());
                    if (fileAsyncHttpResponseListener != null) {
                        handlerToUIThread.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!netRequestIsCancelled.isCancelled()) {
                                        fileAsyncHttpResponseListener.onFailure(error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.e(TAG, "业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                }

                                try {
                                    if (!netRequestIsCancelled.isCancelled()) {
                                        fileAsyncHttpResponseListener.onEnd();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.e(TAG, "业务层在响应 onEnd() 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onProgress(final INetRequestIsCancelled netRequestIsCancelled, final long currentProgress, final long totalProgress) {
                    if (fileAsyncHttpResponseListener != null) {
                        handlerToUIThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!netRequestIsCancelled.isCancelled()) {
                                    try {
                                        //上传进度
                                        fileAsyncHttpResponseListener.onProgress(currentProgress, totalProgress);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.e(TAG, "业务层在响应 onProgress(?,?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                                    }
                                }
                            }
                        });
                    }
                }
            });
            INetRequestHandleDomainLayerAsyncListenerCacheForFile netRequestHandleDomainLayerAsyncListenerCacheForFile = (INetRequestHandleDomainLayerAsyncListenerCacheForFile) netRequestHandle;
            netRequestHandleDomainLayerAsyncListenerCacheForFile.cacheDomainLayerAsyncListener(fileAsyncHttpResponseListener);
            return netRequestHandle;
        } catch (final Exception e) {
            DebugLog.e(TAG, "发起网络请求失败, 错误原因-->" + e.getLocalizedMessage());
            e.printStackTrace();

            final NetRequestHandleStub netRequestHandleStub = new NetRequestHandleStub("requestFileUpload");
            if (fileAsyncHttpResponseListener != null) {
                handlerToUIThread.post(new Runnable() {
                    @Override
                    public void run() {
                        //处理错误
                        int errorCode;
                        String errorMsg;
                        if (e instanceof SimpleException) {
                            SimpleException simpleException = (SimpleException) e;
                            errorCode = simpleException.getCode();
                            errorMsg = simpleException.getMsg();
                        } else {
                            errorCode = NetErrorCodeEnum.Client_Error.getCode();
                            errorMsg = e.getLocalizedMessage();
                        }

                        try {
                            if (!netRequestHandleStub.isCancelled()) {
                                ErrorBean errorBean = new ErrorBean(errorCode, errorMsg);
                                fileAsyncHttpResponseListener.onFailure(errorBean);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            DebugLog.e(TAG, "业务层在响应 onFailure(?) 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                        }

                        try {
                            if (!netRequestHandleStub.isCancelled()) {
                                fileAsyncHttpResponseListener.onEnd();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            DebugLog.e(TAG, "业务层在响应 onEnd() 回调之后, 抛出异常 = " + e.getLocalizedMessage());
                        }
                        netRequestHandleStub.setIdle(true);
                    }
                });
            }
            return netRequestHandleStub;
        }
    }

    public BaseEngineHelper getEngineHelper() {
        return engineHelper;
    }

    /**
     * get the String of mainUrl.
     * @return String : mainUrl.
     * */
    public String getMainUrl() {
        return mainUrl;
    }

    public INetLayerInterface getHttpEngine() {
        return httpEngine;
    }

    /**
     * get the boolean of isDebugMode.
     * @return Boolean
     * */
    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Requests already past their setup are unaffected, because the flag is read only while a
     * request is being built. The value handed to DefaultHttpEngine at construction is not updated
     * by this setter.
     */
    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    /**
     * 请求 domainBean, 该方法返回调用即已经意味着网络请求开启.
     * @param netRequestBean :发起请求的请求类.
     * @param asyncResponseListener :响应方法, 该 onSuccess() 方法返回的线程为主线程.
     */
    public <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(final NetRequestBean netRequestBean, final int netRequestBeanCacheStrategy, final IRespondBeanAsyncResponseListener<NetRespondBean> asyncResponseListener) {
        DebugLog.e(TAG, "_");
        DebugLog.e(TAG, "   _");
        DebugLog.e(TAG, "     _");
        DebugLog.e(TAG, "       _");
        DebugLog.e(TAG, "          _");
        DebugLog.e(TAG_SYNC_REQUEST, ".");

        final String clientNetRequestId = SimpleNetworkEngineTools.createClientNetRequestId();
        try {
            if (netRequestBean == null) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 NetRequestBean 不能为空.");
            }
            final String netRequestBeanClassName = netRequestBean.getClass().getSimpleName();
            DebugLog.e(TAG, netRequestBeanClassName + " : 发起网络请求             --------------------------------------------");
            DebugLog.e(TAG, netRequestBeanClassName + " : clientNetRequestId = " + clientNetRequestId);

            //通知开始.
            if (asyncResponseListener != null) {
                asyncResponseListener.onBegin();
            }

            if (!SimpleReachabilityTools.isReachable(application)) {
                throw new SimpleException(NetErrorCodeEnum.Client_isNoAvailableNetwork.getCode(), NetErrorCodeEnum.Client_isNoAvailableNetwork.getMessage());
            }

            final BaseDomainBeanHelper domainBeanHelper = engineHelper.getDomainBeanHelperByNetRequestBeanClass(netRequestBean.getClass());
            if (domainBeanHelper == null) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "接口 [" + netRequestBeanClassName + "] 找不到与其对应的 DomainBeanHelper, 客户端编码错误.");
            }

            if (!isValidHttpMethod(domainBeanHelper.method(netRequestBean))) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "接口 [" + netRequestBeanClassName + "] 对应的 http method 无效, 客户端编码错误.");
            }
            DebugLog.e(TAG, netRequestBeanClassName + " : http method--> " + domainBeanHelper.method(netRequestBean));
            DebugLog.e(TAG, netRequestBeanClassName + " : RequestContentType--> " + engineHelper.getRequestContentType());

            // Cookie parameters are keyed by the helper's path, not the full URL, and the same map
            // is given both to customHttpHeaders and to httpEngine.
            Map<String, String> cookieParams = engineHelper.customCookieParams(domainBeanHelper.path(netRequestBean));
            if (cookieParams != null) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : customCookieParams--> " + cookieParams.toString());
            }

            //填充 header 域.
            Map<String, String> headers = engineHelper.customHttpHeaders(clientNetRequestId, cookieParams);
            if (headers != null) {
                DebugLog.e(TAG, netRequestBeanClassName + " : customHttpHeaders--> " + headers.toString());
            }

            // Bean parameters are put after the public ones, so a bean key such as "page"
            // overrides a public "page". The helper's map is copied first, so a null map from
            // parameters() makes the HashMap constructor throw and the request fails as
            // Client_Error.
            Map<String, String> allParamMap = new HashMap<>(40);
            //填充公共参数
            Map<String, String> publicParamMap = engineHelper.publicParams();
            if (publicParamMap != null) {
                DebugLog.e(TAG, netRequestBeanClassName + " : publicParams--> " + publicParamMap.toString());
                allParamMap.putAll(publicParamMap);
            }

            HashMap<String, String> paramMap = new HashMap<>(domainBeanHelper.parameters(netRequestBean));
            allParamMap.putAll(paramMap);
            DebugLog.e(TAG, netRequestBeanClassName + " : privateParams--> " + paramMap.toString());

            // With pathIsFullUrl the path is sent as it is; otherwise it is joined to mainUrl. An
            // empty result fails as a programming error.
            String specialPath = domainBeanHelper.path(netRequestBean);
            String urlString;
            if (domainBeanHelper.pathIsFullUrl()) {
                urlString = specialPath;
            } else {//拼接 mainUrl 和 specialPath
                urlString = engineHelper.spliceFullUrl(mainUrl, specialPath);
            }
            if (TextUtils.isEmpty(urlString)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "接口 [" + netRequestBeanClassName + "] 找不到与其对应的 url, 客户端编程错误.");
            }
            DebugLog.e(TAG, netRequestBeanClassName + " : specialPath--> " + specialPath);

            if (isDebugMode) {
                DebugLog.e(TAG, netRequestBeanClassName + " : 完整的请求参数(未 Encode)--> " + urlString + "?" + new RequestParams(allParamMap).getParamString());
            }
            // Only the encoded map is sent on; the debug logs before and after show the query
            // string in both forms.
            allParamMap = engineHelper.paramsEncode(allParamMap);
            if (isDebugMode) {
                DebugLog.e(TAG, netRequestBeanClassName + " : 完整的请求参数(已 Encode)--> " + urlString + "?" + new RequestParams(allParamMap).getParamString());
            }
            // Mock data is used only in debug mode, and only when the helper names an asset with
            // non-empty content; otherwise the real request below is made.
            if (isDebugMode) {
                ////////////////方便本地调试, 本地模拟返回网络数据.//////////////////////
                final String mockNetResponseData = BaseDomainBeanHelper.getMockNetResponseDataFromAssets(domainBeanHelper.localMockNetResponseDataFileNameInAssets(netRequestBean));
                if (!TextUtils.isEmpty(mockNetResponseData)) {
                    DebugLog.e(TAG, netRequestBeanClassName + " : 请求本地模拟数据 >>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    final NetRequestHandleStub netRequestHandleStub = new NetRequestHandleStub(netRequestBeanClassName);
                    // A new executor is created for each mocked request. shutdown() after execute
                    // lets the queued task finish and then ends the thread.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            //模拟延迟
                            try {
                                Thread.sleep(LOCAL_MOCK_NET_RESPONSE_DATA_DELAY_TIME_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            DebugLog.e(TAG, " ");
                            DebugLog.e(TAG, " ");
                            DebugLog.e(TAG, " ");
                            DebugLog.e(TAG, netRequestBeanClassName + " : 网络层请求成功(HTTP)             --------------------------------------------");
                            DebugLog.e(TAG, netRequestBeanClassName + " : clientNetRequestId = " + clientNetRequestId);
                            // A cancel during the 2000 ms delay ends the mock request here, with
                            // no callbacks and no setIdle.
                            if (netRequestHandleStub.isCancelled()) {
                                return;
                            }
                            //包装业务层的回调, 在 onEnd 时把 netRequestHandleStub 置为空闲.
                            onSuccessInBackgroundForRequestDomainBean(netRequestBean, new IRespondBeanAsyncResponseListener<NetRespondBean>() {
                                @Override
                                public void onBegin() {
                                    if (asyncResponseListener != null) {
                                        asyncResponseListener.onBegin();
                                    }
                                }

                                @Override
                                public void onEnd(INetRequestResult<NetRespondBean> netRequestResult) {
                                    if (asyncResponseListener != null) {
                                        asyncResponseListener.onEnd(netRequestResult);
                                    }
                                    // If the caller's onEnd throws, setIdle is skipped; the
                                    // exception propagates to the pipeline's own try around onEnd,
                                    // which logs it.
                                    netRequestHandleStub.setIdle(true);
                                }

                                @Override
                                public void onFailure(ErrorBean error) {
                                    if (asyncResponseListener != null) {
                                        asyncResponseListener.onFailure(error);
                                    }
                                }

                                @Override
                                public void onSuccess(NetRespondBean netRespondBean) {
                                    if (asyncResponseListener != null) {
                                        asyncResponseListener.onSuccess(netRespondBean);
                                    }
                                }

                                @Override
                                public void onSuccessInBackground(NetRespondBean netRespondBean) {
                                    if (asyncResponseListener != null) {
                                        asyncResponseListener.onSuccessInBackground(netRespondBean);
                                    }
                                }
                            }, domainBeanHelper, netRequestHandleStub, mockNetResponseData, true, 0L, clientNetRequestId, new HashMap<String, String>());
                        }
                    });
                    // The single queued task keeps running after shutdown; the call only stops the
                    // executor from taking new work.
                    executor.shutdown();
                    DebugLog.e(TAG, "          _");
                    DebugLog.e(TAG, "       _");
                    DebugLog.e(TAG, "     _");
                    DebugLog.e(TAG, "   _");
                    DebugLog.e(TAG, "_");
                    return netRequestHandleStub;
                }
            }

            // The cache strategy, method, content type, headers, encoded parameters, cookie
            // parameters and a new HttpApiEncryptionModelForTrack are passed with the request id.
            // The listener routes both outcomes into the pipeline methods above.
            INetRequestHandle netRequestHandle = httpEngine.requestDomainBean(netRequestBeanCacheStrategy, urlString, domainBeanHelper.method(netRequestBean), engineHelper.getRequestContentType(), headers, allParamMap, cookieParams, new IHttpRequestForDomainBeanAsyncResponseListener() {
                @Override
                public void onSuccessInBackground(INetRequestIsCancelled netRequestIsCancelled, String responseString, long requestTimeMs, Map<String, String> responseHeaders) {
                    DebugLog.e(TAG, "_");
                    DebugLog.e(TAG, "   _");
                    DebugLog.e(TAG, "     _");
                    DebugLog.e(TAG, "       _");
                    DebugLog.e(TAG, "          _");
                    // isSync false and the net layer's measured time go into validation and into
                    // any failure details.
                    onSuccessInBackgroundForRequestDomainBean(netRequestBean, asyncResponseListener, domainBeanHelper, netRequestIsCancelled, responseString, false, requestTimeMs, clientNetRequestId, responseHeaders);
                    DebugLog.e(TAG, "          _");
                    DebugLog.e(TAG, "       _");
                    DebugLog.e(TAG, "     _");
                    DebugLog.e(TAG, "   _");
                    DebugLog.e(TAG, "_");
                }

                @Override
                public void onFailureInBackground(INetRequestIsCancelled netRequestIsCancelled, ErrorBean error) {
                    DebugLog.e(TAG, "_");
                    DebugLog.e(TAG, "   _");
                    DebugLog.e(TAG, "     _");
                    DebugLog.e(TAG, "       _");
                    DebugLog.e(TAG, "          _");
                    // The id is stamped on the net layer's error before it reaches the listener,
                    // so it is the same id that was given to customHttpHeaders.
                    error.setClientNetRequestId(clientNetRequestId);
                    onFailureInBackgroundForRequestDomainBean(netRequestBean, asyncResponseListener, netRequestIsCancelled, error, clientNetRequestId);
                    DebugLog.e(TAG, "          _");
                    DebugLog.e(TAG, "       _");
                    DebugLog.e(TAG, "     _");
                    DebugLog.e(TAG, "   _");
                    DebugLog.e(TAG, "_");
                }
            }, new HttpApiEncryptionModelForTrack(), clientNetRequestId);
            // Both interfaces are optional here, and a handle that lacks them is still returned,
            // whereas the file paths cast unconditionally.
            if (netRequestHandle instanceof INetRequestHandleDomainLayerAsyncListenerCache) {
                ((INetRequestHandleDomainLayerAsyncListenerCache) netRequestHandle).cacheDomainLayerAsyncListener(asyncResponseListener);
            }
            if (netRequestHandle instanceof INetRequestHandleForNetRequestBean) {
                ((INetRequestHandleForNetRequestBean) netRequestHandle).setNetRequestBeanSimpleClassName(netRequestBeanClassName);
            }
            DebugLog.e(TAG, netRequestBeanClassName + " : 业务网络层, 参数检验OK, 开始 网络层 的请求工作, 请等待 ... ");
            DebugLog.e(TAG, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());
            DebugLog.e(TAG, "          _");
            DebugLog.e(TAG, "       _");
            DebugLog.e(TAG, "     _");
            DebugLog.e(TAG, "   _");
            DebugLog.e(TAG, "_");
            return netRequestHandle;
        } catch (Exception e) {
            DebugLog.e(TAG, "发起一个网络请求失败(一定是客户端的原因) = " + e.getLocalizedMessage());
            DebugLog.e(TAG, "          _");
            DebugLog.e(TAG, "       _");
            DebugLog.e(TAG, "     _");
            DebugLog.e(TAG, "   _");
            DebugLog.e(TAG, "_");
            return handleStartRequestDomainBeanException(netRequestBean, asyncResponseListener, e, clientNetRequestId);
        }
    }

    @Override
    public void clearCookie() {
        // Delegated to httpEngine, which holds the cookies for every kind of request made through
        // this engine.
        httpEngine.clearCookie();
    }

    @Override
    public String getCookie() {
        return httpEngine.getCookie();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * @param application
     *         application instance,it could not be null
     * @param isDebugMode
     *         the status of your app debugging mode
     * @param engineHelper
     *         domainLayer and activityLayer will use its instance ,it could not be null
     * @param mainUrl
     *         it use to build your request url
     * @param netLayerInterface
     *         httpEngine
     */
    public SimpleNetworkEngine(Application application, boolean isDebugMode, BaseEngineHelper engineHelper, String mainUrl, INetLayerInterface netLayerInterface) {

        // Each engine instance starts its own HandlerThread, and that thread's looper backs
        // handlerToBackgroundThread. The arguments below are stored without null checks.
        HandlerThread handlerThread = new HandlerThread("SimpleNetworkEngineBackgroundThread");
        handlerThread.start();
        handlerToBackgroundThread = new Handler(handlerThread.getLooper(), null);

        this.application = application;
        this.isDebugMode = isDebugMode;
        this.engineHelper = engineHelper;
        this.mainUrl = mainUrl;
        this.httpEngine = netLayerInterface;
    }

    /**
     * @param application
     *         application instance,it could not be null
     * @param isDebugMode
     *         the status of your app debugging mode
     * @param engineHelper
     *         domainLayer and activityLayer will use its instance ,it could not be null
     * @param mainUrl
     *         it use to build your request url
     * @param userAgent
     *         passed to DefaultHttpEngine
     */
    public SimpleNetworkEngine(Application application, boolean isDebugMode, BaseEngineHelper engineHelper, String mainUrl, String userAgent) {
        // Builds a DefaultHttpEngine from the same application and debug flag plus userAgent, then
        // delegates to the constructor above.
        this(application, isDebugMode, engineHelper, mainUrl, new DefaultHttpEngine(application, userAgent, isDebugMode));
    }

    /**
     * 发起同步请求, 失败时返回 null.
     * @param netRequestBean
     *         请求类
     */
    public <NetRequestBean, NetRespondBean> NetRespondBean requestDomainBeanSync(NetRequestBean netRequestBean) {
        DebugLog.e(TAG_SYNC_REQUEST, "_");
        DebugLog.e(TAG_SYNC_REQUEST, "   _");
        DebugLog.e(TAG_SYNC_REQUEST, "     _");
        DebugLog.e(TAG_SYNC_REQUEST, "       _");
        DebugLog.e(TAG_SYNC_REQUEST, "          _");
        DebugLog.e(TAG_SYNC_REQUEST, ".");

        // Made before the try and passed to headers, validation and parsing, but never returned to
        // the caller.
        String clientNetRequestId = SimpleNetworkEngineTools.createClientNetRequestId();
        try {
            if (netRequestBean == null) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "入参 NetRequestBean 不能为空.");
            }
            final String netRequestBeanClassName = netRequestBean.getClass().getSimpleName();
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 发起 \"同步\" 网络请求             --------------------------------------------");
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : clientNetRequestId = " + clientNetRequestId);


            if (!SimpleReachabilityTools.isReachable(application)) {
                throw new SimpleException(NetErrorCodeEnum.Client_isNoAvailableNetwork.getCode(), NetErrorCodeEnum.Client_isNoAvailableNetwork.getMessage());
            }

            BaseDomainBeanHelper domainBeanHelper = engineHelper.getDomainBeanHelperByNetRequestBeanClass(netRequestBean.getClass());

            // The success branch is empty; a null helper throws.
            if (domainBeanHelper != null) {

            } else {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "接口 [" + netRequestBeanClassName + "] 找不到与其对应的 DomainBeanHelper, 客户端编码错误.");
            }

            boolean isValidHttpMethod = isValidHttpMethod(domainBeanHelper.method(netRequestBean));
            if (isValidHttpMethod) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : http method--> " + domainBeanHelper.method(netRequestBean));
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : RequestContentType--> " + engineHelper.getRequestContentType());
            } else {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "接口 [" + netRequestBeanClassName + "] 对应的 http method 无效, 客户端编码错误.");
            }

            Map<String, String> cookieParams = engineHelper.customCookieParams(domainBeanHelper.path(netRequestBean));
            if (cookieParams != null) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : customCookieParams--> " + cookieParams.toString());
            }

            //填充 header 域.
            Map<String, String> headers = engineHelper.customHttpHeaders(clientNetRequestId, cookieParams);
            if (headers != null) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : customHttpHeaders--> " + headers.toString());
            }

            Map<String, String> allParamMap = new HashMap<>(30);
            //填充公共参数
            Map<String, String> publicParamMap = engineHelper.publicParams();
            if (publicParamMap != null) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : publicParams--> " + publicParamMap.toString());
                allParamMap.putAll(publicParamMap);
            }

            HashMap<String, String> paramMap = new HashMap<>(domainBeanHelper.parameters(netRequestBean));
            allParamMap.putAll(paramMap);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : privateParams--> " + paramMap.toString());

            String specialPath = domainBeanHelper.path(netRequestBean);
            String urlString;
            if (domainBeanHelper.pathIsFullUrl()) {
                urlString = specialPath;
            } else {//拼接 mainUrl 和 specialPath
                urlString = engineHelper.spliceFullUrl(mainUrl, specialPath);
            }
            if (TextUtils.isEmpty(urlString)) {
                throw new SimpleException(NetErrorCodeEnum.Client_ProgrammingError.getCode(), "接口 [" + netRequestBeanClassName + "] 找不到与其对应的 url, 客户端编程错误.");
            }
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : specialPath--> " + specialPath);

            if (isDebugMode) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 完整的请求参数(未 Encode)--> " + urlString + "?" + new RequestParams(allParamMap).getParamString());
            }
            allParamMap = engineHelper.paramsEncode(allParamMap);
            if (isDebugMode) {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 完整的请求参数(已 Encode)--> " + urlString + "?" + new RequestParams(allParamMap).getParamString());
            }
            // The mock branch skips serverResponseDataEncryptionValidation, which the asynchronous
            // mock path does run, and passes isSync true with a request time of 0.
            if (isDebugMode) {
                ////////////////方便本地调试, 本地模拟返回网络数据.//////////////////////
                String mockNetResponseData = BaseDomainBeanHelper.getMockNetResponseDataFromAssets(domainBeanHelper.localMockNetResponseDataFileNameInAssets(netRequestBean));
                if (!TextUtils.isEmpty(mockNetResponseData)) {
                    /////////////////////////////////////////
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 请求本地模拟数据 >>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    //模拟延迟
                    try {
                        // The delay sleeps the caller's own thread. An interrupt only shortens the
                        // wait, and the interrupt status stays cleared after the exception.
                        Thread.sleep(LOCAL_MOCK_NET_RESPONSE_DATA_DELAY_TIME_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    DebugLog.e(TAG_SYNC_REQUEST, " ");
                    DebugLog.e(TAG_SYNC_REQUEST, " ");
                    DebugLog.e(TAG_SYNC_REQUEST, " ");

                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 网络层请求成功(HTTP)             --------------------------------------------");
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : clientNetRequestId = " + clientNetRequestId);
                    /////////////////////////////////////////////////////////////////////
                    ///////////////////////////调试线程//////////////////////////////////
                    /////////////////////////////////////////////////////////////////////
                    try {
                        DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 当前线程信息(id=" + Thread.currentThread().getId() + ") " + Thread.currentThread().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    Object dataExchangeProtocolObject = engineHelper.unpackNetResponseRawEntityDataToDataExchangeProtocolObject(mockNetResponseData);
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 服务器返回的数据(已解包) \n" + dataExchangeProtocolObject.toString());
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    engineHelper.serverResponseDataValidityTest(netRequestBean, dataExchangeProtocolObject, domainBeanHelper.path(netRequestBean), mockNetResponseData, true, 0L, clientNetRequestId);
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : !!!服务器返回的数据, 逻辑上有效.");
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    Object dataNodeObd = engineHelper.serverResponseDataValidityData(dataExchangeProtocolObject);
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 截取数据交换协议中的有效数据部分成功(data 节点中的数据).");
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    final NetRespondBean netRespondBean = (NetRespondBean) engineHelper.parseNetResponseDataToNetRespondBean(dataNodeObd, domainBeanHelper.netRespondBeanClass());
                    if (netRespondBean == null) {
                        throw new Exception("反射创建 NetRespondBean 失败.");
                    }
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    if (netRequestBean instanceof BaseListNetRequestBean) {
                        if (netRespondBean instanceof IListNetRespondBean) {
                            // Beans that implement IUseIsLastPageField keep their own isLastPage, as
                            // on the asynchronous path; for others it is recomputed from the list
                            // size. With count 20 and 7 items, isLastPage is true. The offset is set
                            // to the request's start.
                            if (!(netRespondBean instanceof IUseIsLastPageField)) {
                                boolean isLastPage = (((IListNetRespondBean) netRespondBean).getList().size() < ((BaseListNetRequestBean) netRequestBean).getCount()) || (((IListNetRespondBean) netRespondBean).getList().isEmpty());
                                ((IListNetRespondBean) netRespondBean).setLastPage(isLastPage);
                            }
                            ((IListNetRespondBean) netRespondBean).setOffset(((BaseListNetRequestBean) netRequestBean).getStart());
                        }
                    }
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 生成 netRespondBean 成功 -> " + netRespondBean.getClass().getSimpleName());
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    domainBeanHelper.netRespondBeanValidityTest(netRequestBean, netRespondBean);
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 服务器返回的数据完整(核心字段都在).");
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    domainBeanHelper.netRespondBeanComplement(netRequestBean, netRespondBean);
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 完成数据补充之后的 netRespondBean -> " + netRespondBean.toString());
                    /////////////////////////////////////////////////////////////////
                    /////////////////////////////////////////////////////////////////
                    engineHelper.cacheNetRespondBean(netRequestBean, netRespondBean, dataNodeObd);
                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 缓存 NetRespondBean 完成.");

                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 本次网络请求完成.\n\n\n\n");

                    DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());
                    //////////////////////////////////////
                    DebugLog.e(TAG_SYNC_REQUEST, " ");
                    DebugLog.e(TAG_SYNC_REQUEST, " ");
                    DebugLog.e(TAG_SYNC_REQUEST, " ");
                    return netRespondBean;
                }
            }

            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            long nowMillisecondTime = System.currentTimeMillis();
            /**
             * 开始发起 syncHttpRequest 请求.
             */
            SyncRequestDomainBeanResponse syncRequestDomainBeanResponse = httpEngine.requestDomainBean(0, urlString, domainBeanHelper.method(netRequestBean), engineHelper.getRequestContentType(), headers, allParamMap, cookieParams, new HttpApiEncryptionModelForTrack(), clientNetRequestId);
            int requestTime = (int) (System.currentTimeMillis() - nowMillisecondTime);
            // An empty body, null or "", is treated as a failure and ends in a null return.
            if (TextUtils.isEmpty(syncRequestDomainBeanResponse.getResponseString())) {
                throw new Exception("网络请求失败, responseString is empty.");
            }

            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 网络请求成功             --------------------------------------------");
            /////////////////////////////////////////////////////////////////////
            ///////////////////////////调试线程//////////////////////////////////
            /////////////////////////////////////////////////////////////////////
            try {
                DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 当前线程信息(id=" + Thread.currentThread().getId() + ") " + Thread.currentThread().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ///////////////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////////////
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : clientNetRequestId = " + clientNetRequestId);

            /////////////////////////////////////////////////
            /////////////////////////////////////////////////
            Object dataExchangeProtocolObject = engineHelper.unpackNetResponseRawEntityDataToDataExchangeProtocolObject(syncRequestDomainBeanResponse.getResponseString());
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 服务器返回的数据(已解包) \n" + dataExchangeProtocolObject.toString());
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            engineHelper.serverResponseDataEncryptionValidation(netRequestBean, dataExchangeProtocolObject, domainBeanHelper.path(netRequestBean), clientNetRequestId, syncRequestDomainBeanResponse.getResponseString(),syncRequestDomainBeanResponse.getResponseHeaders());
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : !!!服务器返回的数据, 反向验签成功.");
            /////////////////////////////////////////////////
            /////////////////////////////////////////////////
            engineHelper.serverResponseDataValidityTest(netRequestBean, dataExchangeProtocolObject, domainBeanHelper.path(netRequestBean), syncRequestDomainBeanResponse.getResponseString(), false, requestTime, clientNetRequestId);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : !!!服务器返回的数据, 逻辑上有效.");
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            Object dataNodeObd = engineHelper.serverResponseDataValidityData(dataExchangeProtocolObject);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 截取数据交换协议中的有效数据部分成功(data 节点中的数据).");
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            final NetRespondBean netRespondBean = (NetRespondBean) engineHelper.parseNetResponseDataToNetRespondBean(dataNodeObd, domainBeanHelper.netRespondBeanClass());
            if (netRespondBean == null) {
                throw new Exception("反射创建 NetRespondBean 失败.");
            }
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            if (netRequestBean instanceof BaseListNetRequestBean) {
                if (netRespondBean instanceof IListNetRespondBean) {
                    // Beans that implement IUseIsLastPageField keep their own isLastPage, as on the
                    // asynchronous path; for others it is recomputed: with count 20, a list of 20
                    // gives false and 0 gives true. The offset is set to the request's start.
                    if (!(netRespondBean instanceof IUseIsLastPageField)) {
                        boolean isLastPage = (((IListNetRespondBean) netRespondBean).getList().size() < ((BaseListNetRequestBean) netRequestBean).getCount()) || (((IListNetRespondBean) netRespondBean).getList().isEmpty());
                        ((IListNetRespondBean) netRespondBean).setLastPage(isLastPage);
                    }
                    ((IListNetRespondBean) netRespondBean).setOffset(((BaseListNetRequestBean) netRequestBean).getStart());
                }
            }
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 生成 netRespondBean 成功 -> " + netRespondBean.getClass().getSimpleName());
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            domainBeanHelper.netRespondBeanValidityTest(netRequestBean, netRespondBean);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 服务器返回的数据完整(核心字段都在).");
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            domainBeanHelper.netRespondBeanComplement(netRequestBean, netRespondBean);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 完成数据补充之后的 netRespondBean -> " + netRespondBean.toString());
            /////////////////////////////////////////////////////////////////
            /////////////////////////////////////////////////////////////////
            engineHelper.cacheNetRespondBean(netRequestBean, netRespondBean, dataNodeObd);
            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 缓存 NetRespondBean 完成.");

            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 本次网络请求完成.\n\n\n\n");

            DebugLog.e(TAG_SYNC_REQUEST, netRequestBeanClassName + " : 本次请求cookie = " + getCookie());
            //////////////////////////////////////
            DebugLog.e(TAG_SYNC_REQUEST, "          _");
            DebugLog.e(TAG_SYNC_REQUEST, "       _");
            DebugLog.e(TAG_SYNC_REQUEST, "     _");
            DebugLog.e(TAG_SYNC_REQUEST, "   _");

            DebugLog.e(TAG_SYNC_REQUEST, "_");
            return netRespondBean;
        } catch (Exception e) {
            DebugLog.e(TAG_SYNC_REQUEST, "网络请求失败, 原因 = " + e.getLocalizedMessage());
            DebugLog.e(TAG_SYNC_REQUEST, "          _");
            DebugLog.e(TAG_SYNC_REQUEST, "       _");
            DebugLog.e(TAG_SYNC_REQUEST, "     _");
            DebugLog.e(TAG_SYNC_REQUEST, "   _");
            DebugLog.e(TAG_SYNC_REQUEST, "_");
        }
        return null;
    }
}
