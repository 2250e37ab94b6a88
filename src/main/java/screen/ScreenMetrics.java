package screen;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Size in pixels of an activity's window: the laid-out window, or the screen before layout.
 */
public class ScreenMetrics {

    private static DisplayMetrics metrics(Activity activity) {
        return (activity != null ? activity.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private static View decor(Activity activity) {
        return activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
    }

    public static int getWidth(Activity activity) {
        View decor = decor(activity);
        return decor != null && decor.getWidth() > 0 ? decor.getWidth() : metrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        View decor = decor(activity);
        return decor != null && decor.getHeight() > 0 ? decor.getHeight() : metrics(activity).heightPixels;
    }
}
