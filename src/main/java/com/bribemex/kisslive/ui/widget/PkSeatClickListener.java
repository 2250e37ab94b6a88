/*
 * Callback that gives a listener the position of a tapped seat.
 */
package com.bribemex.kisslive.ui.widget;

public interface PkSeatClickListener {
    void onSeatClick(int position);
}
