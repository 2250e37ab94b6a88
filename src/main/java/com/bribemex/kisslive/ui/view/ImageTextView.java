/*
 * A text view that shows one drawable beside its text and can clip its own corners. init reads
 * size, margin, position, corner radius and a drawable resource from XML attributes, then hands
 * the resource to setImage. Every setImage overload ends in the Drawable version, which sizes and
 * places the drawable. draw either draws normally or, when roundRadius is non-zero, renders into
 * an offscreen bitmap, erases the four corners and copies the result to the screen.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.bribemex.kisslive.R;

public class ImageTextView extends RichTextView {

    /**
     * imagePosition
     */
    protected static final int POSITION_LEFT = 1;

    protected static final int POSITION_TOP = 2;

    protected static final int POSITION_RIGHT = 3;

    protected static final int POSITION_BOTTOM = 4;

    /**
     * no image resId
     */
    public static final int NO_IMAGE_RES = 0;

    /**
     * Default margin size
     */
    protected static final int DEFAULT_MARGIN = 3;
    /**
     * Default Size
     */
    protected static final int DEFAULT_SIZE = 7;
    /**
     * Pixel size given to the drawable's bounds in setImage; 7 px when the attribute is absent, 0
     * when the view is built without attributes.
     */
    public int imageHeight;
    public int imageWidth;
    public int imageMargin;
    /**
     * One of the POSITION_ constants; any other value makes setImage attach no drawable, though
     * the padding is still applied.
     */
    public int imagePosition = POSITION_LEFT;
    public int viewHeight;
    public int viewWidth;
    protected Context mContext;
    /**
     * Corner radius in pixels, set only from XML; 0 keeps the plain draw path.
     */
    private int roundRadius;
    /**
     * DST_OUT makes whatever this paint covers transparent in the offscreen bitmap; the opaque
     * colour makes the erase complete.
     */
    private Paint maskPaint;
    private Paint bitmapPaint;

    public ImageTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // Without attributes roundRadius stays 0, so draw never needs the paints left uncreated
        // here, and no drawable is attached.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        // 获取imagePosition
        imagePosition = typedArray.getInt(R.styleable.ImageTextView_itvImagePosition, POSITION_LEFT);
        // 获取imageHeight
        imageHeight = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_itvImageHeight, DEFAULT_SIZE);
        // 获取imageWidth
        imageWidth = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_itvImageWidth, DEFAULT_SIZE);
        // 获取imageMargin
        imageMargin = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_itvImageMargin, DEFAULT_MARGIN);
        // 获取imageNormalResId
        int imageNormalResId = typedArray.getResourceId(R.styleable.ImageTextView_itvImageSrc, NO_IMAGE_RES);
        // The defaults of 12 and 28 are raw pixels, since getDimensionPixelSize returns its
        // default unconverted.
        viewHeight = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_itvViewHeight, 12);
        viewWidth = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_itvViewWidth, 28);
        roundRadius = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_itvRoundRadius, 0);

        typedArray.recycle();

        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);

        // Runs last so the drawable uses the size, margin and position just read.
        setImage(imageNormalResId);
    }


    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out is drawn
        // directly.
        if (getWidth() == 0 || getHeight() == 0) {
            super.draw(canvas);
            return;
        }
        if (roundRadius == 0) {
            super.draw(canvas);
        } else {
            //按需要的参数创建一个和当前View一模一样大的Bitmap
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            //创建一个空的Canvas
            Canvas c1 = new Canvas(b);
            //把当前View渲染到空Canvas
            super.draw(c1);

            // 提取绘制的圆角路径
            Path path = new Path();
            // Each block outlines one corner as the region between the square corner and the
            // quarter arc; here the top-left, from (0,r) to the corner, to (r,0), then along the
            // arc back to (0,r).
            path.moveTo(0, roundRadius);
            path.lineTo(0, 0);
            path.lineTo(roundRadius, 0);
            path.arcTo(new RectF(0, 0, roundRadius * 2, roundRadius * 2), -90, -90);

            // Bottom-left corner: the arc runs 90 degrees clockwise from the bottom edge to the
            // left edge.
            path.moveTo(0, getHeight() - roundRadius);
            path.lineTo(0, getHeight());
            path.lineTo(roundRadius, getHeight());
            path.arcTo(new RectF(0, getHeight() - roundRadius * 2, roundRadius * 2, getHeight()), 90, 90);

            // Bottom-right corner: the arc runs from the right edge at 0 degrees to the bottom
            // edge.
            path.moveTo(getWidth() - roundRadius, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), getHeight() - roundRadius);
            path.arcTo(new RectF(getWidth() - roundRadius * 2, getHeight() - roundRadius * 2, getWidth(), getHeight()), 0, 90);

            // Top-right corner: the arc runs from the top edge at -90 degrees to the right edge.
            path.moveTo(getWidth(), roundRadius);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() - roundRadius, 0);
            path.arcTo(new RectF(getWidth() - roundRadius * 2, 0, getWidth(), roundRadius * 2), -90, 90);

            path.close();

            // 用DST_OUT擦除四个圆角外的区域
            c1.drawPath(path, maskPaint);

            //把Bitmap画到当前Canvas
            canvas.drawBitmap(b, 0, 0, bitmapPaint);

            // 释放掉使用的Bitmap
            b.recycle();
        }
    }

    /**
     * NO_IMAGE_RES removes every compound drawable; a resource that resolves to null leaves the
     * current drawable in place.
     */
    public void setImage(int imageNormalResId) {
        if (imageNormalResId == NO_IMAGE_RES) {
            this.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawableNormal = mContext.getResources().getDrawable(imageNormalResId);
            if (drawableNormal == null) {
                return;
            }
            this.setImage(drawableNormal);
        }
    }

    /**
     * Wrapping with the view's resources gives the drawable the screen density; any exception is
     * logged, not rethrown.
     */
    public void setImage(Bitmap bitmap) {

        try {
            setImage(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            Log.e("e", e.toString());
        }
    }

    /**
     * Bounds must be set here because setCompoundDrawablesRelative draws at the drawable's
     * existing bounds, e.g. 7 by 7 px with the defaults. Relative placement means left is start
     * and right is end, so they swap in right-to-left layouts.
     */
    public void setImage(Drawable drawable) {
        drawable.setBounds(new Rect(0, 0, imageWidth, imageHeight));
        switch (imagePosition) {
            case POSITION_LEFT:
                setCompoundDrawablesRelative(drawable, null, null, null);
                break;
            case POSITION_TOP:
                setCompoundDrawablesRelative(null, drawable, null, null);
                break;
            case POSITION_RIGHT:
                setCompoundDrawablesRelative(null, null, drawable, null);
                break;
            case POSITION_BOTTOM:
                setCompoundDrawablesRelative(null, null, null, drawable);
                break;
            default:
                break;
        }
        setCompoundDrawablePadding(imageMargin);
    }


    /**
     * set ImageSize
     *
     * @param imageWidth
     * @param imageHeight
     */
    public void setImageSize(int imageWidth, int imageHeight) {
        // Only stored; the new size takes effect on the next setImage call.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * set imageMargin   图片和文字间距
     *
     * @param imageMargin
     */
    public void setImageMargin(int imageMargin) {
        // Like the size, applied at the next setImage.
        this.imageMargin = imageMargin;
    }

    /**
     * set image positon
     *
     * @param imagePosition
     */
    public void setImagePosition(int imagePosition) {
        // The drawable moves only when setImage is called again.
        this.imagePosition = imagePosition;
    }

}
