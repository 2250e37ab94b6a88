/*
 * Builds a fixed-size task label: the constructor sets a 30 dp height and 24 dp side padding.
 * set() then picks the label's text, background drawable and text colour from a task state string.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bribemex.kisslive.util.ViewUtils;
import com.bribemex.kisslive.ui.widget.TouchDownTextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskCompleteTextView extends TouchDownTextView {
    // Shows the label for task state "0", "1" or "2"; any other value hides the view
    public final void set(@Nullable String str) {
        ViewUtils.visible(this);
        if (!"0".equals(str)) {
            if ("1".equals(str)) {
                setText(getContext().getResources().getString(2131887483));
                setBackground(getContext().getResources().getDrawable(2131231406));
                setTextColor(getContext().getResources().getColor(2131099848));
                return;
            } else if (!"2".equals(str)) {
                ViewUtils.gone(this);
                return;
            } else {
                setText(getContext().getResources().getString(2131887485));
                setBackground(getContext().getResources().getDrawable(2131231385));
                setTextColor(getContext().getResources().getColor(2131100071));
                return;
            }
        }
        setText(getContext().getResources().getString(2131887487));
        setBackground(getContext().getResources().getDrawable(2131231411));
        setTextColor(getContext().getResources().getColor(2131099848));
    }

    public TaskCompleteTextView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskCompleteTextView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // dpToPx converts density-independent sizes, so the label keeps the same physical height
        // on every screen density; font padding is turned off so extra font spacing does not take
        // room in that fixed height.
        setHeight(ViewUtils.dpToPx(30));
        setPadding(ViewUtils.dpToPx(24), 0, ViewUtils.dpToPx(24), 0);
        setGravity(17);
        setIncludeFontPadding(false);
    }
}
