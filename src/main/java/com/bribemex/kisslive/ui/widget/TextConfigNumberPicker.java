/*
 * NumberPicker that centers the text of each EditText child as it is added. Each overridden
 * addView lets the parent add the child first, then passes it to updateView.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class TextConfigNumberPicker extends NumberPicker {

    public TextConfigNumberPicker(Context context) {
        super(context);
    }

    public TextConfigNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextConfigNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only EditText children change; any other view is left untouched.
     */
    private void updateView(final View view) {
        if (view instanceof EditText) {
            ((EditText) view).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    /**
     * The alignment is applied after super returns, so the child is already in the picker when its
     * text is centered.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

}
