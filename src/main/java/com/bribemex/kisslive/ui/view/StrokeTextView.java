/*
 * Draws outlined text by pairing this view with a private TextView whose paint strokes instead of
 * fills; each draw paints the stroked copy, then the normal text over it. The copy is built from
 * the same attributes and kept in step by forwarding layout params, measure specs, layout bounds
 * and the current text.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.bribemex.kisslive.util.ViewUtil;

public class StrokeTextView extends AppCompatTextView {

	/**
	 * Companion view that no parent holds; it is only measured, laid out and drawn through the
	 * overrides below.
	 */
	private TextView outlineTextView = null;

	public StrokeTextView(Context context) {
		super(context);
		outlineTextView = new TextView(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlineTextView = new TextView(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		outlineTextView = new TextView(context, attrs, defStyle);
		init();
	}

	/**
	 * Reads outlineTextView, so each constructor assigns it before calling this; gravity is copied
	 * only here.
	 */
	public void init() {
		TextPaint tp1 = outlineTextView.getPaint();
		tp1.setStrokeWidth(ViewUtil.convertDIP2PX(getContext(), 1));// 线宽
		tp1.setStyle(Paint.Style.STROKE);// 对空心字进行描边设置
		outlineTextView.setTextColor(Color.parseColor("#FFEFC2"));// 边框颜色
		outlineTextView.setGravity(getGravity());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stroke first so the filled glyphs drawn by super sit on top of it.
		outlineTextView.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		outlineTextView.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence outlineText = outlineTextView.getText();
		// Text is synced at measure time, so a changed text reaches the outline on the next
		// measure pass.
		if (outlineText == null || (!outlineText.equals(this.getText()))) {
			outlineTextView.setText(getText());
			postInvalidate();
		}
		outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		outlineTextView.setLayoutParams(params);
	}
}
