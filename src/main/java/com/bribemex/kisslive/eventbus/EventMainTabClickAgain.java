/*
 * Carries a tab index and a tab name, both set at construction but kept in public mutable fields.
 */
package com.bribemex.kisslive.eventbus;

public class EventMainTabClickAgain {

    public int tabIndex;
    public String tabName;

    public EventMainTabClickAgain(int tabIndex, String tabName) {
        this.tabIndex = tabIndex;
        this.tabName = tabName;
    }
}
