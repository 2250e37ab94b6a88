// Stand-in for JetpackMvvm's density helpers.
package me.hgj.jetpackmvvm.ext.util;

import android.view.View;

public final class DensityExtKt {
    private DensityExtKt() {
    }

    /** Pixels to dp at the view's screen density, rounded. */
    public static int px2dp(View view, int px) {
        return (int) (px / view.getResources().getDisplayMetrics().density + 0.5f);
    }
}
