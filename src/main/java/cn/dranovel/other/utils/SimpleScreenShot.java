/*
 * Captures a bitmap from a view by enabling its drawing cache, copying pixels out, then disabling
 * the cache again. The Activity variant can crop off the status bar and scale by the longer side,
 * then round-trips the result through JPEG at quality 85 to return an RGB_565 bitmap. The view
 * variants return null on failure.
 */
package cn.dranovel.other.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import cn.dranovel.simple_network_engine.other.DebugLog;

/**
 * 提供关于屏幕截图的相关方法
 */
public final class SimpleScreenShot {

    private SimpleScreenShot() {
    }


    /**
     * <p>获取指定Activity的截屏</p>
     *
     * @param activity      要截图的Activity
     * @param maxSize       图片的最大尺寸(指定最长边的尺寸,另一边等比例缩放), 小于等于0时不缩放
     * @param isContainStateBar 是否包含状态栏的高度
     * @return 截屏得到的位图(经过JPEG压缩后以RGB_565解码)
     * @throws Exception 任何可能发生的异常(如OOM)
     */
    public static Bitmap takeActivityScreenShot(Activity activity, int maxSize, boolean isContainStateBar) throws Exception{
        //View 是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        //不包含状态栏时, 从状态栏下方开始截取
        int statusBarHeight = 0;
        if (!isContainStateBar) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The top of the visible frame is used as the status bar height: it becomes the crop's
            // y offset and is subtracted from the captured height.
            statusBarHeight = frame.top;
        }

        int width = view.getWidth();
        int height = view.getHeight();

        //计算缩放后大小
        Matrix matrix = new Matrix();
        if (maxSize > 0) {
            // Scale comes from the longer side: 1080x1920 with maxSize 960 gives 0.5, about
            // 540x960. A square view takes the height branch with the same result, and a maxSize
            // above the longer side enlarges the image.
            if (width > height) {
                float scale = maxSize / (float) width;
                matrix.postScale(scale, scale);
            } else {
                float scale = maxSize / (float) height;
                matrix.postScale(scale, scale);
            }
        }

        Bitmap tempBitmap;
        try {
            tempBitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight, matrix, true);
        } finally {
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        }


        //压缩为JPEG后再以RGB_565重新解码
        byte[] bytes = ImageTools.bitmapToByteArray(Bitmap.CompressFormat.JPEG, tempBitmap, 85, true);
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(bytes, 0,bytes.length, ops);
    }


    /**
     * 制作一个view的快照
     * @param view 要制作快照的view
     * @return 生成的位图图片
     */
    public static Bitmap takeViewShotBitmap(View view) {
        try{
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // A copy is returned because the cache is destroyed in the finally block; any failure,
            // including a missing cache, yields null.
            return view.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
        } catch (Exception e) {
            return null;
        } finally {
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        }
    }


    /**
     * 制作一个view的快照
     *
     * @param view 要制作快照的view
     * @return 生成的位图图片
     */
    public static Bitmap takeViewShotBitmap(View view, int x, int y, int width, int height) {
        try {
            view.setDrawingCacheEnabled(true);
            // The region must fit inside the cached bitmap; otherwise createBitmap throws
            // IllegalArgumentException, which is logged and turned into null.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), x, y, width, height);
            view.setDrawingCacheEnabled(false);
            return bitmap;
        } catch (IllegalArgumentException e) {
            DebugLog.e("", e.getLocalizedMessage());
            return null;
        }
    }
}
