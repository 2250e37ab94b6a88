// Stand-in for the Trigger library's TriggerManager: finds a running trigger chain by its id.
package com.iostyle.trigger;

import java.util.HashMap;
import java.util.Map;

public class TriggerManager {

    private static final Map<String, ContinuousTrigger> TRIGGERS = new HashMap<>();

    private TriggerManager() {
    }

    public static synchronized ContinuousTrigger getTrigger(String id) {
        return TRIGGERS.get(id);
    }

    static synchronized void put(String id, ContinuousTrigger trigger) {
        TRIGGERS.put(id, trigger);
    }

    static synchronized void remove(String id, ContinuousTrigger trigger) {
        if (TRIGGERS.get(id) == trigger) {
            TRIGGERS.remove(id);
        }
    }
}
