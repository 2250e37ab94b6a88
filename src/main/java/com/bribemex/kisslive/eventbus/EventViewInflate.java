/*
 * Pairs an Android View with a what string; the constructor takes what first, then view.
 */
package com.bribemex.kisslive.eventbus;

import android.view.View;

public class EventViewInflate {
    public View view;
    public String what;

    public EventViewInflate(String what, View view) {
        this.what = what;
        this.view = view;
    }
}
