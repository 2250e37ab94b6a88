/*
 * Shows a lucky-gift reveal: takes a gift group attachment from NativeDataHolder, plays its
 * animation view, then lays the gifts out as face-down cards in up to two rows, flies each card in
 * from near the lower middle of the screen, flips them in the same order to show gift image and
 * count, and shrinks the rows away. Gifts go in rounds of at most eight cards, repeating until the
 * last round, after which the root fades and the listener is told. Callers build the view, set the
 * listener and call start(); Handler messages and animator listeners chain the rest. clear(), also
 * run on detach, sets a flag that every delayed callback checks.
 */
package com.bribemex.kisslive.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.model.ChatRoomLuckyGiftBean;
import com.bribemex.kisslive.navigate.NativeDataHolder;
import com.bribemex.kisslive.net.download.AnimationDownloader;
import com.bribemex.kisslive.nim.chatroom.module.GiftGroupAttachment;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage;
import com.bribemex.kisslive.room.ui.base.BaseAnimationView;
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage;
import com.bribemex.kisslive.svga.SVGADispatcher;
import com.bribemex.kisslive.ui.view.OnAnimListener;
import com.bribemex.kisslive.ui.view.Rotate3dAnimation;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.Loader;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.ViewUtil;

import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class ChatRoomLuckyGiftLayout extends FrameLayout {

    RelativeLayout mRlRoot;
    LinearLayout mLlContainer;
    LinearLayout mLlContainerTop;
    LinearLayout mLlContainerBottom;
    FrameLayout mAnimview;
    private View mContentView;
    private GiftGroupAttachment mAttachment;
    /**
     * Reused output buffer for getLocationOnScreen, refilled for each flying card.
     */
    private int[] mLocation;
    // 底部额外偏移量
    private int mExtraBottom;
    /**
     * Screen bounds read in initData; startMove uses its width and height to place each card's
     * starting point.
     */
    private Rect mScreenSize;
    // 当前轮卡片数量
    private int mCountCurrentround = 0;
    /**
     * Zero-based index of the round being shown; doDismiss advances it until it reaches mRound -
     * 1.
     */
    private int mRoundCurrent = 0;
    /**
     * Number of rounds, the gift count divided by MAX_CARD_COUNT rounded up: 19 gifts give 2 full
     * rounds plus one partial, so 3.
     */
    private int mRound = 0;
    // 底行卡片数量
    private int mBottomCount;
    // 顶行卡片数量
    private int mTopCount;
    // 飞行动画
    private AnimatorSet mMoveAnim;
    /**
     * Cap on cards per round; the top and bottom rows share it, so each row holds at most four.
     */
    private static final int MAX_CARD_COUNT = 8;
    // 当前gift bean角标
    private int mBeanIndex = 0;
    // 翻转动画z轴深度
    private int depthZ = 5;
    /**
     * Holds only the most recently started first-half flip; earlier cards' animations keep running
     * on their own views.
     */
    private Rotate3dAnimation mOpenAnim;
    /**
     * Likewise holds only the latest second-half flip.
     */
    private Rotate3dAnimation mEndAnim;
    /**
     * Length in milliseconds of each half of a card flip, so one card turns over in 800 ms.
     */
    private int mReverseDuration = 400;
    private ObjectAnimator mExitAnim;
    private AnimatorSet mDismissAnim;
    private OnDismissListener mListener;
    /**
     * Path of the card back image, set only when the attachment has a non-empty random gift id.
     */
    private String mBgImgRes;
    /**
     * Path of the cover image shown on each card until it is flipped, set under the same
     * condition.
     */
    private String mCoverImgRes;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    public void clear() {
        // Set first so any callback already queued on the main thread sees it and returns before
        // using the views nulled below.
        isDestory = true;
        if (mHandler != null) {
            // Passing null drops every pending message, so queued fly-in, dismiss and exit steps
            // never fire.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        if (mMoveAnim != null && mMoveAnim.isRunning()) {
            mMoveAnim.cancel();
        }
        mMoveAnim = null;
        if (mOpenAnim != null) {
            mOpenAnim.cancel();
        }
        mOpenAnim = null;
        if (mEndAnim != null) {
            mEndAnim.cancel();
        }
        mEndAnim = null;
        if (mDismissAnim != null && mDismissAnim.isRunning()) {
            mDismissAnim.cancel();
        }
        mDismissAnim = null;
        if (mExitAnim != null && mExitAnim.isRunning()) {
            mExitAnim.cancel();
        }
        mExitAnim = null;
        mLlContainerTop = null;
        mLlContainerBottom = null;
        if (mAnimview != null) {
            mAnimview.removeAllViews();
        }
        mAnimview = null;
        // Nulling mRlRoot is the second condition animator listeners test, besides the flag,
        // before chaining further.
        mRlRoot = null;
        mLlContainer = null;
        mContentView = null;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view. Message 1 starts the fly-in at the top row's first card, 2 shrinks the current
     * round, 3 skips the cards and fades the root.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestory) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // 开始卡片飞入
                    if (mLlContainer == null || mLlContainerTop == null) {
                        return;
                    }
                    mLlContainer.setVisibility(VISIBLE);
                    startMove(mLlContainerTop, 0);
                    break;
                }
                case 2: {
                    // 消失动画
                    doDismiss();
                    break;
                }
                case 3: {
                    // 消失
                    doDismiss2();
                    break;
                }
            }
        }
    };

    public ChatRoomLuckyGiftLayout(Context context) {
        this(context, null);
    }

    public ChatRoomLuckyGiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoomLuckyGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflation must come before initData, which adds the animation view into mAnimview and
        // reads the attachment loaded here.
        super(context, attrs, defStyleAttr);
        init();
        initData();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chatroom_lucky, this);
        mLlContainerTop = mContentView.findViewById(R.id.ll_container_top);
        mLlContainerBottom = mContentView.findViewById(R.id.ll_container_bottom);
        mAnimview = mContentView.findViewById(R.id.animview);
        mRlRoot = mContentView.findViewById(R.id.rl_root);
        mLlContainer = mContentView.findViewById(R.id.ll_container);
        // Reads the attachment stored under "giftData_lucky"; without one the view hides itself,
        // as there is nothing to show.
        mAttachment = (GiftGroupAttachment) NativeDataHolder.removeData("giftData_lucky");
        if (mAttachment == null) {
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onDismiss();
            }
        }
    }

    private void initData() {
        SoftReference<FragmentActivity> contextRef = RoomDataCenter.getInstance().getController().getMContext();
        // Any early return here leaves mCountCurrentround at 0, so start() then hides the view
        // through layoutChild.
        if (contextRef == null || mAttachment == null) {
            return;
        }
        FragmentActivity mActivity = contextRef.get();
        if (mActivity == null) {
            return;
        }
        //配置卡片图片资源路径
        if (!TextUtils.isEmpty(mAttachment.randomGiftId)) {
            configAnimResource();
        }
        // Sound is muted when the room mutes all, the gift sound switch is off, or video mode is
        // on.
        boolean mute = RoomDataCenter.getInstance().getController().getMuteAll()
                || !VCRTurnOffSoundAnimManage.INSTANCE.getPlayGiftSoundSwitch()
                || VCRVideoModeManage.INSTANCE.isVideoModeOpen();
        final BaseAnimationView baseAnimationView = SVGADispatcher.getInstance().loadBaseAnimView(mActivity, mAttachment.giftAnim, null,
                null, null, null, mute);
        if (baseAnimationView == null) {
            return;
        }
        baseAnimationView.setCallBack(new BaseAnimationView.AnimCallBack() {
            @Override
            public void onAnimStarted() {

            }

            @Override
            public void onAnimFinished() {
                // Frees the animation view once it has played through.
                baseAnimationView.release();
            }
        });
        View view = baseAnimationView.getAnimView();
        mAnimview.addView(view);
        mScreenSize = ViewUtil.getScreenSize(getContext());
        mLocation = new int[2];
        // Cards fly in from a point 250 dp above the screen bottom.
        mExtraBottom = ViewUtil.convertDIP2PX(getContext(), 250);
        List<ChatRoomLuckyGiftBean> gifts = mAttachment.gifts;
        int size = gifts == null ? 0 : gifts.size();
        // Round count rounds up: 19 gifts give 19 / 8 = 2, plus one for the remainder 3, so 3
        // rounds; 16 gifts give exactly 2.
        mRound = size / MAX_CARD_COUNT;
        if (size % MAX_CARD_COUNT > 0) {
            mRound++;
        }
        // Card count of round 0, used by the first layoutChild in start().
        mCountCurrentround = getCountCurrentRound();
    }

    private void configAnimResource() {
        String animResDir = AnimationDownloader.getAnimResDir();
        // Both card images sit in the downloaded animation directory, named by the gift animation
        // with a card suffix.
        mBgImgRes = animResDir + File.separator + mAttachment.giftAnim + "_card1.png";
        mCoverImgRes = animResDir + File.separator + mAttachment.giftAnim + "_card2.png";
    }

    private void layoutChild() {
        // An empty round (no attachment, no gifts, or past the last round) hides the view and
        // reports dismissal instead of laying out cards.
        if (mCountCurrentround == 0) {
            setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onDismiss();
            }
            return;
        }
        // Undoes the scale, alpha and lift left by the previous round's doDismiss so the new round
        // starts at full size and in place.
        ViewHelper.setScaleX(mLlContainer, 1f);
        ViewHelper.setScaleY(mLlContainer, 1f);
        ViewHelper.setAlpha(mLlContainer, 1f);
        ViewHelper.setTranslationY(mLlContainer, 0f);
        mLlContainerTop.removeAllViews();
        mLlContainerBottom.removeAllViews();
        mTopCount = mBottomCount = 0;
        // Up to two cards stay in the top row; more are split with any odd card on top, e.g. 5
        // gives top 3 and bottom 2, 8 gives 4 and 4.
        if (mCountCurrentround <= 2) {
            mTopCount = mCountCurrentround;
            mBottomCount = 0;
        } else {
            mTopCount = mCountCurrentround / 2 + mCountCurrentround % 2;
            mBottomCount = mCountCurrentround / 2;
        }
        for (int i = 0; i < mTopCount; i++) {
            // Each inflate appends a card to the row, so child indexes run left to right.
            LayoutInflater.from(getContext()).inflate(R.layout.item_chatroom_lucky_gift, mLlContainerTop, true);
        }
        // Covers start hidden; startMove shows each one as its card begins to fly.
        initCover(mLlContainerTop);
        if (mBottomCount == 0) {
            mLlContainerBottom.setVisibility(GONE);
        } else {
            for (int i = 0; i < mBottomCount; i++) {
                LayoutInflater.from(getContext()).inflate(R.layout.item_chatroom_lucky_gift, mLlContainerBottom, true);
            }
            initCover(mLlContainerBottom);
        }
    }

    private void initCover(LinearLayout mLlContainer) {
        // Casts each child to FrameLayout and expects an iv_cover inside, as the card item layout
        // provides.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) mLlContainer.getChildAt(i);
            ImageView ivCover = child.findViewById(R.id.iv_cover);
            ivCover.setVisibility(INVISIBLE);
        }
    }

    private void startMove(final LinearLayout container, final int index) {
        // Flies one card into place, then chains: the top row runs left to right, then the bottom
        // row right to left from its last child, so cards trace a loop. An out-of-range index or
        // null container ends the chain quietly.
        if (index < 0 || index >= (container == null ? 0 : container.getChildCount())) {
            return;
        }
        final View child = container.getChildAt(index);
        child.setVisibility(VISIBLE);
        ImageView ivCover = child.findViewById(R.id.iv_cover);
        ivCover.setVisibility(VISIBLE);
        Loader.INSTANCE.load(mCoverImgRes, ivCover, 0);
        ImageView vBg = child.findViewById(R.id.v_bg);
        Loader.INSTANCE.load(mBgImgRes, vBg, 0);
        // Pivot at the card centre so the scale-up grows around the middle.
        ViewHelper.setPivotX(child, child.getWidth() / 2);
        ViewHelper.setPivotY(child, child.getHeight() / 2);
        mMoveAnim = new AnimatorSet();
        child.getLocationOnScreen(mLocation);
        int locationY = mLocation[1];
        // Start offsets put the card centre at the horizontal screen middle and mExtraBottom above
        // the screen bottom; e.g. screen width 1080, card left 100 and width 200 give transX = 540
        // - 200 = 340.
        int transY = mScreenSize.height() - mExtraBottom - locationY - child.getHeight() / 2;
        int transX = mScreenSize.width() / 2 - (mLocation[0] + child.getWidth() / 2);
        mMoveAnim.playTogether(
                ObjectAnimator.ofFloat(child, "scaleX", 0.4f, 1f),
                ObjectAnimator.ofFloat(child, "scaleY", 0.4f, 1f),
                ObjectAnimator.ofFloat(child, "translationY", transY, 0),
                ObjectAnimator.ofFloat(child, "translationX", transX, 0),
                ObjectAnimator.ofFloat(child, "alpha", 0.5f, 1)
        );
        OnAnimListener listener = new OnAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestory || mRlRoot == null) {
                    return;
                }
                // Next index follows the row's direction: up on the top row, down on the bottom
                // row.
                int i = container == mLlContainerTop ? index + 1 : index - 1;
                if (isInLine(container, i)) {
                    // 同一行继续飞入下一个卡片
                    startMove(container, i);
                } else {
                    // 换行，从下一行的最后一个子视图开始
                    if (!isLastChild(child)) {
                        startMove(mLlContainerBottom, mLlContainerBottom.getChildCount() - 1);
                    }
                }
                // Flipping starts as soon as the top row is in place, while the bottom row may
                // still be flying.
                if (container == mLlContainerTop && index == mLlContainerTop.getChildCount() - 1) {
                    // 上行最后一个卡片移动完毕，开始翻转
                    doReverse(mLlContainerTop, 0);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (isDestory) {
                    return;
                }
                // Gift data is bound when each card starts flying, one gift per card in fly order,
                // and stops once the list runs out.
                if (mBeanIndex <= mAttachment.gifts.size() - 1) {
                    ChatRoomLuckyGiftBean item = mAttachment.gifts.get(mBeanIndex);
                    // 每个卡片切换前填充数据
                    fillData(child, item);
                    mBeanIndex++;
                }
            }
        };
        mMoveAnim.addListener(listener);
        mMoveAnim.setDuration(300);
        mMoveAnim.start();
    }

    private void fillData(View view, ChatRoomLuckyGiftBean item) {
        // Any failure while binding is printed and swallowed so one bad gift does not stop the
        // sequence; the count shows as "x" plus the number, e.g. "x3".
        try {
            // Nothing is bound once the hosting activity is destroyed.
            if (AppUtil.checkActivityDestroy(getContext())) {
                return;
            }
            ImageView iv = view.findViewById(R.id.iv_gift);
            Loader.INSTANCE.load(StringUtil.getImageUrl(item.giftImg, "_300x300_0_100"), iv,
                    ContextCompat.getDrawable(getContext(), R.mipmap.ic_gift_loading), 0, null);
            TextView tvCount = view.findViewById(R.id.tv_count);
            tvCount.setText("x" + item.count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLastChild(View child) {
        // The last card in fly and flip order: with more than two cards it is the bottom row's
        // first child, reached last because that row runs right to left; otherwise it is the top
        // row's last child. An empty row answers true, which ends the chains.
        if (mCountCurrentround > 2) {
            if (mLlContainerBottom.getChildCount() > 0) {
                return child == mLlContainerBottom.getChildAt(0);
            }
        } else {
            if (mLlContainerTop.getChildCount() > 0) {
                return child == mLlContainerTop.getChildAt(mLlContainerTop.getChildCount() - 1);
            }
        }
        return true;
    }

    private void doReverse(ViewGroup container, int index) {
        // First half of a flip: turns the card from 0 to 90 degrees about its centre, leaving it
        // edge-on, and fillAfter holds it there until startNext begins the second half.
        if (index >= container.getChildCount()) {
            return;
        }
        View child = container.getChildAt(index);
        ImageView ivCover = child.findViewById(R.id.iv_cover);
        final float centerX = child.getWidth() / 2;
        final float centerY = child.getHeight() / 2;
        mOpenAnim = new Rotate3dAnimation(0, 90, centerX, centerY, depthZ, true);
        mOpenAnim.setDuration(mReverseDuration);
        mOpenAnim.setFillAfter(true);
        mOpenAnim.setInterpolator(new LinearInterpolator());
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isDestory || mRlRoot == null) {
                    return;
                }
                startNext(ivCover, child, container, index);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        mOpenAnim.setAnimationListener(animationListener);
        child.startAnimation(mOpenAnim);
    }

    private void startNext(View ivCover, View child, ViewGroup container, int index) {
        // Hides the cover while the card is edge-on, runs the second half on this card and at once
        // starts the next card's first half, so flips overlap by one card; the next card is chosen
        // in the same order as startMove.
        ivCover.setVisibility(INVISIBLE);
        doReverseEnd(child);
        int nextIndex;
        if (container == mLlContainerTop) {
            nextIndex = index + 1;
        } else {
            nextIndex = index - 1;
        }
        if (isInLine(container, nextIndex)) {
            doReverse(container, nextIndex);
        } else {
            if (!isLastChild(child)) {
                doReverse(mLlContainerBottom, mLlContainerBottom.getChildCount() - 1);
            }
        }
    }

    /**
     * 翻转动画后半段
     */
    private void doReverseEnd(final View child) {
        // Second half turns from 270 to 360 degrees, bringing the face back flat with the cover
        // already hidden.
        mEndAnim = new Rotate3dAnimation(270, 360, child.getWidth() / 2, child.getHeight() / 2, depthZ, false);
        mEndAnim.setDuration(mReverseDuration);
        mEndAnim.setFillAfter(true);
        mEndAnim.setInterpolator(new LinearInterpolator());
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isDestory) {
                    return;
                }
                View child1 = child.findViewById(R.id.rl_content);
                // Content is shown as this half starts, so the card comes back showing the gift.
                child1.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isDestory || mRlRoot == null) {
                    return;
                }
                // Only the final card's flip schedules the round's shrink, 800 ms after it lands.
                if (isLastChild(child)) {
                    mHandler.sendEmptyMessageDelayed(2, 800L);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        mEndAnim.setAnimationListener(animationListener);
        child.startAnimation(mEndAnim);
    }

    /**
     * 下标是否仍在该行范围内
     */
    public boolean isInLine(ViewGroup container, int index) {
        // With at most two cards only the top row is bounded, by the round's card count, and any
        // other container answers true. With more, the top row is bounded by its child count and
        // the bottom row by zero, matching the directions the rows are walked.
        boolean ans = false;
        if (mCountCurrentround <= 2) {
            if (container == mLlContainerTop) {
                return index < mCountCurrentround;
            }
            return true;
        } else {
            if (container == mLlContainerTop) {
                ans = index < container.getChildCount();
            } else if (container == mLlContainerBottom) {
                ans = index >= 0;
            }
        }
        return ans;
    }

    public int getCountCurrentRound() {
        // Rounds before the last are full; past the last there is nothing; the last holds the
        // remainder, or a full eight when it divides evenly: 19 gifts give 8, 8, 3 and 16 give 8,
        // 8. With no gifts mRound is 0, so round 0 falls in the middle branch and yields 0.
        if (mRoundCurrent >= 0 && mRoundCurrent < mRound - 1) {
            return MAX_CARD_COUNT;
        } else if (mRoundCurrent > mRound - 1) {
            return 0;
        } else {
            return mAttachment.gifts.size() % MAX_CARD_COUNT == 0 ? MAX_CARD_COUNT : mAttachment.gifts.size() % MAX_CARD_COUNT;
        }
    }

    public void doDismiss() {
        // Shrinks the whole card block to 40 percent, lifts it 88 dp and fades it over 300 ms;
        // then either ends the sequence or lays out the next round and restarts the fly-in.
        mDismissAnim = new AnimatorSet();
        mDismissAnim.playTogether(
                ObjectAnimator.ofFloat(mLlContainer, "scaleX", 1f, 0.4f),
                ObjectAnimator.ofFloat(mLlContainer, "scaleY", 1f, 0.4f),
                ObjectAnimator.ofFloat(mLlContainer, "translationY", 0, -ViewUtil.convertDIP2PX(getContext(), 88)),
                ObjectAnimator.ofFloat(mLlContainer, "alpha", 1, 0)
        );
        OnAnimListener listener = new OnAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestory || mRlRoot == null) {
                    return;
                }
                // mRound - 1 is the index of the last round.
                if (mRoundCurrent >= mRound - 1) {
                    doDismiss2();
                } else {
                    mRoundCurrent++;
                    mCountCurrentround = getCountCurrentRound();
                    layoutChild();
                    // The delay lets the freshly inflated cards be laid out, since startMove reads
                    // their screen position and size.
                    mContentView.postDelayed(() -> {
                        startMove(mLlContainerTop, 0);
                    }, 300);
                }
            }
        };
        mDismissAnim.addListener(listener);
        mDismissAnim.setDuration(300)
                .start();
    }

    private void doDismiss2() {
        if (mRlRoot == null) {
            return;
        }
        // Fades the root out over one second, then hides this view; the listener gets
        // playLottieGiftAnim when the attachment asks for a Lottie animation, otherwise onDismiss.
        mExitAnim = ObjectAnimator.ofFloat(mRlRoot, "alpha", 1f, 0f)
                .setDuration(1000);
        mExitAnim.addListener(new OnAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isDestory || mRlRoot == null) {
                    return;
                }
                setVisibility(View.GONE);
                if (!mAttachment.showLottieAnim && mListener != null) {
                    mListener.onDismiss();
                } else if (mAttachment.showLottieAnim && mListener != null) {
                    mListener.playLottieGiftAnim();
                }
            }
        });
        mExitAnim.start();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // The listener is read when the sequence ends or a round turns out empty.
        mListener = listener;
    }

    /**
     * Set only by clear(); every handler and animator callback returns early once it is true.
     */
    private boolean isDestory = false;

    public void start() {
        // Lays out round 0 and waits for the first global layout, when card sizes and positions
        // are known, then after 2.5 s either starts the fly-in or, for Lottie attachments, goes
        // straight to the fade-out.
        layoutChild();
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mAttachment.showLottieAnim) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(3, 2500L);
                        }
                    } else {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(1, 2500L);
                        }
                    }
                    if (mContentView != null) {
                        // Removed after the first call so the timer is scheduled once, not on
                        // every later layout.
                        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * onDismiss marks the end with nothing further to play; playLottieGiftAnim is called instead
     * when the attachment's showLottieAnim flag is set.
     */
    public interface OnDismissListener {
        void onDismiss();

        void playLottieGiftAnim();
    }
}
