/*
 * Converts dp to pixels, rounding to nearest: 10 dp at density 1.5 gives 15.
 */
package app.indicator.util;

import android.content.Context;

public final class DensityUtils {
    public static int dpToPx(Context context,double dpVal){

        float f=context.getResources().getDisplayMetrics().density;
        return (int)(dpVal*f+0.5);
    }
}
