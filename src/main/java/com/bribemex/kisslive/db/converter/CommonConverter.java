/*
 * Converts a list of integers to a JSON string and back, using the Gson helpers from GsonManager.
 */
package com.bribemex.kisslive.db.converter;

import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CommonConverter {

    /**
     * The anonymous TypeToken keeps the List<Integer> element type, so Gson parses numbers as
     * Integer and not as Double.
     */
    public static List<Integer> fromStringToIntArr(String json) {
        return GsonManager.getDefaultGson().fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
    }

    public static String fromIntArrToString(List<Integer> list) {
        return GsonManager.parseBean2Json(list);
    }

}
