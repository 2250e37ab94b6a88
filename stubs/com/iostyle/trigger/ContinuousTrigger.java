// Stand-in for the Trigger library's ContinuousTrigger: runs its steps strictly in order, each once its Strike is attached or it is cancelled.
package com.iostyle.trigger;

import java.util.ArrayList;
import java.util.List;

public class ContinuousTrigger {

    private final String mId;
    private final List<Trigger> mTriggers;
    private int mIndex;
    private boolean mWaiting;

    private ContinuousTrigger(String id, List<Trigger> triggers) {
        mId = id;
        mTriggers = triggers;
    }

    public synchronized void attach(String id, Trigger.Strike strike) {
        Trigger trigger = find(id);
        if (trigger != null) {
            trigger.strike = strike;
            run();
        }
    }

    public synchronized void cancel(String id) {
        Trigger trigger = find(id);
        if (trigger != null) {
            trigger.cancelled = true;
            run();
        }
    }

    /**
     * Releases a choking step so the chain moves on.
     */
    public synchronized void next() {
        if (mWaiting) {
            mWaiting = false;
            mIndex++;
            run();
        }
    }

    private Trigger find(String id) {
        for (Trigger trigger : mTriggers) {
            if (trigger.id != null && trigger.id.equals(id)) {
                return trigger;
            }
        }
        return null;
    }

    private void run() {
        while (!mWaiting && mIndex < mTriggers.size()) {
            Trigger current = mTriggers.get(mIndex);
            if (current.cancelled) {
                mIndex++;
            } else if (current.strike != null) {
                Trigger.Strike strike = current.strike;
                current.strike = null;
                if (current.chokeMode) {
                    mWaiting = true;
                } else {
                    mIndex++;
                }
                strike.strike();
            } else {
                return;
            }
        }
        if (mIndex >= mTriggers.size()) {
            TriggerManager.remove(mId, this);
        }
    }

    public static class Builder {
        private final String mId;
        private final List<Trigger> mTriggers = new ArrayList<>();

        public Builder(String id) {
            mId = id;
        }

        public Builder with(Trigger trigger) {
            mTriggers.add(trigger);
            return this;
        }

        public ContinuousTrigger create() {
            ContinuousTrigger trigger = new ContinuousTrigger(mId, mTriggers);
            TriggerManager.put(mId, trigger);
            return trigger;
        }
    }
}
