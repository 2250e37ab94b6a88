/*
 * Converts a Retrofit response body into T by unwrapping the server's JSON envelope. convert reads
 * the body as text and takes status, desc and reset from the "common" object. It then hands the
 * "options" object, or "{}" when there is none, to dealCode. dealCode decodes it with the Gson
 * adapter when status is 0 and throws ApiException otherwise. Malformed JSON surfaces as Gson's
 * JsonParseException, which BaseSubscriber sends to onNetError, while ApiException reaches
 * onApiError.
 */
package com.bribemex.kisslive.net.okhttp.converter;

import android.text.TextUtils;

import com.bribemex.kisslive.net.exception.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * DefaultResponseConvert
 * <p>
 * 异常itemjson格式抓取
 */
public class DefaultResponseConvert<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;


    public DefaultResponseConvert(Gson gson, Type type, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.type = type;
        this.adapter = adapter;
    }

    private Object dealBaseType(String json) throws IOException {
        if (type == String.class) {
            return json;
        }
        if (type == Boolean.class || type == Boolean.TYPE) {
            return Boolean.valueOf(json);
        }
        if (type == Byte.class || type == Byte.TYPE) {
            return Byte.valueOf(json);
        }
        if (type == Character.class || type == Character.TYPE) {
            if (json.length() != 1) {
                throw new IOException(
                        "Expected body of length 1 for Character conversion " + "but was " + json.length());
            }
            return json.charAt(0);
        }
        if (type == Double.class || type == Double.TYPE) {
            return Double.valueOf(json);
        }
        if (type == Float.class || type == Float.TYPE) {
            return Float.valueOf(json);
        }
        if (type == Integer.class || type == Integer.TYPE) {
            return Integer.valueOf(json);
        }
        if (type == Long.class || type == Long.TYPE) {
            return Long.valueOf(json);
        }
        if (type == Short.class || type == Short.TYPE) {
            return Short.valueOf(json);
        }
        return null;
    }

    private T dealCode(int status, String reset, String desc, String json) throws IOException {
        // Status 0 is success: the options JSON is decoded into T. Any other status throws
        // ApiException built from reset and desc with null data, so a subscriber receives the
        // server's codes instead of a value.
        if (status == 0) {
            //成功返回
            //按照gson格式进行字词转化
            JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(new ByteArrayInputStream(json.getBytes("UTF-8"))));
            return adapter.read(jsonReader);
        } else {
            //请求错误
            throw new ApiException(reset, desc, null);
        }
    }

    /*
        把response中的json解析成为entry
     */
    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        // A body declaring zero length yields null without being read; an unknown length (-1) is
        // read normally.
        if (responseBody.contentLength() == 0) return null;
        String json = responseBody.string();
        try {
            // A bare success envelope is wrapped so that the common object is found below. For
            // example, this exact string becomes
            // {"common":{"reset":"21000","desc":"Success","status":"0"}}; having no options, it
            // then decodes "{}" into T. org.json's getInt accepts the quoted "0".
            final String HTTP_OK = "{\"reset\":\"21000\",\"desc\":\"Success\",\"status\":\"0\"}";//请求正常的body为此格式
            if (HTTP_OK.equals(json) && !json.contains("common")) {//请求正常
                json = "{" + "\"" + "common" + "\"" + ":" + json + "}";
            }

            JSONObject jsonObject = new JSONObject(json);
            // Throws JSONException when "common" or its "status" is missing, and the catch below
            // turns that into a JsonParseException.
            JSONObject commonJsonObject = jsonObject.getJSONObject("common");
            int status = commonJsonObject.getInt("status");
            String desc = commonJsonObject.optString("desc");
            String reset = commonJsonObject.optString("reset");

            // Defaults to an empty object, so a response without options still decodes T from
            // "{}".
            String options = "{}";
            if (jsonObject.has("options")) {
                options = jsonObject.getString("options");
            }
            // options is first read as text to detect absence or an empty object. When it has
            // content, it is read again as an object and serialised back. A non-object value makes
            // getJSONObject throw, which again becomes JsonParseException.
            if (!TextUtils.isEmpty(options) && !TextUtils.equals(options, "{}")) {
                JSONObject optionsJSONObject = jsonObject.getJSONObject("options");
                return dealCode(status, reset, desc, optionsJSONObject.toString());
            }

            return dealCode(status, reset, desc, options);

        } catch (JSONException e) {
            // The original JSONException is not kept; only this message reaches the subscriber.
            throw new JsonParseException("Response body parse fail,maybe response body is not json format");
        }
    }


    private boolean isBaseType() {
        return type == String.class
                || type == Boolean.class || type == Boolean.TYPE
                || type == Byte.class || type == Byte.TYPE
                || type == Character.class || type == Character.TYPE
                || type == Double.class || type == Double.TYPE
                || type == Float.class || type == Float.TYPE
                || type == Integer.class || type == Integer.TYPE
                || type == Long.class || type == Long.TYPE
                || type == Short.class || type == Short.TYPE;
    }
}
