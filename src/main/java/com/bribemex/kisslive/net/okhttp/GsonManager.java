/*
 * Wraps one shared Gson instance, plus org.json helpers, to turn JSON text into maps, beans and
 * nested values, and back again. Most Gson conversions go through the static gson field.
 * getExposeGson instead builds a new Gson that skips fields by name. The org.json helpers walk
 * nested objects along a path of keys. getIntOptionsKey, getMapFromTag and getOptionsObject catch
 * JSONException and return null rather than throw.
 */
package com.bribemex.kisslive.net.okhttp;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonManager {

    /**
     * Shared by every conversion helper here except getExposeGson, which builds its own instance.
     */
    private static Gson gson = new Gson();

    public static Gson getExposeGson(final String field) {
        ExclusionStrategy strategy = new ExclusionStrategy() {


            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }


            @Override
            public boolean shouldSkipField(FieldAttributes attributes) {
                // Matches by substring and is case-sensitive, so field "id" also skips "userId"
                // and "idCard".
                return attributes.getName().contains(field);
            }
        };
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(strategy);
        return builder.create();
    }

    /**
     * 获取 options 中 key 对应的 int 值
     */
    public static Integer getIntOptionsKey(String jsonStr, String key) {
        JSONObject jsonObject = getOptionsObject(jsonStr);
        if (jsonObject != null) {
            try {
                // getInt throws when the key is missing or its value cannot be made a number; the
                // empty catch then falls through to null.
                return jsonObject.getInt(key);
            } catch (JSONException e) {
            }
        }
        return null; // 如果不存在该key，也需要返回null
    }

    public static JSONObject getJsonObject(String jsonStr, String... key)
            throws JSONException {
        // Each key goes one level deeper; e.g. keys ("a","b") on {"a":{"b":{}}} return the inner b
        // object. A missing step, or one that is not an object, throws JSONException.
        JSONObject jsonObject = new JSONObject(jsonStr);
        for (int i = 0; i < key.length; i++) {
            jsonObject = jsonObject.getJSONObject(key[i]);
        }
        return jsonObject;
    }

    public static Map<String, String> getMapFromTag(String jsonStr, String tag) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString gives the value as text, so an object under tag is sent to Gson as a
            // string. Gson's parse errors are unchecked and pass by this catch.
            jsonStr = json.optString(tag); // 只取 选项的 json
            Map<String, String> map = gson
                    .fromJson(
                            jsonStr,
                            new TypeToken<LinkedHashMap<String, String>>() {
                            }.getType());
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getOptionsObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr).getJSONObject("options"); // 只取 选项的 json
        } catch (JSONException e) {
        }
        return null;
    }

    public static String getString(String jsonStr, String... key)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // Every key before the last goes into a nested object, and the last key is read as a
        // string; e.g. ("data","name") on {"data":{"name":"x"}} gives "x".
        for (int i = 0; i < key.length; i++) {
            String values = key[i];
            if (i == key.length - 1) {
                // 考虑带有"null"字符串的情况
                String value = jsonObject.getString(values);
                // getString gives "null" both for JSON null and for the literal text "null".
                // isStringNull tells the two apart, so JSON null returns Java null and the string
                // "null" comes back unchanged.
                if (TextUtils.equals(value, "null")) {
                    if (!isStringNull(jsonObject, values)) {
                        return null;
                    }
                }
                return value;
            }
            jsonObject = jsonObject.getJSONObject(values);
        }
        // Reached only when no keys are passed.
        return "";
    }

    private static boolean isStringNull(JSONObject jsonObject, String key) {
        try {
            Object value = jsonObject.get(key);
            if (TextUtils.equals(value.toString(), "null")) {
                if (value instanceof String) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A missing key is reported as true.
            return true;
        }
        return false;
    }

    /**
     * 将json字符串转换为LinkedHashMap<Integer, Integer>，为了保证有序，key为int
     */
    public static LinkedHashMap<Integer, Integer> parseJson2Map(String jsonStr) {
        // Gson turns the object's string keys into Integer keys, and LinkedHashMap keeps the order
        // of the keys in the text.
        Type type = new TypeToken<LinkedHashMap<Integer, Integer>>() {
        }.getType();
        return gson.fromJson(jsonStr, type);
    }

    public static String parseMap2Json(LinkedHashMap<Integer, Integer> map) {
        return gson.toJson(map);
    }

    public static String parseMap2Json(Map<String, ?> map) {
        return gson.toJson(map);
    }

    public static Gson getDefaultGson() {
        return gson;
    }

    /**
     * 解析bean对象为json string
     */
    public static <T> String parseBean2Json(T obj) {
        return gson.toJson(obj);
    }

    /**
     * 解析json string 为T bean对象
     */
    public static <T> T parseJson2Bean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * 解析json string 为results bean对象
     *
     * @param type 比如: new TypeToken<List<BookBean> >(){}.getType();
     */
    public static <T> T parseJson2List(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * 解析json string 为T 对象 比如: new TypeToken<Map<Object,Object>>(){}.getType();
     */
    public static <K, V> HashMap<K, V> parseJson2Map2(String json, Type type) {
        HashMap<K, V> map = null;
        try {
            // Any parse error, or a result that is not a HashMap, leaves map null.
            map = gson.fromJson(json, type);
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * 解析map string 为T 对象
     */
    public static <T> T parseMap2Entity(Map<String, Object> map, Class<T> cls) {
        // Goes through JSON text so Gson maps the keys onto the target class's fields; e.g.
        // {"age":3} fills an int field named age.
        String srcJson = parseBean2Json(map);
        return parseJson2Bean(srcJson, cls);
    }
}
