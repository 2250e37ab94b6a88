/*
 * Hosts a popup view that slides up from the bottom of its parent while a background colour fades
 * in, and slides back down before the dialog is dismissed. start() stores the two views, hides the
 * popup and posts mPopupRunnable, which runs after layout, measures how far below its parent the
 * popup must start, and then runs enterAnim. dismissWithAnimator runs exitAnim once, and its end
 * listener calls dismiss(). Both animations share mAnimatorSet and mTranslationY, and stop()
 * cancels the current set before a new one is built or the view is destroyed.
 */
package cn.dranovel.other.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AnimDialogFragment extends SimpleAndroidxDialogFragment {
    private static final String TAG = "AnimDialogFragment";
    public static final int ANIM_DURATION = 300;

    private View mPopupView;
    private View mBgView;
    //==============动画==========
    private float mTranslationY;
    /**
     * Set once by dismissWithAnimator and never cleared, so repeated calls are ignored and a late
     * mPopupRunnable skips the enter animation.
     */
    private boolean mDismissAnimating;
    private AnimatorSet mAnimatorSet;

    private void enterAnim(){
        // Cancels any running set first so two sets never drive the same properties at once.
        stop();
        DebugLog.e(TAG, "enterAnim: ");
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(ANIM_DURATION);
        List<Animator> animatorList = new ArrayList<>();
        if(null != mPopupView) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mPopupView, "translationY", new float[]{mTranslationY, 0f});
            animatorList.add(animator);
        }
        if(null != mBgView) {
            Drawable background = mBgView.getBackground();
            if(background instanceof ColorDrawable) {
                // Only a ColorDrawable background is faded; ColorDrawable exposes
                // setAlpha/getAlpha, so the "alpha" property name works, and any other background
                // is left untouched.
                ObjectAnimator animator = ObjectAnimator.ofInt((ColorDrawable)background, "alpha", new int[]{0, 255});
                animator.setEvaluator(new IntEvaluator());
                animatorList.add(animator);
            }
        }
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.e(TAG, "onAnimationEnd: ");
            }
        });
        mAnimatorSet.start();
    }

    private void exitAnim(){
        stop();
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(ANIM_DURATION);
        List<Animator> animatorList = new ArrayList<>();
        if(null != mPopupView) {
            // With a single value the animator starts from the view's current translation, so an
            // exit begun mid-enter slides on from where the popup is.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mPopupView, "translationY", new float[]{mTranslationY});
            animatorList.add(animator);
        }
        if(null != mBgView) {
            Drawable background = mBgView.getBackground();
            if(background instanceof ColorDrawable) {
                ObjectAnimator animator = ObjectAnimator.ofInt((ColorDrawable)background, "alpha", new int[]{0});
                animator.setEvaluator(new IntEvaluator());
                animatorList.add(animator);
            }
        }
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismisses only after the slide-out finishes; stop() strips this listener before
                // cancelling, so a cancelled exit never dismisses.
                dismiss();
            }
        });
        mAnimatorSet.start();
    }

    private void stop(){
        if(null != mAnimatorSet) {
            // Listeners are removed before cancel() because AnimatorSet.cancel() also fires
            // onAnimationEnd, which would otherwise call dismiss() from the exit listener.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    public void dismissWithAnimator(){
        // Guards against a second tap restarting the exit animation.
        if(mDismissAnimating)
            return;
        mDismissAnimating = true;
        exitAnim();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stop();
    }

    public void start(View popupView, View bgView) {
        mPopupView = popupView;
        mBgView = bgView;
        //先隐藏弹出视图，等布局完成后在 mPopupRunnable 中将其移到父视图底部再开始进入动画
        if(null != mPopupView) {
            mPopupView.setVisibility(View.INVISIBLE);
            mPopupView.post(mPopupRunnable); //让它在Dialog被Layout之后被执行
        }
    }

    private final Runnable mPopupRunnable = () -> {
        if(null != mPopupView) {
            try {
                float parentHeight = ((View) mPopupView.getParent()).getHeight();
                DebugLog.e(TAG, "y: " + mPopupView.getY() + ", height: " + mPopupView.getHeight() + ", parent height: " + parentHeight);
                // Example: a parent 1920 px tall and a popup at y 1200 give 720, which moves the
                // popup's top to the parent's bottom edge.
                mTranslationY = parentHeight - mPopupView.getY();
                mPopupView.setTranslationY(mTranslationY);
                mPopupView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // The parent cast or a measurement can fail here; the popup then stays invisible,
                // but the enter animation below still runs.
                DebugLog.e(TAG, "异常: ", e);
            }
        }
        // If a dismissal began before layout finished, the enter animation is skipped so it does
        // not override the exit.
        if(!mDismissAnimating)
            enterAnim();
    };
}
