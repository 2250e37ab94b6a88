// Stand-in for KPSwitch's KPSwitchPanelLinearLayout: the panel that takes the keyboard's place, sized to the last keyboard height.
package com.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KPSwitchPanelLinearLayout extends LinearLayout {

    private boolean mIgnoreRecommendHeight;
    private int mKeyboardHeight;

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreRecommendHeight(boolean ignoreRecommendHeight) {
        mIgnoreRecommendHeight = ignoreRecommendHeight;
    }

    /**
     * Remembers the keyboard height so the panel opens at the same height.
     */
    public void refreshHeight(int keyboardHeight) {
        if (mKeyboardHeight != keyboardHeight) {
            mKeyboardHeight = keyboardHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mIgnoreRecommendHeight && mKeyboardHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mKeyboardHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
