/*
 * Sizes a plain View to the status bar height so a layout can reserve that space; initHeight is
 * the call that applies the height, the visibility and the background color.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bribemex.kisslive.util.ViewUtil;

/**
 * 高度等于状态栏高度的占位View。没用到设置contentView 和更改fitSystemWindow属性。
 */
public class SystemBarPlaceHolder extends View {

    public SystemBarPlaceHolder(Context context) {
        super(context);
    }

    public SystemBarPlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemBarPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 初始化用这个，设置背景颜色
     * @param backColor
     */
    public int initHeight(final int backColor) {
        // Stays 0 if anything throws before getStatusBarHeight returns; the background is still
        // set and 0 is returned.
        int statusBarHeight = 0;
        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            // A view not yet attached to a parent has no params, so a fresh set is created; width
            // is forced to MATCH_PARENT either way.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            statusBarHeight = ViewUtil.getStatusBarHeight(getContext());
            params.height = statusBarHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(params);
            this.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBackgroundColor(backColor);
        return statusBarHeight;
    }

    /**
     * 初始化用这个，设置背景假设为0.
     */
    public int initHeight() {
        // Passes 0 as the background color.
        return initHeight(0);
    }
}
