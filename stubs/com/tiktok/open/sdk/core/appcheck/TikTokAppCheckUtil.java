// Stand-in for the TikTok OpenSDK's app check: asks the package manager for an installed TikTok app.
package com.tiktok.open.sdk.core.appcheck;

import android.content.Context;
import android.content.pm.PackageManager;

public class TikTokAppCheckUtil {
    private static final String[] TIKTOK_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    public static boolean isTikTokAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : TIKTOK_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
