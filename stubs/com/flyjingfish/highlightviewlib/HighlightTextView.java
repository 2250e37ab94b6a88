// Stand-in for FlyJingFish's HighlightTextView: text filled with a colour gradient and swept by a moving light band.
package com.flyjingfish.highlightviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class HighlightTextView extends AppCompatTextView {
    /** Time for the band to cross the text once. */
    private static final long SWEEP_MILLIS = 2000L;

    private final HighlightAnimHolder highlightAnimHolder = new HighlightAnimHolder(this);
    private int[] textColors = new int[0];

    public HighlightTextView(Context context) {
        this(context, null);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HighlightAnimHolder getHighlightAnimHolder() {
        return highlightAnimHolder;
    }

    /** Colours as "#RRGGBB"/"#AARRGGBB" or as decimal ARGB numbers; unreadable entries are skipped. */
    public void setTextColors(List<String> colors) {
        List<Integer> parsed = new ArrayList<>();
        for (String color : colors) {
            try {
                parsed.add(color.startsWith("#") ? Color.parseColor(color) : (int) Long.parseLong(color.trim()));
            } catch (RuntimeException ignored) {
            }
        }
        textColors = new int[parsed.size()];
        for (int i = 0; i < textColors.length; i++) {
            textColors[i] = parsed.get(i);
        }
        // the text colour is the first colour, whose alpha the gradient is also drawn at
        if (textColors.length > 0) {
            setTextColor(textColors[0]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        getPaint().setShader(textColors.length >= 2
                ? new LinearGradient(0, 0, width, 0, textColors, null, Shader.TileMode.CLAMP) : null);
        super.onDraw(canvas);
        int highlight = highlightAnimHolder.getHighlightColor();
        if (Color.alpha(highlight) == 0 || width <= 0 || !isAttachedToWindow()) {
            getPaint().setShader(null);
            return;
        }
        float band = width / 3f;
        float progress = (SystemClock.uptimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS;
        float start = -band + (width + band) * progress;
        if (highlightAnimHolder.getStartDirection() == HighlightAnimHolder.FROM_RIGHT) {
            start = width - band - start;
        }
        int clear = highlight & 0x00ffffff;
        getPaint().setShader(new LinearGradient(start, 0, start + band, 0,
                new int[]{clear, highlight, clear}, null, Shader.TileMode.CLAMP));
        super.onDraw(canvas);
        getPaint().setShader(null);
        postInvalidateOnAnimation();
    }
}
