// Stand-in for StackCardsView: shows its adapter's first cards in a stack; the top card is dragged sideways and swiped away.
package com.beyondsw.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StackCardsView extends FrameLayout {

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;

    private static final int MAX_VISIBLE = 3;
    private static final float SCALE_STEP = 0.05f;

    private Adapter mAdapter;
    private final List<OnCardSwipedListener> mListeners = new ArrayList<>();
    private int mItemWidth = LayoutParams.MATCH_PARENT;
    private int mItemHeight = LayoutParams.MATCH_PARENT;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mDismissing;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCards();
        }
    };

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItemSize(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
        refreshCards();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        refreshCards();
    }

    public void addOnCardSwipedListener(OnCardSwipedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private void refreshCards() {
        mDismissing = false;
        List<View> old = new ArrayList<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = Math.min(MAX_VISIBLE, mAdapter.getCount());
        for (int position = count - 1; position >= 0; position--) {
            View convert = position < old.size() ? old.get(position) : null;
            View card = mAdapter.getView(position, convert, this);
            if (card.getParent() instanceof ViewGroup) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            card.setTranslationX(0);
            card.setRotation(0);
            card.setAlpha(1f);
            float scale = 1f - position * SCALE_STEP;
            card.setScaleX(scale);
            card.setScaleY(scale);
            addView(card, new LayoutParams(mItemWidth, mItemHeight, Gravity.CENTER));
        }
    }

    public void removeCover(int direction) {
        View top = topCard();
        if (top == null || mDismissing) {
            return;
        }
        dismiss(top, direction);
    }

    private View topCard() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private boolean onTopCard(MotionEvent ev) {
        View top = topCard();
        return ev.getX() >= top.getLeft() && ev.getX() < top.getRight() && ev.getY() >= top.getTop() && ev.getY() < top.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDismissing || topCard() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // a touch that goes down on the top card is the card's: a sideways pager around the stack must not take its drag
                if (onTopCard(ev)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topCard();
        if (top == null || mDismissing) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                top.setTranslationX(dx);
                top.setRotation(dx / getWidth() * 15f);
                float progress = Math.min(1f, Math.abs(dx) / (getWidth() / 3f));
                int direction = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
                for (OnCardSwipedListener listener : new ArrayList<>(mListeners)) {
                    listener.onCardScrolled(top, progress, direction);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (Math.abs(dx) > getWidth() / 3f) {
                    dismiss(top, dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                } else {
                    top.animate().translationX(0).rotation(0).setDuration(200).setListener(null).start();
                    for (OnCardSwipedListener listener : new ArrayList<>(mListeners)) {
                        listener.onCardScrolled(top, 0f, dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void dismiss(View card, int direction) {
        mDismissing = true;
        float target = direction == SWIPE_LEFT ? -getWidth() * 1.5f : getWidth() * 1.5f;
        card.animate().translationX(target).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                card.animate().setListener(null);
                mDismissing = false;
                for (OnCardSwipedListener listener : new ArrayList<>(mListeners)) {
                    listener.onCardDismiss(direction);
                }
            }
        }).start();
    }

    public interface OnCardSwipedListener {
        void onCardDismiss(int direction);

        void onCardScrolled(View view, float progress, int direction);
    }

    public abstract static class Adapter {

        private final DataSetObservable mObservable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public final void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
        }

        public final void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }
    }
}
