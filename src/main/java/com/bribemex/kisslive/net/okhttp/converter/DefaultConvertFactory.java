/*
 * Retrofit converter factory that builds Gson-backed converters from the single default Gson
 * returned by GsonManager. For each declared body or return type, Retrofit asks for a converter,
 * and this factory looks up the matching Gson type adapter. Request bodies are handled by
 * DefaultRequestConvert, and responses by DefaultResponseConvert, which unwraps the server's
 * envelope before the adapter reads the payload.
 */
package com.bribemex.kisslive.net.okhttp.converter;

import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * DefaultConvertFactory
 * <p>
 * 默认Convert实现
 *
 */
public class DefaultConvertFactory extends Converter.Factory {


    /**
     * Static, so every factory and every converter it creates share one Gson instance.
     */
    private static Gson gson = GsonManager.getDefaultGson();

    public static DefaultConvertFactory create() {
        return new DefaultConvertFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private DefaultConvertFactory(){}


    //转换请求体
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new DefaultRequestConvert<>(gson, adapter);
    }


    //匹配输出
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // The raw type is passed along with the adapter so the converter can compare it against
        // the target type.
        return new DefaultResponseConvert<>(gson, type, adapter);
    }
}
