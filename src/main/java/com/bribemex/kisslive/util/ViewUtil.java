/*
 * Collects static Android view helpers used across the app. They convert between dp, px and sp,
 * show and hide the soft keyboard, and measure the screen, status bar and navigation bar. They
 * also look up drawables and colors by formatted resource names in the app's own package,
 * returning null or 0 instead of throwing when a name does not resolve. Two screen-size methods
 * cache their first measurement in static fields shared by all callers, and getMainHandler lazily
 * creates one main-looper Handler. VIP and nobility helpers decode a numeric level into a drawable
 * or text color, with values from 1000 up marking an expired VIP level.
 */
package com.bribemex.kisslive.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.hjq.language.MultiLanguages;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class ViewUtil {
    /**
     * Created lazily by getMainHandler; volatile so a thread that sees it non-null also sees the
     * fully built Handler.
     */
    private static volatile Handler mMainHandler;
    private static final Object mMainHandlerLock = new Object();

    /**
     * Cache for getRealScreenSize, filled on the first call and then returned unchanged on every
     * later call, whatever activity is passed.
     */
    private static Point mScreenPoint;
    /**
     * Cache for getScreenSize, with the same fill-once rule as mScreenPoint; the two are
     * independent, so one can be set while the other is still null.
     */
    private static Rect mScreenRect;

    //判断是否有导航栏
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Compares the real display height with the app-usable height; any gap, such as 2400 real
        // versus 2280 usable, counts as a navigation bar. The context must be an Activity or the
        // cast throws ClassCastException, which getNavigationBarHeight catches to fall back to
        // hasNavBar.
        boolean hasNavigationBar = false;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int height = dm.heightPixels;
        DisplayMetrics newDm = new DisplayMetrics();
        display.getRealMetrics(newDm);
        hasNavigationBar = (newDm.heightPixels - height) > 0;
        return hasNavigationBar;
    }

    public static void closeInputWindow(Activity curActivity) {
        try {
            InputMethodManager imm = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = curActivity.getCurrentFocus();
            if (view != null) {
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; nothing happens when no view has
                // focus, and any exception is swallowed.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works like closeInputWindow(Activity) but takes the window token from the given view instead
     * of the current focus, so it still works after focus has moved; a null view does nothing.
     */
    public static void clostInputWindow(Activity curActivity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) curActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
            }
        } catch (Exception e) {
        }

    }

    public static int convertDIP2PX(Context context, int dip) {
        float density = context == null ? AppApplication.mContext.getResources().getDisplayMetrics().density : context
                .getResources().getDisplayMetrics().density;
        // Rounds half away from zero: with density 2.75, 10dp gives 27.5 + 0.5 = 28, and -10dp
        // gives -27.5 - 0.5 = -28. A null context uses the application context's density.
        return (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
    }

    public static float convertDIP2PXFloat(Context context, float dip) {
        float density = context == null ? AppApplication.mContext.getResources().getDisplayMetrics().density : context
                .getResources().getDisplayMetrics().density;
        // Rounds to a whole pixel exactly like convertDIP2PX and only then widens back to float,
        // so 1.5dp at density 3 gives 4.5 + 0.5, which becomes 5.0f; the result never has a
        // fraction.
        return (float) (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
    }

    public static int convertPX2DIP(Context context, int px) {
        float density = context == null ? AppApplication.mContext.getResources().getDisplayMetrics().density : context
                .getResources().getDisplayMetrics().density;
        // Inverse of convertDIP2PX with the same half-away-from-zero rounding: 100px at density 3
        // gives 33.33 + 0.5, which truncates to 33dp.
        return (int) (px / density + (px >= 0 ? 1 : -1) * 0.5f);
    }

    public static void copyToBorad(Context context, String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label "text" is only a description for the clipboard; the copied content is the
        // plain string, and a toast follows once the clip is set.
        cmb.setPrimaryClip(ClipData.newPlainText("text", content));
        TopLevelKt.toast("已复制");
    }

    public static int createAudioViwBgIndex(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            // Maps a room id to a background index from 1 to 3 through its string hash, so the
            // same id gives the same index every time; an empty or null id falls back to 1.
            return Math.abs(roomId.hashCode()) % 3 + 1;
        }
        return 1;
    }

    public static Drawable createRectShape(int color, int radius) {
        // Solid rounded rectangle; the radius is taken as pixels, so callers convert from dp
        // themselves.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        shape.setShape(GradientDrawable.RECTANGLE);
        return shape;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Draws the drawable at its intrinsic size, so it needs a positive intrinsic width and
        // height; drawables that report -1, such as plain color drawables, make createBitmap
        // throw. Opaque drawables get the smaller RGB_565 config and all others ARGB_8888 so alpha
        // survives.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config
                .ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable getApplySeatDrawable(Context context, Integer code) {
        // A null code selects the "empty" variant; otherwise the code's digits complete the name,
        // so code 2 looks up selector_apply_seat_2 among drawables.
        return getShapeByName(context, "selector_apply_seat_%s", code == null ? "empty" : code.toString());
    }

    public static Drawable getChess(Context context, String name) {
        return getDrawableByName(context, "ic_chess_%s", name);
    }

    public static int getColorByName(Context context, String formatColorTemp, Object args) {
        // Builds a color resource name from the template and resolves it in the app's own package.
        // When the name does not resolve, getIdentifier returns 0, getColor throws
        // NotFoundException, and 0 (fully transparent) is returned.
        int resource = context.getResources().getIdentifier(String.format(Locale.ENGLISH, formatColorTemp, (Object) args), "color", "com.bribemex.kisslive");
        int color = 0;
        try {
            color = context.getResources().getColor(resource);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }

    public static Drawable getDrawableByName(Context context, String formatterTemplate, Object args) {
        // Formats with an English locale so numbers stay ASCII digits whatever the app language,
        // then resolves the name as a mipmap through the two-argument overload.
        return getDrawableByName(context, String.format(Locale.ENGLISH, formatterTemplate, args));
    }

    public static String getEmojiGif(String name) {
        // Builds the relative path expressionImg/show/<name>.gif and hands it to
        // StringUtil.getImageUrl with an empty second argument.
        return StringUtil.getImageUrl(String.format(Locale.ENGLISH, "expressionImg/show/%s" +
                ".gif", name), "");
    }

    public static String getEmojiGifResult(String name, int result) {
        // Uses the same base path as getEmojiGif but a PNG keyed by both name and result: name "x"
        // with result 3 gives expressionImg/show/x_3.png.
        return StringUtil.getImageUrl(String.format(Locale.ENGLISH, "expressionImg/show/%s_%d.png", name, result),
                "");
    }

    public static Drawable getGiftMessageContinueNumber(Context context, char num) {
        // The char is formatted with %s, so digit '5' looks up ic_room_message_streamer_5; a
        // multi-digit number is rendered one char at a time by the caller.
        return getDrawableByName(context, "ic_room_message_streamer_%s", num);
    }

    public static Drawable getGiftStreamerContinueNumber(Context context, char num) {
        return getDrawableByName(context, "ic_room_streamer_%s", num);
    }

    public static Drawable getIdentityIdContinueNumber(Context context, char num) {
        // Maps characters that cannot appear literally in a resource name: ':' becomes "colon",
        // and upper-case 'D' and 'I' are lowered because resource names are lower case. Any other
        // char, such as '7', is used as is, giving ic_identityid_7.
        return getDrawableByName(context, "ic_identityid_%s", num == ':' ? "colon" : (num == 'D' ? "d" : (num == 'I' ?
                "i" : String.valueOf(num))));
    }

    public static Handler getMainHandler() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two racing threads from each creating a Handler.
        if (mMainHandler == null) {
            synchronized (mMainHandlerLock) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mMainHandler;
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        try {
            // Calls the hidden SystemProperties.get through reflection. Any failure, including the
            // class being unavailable, leaves the result null, which hasNavBar treats as no
            // override.
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
        }
        return sNavBarOverride;
    }

    public static int getNavigationBarHeight(Context context) {
        try {
            // checkDeviceHasNavigationBar needs an Activity; for any other context its cast throws
            // and the catch block retries with hasNavBar. Both paths read the platform dimension
            // navigation_bar_height and return 0 when there is no bar or the dimension is absent.
            if (checkDeviceHasNavigationBar(context)) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return resources.getDimensionPixelSize(resourceId);
                }
            }
        } catch (Exception e) {
            if (hasNavBar(context)) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return resources.getDimensionPixelSize(resourceId);
                }
            }
        }
        return 0;
    }

    public static int getNobilityColor(Context context, Integer grade) {
        // Null counts as grade 0 and anything above 5 is clamped to 5. So grade 9 uses
        // nobility_nick_color_5, while 0 or any negative grade falls to app_black.
        if (grade == null) {
            grade = 0;
        }
        if ((grade > 5)) {
            grade = 5;
        }

        switch (grade) {
            case 1:
                return context.getResources().getColor(R.color.nobility_nick_color_1);
            case 2:
                return context.getResources().getColor(R.color.nobility_nick_color_2);
            case 3:
                return context.getResources().getColor(R.color.nobility_nick_color_3);
            case 4:
                return context.getResources().getColor(R.color.nobility_nick_color_4);
            case 5:
                return context.getResources().getColor(R.color.nobility_nick_color_5);
                default:
                    return context.getResources().getColor(R.color.app_black);
        }
    }

    public static Drawable getNobilityLargeDrawable(Context context, int grade) {
        Drawable result = null;
        try {
            // Resolves ic_nobility_large_<grade> as a mipmap; any exception is printed and null is
            // returned, so callers must check for null.
            result = getDrawableByName(context, "ic_nobility_large_%d", grade);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Drawable getNobilityOpenDrawable(Context context, int grade) {
        Drawable result = null;
        try {
            // Same pattern as getNobilityLargeDrawable, with the bg_nobility_open_ prefix.
            result = getDrawableByName(context, "bg_nobility_open_%d", grade);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Point getRealScreenSize(Activity activity) {
        // After the first call the cached point is returned, so the size and orientation measured
        // then stay in use for the life of the process.
        if (mScreenPoint != null) {
            return mScreenPoint;
        }
        DisplayMetrics metric = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, giving the full physical display size
        // rather than the app-usable area.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        mScreenPoint = new Point(metric.widthPixels, metric.heightPixels);
        return mScreenPoint;
    }

    public static Drawable getRoomRankingWeek(Context context, Integer ranking) {
        // ranking must be non-null, since its toString is called directly.
        return getDrawableByName(context, "ic_room_ranking_week_%s", ranking.toString());
    }

    public static Rect getScreenSize(Context context) {
        // Returns the first measurement on every later call, as getRealScreenSize does;
        // getRectSize reports the usable display area rather than the real size that
        // getRealScreenSize reads.
        if (ViewUtil.mScreenRect != null) {
            return ViewUtil.mScreenRect;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Rect rect = new Rect();
        wm.getDefaultDisplay().getRectSize(rect);
        ViewUtil.mScreenRect = rect;
        return ViewUtil.mScreenRect;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Read from resources on every call with no caching, unlike getScreenSize.
        return displayMetrics.widthPixels;
    }

    public static Drawable getShapeByName(Context context, String formatterTemplate, Object args) {
        // Searches the drawable type, unlike getDrawableByName, which searches mipmap. An
        // unresolved name gives id 0, and the NotFoundException is printed before null is
        // returned.
        int resId = context.getResources().getIdentifier(String.format(Locale.ENGLISH, formatterTemplate, args),
                "drawable", "com.bribemex.kisslive");
        Drawable result = null;
        try {
            result = context.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getStatusBarHeight(Activity activity) {
        int height;
        try {
            // Reads the internal status_bar_height id by reflection. If that fails, it falls back
            // to the top of the decor view's visible frame, whose value depends on the window
            // having been laid out.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            height = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            height = frame.top;
        }
        return height;
    }

    public static int getScrollDistance(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Requires a LinearLayoutManager and assumes every item shares the first visible item's
        // height: position 3, height 100 and top -40 give 3*100 + 40 = 340px scrolled. There must
        // be a visible child, or findViewByPosition returns null.
        int pos = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(pos);
        int itemHeight = firstVisibleChildView.getHeight();
        return pos * itemHeight - firstVisibleChildView.getTop();
    }

    public static Drawable getTagDrawable(Context context, int color) {
        // Rebuilds the color through a hex string, so 0xFF112233 becomes "#ff112233". parseColor
        // accepts only 6 or 8 hex digits, so a value printing with fewer digits throws
        // IllegalArgumentException. Applies a 30dp radius and a border.
        return getTagDrawable(context, Color.parseColor("#" + Integer.toHexString(color)), 30);
    }

    public static Drawable getTagDrawable(Context context, int color, int radius) {
        return getTagDrawable(context, color, radius, true);
    }

    public static ColorStateList getTagTextColor(int color) {
        // The checked state shows -1, which is opaque white (0xFFFFFFFF); every other state shows
        // the given color. States are matched in order, so the empty catch-all must stay last.
        int[] colors = new int[]{-1, Color.parseColor("#" + Integer.toHexString(color))};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public static Drawable getThirdLogo(Context context, String logo) {
        return getDrawableByName(context, "ic_logo_%s", logo);
    }

    public static Drawable getVideoTagDrawable(Context context, long color, boolean hasBorder) {
        // Prefixes alpha 80, about half opacity, to the color's hex, so the color must print as
        // exactly six hex digits: 0x112233 becomes "#80112233".
        return getTagDrawable(context, Color.parseColor("#80" + Long.toHexString(color)), 30, hasBorder);
    }

    public static Bitmap getViewBitmap(View view) {
        // ARGB_4444 halves memory at reduced color depth. The view must have nonzero width and
        // height or createBitmap throws; it is re-measured at its current size and laid out at its
        // current position before it is drawn.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(returnedBitmap);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getMeasuredWidth(), (int) view.getY() + view
                .getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    public static Bitmap getViewBitmap2(View view) {
        int width = 0;
        int height = 0;
        // Measures with UNSPECIFIED specs so the view takes its own preferred size, which suits
        // views not attached to a window. It is then laid out at the origin and captured through
        // the drawing cache, which stays owned by the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static Drawable getVipDrawable(Context context, int level) {
        Drawable result = null;
        try {
            // Levels above 20 share the level-20 icon, so level 35 resolves ic_vip_20.
            result = getDrawableByName(context, "ic_vip_%d", level > 20 ? 20 : level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Drawable getVipStreamerBackground(Context context, Integer ranking) {
        // ranking must be non-null, since its toString is called directly.
        return getDrawableByName(context, "ic_streamer_vip_%s", ranking.toString());
    }

    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Starts from the platform's config_showNavigationBar when it exists, then lets the
        // qemu.hw.mainkeys override win: "1" means hardware keys and so no bar, "0" forces a bar.
        // Without that config, the absence of a permanent menu key counts as having a bar.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    public static boolean isHeadSetOn(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service gives false; otherwise either a wired headset or Bluetooth A2DP
        // output counts as a headset.
        if (audioManager == null) {
            return false;
        }

        if (audioManager.isWiredHeadsetOn()) {
            return true;
        }

        if (audioManager.isBluetoothA2dpOn()) {
            return true;
        }

        return false;
    }

    public static boolean isInputWindowShowing(Context context) {
        // The context must be an AppCompatActivity. Treats the keyboard as open when the decor
        // view extends more than 200 raw pixels, not dp, below the bottom of the visible frame.
        AppCompatActivity activity = (AppCompatActivity) context;
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom;
        int DEFAULT_KEYBOARD_HEIGHT = 200;
        return windowHeight - visibleHeight > DEFAULT_KEYBOARD_HEIGHT;
    }

    public static boolean isRtl() {
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the direction follows the app language reported by MultiLanguages rather
            // than the process default locale.
            return TextUtils.getLayoutDirectionFromLocale(MultiLanguages.getAppLanguage(AppApplication.mContext)) == View.LAYOUT_DIRECTION_RTL;
        }
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void largerViewBounds(final View view, final int left, final int top, final int right, final int bottom) {
        // Posting defers reading the hit rect until the current message ends, giving layout a
        // chance to run first. A parent holds only one TouchDelegate, so enlarging a second child
        // of the same parent replaces the first delegate. A view without a parent is left
        // unchanged.
        final View parent = (View) view.getParent();
        if (parent != null) {
            parent.post(new Runnable() {
                public void run() {
                    Rect bounds = new Rect();
                    view.getHitRect(bounds);
                    bounds.left -= left;
                    bounds.top -= top;
                    bounds.right += right;
                    bounds.bottom += bottom;
                    TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                    parent.setTouchDelegate(touchDelegate);
                }
            });
        }
    }

    public static void setNoFlash(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Zero change duration plus disabled change animations stop items from flashing on
            // change notifications. The item animator must be non-null and a SimpleItemAnimator,
            // or this throws.
            recyclerView.getItemAnimator().setChangeDuration(0L);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    public static void setNobilityNickColor(TextView view, Integer grade) {
        // No default color is passed, so grade 0 leaves the current text color untouched.
        setNobilityNickColor(view, grade, null);
    }

    public static TextView setTextBold(TextView tv, float size) {
        TextPaint tp = tv.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        // Fakes bold by stroking the glyph outlines. The size here is in dp and gets converted,
        // while setTitleBold takes a raw pixel width.
        tp.setStrokeWidth(convertDIP2PX(tv.getContext(), size));
        return tv;
    }

    public static void setTitleBold(TextView text, float size) {
        TextPaint tp = text.getPaint();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(size);
    }

    /**
     * 聊天区VIP标识模块
     *
     * @param identifyId 0: 普通会员
     *                   1 ~ N: Vip等级
     *                   1000 及以上: 过期的VIP等级
     */
    public static void setVipState(int identifyId, TextView vipTv) {
        // For example, 1003 is expired level 3, so icon_chat_msg_vip_disable_3 is shown on a
        // disabled view, and 3 shows icon_chat_msg_vip_3 on an enabled one; 0 and 1000 both decode
        // to level 0.
        String format = "icon_chat_msg_vip_%d";
        int level = identifyId;
        if (vipPast(identifyId)) {
            format = "icon_chat_msg_vip_disable_%d";
            level = setVipValue(identifyId);
        }
        Drawable resource = getDrawableByName(vipTv.getContext(), format, level);
        if (vipPast(identifyId)) {
            identifyId = setVipValue(identifyId);
            vipTv.setEnabled(false);
        } else {
            vipTv.setEnabled(true);
        }
        // Tests the decoded level, so an expired level 0 (1000) hides the view just as a plain 0
        // does.
        if (identifyId == 0) {
            vipTv.setVisibility(View.GONE);
        } else {
            vipTv.setBackground(resource);
            vipTv.setVisibility(View.VISIBLE);
        }
    }

    public static void showInputWindow(Context context, EditText inputWindow) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED; the EditText should
        // already hold focus for the request to take effect.
        inputMethodManager.showSoftInput(inputWindow, 0);
    }

    public static void showInputWindow2(Context context, EditText inputWindow) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(inputWindow, 0);
    }

    public static Dialog showNormalDialog(Context context, String message, DialogInterface.OnClickListener listener,
                                          DialogInterface.OnClickListener cancelListener) {
        // Returns null without showing anything when AppUtil.checkActivityDestroy reports true for
        // the context, so callers must check for null.
        if (AppUtil.checkActivityDestroy(context)) {
            return null;
        }
        // OK and Cancel use the platform strings; a null listener leaves that button only
        // dismissing the dialog.
        Dialog dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R
                .string.ok, listener).setNegativeButton(android.R.string.cancel, cancelListener).create();
        dialog.show();
        return dialog;
    }

    /**
     * 将颜色转为十六进制
     */
    public static String toHexEncoding(int color) {
        // Drops alpha and zero-pads each channel to two digits: 0xFF0A80FF gives red "a", padded
        // to "0a", then "80" and "ff", for the result "0x0a80ff".
        String result = null;
        String R, G, B;
        StringBuffer sb = new StringBuffer();
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        //判断获取的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        sb.append("0x");
        sb.append(R).append(G).append(B);
        result = sb.toString();
        return result;
    }

    public static Drawable getRoomRankingWeek(Context context, String name, Integer ranking) {
        // name is concatenated before formatting, so any '%' in it is read as a format specifier;
        // name "month" with ranking 2 gives ic_room_ranking_month_2, and ranking must be non-null.
        return getDrawableByName(context, "ic_room_ranking_" + name + "_%s", ranking.toString());
    }

    public static Drawable getTagDrawable(Context context, int color, int dp, boolean hasBorder) {
        // The radius and the 1dp border width are both converted from dp to pixels.
        int radius = convertDIP2PX(context, dp);
        int strokeWidth = convertDIP2PX(context, 1);
        // State order is checked, selected, then default. With a border, the default fill is 0
        // (transparent), so the tag is an outline until checked or selected and then filled;
        // without a border it is always filled. The stroke uses the color in every state.
        int[] colors = new int[]{color, color, (hasBorder ? 0 : color)};
        int[] outColors = new int[]{color, color, color};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};
        ColorStateList tint = new ColorStateList(states, colors);
        ColorStateList outTint = new ColorStateList(states, outColors);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(radius);
        gd.setColor(tint);
        if (hasBorder) {
            gd.setStroke(strokeWidth, outTint);
        }
        return gd;
    }

    public static void setNobilityNickColor(TextView view, Integer grade, Integer defaultColor) {
        // A null grade becomes 0, a null view returns at once, and grades above 5 clamp to 5.
        if (grade == null) {
            grade = 0;
        }
        if (view == null) {
            return;
        }
        if (grade > 5) {
            grade = 5;
        }
        switch (grade) {
            case 1:
                view.setTextColor(view.getContext().getResources().getColor(R.color.nobility_nick_color_1));
                break;
            case 2:
                view.setTextColor(view.getContext().getResources().getColor(R.color.nobility_nick_color_2));
                break;
            case 3:
                view.setTextColor(view.getContext().getResources().getColor(R.color.nobility_nick_color_3));
                break;
            case 4:
                view.setTextColor(view.getContext().getResources().getColor(R.color.nobility_nick_color_4));
                break;
            case 5:
                view.setTextColor(view.getContext().getResources().getColor(R.color.nobility_nick_color_5));
                break;
            default:
                // For grade 0 or below, the color is set only when defaultColor is given;
                // otherwise the view keeps whatever color it had, which matters for recycled list
                // rows.
                if (defaultColor != null) {
                    view.setTextColor(defaultColor);
                }
                break;
        }
    }

    public static int convertDIP2PX(Context context, float dip) {
        float density = context == null ? AppApplication.mContext.getResources().getDisplayMetrics().density : context
                .getResources().getDisplayMetrics().density;
        // Float overload of convertDIP2PX with identical rounding; an int argument picks the int
        // overload, and both give the same result.
        return (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
    }

    public static Drawable getDrawableByName(Context context, String name) {
        Drawable result = null;
        // Searches mipmap, not drawable, so every helper built on this resolves mipmap resources.
        // An unresolved name gives id 0, and the NotFoundException is swallowed silently, yielding
        // null.
        int resId = context.getResources().getIdentifier(name, "mipmap", "com.bribemex.kisslive");
        try {
            result = context.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
        }
        return result;
    }

    public static void closeInputWindow(Context context, EditText inputWindow) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Uses the EditText's own window token; flag 0 hides the keyboard without the HIDE_ flags'
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(inputWindow.getWindowToken(), 0);
    }

    public static int getStatusBarHeight(Context context) {

        int result = 0;
        try {
            // Tries the internal R$dimen field first, then the public android dimension
            // status_bar_height. Each failure is logged, and 0 comes back only when both fail or
            // report 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            Log.e("UME", "getStatusBarHeight: " + e);
        }
        if (result == 0) {
            try {
                result = context.getResources().getDimensionPixelSize(context.getResources()
                        .getIdentifier(
                                "status_bar_height", "dimen", "android"));
            } catch (Exception e) {
                Log.e("UME", "getStatusBarHeight: " + e);
            }
        }
        return result;
    }

    public static boolean checkTextSpanIndex(int start, int end, int length) {
        // Checks a span range with an exclusive end: start 0, end 5, length 5 passes, while end 6,
        // end equal to start, or a negative start fails.
        if (start < 0) {
            return false;
        }

        if (end <= start) {
            return false;
        }

        if (end > length) {
            return false;
        }
        return true;
    }

    /**
     * 强制关闭软键盘
     * @param window  软键盘所在窗口
     */
    public static void hideSoftKeyBoard(final Window window) {
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread. The posted block runs after the current message and hides the keyboard for
        // whichever view has focus at that moment.
        Handler handler  = new Handler();
        handler.post(() -> {
            // A null window or no focused view ends the block without doing anything.
            if (window == null || window.getCurrentFocus() == null) return;
                InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(window.getCurrentFocus().getWindowToken(), 0);
                }
        });
    }

    public static int px2sp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale: 42px at scaledDensity 3 gives 14 + 0.5,
        // which truncates to 14sp.
        return (int) (px / scale + 0.5f);
    }

    public static int setVipValue(int identifyId) {
        if (identifyId >= 1000) {
            // Strips the expired marker, so 1003 becomes 3; values below 1000 pass through
            // unchanged.
            identifyId -= 1000;
        }
        return identifyId;
    }

    public static boolean vipPast(int identifyId) {
        // Shares the 1000 threshold with setVipValue, so the two must change together.
        return identifyId >= 1000;
    }
}
