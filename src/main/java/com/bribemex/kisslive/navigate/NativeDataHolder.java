/*
 * Keeps arbitrary objects in one static, process-wide map keyed by string, so one caller can
 * saveData a value and another can later read it with getData or take it once with removeData; a
 * missing key yields the caller's default, which is null for the one-argument forms.
 */
package com.bribemex.kisslive.navigate;

import java.util.HashMap;

public class NativeDataHolder {

    private static HashMap<String, Object> dataMap = new HashMap<>();

    public static Object getData(String key){
        return getData(key,null);
    }

    public static Object removeData(String key){
        return removeData(key,null);
    }

    public static Object getData(String key,Object defaultValue){
        // The key is checked first, so a key stored with a null value returns null rather than the
        // default.
        if(dataMap.containsKey(key)){
            return  dataMap.get(key);
        }
        return defaultValue;
    }

    public static Object removeData(String key,Object defaultValue){
        if(dataMap.containsKey(key)){
            return  dataMap.remove(key);
        }
        return defaultValue;
    }

    public static void  clearData(){
         dataMap.clear();
    }

    public static boolean containsKeyAndValue(String key){
        return dataMap.containsKey(key);
    }

    public static void saveData(String key,Object value){
        dataMap.put(key,value);
    }
}
