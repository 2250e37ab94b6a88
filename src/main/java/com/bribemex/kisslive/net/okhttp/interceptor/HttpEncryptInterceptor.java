/*
 * Encrypts the body of each POST request and decrypts the "options" field of each reply for OkHttp
 * calls. intercept passes a one-element key array to parseRequest and doBody, which reads
 * common.userId from the JSON body and picks a key by URL path. doBody then encrypts the Base64 of
 * the body with EncryptDES, using the key's first eight characters, sends the result as form field
 * n, and appends t, sign and userId query parameters. HandleResponse gets the same key and turns
 * the reply back into plain JSON. The user agent is built once and kept in a static field.
 */
package com.bribemex.kisslive.net.okhttp.interceptor;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.eventbus.EventMainExit;
import com.bribemex.kisslive.helper.SZLMHelper;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.net.apis.BaseApi;
import com.bribemex.kisslive.net.okhttp.ApiCode;
import com.bribemex.kisslive.net.util.EncryptDES;
import com.bribemex.kisslive.net.util.MD5Util;
import com.bribemex.kisslive.util.AppUtil;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEncryptInterceptor extends BaseInterceptor {
    private static final String TAG = "HttpEncryptInterceptor";

    /**
     * Fallback charset when a Content-Type names none, for both the request and the reply.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the rewritten request, or the original one if there is no body or writing it fails.
     * Returns null when a path outside the listed groups has an empty userId, and intercept turns
     * that null into an IOException. Slot 0 of currentToken is an out-parameter holding the key
     * used here, which intercept later reuses to decrypt the reply.
     */
    private Request doBody(Request request, String[] currentToken) {
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return request;
        }

        try {

            Buffer buffer = new Buffer();
            // Copies the body into memory so the same bytes can be parsed as JSON and also
            // encrypted.
            requestBody.writeTo(buffer);

            byte[] data = buffer.readByteArray();

            String content;
            MediaType mediaType = requestBody.contentType();

            // For example, "application/json" with no charset parameter falls back to UTF-8.
            Charset charset = mediaType != null ? mediaType.charset(UTF8) : null;
            if (charset == null) {
                charset = UTF8;
            }
            content = new String(data, charset);

            // userId stays "" if the body is empty or lacks common.userId. In that case a
            // JSONException skips the key choice, the null return and uploadSZLM, so the request
            // still goes out with the key set by intercept.
            String userId = "";
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject commonJSON = jsonObject.getJSONObject("common");
                    userId = commonJSON.getString("userId");

                    // Batched behaviour uploads use the user's token once logged in, and the
                    // default key before that.
                    if (request.url().toString().contains("/more/behaviorBatch")) {
                        if (!TextUtils.isEmpty(userId)) {
                            currentToken[0] = NetInfoProvider.getHttpToken();
                        } else {
                            currentToken[0] = "YOUR_KEY";
                        }
                    } else {
                        // These account and utility paths follow the same rule: the user's token
                        // if a userId is present, otherwise the default key.
                        if (request.url().toString().contains("/system/getSystemAgreement") ||
                                request.url().toString().contains("/app/getTikTokInfo") ||
                                request.url().toString().contains("/app/getImgCode") ||
                                request.url().toString().contains("/app/reCaptcha") ||
                                request.url().toString().contains("/app/validateImgCode") ||
                                request.url().toString().contains("/app/checkAuthCode") ||
                                request.url().toString().contains("/app/checkUser") ||
                                request.url().toString().contains("/userSetUp/checkHasBeenSetPwd") ||
                                request.url().toString().contains("/forget/updateUserPwd") ||
                                request.url().toString().contains("/user/validateEmailAuthCode") ||
                                request.url().toString().contains("/more/networkDetection")) {
                            if (!TextUtils.isEmpty(userId)) {
                                currentToken[0] = NetInfoProvider.getHttpToken();
                            } else {
                                currentToken[0] = "YOUR_KEY";
                            }
                        } else if (request.url().toString().contains("/app/loginType") ||
                                request.url().toString().contains("/user/emailLogin") ||
                                request.url().toString().contains("/app/apiThirdLoginEx") ||
                                request.url().toString().contains("/app/apiLogin") ||
                                request.url().toString().contains("/app/appRegister") ||
                                request.url().toString().contains("/sys/sensitiveWords")||
                                request.url().toString().contains("/user/reportImeiInfo")||
                                request.url().toString().contains("/app/appLogout")) {
                            // Login, registration, logout and these few other paths always use the
                            // default key, even when a userId is present.
                            currentToken[0] = "YOUR_KEY";
                        } else {
                            // Any other path needs a userId. Returning null here makes intercept
                            // fail with net_error before anything is sent.
                            if (TextUtils.isEmpty(userId)) {
                                return null;
                            }
                            currentToken[0] = NetInfoProvider.getHttpToken();
                        }
                    }

                    // Only the "common" object is passed on, and only once a key has been chosen
                    // without error.
                    uploadSZLM(request.url().toString(),commonJSON.toString());

                } catch (JSONException e) {
                    // The body is still encrypted, using whatever key is in currentToken[0] at
                    // this point.
                    e.printStackTrace();
                }
            }

            //对数据进行加密
            String Token = MD5Util.byte2hex(EncryptDES.getInstance(currentToken[0].substring(0, 8)).encryptor(
                    Base64.encode(data, Base64.DEFAULT)
            ));

            // The whole encrypted payload replaces the original body as a single form field.
            // addEncoded keeps the value from being percent-encoded again.
            FormBody.Builder builder_post = new FormBody.Builder();
            builder_post.addEncoded("n", Token);


            HttpUrl httpUrl = request.url();
            // t is derived from userId, and sign is computed from t, the encrypted payload and the
            // key.
            String t = NetInfoProvider.getTSign(userId);
            String httpSign = NetInfoProvider.getHttpSign(t, Token, currentToken[0]);
            HttpUrl.Builder httpBuilder_get = httpUrl.newBuilder();
            httpBuilder_get.addQueryParameter("t", t);
            httpBuilder_get.addQueryParameter("sign", httpSign);
            httpBuilder_get.addQueryParameter("userId", userId);


            if (DebugLog.logIsOpen) {
                //添加PHPSTORM参数用于控制断点
                httpBuilder_get.addQueryParameter("XDEBUG_SESSION_START", "PHPSTORM");


                // httpUrl is not rebuilt until later, so this logged URL lacks the t, sign, userId
                // and debug parameters added above.
                String url = httpUrl.toString();

                Logger.d("request --> " + url + "\n token --> " + Token);

                Logger.json(content);

                if (!url.endsWith("more/behaviorBatch")) {//行为不打印
                    try {
                        // Strips the API server prefix to shorten the log line; any failure here
                        // is ignored.
                        DebugLog.e("LWWIXINQMLTO", url.replace(BaseApi.getApiServer() + "/api", ""));
                    } catch (Exception e) {

                    }
                    DebugLog.e("RVMZTCYGXFCV", "_");
                    DebugLog.e("RVMZTCYGXFCV", "_");
                    DebugLog.e("RVMZTCYGXFCV", "request --> " + url + "\n token --> " + Token);
                    DebugLog.e("RVMZTCYGXFCV", content, false, true);
                }
            }
            // Only from here on do the added query parameters become part of the URL that is sent.
            httpUrl = httpBuilder_get.build();

            Request.Builder requestBuilder = request.newBuilder();
            // post replaces the original body and its content type with the form body; the method
            // stays POST.
            requestBuilder.post(builder_post.build());
            requestBuilder.url(httpUrl);
            // Built lazily on first use. While getUserAgent returns "", it is retried on each
            // request and the header is left untouched.
            if (TextUtils.isEmpty(USER_AGENT)) {
                USER_AGENT = getUserAgent();
            }
            if (!TextUtils.isEmpty(USER_AGENT)) {
                // Removing first ensures exactly one User-Agent header is sent.
                requestBuilder.removeHeader("User-Agent");
                requestBuilder.addHeader("User-Agent", USER_AGENT);
            }
            return requestBuilder.build();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException while reading the body, so the unencrypted original is
        // sent.
        return request;
    }


    /**
     * Static, so every instance shares the value built by getUserAgent.
     */
    private static String USER_AGENT;

    /**
     * Default user agent with non-printable characters escaped as \\uXXXX,
     * followed by project id, app version and channel.
     */
    private static String getUserAgent() {
        String userAgent = null;
        try {
            try {
                // getDefaultUserAgent does not exist before API 17. Catching NoSuchMethodError
                // lets older devices fall back to the http.agent system property.
                userAgent = WebSettings.getDefaultUserAgent(AppApplication.mContext );
            } catch (NoSuchMethodError | Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no base agent, "" is returned without the app suffix, and doBody leaves the default
        // header in place.
        if (TextUtils.isEmpty(userAgent)) {
            return "";
        }

        StringBuilder result =new StringBuilder();

        try {
            int len = userAgent.length();
            for (int i = 0; i < len; i++) {
                char c = userAgent.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    result.append(String.format("\\u%04x", (int) c));
                } else {
                    result.append(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appends " projectId/version/channel" after a single space.
        return result.append(" ").append(AppUtil.getProjectId()).append("/").append(AppUtil.getAppVersion()).append("/").append(AppUtil.getAppChannel(AppApplication.mContext)).toString();
    }


    /**
     * Only POST requests are rewritten. Other methods pass through unchanged and keep the key
     * intercept started with.
     */
    private Request parseRequest(Request request, String[] currentToken) {
        String method = request.method();
        if ("POST".equals(method)) {
            return doBody(request, currentToken);
        } else if ("GET".equals(method)) {
        }
        return request;
    }

    //上传注册、登录、查询账号数据
    private void uploadSZLM(String url,String jsonInfo){
        // Because this is an else-if chain, each request triggers at most one getQueryId call, and
        // it is passed the fixed path string rather than the full URL.
        if(url.contains("/app/getImgCode")){
            SZLMHelper.INSTANCE.getQueryId("/app/getImgCode",jsonInfo);
        }else if(url.contains("/user/emailLogin")){
            SZLMHelper.INSTANCE.getQueryId("/user/emailLogin",jsonInfo);
        }else if(url.contains("/app/apiThirdLoginEx")){
            SZLMHelper.INSTANCE.getQueryId("/app/apiThirdLoginEx",jsonInfo);
        }else if(url.contains("/app/apiLogin")){
            SZLMHelper.INSTANCE.getQueryId("/app/apiLogin",jsonInfo);
        }else if(url.contains("/app/appRegister")){
            SZLMHelper.INSTANCE.getQueryId("/app/appRegister",jsonInfo);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The one-element array lets doBody hand back the key it chose. The initial value stays in
        // use for non-POST requests and for bodies without a parsable common object.
        String[] currentToken = {"YOUR_KEY"};

        Request request = parseRequest(chain.request(), currentToken);
        if (request == null) {
            // A null request means a path that requires login was called without a userId, so the
            // call fails before any network access.
            throw new IOException(AppApplication.mContext.getResources().getString(R.string.net_error));
        }

        Response response = chain.proceed(request);

        // The reply is decrypted with the same key that encrypted the request.
        HandleResponse handleResponse = new HandleResponse(response, currentToken[0]).invoke();
        if (handleResponse.usesOriginalResponse()) return response;
        return handleResponse.getResponseBuilder().build();


    }

    /**
     * Call invoke once, then check usesOriginalResponse before calling getResponseBuilder, because
     * the builder is set only when invoke runs to its end.
     */
    private class HandleResponse {
        private boolean useOriginalResponse;
        private final String currentToken;
        private Response response;
        private Response.Builder responseBuilder;

        HandleResponse(Response response, String currentToken) {
            this.response = response;
            this.currentToken = currentToken;
        }

        boolean usesOriginalResponse() {
            return useOriginalResponse;
        }

        /**
         * Gives an empty reply the same shape as a normal one: status 1, the net_error text, reset
         * "0" and an empty options object.
         */
        private String createEmptyResult() throws JSONException {
            //返回默认空的数据
            JSONObject rootJSON = new JSONObject();

            JSONObject commonJSON = new JSONObject();
            commonJSON.put("status", 1);
            commonJSON.put("desc", AppApplication.mContext.getResources().getString(R.string.net_error));
            commonJSON.put("reset", "0");
            rootJSON.put("common", commonJSON);

            JSONObject optionJSON = new JSONObject();
            rootJSON.put("options", optionJSON);

            return rootJSON.toString();
        }

        public HandleResponse invoke() throws IOException {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return this;
            }

            BufferedSource source = responseBody.source();
            Charset charset = UTF8;

            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // An unknown charset stops processing, and the reply passes through untouched.
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                    this.useOriginalResponse = true;
                    return this;
                }
                if (charset == null) {
                    charset = UTF8;
                }
            }
            // Reading the text consumes the original body, so from here on a new body must be
            // built.
            String responseText = source.readString(charset);


            ResponseBody body;
            try {
                if (TextUtils.isEmpty(responseText)) {
                    body = ResponseBody.create(contentType, createEmptyResult());
                } else {
                    JSONObject rootJSON = new JSONObject(responseText);

                    JSONObject commonJSON = rootJSON.getJSONObject("common");
                    // On a token error, options is cleared, EventMainExit is posted, and the
                    // exception sends control to the catch below. That catch then returns this
                    // options-free JSON as the body.
                    if (commonJSON.getInt("reset") == ApiCode.CODE_TOKEN_ERROR) {
                        rootJSON.put("options", new JSONObject());
                        responseText = rootJSON.toString();

                        EventMainExit eventMainExit = new EventMainExit();
                        eventMainExit.exitReason = AppApplication.mContext.getString(R.string.login_info_error);
                        EventBus.getDefault().post(eventMainExit);

                        throw new Exception("token error");
                    }

                    // optString gives "" when options is missing, so that case takes the unchanged
                    // branch.
                    String optionJSON = rootJSON.optString("options");

                    if (!TextUtils.isEmpty(optionJSON) && !TextUtils.equals(optionJSON, "{}")) {

                        // Runs at most two decoding passes. If the first decryption does not yield
                        // text starting with '{', that text is decoded from hex and decrypted
                        // again. After the second pass the loop stops whatever the result.
                        for (int i = 0; i < 2; i++) {
                            byte[] buffer = MD5Util.hex2byte(optionJSON);
                            optionJSON = EncryptDES.getInstance(currentToken.substring(0, 8)).decryptor(
                                    buffer
                            );
                            if (optionJSON.startsWith("{")) {
                                break;
                            }
                        }

                        try {
                            // Only text that looks like a JSON object is kept; anything else
                            // becomes an empty options object.
                            if (!TextUtils.isEmpty(optionJSON) && optionJSON.startsWith("{")) {
                                rootJSON.put("options", new JSONObject(optionJSON));
                            } else {
                                rootJSON.put("options", new JSONObject());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        body = ResponseBody.create(contentType, rootJSON.toString());
                    } else {
                        body = ResponseBody.create(contentType, rootJSON.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as text that is not JSON, a missing common object or a token
                // error, sends on the text read so far with the original content type.
                body = ResponseBody.create(contentType, responseText);

                try {
                    response.request().url().toString();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Status and headers come from the original response; only the body is replaced.
            this.responseBuilder = response.newBuilder();
            this.responseBuilder.body(body);

            this.useOriginalResponse = false;
            return this;
        }

        Response.Builder getResponseBuilder() {
            return responseBuilder;
        }
    }
}
