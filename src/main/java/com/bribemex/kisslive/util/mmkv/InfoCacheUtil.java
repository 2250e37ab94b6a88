/*
 * Copies an object's fields into MMKV key-value entries and rebuilds objects from them, using
 * reflection. Each key is the owning class's full name, a dot and the field name, followed by
 * "(suffix)" when a suffix is given, for example com.x.User.age(7). Writing and reading sort
 * fields the same way: primitives and Strings go through encodePrimitive and decodePrimitive,
 * interface-typed List or Map values are stored as JSON strings, other concrete classes are
 * handled recursively, and the excluded kinds are skipped. A read finds its entries only if it
 * uses the same suffix as the write.
 */
package com.bribemex.kisslive.util.mmkv;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bribemex.kisslive.util.LogHelper;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 本地key value缓存信息（实体类级别）
 * 注意：
 * 1.key命名规则：包名.类名.字段名
 */
public class InfoCacheUtil {
    /**
     * An empty suffix gives keys without the parenthesised part.
     */
    public static <T> T infoCacheRead(Class<T> clazz) throws InstantiationException, IllegalAccessException {
        return infoCacheRead(clazz, "");
    }

    public static Object infoCacheReadJSON(Class<?> ownerClass, String fieldName) {
        return infoCacheReadJSON(ownerClass, fieldName, null);
    }

    public static <T> T infoCacheReadLine(Class<?> clazz, String fieldName) {
        return infoCacheReadLine(clazz, fieldName, null);
    }

    public static Boolean infoCacheWrite(Object obj) throws IllegalAccessException {
        return infoCacheWrite(obj, null);
    }

    public static void infoCacheWriteLine(Class<?> clazz, String fieldName, Object val) {
        infoCacheWriteLine(clazz, fieldName, val, null);
    }

    private static void loadEntity(Object obj, Field[] fields) throws IllegalAccessException, InstantiationException {
        loadEntity(obj, "", fields);
    }

    /**
     * The class needs a no-argument constructor that can be reached, otherwise newInstance throws.
     * The cast to T is unchecked.
     */
    public static <T> T infoCacheRead(Class<T> clazz, String subfixAppendToKey) throws InstantiationException, IllegalAccessException {
        Object obj = clazz.newInstance();

        loadEntity(obj, subfixAppendToKey, clazz.getDeclaredFields());
        return (T) obj;
    }

    /**
     * 读取缓存的Json（json字符串转Array）
     */
    public static Object infoCacheReadJSON(Class<?> ownerClass, String fieldName, String subfixAppendToKey) {
        // Returns null when the field does not exist, has no type arguments, or has no stored
        // text.
        Object object = null;
        try {
            Field field = ownerClass.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            Type type = field.getGenericType();
            // A raw List or Map field has no type arguments, so it is never read back.
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type[] finalNeedType = parameterizedType.getActualTypeArguments();
                // For List<Foo> this is Foo, the element class used by parseArray.
                Class clazz = (Class) finalNeedType[0];

                String key = ownerClass.getName() + "." + fieldName + (TextUtils.isEmpty(subfixAppendToKey) ? "" : "(" + subfixAppendToKey + ")");
                String value = (String) MMKVUtil.getInstance().decodePrimitive(key, String.class);
                LogHelper.d("MMKV", "(read) key: " + key + ",value: " + value);
                if (!TextUtils.isEmpty(value)) {
                    // A Map field is parsed with its full generic type, so both the key and value
                    // types apply. Any other field is parsed as a list of the first type argument.
                    if (Map.class.isAssignableFrom(field.getType())) {
                        object = JSON.parseObject(value, type);
                    } else {
                        object = JSON.parseArray(value, clazz);
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            LogHelper.e("MMKV JSON", e.getMessage());
        }

        return object;
    }

    /**
     * Asks decodePrimitive for the field's declared type. The cast to T is unchecked, and a
     * missing field gives null.
     */
    public static <T> T infoCacheReadLine(Class<?> clazz, String fieldName, String subfixAppendToKey) {
        T value = null;
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            String key = clazz.getName() + "." + fieldName + (TextUtils.isEmpty(subfixAppendToKey) ? "" : "(" + subfixAppendToKey + ")");
            value = (T) MMKVUtil.getInstance().decodePrimitive(key, field.getType());
            LogHelper.d("MMKV", "(read) key: " + key + ",value: " + value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns false only for null. Otherwise it returns true, even when some fields were skipped.
     * Only fields declared on the runtime class are visited, not inherited ones.
     */
    public static Boolean infoCacheWrite(Object obj, String subfixAppendToKey) throws IllegalAccessException {
        if (obj == null) return false;
        Class<?> clazz = obj.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType().isPrimitive()) {
                infoCacheWriteLine(clazz, field.getName(), field.get(obj), subfixAppendToKey);
            } else if (field.getType() == String.class) {
                infoCacheWriteLine(clazz, field.getName(), field.get(obj), subfixAppendToKey);
            } else if (field.getType().isInterface()) {
                try {
                    Object obj2 = field.get(obj);
                    if (obj2 instanceof List) {
                        List obj3 = (List) (field.get(obj));
                        infoCacheWriteLine(clazz, field.getName(), JSON.toJSONString(obj3), subfixAppendToKey);
                    } else if (obj2 instanceof Map) {
                        Map obj3 = (Map) (field.get(obj));
                        infoCacheWriteLine(clazz, field.getName(), JSON.toJSONString(obj3), subfixAppendToKey);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (field.getType().isArray() || field.getType().isLocalClass() || field.getType().isSynthetic()
                    || field.getType().isAnonymousClass() || (field.getType().getModifiers() & 0x80000000) != 0
                    || field.getType().isMemberClass() || field.getType().isEnum() || field.getType().isAssignableFrom(Object.class)) {
            } else {
                // A nested object's fields are written under the nested class's own name with the
                // same suffix, so two fields of the same type share their keys.
                infoCacheWrite(field.get(obj), subfixAppendToKey);
            }
        }
        return true;
    }

    public static void infoCacheWriteLine(Class<?> clazz, String fieldName, Object val, String subfixAppendToKey) {
        // A null value writes nothing, so whatever was stored under that key before is kept.
        if (clazz == null || val == null) return;

        String key = clazz.getName() + "." + fieldName + (TextUtils.isEmpty(subfixAppendToKey) ? "" : "(" + subfixAppendToKey + ")");
        MMKVUtil.getInstance().encodePrimitive(key, val);

        LogHelper.d("MMKV", "(write) key: " + key + ",value: " + val);
    }


    /**
     * A field gets a new value only when the read returns something non-null. Otherwise it keeps
     * the value set by the constructor.
     */
    private static void loadEntity(Object obj, String subfixAppendToKey, Field[] fields) throws IllegalAccessException, InstantiationException {
        for (Field field : fields) {
            field.setAccessible(true);
            Object value = null;
            if (field.getType().isPrimitive()) {
                // Uses the runtime class for the key, which matches the class the write side uses.
                value = infoCacheReadLine(obj.getClass(), field.getName(), subfixAppendToKey);
            } else if (field.getType() == String.class) {
                value = infoCacheReadLine(obj.getClass(), field.getName(), subfixAppendToKey);
            } else if (field.getType().isInterface()) {
                value = infoCacheReadJSON(obj.getClass(), field.getName(), subfixAppendToKey);
            } else if (field.getType().isArray() || field.getType().isLocalClass() || field.getType().isSynthetic()
                    || field.getType().isAnonymousClass() || (field.getType().getModifiers() & 0x80000000) != 0
                    || field.getType().isMemberClass() || field.getType().isEnum() || field.getType().isAssignableFrom(Object.class)) {
            } else {
                // Builds a fresh instance of the field's type, mirroring the recursive write.
                value = infoCacheRead(field.getType(), subfixAppendToKey);
            }

            if (value != null) {
                field.set(obj, value);
            }
        }
    }

    /**
     * 读取一个类里面所有被定义的属性
     */
    public static <T> T infoCacheRead(Class<?> objClass, Class<?>... cls) throws InstantiationException, IllegalAccessException, NoSuchMethodException {
        // 使用 Class<?> ... cls 是因为构造函数中可能带有参数;
        Constructor<?> constructor = objClass.getConstructor(cls);
        Object obj;
        try {
            // Only the message of an InvocationTargetException is kept when it is rethrown as an
            // InstantiationException.
            obj = constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new InstantiationException(e.getMessage());
        }
        // Reads with an empty suffix, so it only finds entries that were written without a suffix.
        loadEntity(obj, objClass.getDeclaredFields());
        return (T) obj;
    }


    public static int intInfoCacheReadLine(Class<?> clazz, String fieldName) {
        // The key here is the package name joined directly to fieldName, with no class name or
        // dot. This differs from the keys the other methods build.
        return MMKV.defaultMMKV().decodeInt(clazz.getPackage().getName() + fieldName);
    }


    public static String stringInfoCacheReadLine(Class<?> clazz, String fieldName) {
        return MMKV.defaultMMKV().decodeString(clazz.getPackage().getName() + fieldName);
    }


}
