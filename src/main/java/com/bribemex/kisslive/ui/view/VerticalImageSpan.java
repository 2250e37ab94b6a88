/*
 * Draws its drawable vertically centered on the surrounding text, optionally resized by
 * setImageSize. The URL constructor starts with a bundled placeholder and asks Glide for a bitmap;
 * when it arrives it becomes netDrawable, which getDrawable prefers, and the host view is
 * invalidated so getSize and draw run again with the loaded image.
 */
package com.bribemex.kisslive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class VerticalImageSpan extends ImageSpan {
    /**
     * Zero in either keeps the drawable's own bounds; both nonzero force them in getSize and draw.
     */
    private int width = 0, height = 0;


    private Drawable netDrawable;

    public VerticalImageSpan(Context mContext, Object url, WeakReference<View> view) {
        super(mContext, mContext.getResources().getIdentifier("ic_logo_loading", "mipmap", "com.bribemex.kisslive"));
        boolean canLoadImage = true;
        // A load is skipped for an Activity that is finishing or destroyed; other contexts always
        // try.
        if (mContext instanceof Activity) {
            canLoadImage = !((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed();
        }
        if (canLoadImage) {
            try {
                // width and height are still 0 during construction, so override receives 0 by 0
                // here.
                Glide.with(mContext)
                        .asBitmap()
                        .load(url)
                        .apply(new RequestOptions())
                        .timeout(60 * 1000)
                        .override(width, height)
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Bounds come from the bitmap's intrinsic size; any Exception or
                                // Error, including one from a cleared view reference, leaves
                                // netDrawable null so the placeholder stays.
                                try {
                                    Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);
                                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                    netDrawable = drawable;
                                    view.get().postInvalidate();
                                } catch (Exception e) {
                                    netDrawable = null;
                                } catch (Error error) {
                                    netDrawable = null;
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public VerticalImageSpan(Context mContext, int resourceId) {
        super(mContext, resourceId);

    }

    public VerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        if (width != 0 && height != 0) {
            drawable.setBounds(0, 0, width, height);
        }
        Rect rect = drawable.getBounds();//得到drawable的矩形作为要绘制的区域

        // Makes the line box exactly the image height, centered on the text center: ascent -40,
        // descent 10 give centerY -15, and a 60 px image yields ascent -45, bottom 15.
        if (fm != null) {//这里的高度是后面固定了的，如果想要调整图片高度，在这里进行，但是注意并不是fm.descent = rect.bottom
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;//文字距离
            int drHeight = rect.bottom - rect.top;//矩形距离
            int centerY = fmPaint.ascent + fontHeight / 2;
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // Bounds start at 0, so right is the width.
        return rect.right;//这里应该return的是图片的宽度。
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (width != 0 && height != 0) {
            drawable.setBounds(0, 0, width, height);
        }
        // save and restore undo the translate, so later spans draw in the original coordinates.
        canvas.save();
        Rect rect = drawable.getBounds();//得到drawable的矩形作为要绘制的区域

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        int lineHeight = fm.descent - fm.ascent;
        canvas.translate(x, y + fm.descent - lineHeight / 2 - (rect.bottom - rect.top) / 2);//平移
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Takes effect at the next getSize or draw; it does not request a relayout itself.
     */
    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getDrawable() {
        if (netDrawable != null) {
            return netDrawable;
        } else {
            return super.getDrawable();
        }
    }
}
