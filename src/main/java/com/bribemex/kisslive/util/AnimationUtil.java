/*
 * Fades views in and out with AlphaAnimation through one shared instance. Fade-in makes a view
 * visible and animates only if it was not visible already. Fade-out disables a visible view,
 * starts a 1-to-0 animation and sets it GONE straight away. The short overloads use 400 ms and
 * re-enable the view, or use 800 ms.
 */
package com.bribemex.kisslive.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnimationUtil {
    @NotNull
    public static final AnimationUtil INSTANCE = new AnimationUtil();

    //显示View
    public final void fadeIn(@Nullable View view, float AlphaFrom, float AlphaTo, long duration) {
        // For a null view the animation is still built, but nothing is shown or started.
        if ((view == null || view.getVisibility() != View.VISIBLE)) {
            if ((view != null)) {
                view.setVisibility(View.VISIBLE);
            }
            Animation mHideAnimation = new AlphaAnimation(AlphaFrom, AlphaTo);
            mHideAnimation.setDuration(duration);
            if ((view != null)) {
                view.startAnimation(mHideAnimation);
            }
        }
    }

    //显示View
    public final void fadeIn(@Nullable View view) {
        this.fadeIn(view, 0f, 1f, 400L);
        if ((view != null)) {
            view.setEnabled(true);
        }
    }

    //隐藏View
    public final void fadeOut(@Nullable View view, long durationMillis) {
        if ((view != null && view.getVisibility() == View.VISIBLE)) {
            // Disabled first so the view takes no input while it fades out.
            view.setEnabled(false);
            Animation mHideAnimation = new AlphaAnimation(1f, 0f);
            mHideAnimation.setDuration(durationMillis);
            view.startAnimation(mHideAnimation);
            view.setVisibility(View.GONE);
        }
    }

    //隐藏View
    public final void fadeOut(@Nullable View view) {
        this.fadeOut(view, 800L);
    }

    private AnimationUtil() {
    }
}
