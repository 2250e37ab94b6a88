/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, reading the TitleView
 * styleable attributes into fields, and pushing those fields into the child views through
 * invalidateView, in that order. Clicks on the child views come back to onClick, which routes them
 * by view id to three listener slots. Setters can change any piece afterwards; most update both
 * the stored field and the child view.
 */
package com.bribemex.kisslive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.util.ViewUtil;

public class TitleViewWeb extends RelativeLayout implements
        View.OnClickListener {
    protected int mExtraRes; // 右边扩充图片资源
    protected String mExtraText; // 右边扩充文字
    protected float mIvExtraSize;  // 右边图标的边长
    protected boolean isShowBackBtn;  // 是否显示返回按钮
    private String mLeftText;  // 左边扩充文字
    protected CharSequence mTitleText;  // 标题
    protected int mTitleTextColor;  // 标题文字颜色
    ImageView mIvExtra;  // 右边图标
    ImageView mIvLeftBtn; // 左边图标
    TextView mTvExtra;  // 右边文字
    TextView mTvTitle;  // 标题
    ImageView mIvTitleExtra, mIvBackNew;   // 标题后面图标、返回按钮
    protected LayoutInflater mInflater;
    RelativeLayout mRlRoot;  // 标题栏根节点
    private OnActionClickListener onActionClickListener;  // 左 和 右 点击事件
    private OnTitleClickListener onTitleClickListener;  // 标题
    private OnTitleLeftTextClickListener onTitleLeftTextClickListener;  // 左文字图标
    ImageTextView mTvLeftText;  // 左文字图标
    /**
     * Applied to the extra text only if it is stateful; see setExtraText.
     */
    private ColorStateList extraTextColor;
    /**
     * Holds a color int, not a resource id: the tvaBackground value, or -1 when the attribute is
     * absent.
     */
    private int backgroundColorResId;
    /**
     * Called from the listener installed by setTitleExtra; while null, those clicks do nothing.
     */
    View.OnClickListener titleExtraClick;
    private final Context mContext;

    public TitleViewWeb(Context context) {
        this(context, null);
    }

    public TitleViewWeb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface OnTitleLeftTextClickListener {
        void onTitleLeftBtnClick(View view);
    }

    public interface OnTitleClickListener {
        void onTitleClick(View view);
    }

    public interface OnActionClickListener {
        void onBackClick(View view);

        void onExtraClick(View view);
    }

    /**
     * No-op base, so a caller can override just one of the two callbacks.
     */
    public static class SimpleOnTitleListener implements OnActionClickListener {

        @Override
        public void onBackClick(View view) {

        }

        @Override
        public void onExtraClick(View view) {

        }
    }

    /**
     * Finishes the given activity on back click; extra clicks stay no-ops.
     */
    public static class DefaultTitleListener extends SimpleOnTitleListener {
        private final Activity activity;

        public DefaultTitleListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackClick(View view) {
            super.onBackClick(view);
            activity.finish();
        }
    }

    public TitleViewWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
        invalidateView();
    }

    /**
     * Inflates with this as the root, so the layout's views become children and findViewById on
     * this finds them before the listeners below are attached.
     */
    private void init(AttributeSet attrs) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_title_trans, this);
        this.mIvBackNew = findViewById(R.id.iv_back_new);
        this.mTvTitle = findViewById(R.id.tv_title);
        this.mTvExtra = findViewById(R.id.tv_extra);
        this.mIvExtra = findViewById(R.id.iv_extra);
        this.mTvLeftText = findViewById(R.id.tv_left_text);
        this.mIvLeftBtn = findViewById(R.id.iv_left_btn);
        this.mRlRoot = findViewById(R.id.rl_root);
        this.mIvTitleExtra = findViewById(R.id.iv_title_extra);

        ViewUtil.setTitleBold(mTvTitle, ViewUtil.convertDIP2PX(mContext, 0.35f));
        this.mIvBackNew.setOnClickListener(this);
        this.mTvTitle.setOnClickListener(this);
        this.mTvExtra.setOnClickListener(this);
        this.mIvExtra.setOnClickListener(this);
        this.mTvLeftText.setOnClickListener(this);
        this.mIvLeftBtn.setOnClickListener(this);
        this.mRlRoot.setOnClickListener(this);
        // Every child routes clicks to onClick; the root and the title-extra image match no case
        // there, so their clicks have no effect until setTitleExtra replaces the latter's
        // listener.
        this.mIvTitleExtra.setOnClickListener(this);
        // Attrs
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.TitleView);
        mTitleText = a.getString(R.styleable.TitleView_tvnTitleText);
        mTitleTextColor = a.getColor(R.styleable.TitleView_tvjTitleColor,
                getResources().getColor(R.color.home_skill_name_text_color));

        // -1 is the default and is nonzero, so invalidateView applies -1 as the background color
        // unless the attribute is set to 0.
        backgroundColorResId = a.getColor(R.styleable.TitleView_tvaBackground, -1);
        mExtraText = "";
        mExtraText = a.getString(R.styleable.TitleView_tveExtraText);
        // Plain text comes back from getString; otherwise the value is tried as a string resource
        // id. With the attribute absent the id is 0, getString(0) throws, and the catch sets an
        // empty string.
        if (TextUtils.isEmpty(mExtraText)) {
            try {
                int strId = a.getResourceId(R.styleable.TitleView_tveExtraText, 0);
                mExtraText = getResources().getString(strId);
            } catch (Exception e) {
                mExtraText = "";
            }
        }
        try {
            mExtraRes = a
                    .getResourceId(R.styleable.TitleView_tvcExtraIcon, 0);
        } catch (Exception e) {
        }

        mIvExtraSize = a.getDimension(R.styleable.TitleView_tvdExtraIconSize, (int) getResources().getDimension(R.dimen.title_extra_size));

        isShowBackBtn = a.getBoolean(R.styleable.TitleView_tviShowBack, true);
        extraTextColor = a.getColorStateList(R.styleable.TitleView_tvfExtraTextColor);
        mLeftText = "";
        // Stays null when the attribute is absent; setLeftText then hides the left text.
        mLeftText = a.getString(R.styleable.TitleView_tvhLeftText);
        a.recycle();
    }

    /**
     * setExtraText runs before setExtraDrawable, so when an icon resource is set, the text made
     * visible just before is hidden again and the icon wins.
     */
    public void invalidateView() {
        setTitleText(mTitleText);
        setTitleTextColor(mTitleTextColor);
        setExtraText(mExtraText, extraTextColor);
        setExtraDrawable(mExtraRes);
        showBackBtn(isShowBackBtn);
        setLeftText(mLeftText);
        // Both calls reach mRlRoot, because setBackgroundColor is overridden below to color only
        // the root child.
        if (backgroundColorResId != 0) {
            mRlRoot.setBackgroundColor(backgroundColorResId);
            setBackgroundColor(backgroundColorResId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_title:
                if (onTitleClickListener != null) {
                    onTitleClickListener.onTitleClick(v);
                }
                break;
            case R.id.iv_extra:
            case R.id.tv_extra:
                if (onActionClickListener != null) {
                    onActionClickListener.onExtraClick(v);
                }
                break;
            // Left text, left image and back image all count as back: the left-text listener is
            // told first, then onBackClick, and either may be null.
            case R.id.tv_left_text:
            case R.id.iv_left_btn:
            case R.id.iv_back_new:
                if (onTitleLeftTextClickListener != null) {
                    onTitleLeftTextClickListener.onTitleLeftBtnClick(v);
                }
                if (onActionClickListener != null) {
                    onActionClickListener.onBackClick(v);
                }
                break;
        }

    }

    /**
     * 0 changes neither view, leaving whatever image and text visibility were set before.
     */
    public void setExtraDrawable(int resId) {
        this.mExtraRes = resId;
        if (resId != 0) {
            mIvExtra.setImageResource(resId);
            mTvExtra.setVisibility(GONE);
        }
    }

    /**
     * The parameter color carries the text shown. The view is always made visible; a non-stateful
     * list, such as one holding a single color, is ignored and the current color stays.
     */
    public void setExtraText(String color, ColorStateList extraTextColor) {
        this.mExtraText = color;
        mTvExtra.setText(color);
        mTvExtra.setVisibility(View.VISIBLE);
        if (extraTextColor != null && extraTextColor.isStateful()) {
            mTvExtra.setTextColor(extraTextColor);
        }
    }

    /**
     * Edits the existing layout params in place, so the image must already have params from
     * inflation; the float is truncated, e.g. 24.7f becomes 24 px.
     */
    public void setIvExtraSize(float ivExtraSize) {
        this.mIvExtraSize = ivExtraSize;
        mIvExtra.getLayoutParams().width = (int) mIvExtraSize;
        mIvExtra.getLayoutParams().height = (int) mIvExtraSize;
        mIvExtra.requestLayout();
    }

    public void setLeftImgaeRes(int res) {
        mIvLeftBtn.setVisibility(View.VISIBLE);
        mIvLeftBtn.setImageResource(res);
    }

    public void setLeftText(String leftText) {
        this.mLeftText = leftText;
        // Null or empty hides the left text view.
        if (!TextUtils.isEmpty(mLeftText)) {
            mTvLeftText.setVisibility(View.VISIBLE);
            mTvLeftText.setText(mLeftText);
        } else {
            mTvLeftText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the listener set in init; titleExtraClick is read at click time, so it may be set
     * before or after this call.
     */
    public void setTitleExtra(int res) {
        mIvTitleExtra.setImageResource(res);
        mIvTitleExtra.setOnClickListener(view -> {
            if (titleExtraClick != null) {
                titleExtraClick.onClick(view);
            }
        });
    }

    public void setTitleText(CharSequence title) {
        this.mTitleText = title;
        mTvTitle.setText(title);
    }

    public void showBackBtn(boolean showBtn) {
        this.isShowBackBtn = showBtn;
        mIvBackNew.setVisibility(showBtn ? VISIBLE : GONE);
    }

    /**
     * Stores the resolved string so mTitleText matches what the view shows.
     */
    public void setTitleText(int id) {
        this.mTitleText = getResources().getString(id);
        mTvTitle.setText(id);
    }

    /**
     * Reads the view rather than mTitleText, so it reflects any text set directly on the view.
     */
    public String getTitleText() {
        return mTvTitle.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Colors only the root child, not this view's own background, so callers and invalidateView
     * both paint mRlRoot.
     */
    @Override
    public void setBackgroundColor(int color) {
        mRlRoot.setBackgroundColor(color);
    }

    public void setExtraDrawableVisibily(int visibility) {
        mIvExtra.setVisibility(visibility);
    }

    public void setExtraEnabled(boolean enable) {
        this.mTvExtra.setEnabled(enable);
    }

    public void setExtraImageVisible(boolean visible) {
        mIvExtra.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setExtraTextColor(int extraTextColor) {
        this.mTvExtra.setTextColor(extraTextColor);
    }

    public void setExtraTextVisible(boolean visible) {
        this.mTvExtra.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftTextImage(int resId) {
        this.mTvLeftText.setImage(resId);
    }

    public void setOnActionClickListener(OnActionClickListener actionClickListener) {
        this.onActionClickListener = actionClickListener;
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

    public void setOnTitleLeftTextClickListener(OnTitleLeftTextClickListener onTitleLeftTextClickListener) {
        this.onTitleLeftTextClickListener = onTitleLeftTextClickListener;
    }

    /**
     * Unlike showBackBtn, leaves isShowBackBtn unchanged.
     */
    public void setShowBackIcon(boolean showBackIcon) {
        this.mIvBackNew.setVisibility(showBackIcon ? VISIBLE : GONE);
    }

    public void setTitleExtraClick(View.OnClickListener titleExtraClick) {
        this.titleExtraClick = titleExtraClick;
    }

    public void setTitleTextColor(int color) {
        this.mTvTitle.setTextColor(color);
    }

}
