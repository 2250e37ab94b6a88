package com.bribemex.kisslive.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ImageTextSpan extends ImageSpan {
    private int color;
    private int textSize;
    private float fixTextX, fixTextY;

    /**
     * @param color    text color
     * @param textSize text size
     * @param fixTextX adjust text position
     * @param fixTextY adjust text position
     */
    public ImageTextSpan(Drawable b, int color, int textSize, float fixTextX, float fixTextY) {
        super(b);
        this.color = color;
        this.textSize = textSize;
        this.fixTextX = fixTextX;
        this.fixTextY = fixTextY;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // From here on, text is only the spanned slice, so measuring and drawing use just that
        // part.
        text = text.subSequence(start, end).toString();
        Rect bounds = new Rect();
        // Text size is set before getTextBounds so the measured bounds match the size that is
        // drawn.
        paint.setTextSize(textSize);
        paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        // The image is drawn first so the text lands on top of it.
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        paint.setColor(color);
        paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
        // Centres the text over the drawable, e.g. x 0, drawable width 40, text width 20 gives 10
        // + fixTextX; vertically it uses the line's centre, (top + bottom) / 2, plus half the text height.
        canvas.drawText(text, 0, text.length(), x + getDrawable().getBounds().width() / 2 - bounds.width() / 2 + fixTextX,
                (top + bottom) / 2 + bounds.height() / 2 + fixTextY, paint);
    }
}
