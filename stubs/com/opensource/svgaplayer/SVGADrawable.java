// Stand-in for SVGAPlayer's SVGADrawable: draws one frame of an SVGAVideoEntity, scaled by the ImageView scale type.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import kotlin.jvm.functions.Function2;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private int currentFrame;
    private boolean cleared;
    private int alpha = 255;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, null);
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem != null ? dynamicItem : new SVGADynamicEntity();
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    void setCurrentFrame(int frame) {
        if (currentFrame != frame || cleared) {
            currentFrame = frame;
            cleared = false;
            invalidateSelf();
        }
    }

    void setCleared(boolean cleared) {
        if (this.cleared != cleared) {
            this.cleared = cleared;
            invalidateSelf();
        }
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && this.scaleType != scaleType) {
            this.scaleType = scaleType;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (cleared || videoItem.viewBoxWidth <= 0 || videoItem.viewBoxHeight <= 0) {
            return;
        }
        canvas.save();
        canvas.concat(viewBoxMatrix(getBounds()));
        // Only bitmaps and dynamic drawers are painted in this stub, while the library also
        // renders each frame's vector shapes, masks and dynamic text.
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            if (frame.alpha <= 0f) {
                continue;
            }
            canvas.save();
            canvas.concat(frame.transform);
            canvas.translate(frame.x, frame.y);
            Bitmap bitmap = dynamicItem.dynamicImages.get(sprite.imageKey);
            if (bitmap == null) {
                bitmap = videoItem.images.get(sprite.imageKey);
            }
            if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                matrix.setScale(frame.width / bitmap.getWidth(), frame.height / bitmap.getHeight());
                paint.setAlpha((int) (alpha * Math.min(1f, frame.alpha)));
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            Function2<Canvas, Integer, Boolean> drawer = dynamicItem.dynamicDrawers.get(sprite.imageKey);
            if (drawer != null) {
                drawer.invoke(canvas, currentFrame);
            }
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Maps the movie's view box into the bounds the way an ImageView places a picture of that size.
     * The drawable has no intrinsic size, so the ImageView hands it its whole content box.
     */
    private Matrix viewBoxMatrix(Rect bounds) {
        float vw = videoItem.viewBoxWidth;
        float vh = videoItem.viewBoxHeight;
        float sx = bounds.width() / vw;
        float sy = bounds.height() / vh;
        float fx = 0.5f;
        float fy = 0.5f;
        switch (scaleType) {
            case FIT_XY:
                break;
            case CENTER_CROP:
                sx = sy = Math.max(sx, sy);
                break;
            case CENTER:
                sx = sy = 1f;
                break;
            case CENTER_INSIDE:
                sx = sy = Math.min(1f, Math.min(sx, sy));
                break;
            case FIT_START:
                sx = sy = Math.min(sx, sy);
                fx = fy = 0f;
                break;
            case FIT_END:
                sx = sy = Math.min(sx, sy);
                fx = fy = 1f;
                break;
            case MATRIX:
                sx = sy = 1f;
                fx = fy = 0f;
                break;
            default:
                sx = sy = Math.min(sx, sy);
                break;
        }
        Matrix m = new Matrix();
        m.setScale(sx, sy);
        m.postTranslate(bounds.left + (bounds.width() - vw * sx) * fx, bounds.top + (bounds.height() - vh * sy) * fy);
        return m;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
