// Stand-in for the Trigger library's Trigger: one step of a chain, run by the Strike attached to it.
package com.iostyle.trigger;

public class Trigger {
    String id;
    boolean chokeMode;
    Strike strike;
    boolean cancelled;

    public Trigger setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * A choking step holds the chain after it runs until next() is called.
     */
    public Trigger setChokeMode(boolean chokeMode) {
        this.chokeMode = chokeMode;
        return this;
    }

    public interface Strike {
        void strike();
    }
}
