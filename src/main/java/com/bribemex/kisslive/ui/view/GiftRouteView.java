/*
 * Draws gift bitmaps that travel along paths. Each RouteItem pairs a bitmap with a PathMeasure and
 * a start and end size. Callers put items into the shared itemMap through getItemMap or setItemMap
 * and move them along with setProgress, and onDraw draws each item in the map. An item moves along
 * its path and changes size while progress goes from 0 to 1, then stays at the path end and fades
 * out. Once faded it is no longer drawn, but it stays in the map until reset empties it.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GiftRouteView extends View {

    /**
     * Holds one gift's route state; after construction only progress changes, and the four sizes
     * are the drawn width and height in canvas units, not the bitmap's own size.
     */
    public static final class RouteItem {
        private float progress;
        private int startWidth;
        private int startHeight;
        private int endWidth;
        private int endHeight;
        @Nullable
        private Bitmap bitmap;
        @NotNull
        private PathMeasure pathMeasure;

        public RouteItem(@Nullable Bitmap bitmap, @NotNull PathMeasure pathMeasure, int startWidth, int startHeight, int endWidth, int endHeight) {
            this.bitmap = bitmap;
            this.pathMeasure = pathMeasure;
            this.startWidth = startWidth;
            this.startHeight = startHeight;
            this.endWidth = endWidth;
            this.endHeight = endHeight;
        }

        public final void setProgress(float progress) {
            this.progress = progress;
        }

        @Nullable
        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final int getEndHeight() {
            return endHeight;
        }

        public final int getEndWidth() {
            return endWidth;
        }

        public final float getProgress() {
            return progress;
        }

        @NotNull
        public final PathMeasure getPathMeasure() {
            return pathMeasure;
        }

        public final int getStartHeight() {
            return startHeight;
        }

        public final int getStartWidth() {
            return startWidth;
        }
    }

    /**
     * A ConcurrentHashMap lets items be added or removed while onDraw iterates; the loop sees a
     * weakly consistent view instead of throwing ConcurrentModificationException.
     */
    @NotNull
    private ConcurrentHashMap<Integer, RouteItem> itemMap = new ConcurrentHashMap<>();
    private final float fadeDuration = 0.4f;
    @NotNull
    private final Paint paint = new Paint();
    @Nullable
    private Job animationJob;

    private final void drawItem(Canvas canvas, RouteItem item) {
        if (item != null) {
            Bitmap bitmap = item.getBitmap();
            if (bitmap != null) {
                // Progress runs from 0 to 1 along the path, then the item fades out for fadeDuration more
                if (item.getProgress() < 1.0f + this.fadeDuration) {
                    // The matrix acts in reverse of the call order: preTranslate centres the
                    // bitmap on the origin, preScale sizes it, and the path matrix moves it to the
                    // point at the clamped progress; only the position flag is used, so the bitmap
                    // does not turn with the path.
                    Matrix matrix = new Matrix();
                    item.getPathMeasure().getMatrix(item.getPathMeasure().getLength() * Math.min(1.0f, item.getProgress()), matrix, PathMeasure.POSITION_MATRIX_FLAG);
                    float min = Math.min(1.0f, item.getProgress());
                    // Example: start width 100, end width 200, progress 0.5 and a 300-pixel-wide
                    // bitmap give a target width of 150 and an x scale of 0.5; progress above 1 is
                    // clamped, so the end size holds during the fade.
                    matrix.preScale(((item.getStartWidth() + ((item.getEndWidth() - item.getStartWidth()) * min)) / bitmap.getWidth()), ((item.getStartHeight() + ((item.getEndHeight() - item.getStartHeight()) * min)) / bitmap.getHeight()));
                    matrix.preTranslate((-bitmap.getWidth()) / 2.0f, (-bitmap.getHeight()) / 2.0f);
                    if (item.getProgress() > 1.0f) {
                        // At progress 1.2 the fade fraction is 0.2 / 0.4 = 0.5, giving alpha 255 -
                        // 127 = 128; alpha reaches 0 at progress 1.4.
                        this.paint.setAlpha(255 - ((int) (Math.min(1.0f, (item.getProgress() - 1.0f) / this.fadeDuration) * 255.0f)));
                    } else {
                        this.paint.setAlpha(255);
                    }
                    if (canvas != null) {
                        canvas.drawBitmap(bitmap, matrix, this.paint);
                    }
                }
            }
        }
    }

    /**
     * Cancels the held job, if any, then clears the map; no invalidate is issued, so items already
     * drawn stay on screen until the next draw pass.
     */
    public final void reset() {
        Job job = this.animationJob;
        if (job != null) {
            job.cancel(null);
        }
        this.itemMap.clear();
    }

    @NotNull
    public final ConcurrentHashMap<Integer, RouteItem> getItemMap() {
        return this.itemMap;
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        for (Map.Entry<Integer, RouteItem> entry : this.itemMap.entrySet()) {
            drawItem(canvas, entry.getValue());
        }
    }

    /**
     * Replaces the map object itself, so a map obtained earlier from getItemMap no longer affects
     * drawing.
     */
    public final void setItemMap(@NotNull ConcurrentHashMap<Integer, RouteItem> concurrentHashMap) {
        this.itemMap = concurrentHashMap;
    }

    public GiftRouteView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GiftRouteView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
