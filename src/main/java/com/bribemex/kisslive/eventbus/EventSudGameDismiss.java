/*
 * Holds one openMusic flag, false until a caller sets it.
 */
package com.bribemex.kisslive.eventbus;

public class EventSudGameDismiss {
    public boolean openMusic;
}
