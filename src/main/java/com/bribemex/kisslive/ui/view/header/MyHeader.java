/*
 * Pull-to-refresh header for the SmartRefresh layout. While the user drags it shows a frame image
 * chosen by pull distance, and while refreshing it shows a looping frame animation. The layout
 * calls onMoving to swap the image and onStateChanged to switch which of the two image views is
 * visible. It calls onStartAnimator to start the animation and onFinish to stop it and hide both
 * views. All three constructors run initView first, so both views and the drawable are bound
 * before any callback.
 */
package com.bribemex.kisslive.ui.view.header;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bribemex.kisslive.R;

import java.util.Locale;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class MyHeader extends RelativeLayout implements RefreshHeader {

    private ImageView mProgressView;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingDrawable;

    public MyHeader(Context context) {
        super(context);
        initView(context);
    }

    public MyHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyHeader(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_header, this);
        mProgressView = view.findViewById(R.id.progress);
        mLoadingView = view.findViewById(R.id.loadingView);
        // The loadingView background in view_header must be an animation-list drawable, or this
        // cast throws. A missing background leaves the field null, which the null checks in
        // onStartAnimator and onFinish allow for.
        mLoadingDrawable = (AnimationDrawable) mLoadingView.getBackground();
    }


    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        try {
            // Maps the pull fraction to one of eight frames: percent 0.5 gives (int) 3.5 = 3, so
            // ic_header_pull_3, and percent 1.0 gives ic_header_pull_7. Past the trigger height,
            // where percent is above 1, the single overflow image is used.
            String format = percent <= 1 ? String.format(Locale.ENGLISH, "ic_header_pull_%d", (int) (percent * 7)) : "ic_header_over_flow";
            int i = getDrawableId(getContext(), format);
            mProgressView.setImageResource(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the drawable up by name at run time in this app's package, which lets onMoving build
     * the name from a number.
     */
    public static int getDrawableId(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        if (null != mLoadingDrawable) {
            mLoadingDrawable.start();
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (null != mLoadingDrawable) {
            mLoadingDrawable.stop();
        }
        mProgressView.setVisibility(GONE);
        mLoadingView.setVisibility(GONE);

        // The library waits this many milliseconds after onFinish before it closes the header.
        return 200;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States not listed here, such as ReleaseToRefresh, keep the visibility from the previous
        // state. After onFinish hides both views, a later None or PullDownToRefresh shows the
        // progress image again.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mProgressView.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                break;
            case Refreshing:
                mProgressView.setVisibility(GONE);
                mLoadingView.setVisibility(VISIBLE);
                break;

        }
    }
}
