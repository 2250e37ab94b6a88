/*
 * A chainable contract for the one floating room bubble: creating and removing it, moving it
 * between activity frames, and setting its layout and cover.
 */
package com.bribemex.kisslive.ui.view.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface IFloatingView {

    FloatingView add();

    EnFloatingView getView();

    FloatingView remove();

    FloatingView attach(Activity activity);

    FloatingView detach(Activity activity);

    FloatingView attach(FrameLayout layout);

    FloatingView detach(FrameLayout layout);

    FloatingView layoutParams(ViewGroup.LayoutParams params);

    FloatingView setData(String data);
}
