package screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen and window sizes in pixels.
 */
public class ScreenMetrics {

    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    /** Height of the area the app draws in on the current screen. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Pixels per dp. */
    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    /** Width of the activity's window once it is laid out, else of the screen. */
    public static int getWidth(Activity activity) {
        View decor = activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        return decor != null && decor.getWidth() > 0 ? decor.getWidth() : metrics(activity).widthPixels;
    }

    /** Height of the activity's window once it is laid out, else of the screen. */
    public static int getHeight(Activity activity) {
        View decor = activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        return decor != null && decor.getHeight() > 0 ? decor.getHeight() : metrics(activity).heightPixels;
    }
}
