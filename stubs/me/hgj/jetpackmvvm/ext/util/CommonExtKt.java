// Stand-in for JetpackMvvm's common helpers.
package me.hgj.jetpackmvvm.ext.util;

import android.content.Context;

public final class CommonExtKt {
    private CommonExtKt() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
