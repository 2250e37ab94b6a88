/*
 * Replaces a run of text with the same characters drawn at fontSizePx and shifted so their
 * vertical center matches the line's center; the reported width is measured at that size.
 */
package com.bribemex.kisslive.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * 默认居中对齐文字
 */
public class VerticalAlignTextSpan extends ReplacementSpan {

    private int fontSizePx = -1;

    public VerticalAlignTextSpan() {
    }

    public VerticalAlignTextSpan(int fontSizePx) {
        this.fontSizePx = fontSizePx;
    }

    private TextPaint getCustomTextPaint(Paint srcPaint) {
        TextPaint paint = new TextPaint(srcPaint);
        // 文字的大小
        paint.setTextSize(fontSizePx);
        return paint;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int xTop, int y, int xBottom, Paint originPaint) {
        //根据新字体大小修改底部坐标
        TextPaint paint = getCustomTextPaint(originPaint);
        // transY is the text center around y minus the line center: y=100, ascent -40, descent 10,
        // top 50, bottom 110 gives 85-80=5, so the baseline moves to 95.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        //计算y维，居中
        int transY = ((fontMetricsInt.descent + y) + (fontMetricsInt.ascent + y)) / 2
                - ((xBottom + xTop) / 2);
        canvas.drawText(text, start, end, x, y - transY, paint);//绘制上去
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint = getCustomTextPaint(paint);
        return (int) paint.measureText(text, start, end);
    }
}
