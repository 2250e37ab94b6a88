// Stand-in for the app's REST backend: one decoded request (common, options and the calling user).
package com.bribemex.kisslive.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {
    final Store s;
    final String path;
    final JsonObject common;
    final JsonObject opt;
    final Store.User user;

    Call(Store s, String path, JsonObject common, JsonObject opt, Store.User user) {
        this.s = s;
        this.path = path;
        this.common = common;
        this.opt = opt;
        this.user = user;
    }

    /** The signed-in caller; a call without one is a token error. */
    Store.User me() {
        if (user == null) throw new ApiError(Codes.TOKEN_ERROR, "token error");
        return user;
    }

    String str(String k) {
        JsonElement e = opt.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String need(String k) {
        String v = str(k);
        if (v.isEmpty()) throw Codes.fail(k + " is required");
        return v;
    }

    int num(String k, int def) {
        String v = str(k);
        try {
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long lnum(String k, long def) {
        String v = str(k);
        try {
            return v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean flag(String k) {
        String v = str(k);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    List<String> list(String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = opt.get(k);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        } else {
            for (String x : e.getAsString().split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    String lang() {
        JsonElement e = common.get("language");
        return e == null || e.isJsonNull() ? "en" : e.getAsString();
    }

    /** The page window: rowStart (0 based) and rows. */
    <T> List<T> page(List<T> all) {
        int start = Math.max(0, num("rowStart", 0)), rows = num("rows", 20);
        if (rows <= 0) rows = 20;
        if (start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + rows)));
    }

    Store.Room room() {
        Store.Room r = s.rooms.get(need("roomId"));
        if (r == null) throw Codes.fail("room does not exist");
        return r;
    }

    Store.User other(String k) {
        Store.User u = s.users.get(need(k));
        if (u == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
        return u;
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
