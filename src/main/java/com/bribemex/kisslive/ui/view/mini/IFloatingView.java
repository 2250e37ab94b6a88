/*
 * Fluent contract for the floating mini view. attach and detach take either a frame or an
 * activity, and add and remove create and drop the view. Every call except getView returns the
 * FloatingPkMiniView for chaining.
 */
package com.bribemex.kisslive.ui.view.mini;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.imuxuan.floatingview.MagnetViewListener;

public interface IFloatingView {

    FloatingPkMiniView attach(FrameLayout container);

    FloatingPkMiniView detach(FrameLayout container);

    FloatingPkMiniView attach(Activity activity);

    FloatingPkMiniView detach(Activity activity);

    FloatingPkMiniView add();

    FloatingPkMiniView remove();

    FloatingPkMiniView listener(MagnetViewListener listener);

    FloatingPkMiniView layoutParams(ViewGroup.LayoutParams params);

    FloatingPkMiniView setData();

    PkMiniView getView();
}
