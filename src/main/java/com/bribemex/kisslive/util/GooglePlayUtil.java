/*
 * Tries the Play Store app first and falls back to the store's web page. A null activity, or a
 * device with neither handler, leaves the screen unchanged.
 */
package com.bribemex.kisslive.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in Google Play, or in the browser where Play is missing.
 */
public class GooglePlayUtil {

    private static final String PLAY_PACKAGE = "com.android.vending";

    public static void openGooglePlay(Activity activity) {
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Pinning the package stops other market apps from answering the market link. Without
        // Play, startActivity throws ActivityNotFoundException.
        intent.setPackage(PLAY_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                // A second failure is swallowed, so a missing handler never makes this call throw.
                activity.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
