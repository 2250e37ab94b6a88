package cn.dranovel.other.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 像素转换工具类.<br><br>
 *
 * 在 Android 世界中我们一般使用三个主要的像素密度：<br>
 *     <strong>ldpi</strong><br>
 *         表示: Low-density screen (低密度屏幕, 120dpi 左右)<br>
 *     <strong>mdpi</strong><br>
 *         表示: Medium-density screen (中密度屏幕, 160dpi 左右)<br>
 *     <strong>hdpi</strong><br>
 *         表示: High-density screen (高密度屏幕, 240dpi 左右)<br>
 *
 * 近些年出现的一些新的分辨率:<br>
 *     <strong>xhdpi</strong><br>
 *         表示: X-high-density screen (超高密度屏幕)<br>
 *     <strong>xxhdpi</strong><br>
 *         表示: XX-high-density screen (超超高密度屏幕)<br>
 *     <strong>xxxhdpi</strong><br>
 *         表示: XXX-high-density screen (超超超高密度屏幕)<br>
 */
@SuppressWarnings({"unused", "ConstantConditions", "JavadocBlankLines", "JavadocReference"})
public final class SimpleDensityTools {

    private SimpleDensityTools() {
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }

    /// 屏幕密度缓存
    private static LOGICAL_DENSITY logicalDensity = null;

    /**
     * 获取屏幕尺寸. <br><br>
     *
     * 正常设备分辨率 mdpi, 逻辑密度是一个基准,<br>其它分辨率都是在它之上扩展的.<br><br>
     *
     * 逻辑密度与 mdpi 之间的比率:<br>
     * ldpi 约等于 mdpi 的 0.75 倍;<br>hdpi 约等于 mdpi 的 1.5 倍;<br>
     * xhdpi 约等于 mdpi 的 2 倍;<br>xxhdpi 约等于 mdpi 的 3 倍;<br>
     * xxxhdpi 约等于 mdpi 的 4 倍;<br><br>
     *
     * 公式为: pixels = dips * (density / 160)
     *
     * @return 返回对应的屏幕尺寸, 结果会被缓存.
     *
     */
    public static LOGICAL_DENSITY getScreenDensity() {
        // The first result is kept for the life of the process. This includes OTHER when no
        // Application was available at that moment.
        if (logicalDensity != null) {
            return logicalDensity;
        }

        // 确保可以获取到 Application 对象
        logicalDensity = LOGICAL_DENSITY.OTHER;
        Context context = ApplicationSingleton.getInstance.getApplication();
        if (null == context) {
            return logicalDensity;
        }

        // densityDpi is an integer such as 160, 240, 320, 480 or 640. Anything under 320 maps to
        // OTHER, so ldpi, mdpi and hdpi are not told apart.
        final int dpi = context.getResources().getDisplayMetrics().densityDpi;

        // DENSITY_XXXHIGH / 640
        if (dpi >= 640) {
            logicalDensity = LOGICAL_DENSITY.XXXHDPI;
        }
        // DENSITY_XXHIGH / 480
        else if (dpi >= 480) {
            logicalDensity = LOGICAL_DENSITY.XXHDPI;
        }
        // DENSITY_XHIGH / 320
        else if (dpi >= 320) {
            logicalDensity = LOGICAL_DENSITY.XHDPI;
        }
        // 其他
        return logicalDensity;
    }

    /**
     * 有时候代码中我们需要动态设置一个 View 的宽高或大小，而控件实际大小都采用像素作为单位，所以就有了 dip 与 px 之间的转换方法.<br><br>
     *
     * 下面的方法实现了从 dip 到 px 的转换，同样的，在 TypedValue 中定义了 PX, DIP, SP, PT, IN, MM 几个常量来指明从 XX 转换到像素.
     *
     * @param dpValue dp值
     * @return 经过转换后的像素值
     *
     */
    public static int dpToPx(float dpValue) {
        float rzt;
        try {
            // This uses the density factor, not the dpi value: at density 3.0, 16 dp gives 48 px.
            // Any exception, such as no Application, yields 0.
            rzt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, ApplicationSingleton.getInstance.getApplication().getResources().getDisplayMetrics());
        } catch (Exception exception) {
            rzt = 0;
        }
        // The cast truncates toward zero, so 10.5 px becomes 10.
        return (int) rzt;
    }

    /**
     * 是否是 2XHDPI, 逻辑密度是一个基准, 其它分辨率都是在它之上扩展的.<br><br>
     *
     * 公式为: pixels = dips * (density / 160)
     *
     * @return boolean 是返回 true, 不是返回 false
     */
    public static boolean is2XHDPI() {
        return getScreenDensity() == LOGICAL_DENSITY.XXHDPI;
    }

    /**
     * 是否是 3XHDPI, 逻辑密度是一个基准, 其它分辨率都是在它之上扩展的.<br><br>
     *
     * 公式为: pixels = dips * (density / 160)
     *
     * @return boolean 是返回 true, 不是返回 false
     */
    public static boolean is3XHDPI() {
        return getScreenDensity() == LOGICAL_DENSITY.XXXHDPI;
    }

    /**
     * px转换成dp
     *
     * @param pxValue 像素值
     * @return dp 值
     *
     */
    public static float pxToDp(float pxValue) {
        // Example: 96 px at density 3.0 gives 32 dp. The Application must be available, because
        // nothing is caught here.
        final float scale = ApplicationSingleton.getInstance.getApplication().getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }

    /**
     * px转换成sp
     *
     * @param context 用来获取资源, 以及放回到UI上代码执行的参数上下文
     * @param pxValue 像素值
     * @return sp 值
     *
     */
    public static float pxToSp(Context context, float pxValue) {
        if (context == null) return 0;
        // scaledDensity includes the user's font size setting, so the same px gives fewer sp when
        // fonts are enlarged.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    /**
     * 根据手机的分辨率 SP 的单位转换成 PX 像素值
     *
     * @param spValue sp 值
     * @return 像素值
     *
     */
    public static int spToPx(float spValue) {
        // The result is truncated like dpToPx, but no exception is caught here.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, ApplicationSingleton.getInstance.getApplication().getResources().getDisplayMetrics());
    }

    /**
     * 密度等级<br><br>
     *
     * 正常设备分辨率 mdpi, 逻辑密度是一个基准,其它分辨率都是在它之上扩展的.<br><br>
     *
     * 逻辑密度与 mdpi 之间的比率:<br>
     * ldpi 约等于 mdpi 的 0.75 倍;<br>hdpi 约等于 mdpi 的 1.5 倍;<br>
     * xhdpi 约等于 mdpi 的 2 倍;<br>xxhdpi 约等于 mdpi 的 3 倍;<br>
     * xxxhdpi 约等于 mdpi 的 4 倍;<br>
     */
    public enum LOGICAL_DENSITY {
        /// 其它
        OTHER("other", 0),
        /// Drawables at 2x the mdpi baseline, target high resolution devices.
        XHDPI("xhdpi", 320),
        /// 3 倍 mdpi
        XXHDPI("xxhdpi", 480),
        /// 4 倍 mdpi
        XXXHDPI("xxxhdpi", 640),;

        private final int value;
        private final String desc;

        /**
         * The arguments are (desc, value), the reverse of the field order. value holds the lowest
         * dpi that getScreenDensity maps to this level.
         */
        LOGICAL_DENSITY(String desc, int value) {
            this.value = value;
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public int getValue() {
            return value;
        }
    }

}
