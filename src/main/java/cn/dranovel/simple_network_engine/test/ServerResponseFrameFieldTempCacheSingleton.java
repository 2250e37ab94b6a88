/*
 * Keeps up to 95 response frame models keyed by the request's hashCode and evicts the oldest
 * insertion first; lookups return a shared empty model instead of null.
 */
package cn.dranovel.simple_network_engine.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

// 用于服务器响应帧字段的缓存
public enum ServerResponseFrameFieldTempCacheSingleton {
    getInstance;

    private final HashMap<Integer, ServerResponseFrameFieldModel> cacheMap = new LinkedHashMap<>(100);

    private final ServerResponseFrameFieldModel safeNilObject = new ServerResponseFrameFieldModel("", 0L);

    public void addFrameFieldModel(Object request, ServerResponseFrameFieldModel frameFieldModel) {
        if(request == null || frameFieldModel == null) return;
        synchronized (this) {
            // At 95 entries, the first key in insertion order is removed before the new put, so
            // the map stays at 95 entries or fewer.
            if(cacheMap.size() >= 95) {
                List<Integer> list = new ArrayList<>(cacheMap.keySet());
                if(list.size() > 0) {
                    cacheMap.remove(list.get(0));
                }
            }
            // Requests with equal hashCode share one entry, and the later model replaces the
            // earlier one.
            cacheMap.put(request.hashCode(), frameFieldModel);
        }
    }

    public ServerResponseFrameFieldModel getFrameFieldModel(Object request) {
        if(request == null) return safeNilObject;
        synchronized (this) {
            ServerResponseFrameFieldModel data = cacheMap.get(request.hashCode());
            return data != null ? data : safeNilObject;
        }
    }
}
