/*
 * Sends HTTP requests through OkHttp and reports their outcome to the engine's listener
 * interfaces, for form or JSON calls, file downloads and multipart uploads. Each public entry
 * point builds an OkHttp Request, either runs it blocking or enqueues it, and wraps the Call in a
 * request handle. The handle is marked finished and cleared before the listener is told about
 * success or failure. Async form or JSON calls go through a retry step: a 5xx reply is re-sent
 * from the main-thread Handler, and any other reply goes to the final response handler. All
 * requests share one OkHttpClient, built in the constructor with a default-trust TLS setup and a
 * cookie jar that stores nothing.
 */
package cn.dranovel.simple_network_engine.default_http_engine.ok_http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dranovel.other.http_api_encryption.HttpApiEncryptionModelForTrack;
import cn.dranovel.other.request_params.RequestParams;
import cn.dranovel.other.track.DebugTrackEventEnum;
import cn.dranovel.other.track.PicoTrack;
import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.core.net.INetLayerInterface;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;
import cn.dranovel.simple_network_engine.core.net.UploadFileMIMETypeTools;
import cn.dranovel.simple_network_engine.core.net.domainbean.IHttpRequestForDomainBeanAsyncResponseListener;
import cn.dranovel.simple_network_engine.core.net.domainbean.SyncRequestDomainBeanResponse;
import cn.dranovel.simple_network_engine.core.net.file.IHttpRequestForFileAsyncResponseListener;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.RequestContentTypeEnum;
import cn.dranovel.simple_network_engine.other.DebugLog;
import cn.dranovel.simple_network_engine.other.ErrorBean;
import cn.dranovel.simple_network_engine.other.NetErrorCodeEnum;
import cn.dranovel.simple_network_engine.other.SimpleNetworkEngineTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

import kotlin.Pair;

/**
 * 封装的网络层处理
 */

public class HttpEngineOfOkHttp implements INetLayerInterface {

    private final String TAG = getClass().getSimpleName();
    /**
     * Log tag for the curl-style dump of a successful async form or JSON request, kept apart from
     * TAG so that output can be filtered on its own.
     */
    private final String TAG_FOR_REQUEST_DOMAIN_BEAN_DEBUG_INFO = "RequestDomainBeanDebugInfo";

    /**
     * The single client every request in this class goes through. Its cookie jar is always a
     * LocalCookiesCacheManager, which the cookie methods below rely on when they cast it.
     */
    private OkHttpClient okHttpClient;

    /**
     * Bound to the main Looper. It is used only to schedule retries, so a retried request is
     * rebuilt and enqueued on the main thread rather than on OkHttp's callback thread.
     */
    private Handler handler;

    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");

    private static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * When true, the async form or JSON callbacks also log the request body's content type. It has
     * no effect on what is sent.
     */
    private boolean isDebugModel = false;

    /**
     * The Context is passed only to the cookie jar, whose constructor ignores it. All three
     * timeouts are fixed at 30 seconds here and are not exposed to callers.
     */
    public HttpEngineOfOkHttp(final Context context, final boolean isDebugModel) {
        handler = new Handler(Looper.getMainLooper());

        this.isDebugModel = isDebugModel;
        int connectTimeout = 30;
        int readTimeout = 30;
        int writeTimeout = 30;
        okHttpClient = createOkHttpClientInstance(
                context,
                connectTimeout,
                readTimeout,
                writeTimeout
        );
    }

    /**
     * Starts a fresh Request.Builder with every entry of headerMap added. A null map gives a
     * builder with no headers. addHeader appends rather than replaces, so a name already in the
     * map followed by a later addHeader call ends up sent twice.
     */
    private Request.Builder addHeaders(Map<String, String> headerMap) {
        Request.Builder builder = new Request.Builder();
        if (headerMap != null) {
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                String value = headerMap.get(key);
                try {
                    // OkHttp rejects a null value or a name or value with illegal characters. That
                    // failure is turned into a RuntimeException carrying the original message, so
                    // one bad header aborts building the whole request.
                    builder.addHeader(key, value);
                } catch (Exception e) {
                    throw new RuntimeException("OkHttp addHeader 失败, 原因 = " + e.getMessage());
                }
            }
        }
        return builder;
    }

    /**
     * Builds a url-encoded form body from paramMap. A null map gives an empty form, and a null
     * value is sent as an empty field, so a key is never dropped for lack of a value.
     */
    private RequestBody buildFormBody(Map<String, String> paramMap) {
        FormBody.Builder builder = new FormBody.Builder();

        if (paramMap != null) {
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                builder.add(key, paramMap.get(key) == null ? "" : paramMap.get(key));
            }
        }

        return builder.build();
    }

    /**
     * Static so a client with other timeouts can be built outside this class. The TLS block only
     * replaces OkHttp's socket factory with one backed by the platform's default trust manager. If
     * any step throws one of the caught exceptions, the stack trace is printed and the builder is
     * still built in finally, so the caller always gets a client, just with OkHttp's own TLS
     * defaults.
     */
    public static OkHttpClient createOkHttpClientInstance(Context context, int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        OkHttpClient okHttpClient = null;

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .cookieJar(new LocalCookiesCacheManager(context));

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs one X509TrustManager. Any other shape
            // throws IllegalStateException, which the catch below absorbs before the client is
            // built without the custom factory.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // The trust manager is passed next to the factory so OkHttp can clean certificate
            // chains with the same trust set the sockets use.
            builder.sslSocketFactory(sslSocketFactory, trustManager);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not TLS setup succeeded, so the method never returns null.
            okHttpClient = builder.build();

        }

        return okHttpClient;
    }


    /**
     * Picks the body style from the content-type enum. The JSON path turns the whole params map
     * into one JSONObject. Every other enum value goes to the form-style builder, which looks at
     * httpMethod.
     */
    private Request createRequest(
            String urlString,
            String httpMethod,
            RequestContentTypeEnum requestContentTypeEnum,
            Map<String, String> httpHeaders,
            Map<String, String> params
    ) {
        Request request;
        // On this path httpMethod is passed along but not used: the JSON builder always sends a
        // POST.
        if (requestContentTypeEnum == RequestContentTypeEnum.JSON) {
            request = createRequestForContentTypeUseJSON(
                    urlString,
                    httpMethod,
                    httpHeaders,
                    new JSONObject(params)
            );
        } else {
            request = createRequestForContentTypeUseNormal(
                    urlString,
                    httpMethod,
                    httpHeaders,
                    params
            );
        }
        return request;
    }

    /**
     * Serializes params to a string and posts it with an application/json media type, whatever
     * httpMethod says. It copies the caller's headers into a new map before adding content-type,
     * so the caller's map is not changed by this method.
     */
    private Request createRequestForContentTypeUseJSON(
            String urlString,
            String httpMethod,
            Map<String, String> httpHeaders,
            JSONObject params
    ) {
        // The same string is logged and then used as the request body, so the logged text is
        // exactly what was sent.
        String paramsString = params.toString();

        DebugLog.e(TAG, "params = " + "\n" + paramsString);

        Map<String, String> newHttpHeaders = new HashMap<>();
        if(httpHeaders != null){
            newHttpHeaders.putAll(httpHeaders);
        }

        //设置 content-type 为 "application/json;charset:utf-8"
        newHttpHeaders.put("content-type","application/json;charset:utf-8");

        // Headers come from the copied map, and the body's own media type is set again on
        // RequestBody.create.
        return addHeaders(newHttpHeaders)
                .url(urlString)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsString))
                .build();
    }


    /**
     * Maps httpMethod to OkHttp's builder: GET puts params in the query string, while POST and PUT
     * send them as a url-encoded form. The match is case-sensitive, so "get" or "DELETE" reaches
     * the default branch and throws.
     */
    private Request createRequestForContentTypeUseNormal(
            String urlString,
            String httpMethod,
            Map<String, String> httpHeaders,
            Map<String, String> params
    ) {
        Request request;

        switch (httpMethod) {
            case "GET": {
                // The formatted string is reused for both the URL and the log line. When it is
                // empty, no "?" is appended, so a GET with no params hits urlString as given.
                String paramsForTrack = SimpleNetworkEngineTools.formatHttpGetParamsNotEncode(params);
                request = addHeaders(httpHeaders)
                        .url(urlString + (TextUtils.isEmpty(paramsForTrack) ? "" : ("?" + paramsForTrack)))
                        .get()
                        .build();

                DebugLog.e(TAG, "网络层" + " : OKHttp" + " : GET 请求" + " : " + urlString + (!TextUtils.isEmpty(paramsForTrack) ? ("?" + paramsForTrack) : ""));
                break;
            }
            case "POST": {
                // The form body comes from buildFormBody, so null params give an empty form, but
                // the log line below calls params.toString() directly.
                request = addHeaders(httpHeaders)
                        .url(urlString)
                        .post(buildFormBody(params))
                        .build();
                DebugLog.e(TAG, "网络层" + " : OKHttp" + " : POST 请求" + " : url = " + urlString + ", params = " + params.toString());
                break;
            }
            case "PUT": {
                request = addHeaders(httpHeaders)
                        .url(urlString)
                        .put(buildFormBody(params))
                        .build();
                DebugLog.e(TAG, "网络层" + " : OKHttp" + " : PUT 请求" + " : url = " + urlString + ", params = " + params.toString());
                break;
            }
            // Thrown on the caller's thread before any Call exists, so no handle is created and no
            // listener is called.
            default:
                throw new RuntimeException("上层传递了, 网络层不能识别的 HttpMethod.");
        }

        return request;
    }



    /**
     * Shared failure path for async form or JSON calls, for both the first attempt and every
     * retry. The handle is told about the IOException first, then marked finished and cleared.
     * Only after that does the listener get an ErrorBean with the engine-failure code and the
     * exception's message or a fixed text when e is null.
     */
    private void onFailureForRequestDomainBean(final IHttpRequestForDomainBeanAsyncResponseListener asyncResponseListener,
                                               final NetRequestHandleOfOkHttpDomainBean netRequestHandle,
                                               Call call, final IOException e) {
        /**
         * {@link Call} 在执行 cancel 方法以后也会回调该方法
         * */

        netRequestHandle.onFailure(e);

        // Logs on which thread the callback runs and whether the call was cancelled, which tells a
        // user cancel apart from a network error in the logs.
        if (DebugLog.logIsOpen) {
            DebugLog.e(TAG, "网络请求失败" + " : " + "onFailure -> callback run in " + (OtherTools.isMainThread() ? "主线程" : "子线程") + ", call.isCanceled() = " + call.isCanceled() + ((e == null) ? "" : (", Exception = " + e.getClass().getSimpleName())) + ", url = " + call.request().url());
        }

        // Every transport-level failure shares this one code. The exception class name is kept
        // separately on the ErrorBean, so a listener can tell, for example, a timeout from a
        // refused connection.
        int netCode = NetErrorCodeEnum.Client_HttpEngineOnFailure.getCode();
        String msg = e == null ? "OkHttp没返回错误原因" : e.getMessage();

        /**
         * 该请求已经完成了 !
         * */
        netRequestHandle.setFinished(true);
        /**
         * 这里释放client 和 call
         * */
        netRequestHandle.clear();

        if (asyncResponseListener != null) {

            try {
                ErrorBean errorBean = new ErrorBean(netCode, msg);
                // When e is null the class name is recorded as the literal text "null".
                errorBean.setExceptionClassName(e==null ? "null" : e.getClass().getSimpleName());
                asyncResponseListener.onFailureInBackground(
                        netRequestHandle,
                        errorBean
                );
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Final handler for an async form or JSON response that will not be retried. The body is read
     * once into strData. The handle is then marked finished and cleared. A 2xx reply with a body
     * goes to onSuccessInBackground with the response headers; a missing body or a non-2xx code
     * goes to onFailureInBackground. Only the failure bean carries the encryption tracking model.
     */
    private void onResponseForRequestDomainBean(
            final IHttpRequestForDomainBeanAsyncResponseListener asyncResponseListener,
            final NetRequestHandleOfOkHttpDomainBean netRequestHandle,
            Call call,
            Response response,
            HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack,
            Map<String, String> params
    ) throws IOException {
        //接口响应了, 响应接口的时间
        long afterReceiveResponseInMilli = System.currentTimeMillis();

        // body().string() consumes and closes the body, so strData is the only copy. The null
        // check further down still works because body() keeps returning the same object after it
        // has been read.
        String strData = response.body() != null ? response.body().string() : "";
        // The arrival time is taken before the body is read, so it marks when headers arrived, not
        // when the download of the body ended.
        netRequestHandle.onResponse(afterReceiveResponseInMilli, response.code(), strData);

        if (DebugLog.logIsOpen) {
            DebugLog.e(TAG, "网络请求成功" + " : " + "onResponse -> callback run in " + (OtherTools.isMainThread() ? "主线程" : "子线程") + ", 本次网络请求是否被cancel : " + (call.isCanceled() ? "是" : "否") + ", url = " + call.request().url());
        }

        // httpCode stays -1 and httpMessage stays empty unless the failure was an HTTP error, so a
        // listener can use -1 to spot a missing-body failure.
        int netCode;
        int httpCode = -1;
        String httpMessage = "";
        String errorMsg = "";

        //该请求已经完成了 !
        netRequestHandle.setFinished(true);
        //这里释放client 和 call
        netRequestHandle.clear();

        if (response.body() == null) {
            //body 为空
            netCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButResponseBodyIsNull.getCode();
            errorMsg = "OkHttp引擎发生错误, response.body() is null.";
        } else {
            if (response.isSuccessful()) {
                //成功, 该请求成功了!

                if (asyncResponseListener != null) {
                    // Header pairs are copied into a map, so a header name that appears more than
                    // once keeps only its last value. For example, two Set-Cookie lines leave just
                    // the second. An exception while copying is printed, and the listener still
                    // gets a partial map.
                    Map<String, String> responseHeadersMap = new HashMap<>();
                    try {
                        for (Pair<String, String> pair : response.headers()) {
                            String key = pair.getFirst();
                            String value = pair.getSecond();

                            responseHeadersMap.put(key, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Debug-only dump of the request as a curl command. It is built from the
                    // Call's request, so it shows the final headers, including a RetryCount added
                    // by a retry.
                    if (DebugLog.logIsOpen) {
                        /***Debug 模式下, 打印 ****************************** 发起的请求 ***************************************/
                        Map<String, String> requestHeadersMap = new HashMap<>();
                        try {
                            for (Pair<String, String> pair : call.request().headers()) {
                                String key = pair.getFirst();
                                String value = pair.getSecond();

                                requestHeadersMap.put(key, value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        DebugLog.e(TAG_FOR_REQUEST_DOMAIN_BEAN_DEBUG_INFO, "_");
                        DebugLog.e(TAG_FOR_REQUEST_DOMAIN_BEAN_DEBUG_INFO,"____");
                        DebugLog.e(TAG_FOR_REQUEST_DOMAIN_BEAN_DEBUG_INFO,"_________");
                        StringBuilder sb = new StringBuilder();
                        sb.append("--");
                        sb.append("\n");
                        // Each line ends in " \\" so that, pasted into a shell, the parts join
                        // into one command.
                        sb.append("curl --request " + call.request().method() + " \\");
                        sb.append("\n");
                        sb.append("--url \'" + call.request().url() + "\' \\");
                        sb.append("\n");

                        if(requestHeadersMap.size() > 0){
                            for(String t : requestHeadersMap.keySet()){
                                sb.append("--header \'" + t + ": " + requestHeadersMap.get(t) + "\' \\");
                                sb.append("\n");
                            }
                        }

                        // Params are always rendered as --form fields, even for a JSON request, so
                        // the dump matches the wire format only for form POST or PUT. The last
                        // field gets no trailing backslash; for example, with params a and b the
                        // lines are "--form a=1 \" and "--form b=2".
                        if(params != null && params.size() > 0){
                            int size = params.keySet().size();
                            int count = 0;
                            for(String t : params.keySet()){
                                count++;
                                sb.append("--form " + t + "=" + params.get(t) + (count < size ? " \\" : ""));
                                sb.append("\n");
                            }
                        }

                        DebugLog.e(TAG_FOR_REQUEST_DOMAIN_BEAN_DEBUG_INFO, sb.toString());
                        /**********************************************************************************************/
                    }

                    // Listener exceptions are caught and printed, so a throwing listener never
                    // sends the same request into the failure branch.
                    try {
                        asyncResponseListener.onSuccessInBackground(
                            netRequestHandle,
                            strData,
                            netRequestHandle.getRequestTime(),
                            responseHeadersMap
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Success returns here, so the shared failure code below runs only for a null body
                // or a non-2xx status.
                return;
            } else {
                //失败, 该请求失败了!
                netCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButHttpError.getCode();
                // The text has no separator after "message", so a 404 with message "Not Found"
                // reads "http error, code = 404, messageNot Found". The code and message are also
                // stored on the bean as separate values.
                errorMsg = "http error, code = " + response.code() + ", message" + response.message();
                httpCode = response.code();
                httpMessage = response.message();
            }
        }

        if (asyncResponseListener != null) {
            try {
                ErrorBean errorBean = new ErrorBean(netCode, errorMsg);
                errorBean.setHttpCode(httpCode);
                errorBean.setHttpMessage(httpMessage);

                errorBean.setHttpApiEncryptionModelForTrack(httpApiEncryptionModelForTrack);

                asyncResponseListener.onFailureInBackground(
                        netRequestHandle,
                        errorBean
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Decides whether an async form or JSON response is final or worth a retry. A retry needs a
     * live call and response, a handle that is not cancelled and still allows retries, and a
     * status from 500 to 599. For example, 503 qualifies, while 404 or a 2xx never do. Anything
     * else, including a 5xx once retries run out, goes to onResponseForRequestDomainBean as a
     * final answer.
     */
    private void onResponseForRequestDomainBeanAndSupportAutoRetry(
            Call call,
            Response response,
            final NetRequestHandleOfOkHttpDomainBean netRequestHandle,
            final String urlString,
            final String httpMethod,
            final RequestContentTypeEnum requestContentTypeEnum,
            final Map<String, String> httpHeaders,
            final Map<String, String> params,
            final IHttpRequestForDomainBeanAsyncResponseListener asyncResponseListener,
            final HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack
    ) throws IOException {

        DebugLog.e(TAG, "onResponseForRequestDomainBeanAndSupportAutoRetry -->");

        if (call != null &&
                response != null &&
                !netRequestHandle.isCancelled() &&
                netRequestHandle.isNeedRetry() &&
                !response.isSuccessful() &&    //接口没有响应成功的
                (response.code() >= 500 && response.code() <= 599)) {  //5xx 的失败进行重试
            // The 5xx body is never read, so closing it here gives the connection back before the
            // new call is made.
            response.close();

            // The retry is posted to the main thread. Rebuilding the request, enqueuing it and
            // swapping the handle's Call all run there, one after another, rather than on OkHttp's
            // callback thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //开始重试
                    netRequestHandle.decreasingRetryTimes();

                    /**重新生成多一个Header - 当前重试次数*/
                    httpHeaders.put("RetryCount", (netRequestHandle.getCurrentRetryCount() + ""));

                    // RetryCount is written into the caller's httpHeaders map, so it stays there
                    // for later retries and is visible to the caller after the request.
                    DebugLog.e(TAG, "onResponseForRequestDomainBeanAndSupportAutoRetry --> 开始重试!!! 新生成的 ClientRequestId = " + httpHeaders.get("ClientRequestId") + ", 当前重试次数 = " + httpHeaders.get("RetryCount"));

                    // The request is rebuilt from the original arguments instead of reusing the
                    // old Request, so the new RetryCount header is sent.
                    Request request = createRequest(urlString, httpMethod, requestContentTypeEnum, httpHeaders, params);
                    final Call newCall = okHttpClient.newCall(request);
                    // The handle's Call is swapped so that a cancel through the handle reaches the
                    // attempt now in flight, not the finished one.
                    netRequestHandle.setCall(newCall);

                    /**
                     * 重新请求网络
                     * 重试的时候，递归调用！
                     * */
                    newCall.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            onFailureForRequestDomainBean(asyncResponseListener, netRequestHandle, call, e);
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            // The retry's response comes back into this same method, so retrying
                            // repeats until a non-5xx reply, cancellation, or the handle saying no
                            // more retries are needed.
                            onResponseForRequestDomainBeanAndSupportAutoRetry(call, response, netRequestHandle, urlString, httpMethod, requestContentTypeEnum, httpHeaders, params, asyncResponseListener, httpApiEncryptionModelForTrack);
                        }
                    });

                    // Called after enqueue, in the same order as the first attempt in
                    // requestDomainBean.
                    netRequestHandle.onCallEnqueue(urlString, httpMethod, httpHeaders, params);
                }
            });

        } else {
            //请求已经响应终止
            onResponseForRequestDomainBean(
                    asyncResponseListener,
                    netRequestHandle,
                    call,
                    response,
                    httpApiEncryptionModelForTrack,
                    params
            );
        }
    }

    /**
     * Only a 406 status is tracked; every other status, and a null response, returns without doing
     * anything. The event map holds the path and client request id, plus the before- and
     * after-encryption strings when a model is supplied. An empty id is sent as the text "null".
     * The desc argument is not used.
     */
    private void trackSpecialHttpApiError(
            String desc,
            Response response,
            String urlString,
            HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack,
            String clientRequestId
    ) {
        if(response == null){
            return;
        }
        // The async path calls this before the retry decision on the first response only; retried
        // responses do not come back through here.
        if (response.code() == 406) {
            Map<String, String> map = new HashMap<>();
            if(httpApiEncryptionModelForTrack != null){
                map.put("encrypt_before", httpApiEncryptionModelForTrack.getEncryptBeforeString());
                map.put("encrypt_after", httpApiEncryptionModelForTrack.getEncryptAfterString());
            }
            map.put("path", urlString);
            map.put("client_request_id", TextUtils.isEmpty(clientRequestId) ? "null" : clientRequestId);
            PicoTrack.debugTrack(DebugTrackEventEnum.ceHttpApiEncryption406Error, map);
        }
    }

    /**
     * Blocking form or JSON request with no retry: maxRetryTimes and extra are not used. It
     * returns the body text and a header map on a 2xx reply with a body. Every other outcome,
     * including transport exceptions, is caught, logged, checked for a 406 and turned into a null
     * return, so callers must check for null.
     */
    @Override
    public SyncRequestDomainBeanResponse requestDomainBean(
            int maxRetryTimes, final String urlString, final String httpMethod,
            final RequestContentTypeEnum requestContentTypeEnum,
            final Map<String, String> httpHeaders,
            final Map<String, String> params,
            final Map<String, String> extra,
            final HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack,
            String clientRequestId
    ) {
        /**
         * 同步网络请求, 会阻塞当前线程, 注意这里需要做try-catch处理;
         * 返回的结果中包含响应的header和body;
         * */

        DebugLog.e(TAG, "_");
        DebugLog.e(TAG,"   _");
        DebugLog.e(TAG,"     _");
        DebugLog.e(TAG,"       _");
        DebugLog.e(TAG,"          _");
        DebugLog.e(TAG,">>>>>>>>>>>>>>>>>>> 发起同步http请求, requestDomainBean(ContentType is " + (requestContentTypeEnum == RequestContentTypeEnum.JSON ? "JSON" : "Normal") + ") -->");
        DebugLog.e(TAG, "Cookies = " + ((LocalCookiesCacheManager) okHttpClient.cookieJar()).getCookieText());

        // A bad httpMethod throws here, outside the try block, so it reaches the caller as a
        // RuntimeException instead of a null return.
        Request request = createRequest(urlString, httpMethod, requestContentTypeEnum, httpHeaders, params);

        Response response = null;
        try {
            // execute() blocks the calling thread until the reply headers arrive or a timeout
            // hits. Because of that blocking, this should not run on the main thread.
            response = okHttpClient.newCall(request).execute();


            if (response != null) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DebugLog.e(TAG, "<<<<<<<<<<<<<<<<<<<  同步http请求请求完成" + " ......");
                        DebugLog.e(TAG, "          _");
                        DebugLog.e(TAG, "       _");
                        DebugLog.e(TAG, "     _");
                        DebugLog.e(TAG, "   _");
                        DebugLog.e(TAG, "_");

                        // As in the async path, a repeated header name keeps only its last value
                        // in the returned map.
                        Map<String, String> map = new HashMap<>();
                        try {
                            for (Pair<String, String> pair : response.headers()) {
                                String key = pair.getFirst();
                                String value = pair.getSecond();

                                map.put(key, value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // string() reads the whole body and closes it, so the response needs no
                        // separate close on the success path.
                        String strData = response.body().string();
                        return new SyncRequestDomainBeanResponse(strData, map);
                    } else {
                        throw new RuntimeException("response.body() is null");
                    }

                } else {
                    // The body is closed before throwing, and the throw sends control to the catch
                    // block, which can still read the status code from response for the 406 check.
                    response.close();
                    throw new RuntimeException("response.isSuccessful() is false, httpCode = " + response.code());

                }
            } else {
                throw new RuntimeException("response is null");

            }

        } catch (Exception e) {
            // Only the exception message is logged; the stack trace is not printed.
            DebugLog.e(TAG, "同步http请求失败, 原因 = " + e.getMessage());

            // response is non-null only when the server replied, so a transport exception skips
            // tracking and only a failed HTTP status such as 406 is reported.
            trackSpecialHttpApiError("requestDomainBean : 同步方法", response, urlString, httpApiEncryptionModelForTrack, clientRequestId);
        }

        // Reached only through the catch block, since every success path returns inside the try.
        return null;
    }

    /**
     * Enqueues a download that streams the body straight into downLoadFile and reports progress,
     * success or failure to the file listener on OkHttp's callback thread. With isResume and an
     * existing file, it asks for the bytes after the current length. Without isResume it deletes
     * any existing file first. The handle is returned at once.
     */
    @Override
    public INetRequestHandle requestDownloadFile(final String urlString, boolean isResume, final String httpMethod, final Map<String, String> params, final Map<String, String> httpHeaders, final File downLoadFile, final IHttpRequestForFileAsyncResponseListener fileRequestAsyncHttpResponseListener) {

        Request.Builder builder = addHeaders(httpHeaders);

        //已下载的文件长度
        long progress = 0;
        // A resume with no file on disk sends no Range header, so it becomes a full download
        // starting at 0.
        if (isResume) {
            //设置断点下载
            if (downLoadFile.exists()) {
                progress = downLoadFile.length();
                // With a 1000-byte file on disk the header is "Range: bytes=1000-", asking the
                // server for everything from offset 1000 on.
                builder.addHeader("Range", "bytes=" + progress + "-");
            }
        } else {
            //普通下载, 已存在的文件先删除
            if (downLoadFile.exists()) {
                // The result of delete() is not checked; the response code below still controls
                // where writing starts.
                downLoadFile.delete();
            }
        }

        // A final copy is needed because the anonymous callback can only capture effectively final
        // locals.
        final long finalProgress = progress;

        Request request;
        // GET builds its query string with RequestParams, while POST and PUT send the raw params
        // map as a form body.
        RequestParams requestParams = new RequestParams(params);

        switch (httpMethod) {
            case "GET": {
                String paramsForUrl = requestParams.getParamString();
                request = builder
                        .url(urlString + (TextUtils.isEmpty(paramsForUrl) ? "" : ("?" + paramsForUrl)))
                        .get()
                        .build();
                break;
            }
            case "POST": {
                request = builder
                        .url(urlString)
                        .post(buildFormBody(params))
                        .build();
                break;
            }
            case "PUT": {
                request = builder
                        .url(urlString)
                        .put(buildFormBody(params))
                        .build();
                break;
            }
            default:
                throw new RuntimeException("上层传递了, 网络层不能识别的 HttpMethod.");
        }

        // A header rejected by addHeaders or an unknown method has already thrown by this point,
        // so no Call or handle exists for those inputs.
        Call call = okHttpClient.newCall(request);

        // The handle is made before enqueue and gets the Call at once, so a cancel through the
        // handle applies from the start.
        final NetRequestHandleOfOkHttpFile netRequestHandle = new NetRequestHandleOfOkHttpFile();
        netRequestHandle.setCall(call);

        // Both callbacks run on OkHttp's dispatcher thread, so file writes and listener calls
        // happen off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                DebugLog.e(TAG, "网络请求失败" + " : " + "onFailure -> callback run in " + (OtherTools.isMainThread() ? "主线程" : "子线程") + ", call.isCanceled() = " + call.isCanceled() + ((e == null) ? "" : (", Exception = " + e.getClass().getSimpleName())));

                // Unlike the form or JSON path, the message here starts with the exception class
                // name, for example "SocketTimeoutException : timeout".
                int netCode = NetErrorCodeEnum.Client_HttpEngineOnFailure.getCode();
                String msg = e == null ? "OkHttp没返回错误原因" : (e.getClass().getSimpleName() + " : " + e.getMessage());

                /**
                 * 该请求已经完成了 !
                 * */
                netRequestHandle.setFinished(true);
                /**
                 * 这里释放client 和 call
                 * */
                netRequestHandle.clear();

                if (fileRequestAsyncHttpResponseListener != null) {
                    try {
                        fileRequestAsyncHttpResponseListener.onFailure(
                                netRequestHandle,
                                new ErrorBean(netCode, msg)
                        );
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // netCode is set only on failure branches. In the catch block below it is still -1
                // when the exception came from the success path.
                int netCode = -1;

                DebugLog.e(TAG, "网络请求成功" + " : " + "onResponse -> callback run in " + (OtherTools.isMainThread() ? "主线程" : "子线程") + ", 本次网络请求是否被cancel : " + (call.isCanceled() ? "是" : "否"));

                RandomAccessFile fileOutputStream = null;
                InputStream inputStream = null;

                //实际数据总长度
                long total = 0;

                // errorCode holds the HTTP status on an HTTP error and is written to the bean with
                // setHttpCode, while netCode is the engine error code.
                int errorCode = -1;
                String errorMessage = "";
                String httpMessage = "";


                try {
                    if (response != null) {
                        if (response.body() != null) {
                            if (response.isSuccessful()) {
                                // "rwd" mode writes each change to the file content through to
                                // storage synchronously, so bytes written before a crash or cancel
                                // stay on disk for a later resume.
                                fileOutputStream = new RandomAccessFile(downLoadFile, "rwd");
                                // Only a 206 reply continues from the existing length. Any other
                                // 2xx means the server sent the whole file, so writing restarts at
                                // 0 even on a resume.
                                long startOffset = response.code() == 206 ? finalProgress : 0;
                                // setLength truncates whatever lies after startOffset, so a 200
                                // reply over an old partial file starts from an empty file instead
                                // of overwriting it in place.
                                fileOutputStream.setLength(startOffset);
                                fileOutputStream.seek(startOffset);

                                inputStream = response.body().byteStream();

                                // Progress is reported against the whole file, not just this
                                // response. For example, a 1000-byte partial file plus a 206 body
                                // of 500 gives total 1500, and the first 500-byte read reports
                                // 1500 of 1500.
                                total = startOffset + response.body().contentLength();

                                // Each loop pass reads at most 4096 bytes and writes exactly what
                                // was read, using len so a short final read is not padded.
                                byte[] bytesBuffer = new byte[4096];

                                int len;
                                int isRead = 0;
                                while ((len = inputStream.read(bytesBuffer)) != -1) {
                                    isRead += len;

                                    // Cancellation is checked before the write, after the write
                                    // and after the progress call. A cancel stops the loop within
                                    // one chunk, leaving the file as far as it was written, ready
                                    // for a resume.
                                    if (call.isCanceled()) {
                                        break;
                                    }

                                    fileOutputStream.write(bytesBuffer, 0, len);

                                    if (call.isCanceled()) {
                                        break;
                                    }

                                    // Exceptions from the progress callback are caught and
                                    // printed, so a failing listener never stops the download.
                                    try {
                                        fileRequestAsyncHttpResponseListener.onProgress(
                                                netRequestHandle,
                                                startOffset + isRead,
                                                total
                                        );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (call.isCanceled()) {
                                        break;
                                    }

                                }

                                // A cancelled download still takes this path: the handle is
                                // finished and cleared, but the listener gets neither success nor
                                // failure.
                                DebugLog.e(TAG, call.isCanceled() ? "下载被取消" : "下载 成功.");

                                /**
                                 * 该请求已经完成了 !
                                 * */
                                netRequestHandle.setFinished(true);
                                /**
                                 * 这里释放client 和 call
                                 * */
                                netRequestHandle.clear();

                                // The success callback gets null data because the result is
                                // already in downLoadFile.
                                if (fileRequestAsyncHttpResponseListener != null && !call.isCanceled()) {
                                    try {
                                        fileRequestAsyncHttpResponseListener.onSuccess(
                                                netRequestHandle,
                                                null
                                        );
                                    } catch (Exception e) {
                                        // If onSuccess throws, the same listener gets onFailure
                                        // with code -1 and an empty message, so it may see both
                                        // callbacks for one download.
                                        try {
                                            fileRequestAsyncHttpResponseListener.onFailure(
                                                    netRequestHandle,
                                                    new ErrorBean(-1, "")
                                            );
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                                // Returning from inside the try still runs the finally block,
                                // which closes both streams.
                                return;

                            } else {
                                //失败, 该请求失败了!
                                netCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButHttpError.getCode();
                                errorMessage = "http error, code = " + response.code() + ", message" + response.message();
                                errorCode = response.code();
                                httpMessage = response.message();
                                // The unread error body is closed here so its connection is freed.
                                // The failure report follows after the branches.
                                response.close();
                            }
                        } else {
                            //body 为空
                            netCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButResponseBodyIsNull.getCode();
                            errorMessage = "OkHttp引擎发生错误, response.body() is null.";
                        }
                    } else {
                        //response 为空
                        netCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButResponseIsNull.getCode();
                        errorMessage = "OkHttp引擎发生错误, response is null.";
                    }

                    // One failure report serves all three cases: HTTP error, missing body and
                    // missing response. Each branch has only set the code, message and HTTP fields
                    // before falling through to here.
                    DebugLog.e(TAG, "下载失败. e = " + errorMessage);

                    netRequestHandle.setFinished(true);
                    netRequestHandle.clear();

                    if (fileRequestAsyncHttpResponseListener != null) {
                        try {
                            ErrorBean errorBean = new ErrorBean(netCode, errorMessage);
                            errorBean.setHttpCode(errorCode);
                            errorBean.setHttpMessage(httpMessage);
                            fileRequestAsyncHttpResponseListener.onFailure(
                                    netRequestHandle,
                                    errorBean
                            );
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Reached when the file cannot be opened or a read, write or seek throws
                    // during the download. The log shows errorMessage, not the exception, so on
                    // the success path it shows an empty text.
                    DebugLog.e(TAG, "抛出异常. e = " + errorMessage);

                    /**
                     * 这里释放client 和 call
                     * */
                    netRequestHandle.setFinished(true);
                    netRequestHandle.clear();

                    if (fileRequestAsyncHttpResponseListener != null) {
                        try {
                            // When the exception came from the success path, the bean carries code
                            // -1, an empty message and HTTP code -1, because none of those locals
                            // were set before the throw.
                            ErrorBean errorBean = new ErrorBean(netCode, errorMessage);
                            errorBean.setHttpCode(errorCode);
                            errorBean.setHttpMessage(httpMessage);
                            fileRequestAsyncHttpResponseListener.onFailure(
                                    netRequestHandle,
                                    errorBean
                            );
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }finally {
                    // Both streams are closed on every exit: success, handled failure or
                    // exception. Each close is guarded on its own, so one failing close does not
                    // skip the other.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        return netRequestHandle;
    }

    /**
     * Enqueues a multipart/form-data POST with each entry of params as a text part, followed by
     * one file part under imageFieldName. Upload progress is reported while OkHttp writes the
     * body. params must be non-null, since its key set is iterated with no check.
     */
    @Override
    public INetRequestHandle requestUploadFile(final String urlString, Map<String, String> params, final Map<String, String> httpHeaders, final String imageFieldName, final File uploadFile, final IHttpRequestForFileAsyncResponseListener fileRequestAsyncHttpResponseListener) throws Exception {

        final NetRequestHandleOfOkHttpFile netRequestHandle = new NetRequestHandleOfOkHttpFile();

        // FORM sets the multipart/form-data content type that servers expect for file fields;
        // without it the builder uses multipart/mixed.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //设置类型
        builder.setType(MultipartBody.FORM);
        //追加参数
        for (String key : params.keySet()) {
            // Text parts go in before the file part, in the map's iteration order.
            builder.addFormDataPart(key, params.get(key));
        }

        // The file part uses a custom RequestBody, so the file is streamed from disk when OkHttp
        // writes the request, not loaded into memory first.
        builder.addFormDataPart(
                imageFieldName,
                uploadFile.getName(),
                new RequestBody() {
                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        Source source = null;
                        try {
                            // The file is opened only when OkHttp writes the body. A file deleted
                            // after this method returns fails at this point and reaches the
                            // listener through onFailure.
                            source = Okio.source(uploadFile);
                            //写入
                            Buffer buf = new Buffer();
                            long writeBytes = 0;
                            long total = contentLength();
                            long read;
                            // Moves up to 2048 bytes at a time from the file to the socket. For a
                            // 5000-byte file the progress calls report 2048, 4096 and then 5000,
                            // each against a total of 5000.
                            while ((read = source.read(buf, 2048)) != -1) {
                                sink.write(buf, read);
                                writeBytes += read;
                                // Checked after each chunk is written. Stopping early leaves the
                                // body shorter than contentLength, which makes OkHttp fail the
                                // call instead of sending a cut-off upload as complete.
                                if (netRequestHandle.isCancelled()) {
                                    return;
                                }

                                if (fileRequestAsyncHttpResponseListener != null) {
                                    try {
                                        fileRequestAsyncHttpResponseListener.onProgress(netRequestHandle, writeBytes, total);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception while streaming is printed and then rethrown.
                            e.printStackTrace();
                            // Rethrowing lets OkHttp fail the call, so the listener hears about a
                            // read error through onFailure, not through a success with a partial
                            // upload.
                            throw e;
                        } finally {
                            if (source != null) {
                                source.close();
                            }
                        }
                    }

                    @Override
                    public long contentLength() {
                        // Reports the file size up front, which lets OkHttp send a Content-Length
                        // for this part and gives the progress callbacks their total.
                        return uploadFile.length();
                    }

                    @Override
                    public MediaType contentType() {
                        // The part's media type comes from UploadFileMIMETypeTools, based on the
                        // file.
                        return MediaType.parse(UploadFileMIMETypeTools.getMIMEType(uploadFile));
                    }
                }
        );

        // Headers go through addHeaders, so one invalid header throws to the caller here, before
        // any Call exists.
        Request request = addHeaders(httpHeaders)
                .url(urlString)
                .post(builder.build())
                .build();


        // setCall happens before enqueue, so the cancel check inside writeTo sees the live handle
        // from the first chunk on.
        Call call = okHttpClient.newCall(request);
        netRequestHandle.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                DebugLog.e(TAG, "网络请求失败" + " : " + "onFailure -> callback run in " + (OtherTools.isMainThread() ? "主线程" : "子线程") + ", call.isCanceled() = " + call.isCanceled() + ((e == null) ? "" : (", Exception = " + e.getClass().getSimpleName())));

                int netCode = NetErrorCodeEnum.Client_HttpEngineOnFailure.getCode();
                String msg = e == null ? "OkHttp没返回错误原因" : (e.getClass().getSimpleName() + " : " + e.getMessage());

                /**
                 * 该请求已经完成了 !
                 * */
                netRequestHandle.setFinished(true);
                /**
                 * 这里释放client 和 call
                 * */
                netRequestHandle.clear();

                if (fileRequestAsyncHttpResponseListener != null) {
                    try {
                        fileRequestAsyncHttpResponseListener.onFailure(
                                netRequestHandle,
                                new ErrorBean(netCode, msg)
                        );
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                /**
                 * 该请求已经完成了 !
                 * */
                netRequestHandle.setFinished(true);
                /**
                 * 这里释放client 和 call
                 * */
                netRequestHandle.clear();


                // errorCode holds the engine error code and httpCode the HTTP status; httpCode
                // stays -1 unless the server replied with a non-2xx status.
                int errorCode = -1;
                String errorMessage = "";
                int httpCode = -1;
                String httpMessage = "";
                // The checks run in order: no response, no body, non-2xx status. Only a 2xx reply
                // with a body reaches the branch that reads the bytes.
                if (response == null) {
                    //response 为空
                    errorCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButResponseIsNull.getCode();
                    errorMessage = "OkHttp引擎发生错误, response is null.";
                } else if (response.body() == null) {
                    //body 为空
                    errorCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButResponseBodyIsNull.getCode();
                    errorMessage = "OkHttp引擎发生错误, response.body() is null.";
                } else if (!response.isSuccessful()) {
                    //失败, 该请求失败了!
                    errorCode = NetErrorCodeEnum.Client_HttpEngineOnResponseButHttpError.getCode();
                    errorMessage = "http error, code = " + response.code() + ", message" + response.message();
                    httpCode = response.code();
                    httpMessage = response.message();
                } else {
                    // bytes() reads the whole reply into memory and closes the body. The logged
                    // text uses the platform's default charset.
                    byte[] responseBytes = response.body().bytes();
                    if (responseBytes != null) {
                        /**
                         * 响应成功了！
                         * 这里响应的是二进制的字节数据 !
                         * */
                        DebugLog.e(TAG, "上传文件完成, 服务器返回的数据 = " + new String(responseBytes));

                        DebugLog.e(TAG, "上传 成功.");
                        // The raw reply bytes go to the listener unparsed. An exception from
                        // onSuccess is only printed; it does not turn into an onFailure call.
                        if (fileRequestAsyncHttpResponseListener != null) {
                            try {
                                fileRequestAsyncHttpResponseListener.onSuccess(
                                        netRequestHandle,
                                        responseBytes
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else {
                        //服务器无数据返回
                        errorCode = NetErrorCodeEnum.Server_NoResponseData.getCode();
                        errorMessage = NetErrorCodeEnum.Server_NoResponseData.getMessage();
                    }
                }

                // Shared failure report for a missing response, missing body, HTTP error or no
                // reply data. Each case has only set the code and message fields before reaching
                // here.
                if (fileRequestAsyncHttpResponseListener != null) {
                    try {
                        ErrorBean errorBean = new ErrorBean(errorCode, errorMessage);
                        errorBean.setHttpCode(httpCode);
                        errorBean.setHttpMessage(httpMessage);
                        fileRequestAsyncHttpResponseListener.onFailure(
                                netRequestHandle,
                                errorBean
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        return netRequestHandle;
    }

    /**
     * Async form or JSON request, the entry point for the retry flow. It builds the request on the
     * caller's thread, wraps the Call in a handle together with maxRetryTimes, and enqueues it.
     * Every later outcome goes through the failure handler or the retry step. The handle is
     * returned at once, so a caller can cancel before any reply arrives. extra is not used.
     */
    @Override
    public INetRequestHandle requestDomainBean(final int maxRetryTimes, final String urlString, final String httpMethod, final RequestContentTypeEnum requestContentTypeEnum, final Map<String, String> httpHeaders, final Map<String, String> params, final Map<String, String> extra, final IHttpRequestForDomainBeanAsyncResponseListener asyncResponseListener, final HttpApiEncryptionModelForTrack httpApiEncryptionModelForTrack, final String clientRequestId) {
        //异步 请求网络

        DebugLog.e(TAG, "_");
        DebugLog.e(TAG, "   _");
        DebugLog.e(TAG, "     _");
        DebugLog.e(TAG, "       _");
        DebugLog.e(TAG, "          _");
        DebugLog.e(TAG,">>>>>>>>>>>>>>>>>>>  requestDomainBean(ContentType is " + (requestContentTypeEnum == RequestContentTypeEnum.JSON ? "JSON" : "Normal") + ") -->");
        DebugLog.e(TAG, "Cookies = " + ((LocalCookiesCacheManager) okHttpClient.cookieJar()).getCookieText());

        // A bad httpMethod throws here, before a Call or handle exists.
        Request request = createRequest(urlString, httpMethod, requestContentTypeEnum, httpHeaders, params);

        Call call = okHttpClient.newCall(request);
        // The handle gets maxRetryTimes here. The retry step asks it later whether a 5xx reply
        // should be sent again.
        final NetRequestHandleOfOkHttpDomainBean netRequestHandle = new NetRequestHandleOfOkHttpDomainBean(call, maxRetryTimes);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Debug-only log of the body's content type, showing whether the request went out
                // as JSON or as a form. A GET has no body and logs nothing.
                if (isDebugModel) {
                    if (call != null &&
                            call.request() != null &&
                            call.request().body() != null) {
                        DebugLog.e(TAG, "http " + call.request().method() + " request \"content-type\" = " + call.request().body().contentType());
                    }
                }

                onFailureForRequestDomainBean(asyncResponseListener, netRequestHandle, call, e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (isDebugModel) {
                    if (call != null &&
                            call.request() != null &&
                            call.request().body() != null) {
                        DebugLog.e(TAG, "http request \"content-type\" = " + call.request().body().contentType());
                    }
                }

                /**针对特殊http请求时的特殊业务打印*/
                trackSpecialHttpApiError(
                        "requestDomainBean : 异步方法",
                        response,
                        urlString,
                        httpApiEncryptionModelForTrack,
                        clientRequestId
                );

                // The 406 check runs first, on this first response only. The retry step then
                // either posts a new attempt or finishes with the final response handler.
                onResponseForRequestDomainBeanAndSupportAutoRetry(
                        call,
                        response,
                        netRequestHandle,

                        urlString,
                        httpMethod,
                        requestContentTypeEnum,
                        httpHeaders,
                        params,
                        asyncResponseListener,
                        httpApiEncryptionModelForTrack
                );
            }
        });

        // Called after enqueue, so the handle records the request once the call is in flight. A
        // retry repeats this with the same arguments.
        netRequestHandle.onCallEnqueue(urlString, httpMethod, httpHeaders, params);

        DebugLog.e(TAG, "<<<<<<<<<<<<<<<<<<<  开始发起网络请求" + " ......");
        DebugLog.e(TAG, "          _");
        DebugLog.e(TAG,   "       _");
        DebugLog.e(TAG, "     _");
        DebugLog.e(TAG, "   _");
        DebugLog.e(TAG, "_");
        return netRequestHandle;
    }

    /**
     * The cast always succeeds, because createOkHttpClientInstance installs this jar type on every
     * client it builds.
     */
    @Override
    public void clearCookie() {
        ((LocalCookiesCacheManager) okHttpClient.cookieJar()).clear();
    }

    /**
     * Returns the jar's text form of its cookies, which this jar always gives as an empty text.
     */
    @Override
    public String getCookie() {
        return ((LocalCookiesCacheManager) okHttpClient.cookieJar()).getCookieText();
    }

    /**
     * CookieJar wired into every client built here. It keeps nothing: responses are not stored and
     * no cookie is ever attached to a request.
     */
    private static class LocalCookiesCacheManager implements CookieJar {

        /**
         * The Context is accepted and ignored, so building the jar has no side effects.
         */
        public LocalCookiesCacheManager(Context context) {

        }

        /**
         * Does nothing, so cookies the server sets are dropped and not sent back on later
         * requests.
         */
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        }

        /**
         * A new empty list on each call means OkHttp adds no Cookie header from this jar, though a
         * caller can still pass one through httpHeaders.
         */
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            return cookies;
        }

        /**
         * Nothing is held, so there is nothing to clear; clearCookie still calls it.
         */
        public void clear() {

        }

        /**
         * Always returns an empty text, which is what the request logs show after "Cookies = ".
         */
        public String getCookieText() {
            return "";
        }
    }

}
