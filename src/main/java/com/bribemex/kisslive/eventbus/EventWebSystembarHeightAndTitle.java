/*
 * Holds only an int height, set by the constructor, with no unit or range check.
 */
package com.bribemex.kisslive.eventbus;

public class EventWebSystembarHeightAndTitle {

    public int height;
    public EventWebSystembarHeightAndTitle(int height) {
        this.height = height;
    }
}
