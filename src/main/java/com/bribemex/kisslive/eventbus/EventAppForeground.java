/*
 * Holds a public foreground flag that is false until a caller sets it after construction.
 */
package com.bribemex.kisslive.eventbus;

public class EventAppForeground {
    public boolean foreground;

    public EventAppForeground(){
    }
}
