/*
 * Lets a vertical LinearLayout scroll itself, up to maxScrollY, to slide its header off the top.
 * dispatchTouchEvent sees every gesture before the children: it fixes the direction once the touch
 * slop is passed, scrolls the layout by the finger movement, and on release starts a Scroller
 * fling that computeScroll plays out. An upward fling that reaches maxScrollY passes its leftover
 * distance and velocity to the content through ScrollHelper. A downward fling moves the layout
 * only while ScrollHelper reports the content at its top. onMeasure makes the layout taller by
 * maxScrollY, and every scroll passes through scrollTo, which clamps the offset, stores it and
 * notifies the listener.
 */
package com.bribemex.kisslive.ui.view.scrollable;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

/**
 * Vertical layout that scrolls its header view out of sight before scrolls and
 * flings are handed on to the content.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public interface OnHeaderHeightListener {
        int getHeaderHeight();
    }

    enum ScrollDirection {
        UP, DOWN
    }

    private ScrollHelper scrollHelper = new ScrollHelper();

    private OnScrollListener scrollListener;

    private OnHeaderHeightListener headerHeightListener;

    private VelocityTracker velocityTracker;

    private float rawDownY;

    private float rawDownX;

    private float rawX;

    private float rawY;

    private float deltaX;

    private float deltaY;

    private float touchDownX;

    private float touchDownY;

    /**
     * Y of the previous event, so each ACTION_MOVE scrolls by only the movement since the last
     * one.
     */
    private float lastTouchY;

    private Scroller scroller;

    private View headView;

    private ViewPager viewPager;

    private ScrollDirection scrollDirection;

    private boolean touchIgnored;

    /**
     * True from ACTION_DOWN until the finger passes the touch slop along one axis; after that
     * isVertical stays fixed for the rest of the gesture.
     */
    private boolean directionUndecided;

    private boolean isVertical;

    /**
     * Whether the down point lay on the header, in content coordinates; ACTION_UP and
     * ACTION_CANCEL use it to decide how the event is passed to children.
     */
    private boolean inHeader;

    private int touchSlop;

    private int systemBarHeight;

    private int titleHeight;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    /**
     * Offset range enforced by scrollBy and scrollTo; maxScrollY is recomputed from the header in
     * each measure pass.
     */
    private int minScrollY = 0;

    private int maxScrollY = 0;

    /**
     * Raw-pixel distance that ACTION_MOVE requires before the near-vertical check; setScrollMinY
     * changes this value, not minScrollY.
     */
    private int minScrollDistance = 10;

    /**
     * Scroller Y of the previous computeScroll frame, so downward fling steps move the layout by
     * the difference.
     */
    private int lastScrollY;

    /**
     * Clamped offset stored by scrollTo; isScrolledToMax compares this value, not getScrollY.
     */
    private int currentScrollY;

    private int headHeight;

    private int stickHeight;

    private int sdkVersion;

    private void updateInHeader(int touchY, int headHeight, int scrollY) {
        // Adding scrollY turns the view-space touch Y into content space: with a 300-pixel header
        // scrolled by 200, a touch at Y 90 lands at 290 and counts as the header.
        inHeader = touchY + scrollY <= headHeight;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int calculateVelocity(int distance, int duration) {
        // From API 14 on, the Scroller reports its current velocity directly; before that,
        // velocity is estimated as remaining distance over remaining time.
        if (scroller == null) return 0;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return (int) scroller.getCurrVelocity();
        return distance / duration;
    }

    /**
     * Returns the first value minus the second; computeScroll uses it for both remaining pixels
     * and remaining milliseconds.
     */
    private int distance(int duration, int timePassed) {
        return duration - timePassed;
    }

    private void resetVelocityTracker() {
        // Clearing an existing tracker keeps one tracker across gestures, so a new gesture starts
        // without samples from the last one.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        else velocityTracker.clear();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tracker is pooled by the framework, so it is returned when the view leaves the
        // window; the next touch obtains a new one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Slop and fling limits come from ViewConfiguration, scaled to screen density, so the
        // thresholds match other platform scrolling views.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
        setOrientation(LinearLayout.VERTICAL);

    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int currY = scroller.getCurrY();
            if (scrollDirection == ScrollDirection.UP) {
                if (isScrolledToMax()) {
                    // Header is fully hidden: hand the rest of the fling to the content
                    final int scrollerDistance = distance(scroller.getFinalY(), currY);
                    // Example: an 800 ms fling ending at Y 1500 that reaches the max at Y 600
                    // after 300 ms hands on 900 pixels over 500 ms.
                    final int scrollerDuration = distance(scroller.getDuration(),
                            scroller.timePassed());
                    scrollHelper.flingContent(calculateVelocity(scrollerDistance, scrollerDuration),
                            scrollerDistance, scrollerDuration);

                    scroller.forceFinished(true);
                    return;
                } else scrollTo(0, currY);

            } else {
                if (scrollHelper.isContentTop()) {
                    // Moving by the frame delta rather than to currY keeps the layout from jumping
                    // when it only starts moving after the content has reached its top.
                    final int dy = currY - lastScrollY;
                    scrollTo(0, (getScrollY() + dy));
                    // Once the header is fully shown there is nothing left for the fling to move
                    // here, so it is stopped.
                    if (currentScrollY <= minScrollY) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                // Invalidating keeps computeScroll running on later frames even while the layout
                // itself is not moving.
                invalidate();
            }
            lastScrollY = currY;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // The direction test compares positions with the down point in view coordinates, while raw
        // screen positions feed deltaX and deltaY.
        int xDistance = (int) (Math.abs(x - touchDownX)),
                yDistance = (int) (Math.abs(y - touchDownY));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchIgnored = false;
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                directionUndecided = true;
                isVertical = true;
                touchDownX = x;
                touchDownY = y;
                lastTouchY = y;
                final int currentScrollY = getScrollY();
                updateInHeader((int) y, headHeight, currentScrollY);
                //velocity tracker
                resetVelocityTracker();
                velocityTracker.addMovement(event);
                // Stopping any running fling lets a new touch catch the layout where it currently
                // is.
                scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchIgnored) break;
                ensureVelocityTracker();
                velocityTracker.addMovement(event);
                // Positive when the finger moves up, which scrolls the header further out of view.
                final float dy = lastTouchY - y;
                if (directionUndecided) {
                    if (xDistance > touchSlop && xDistance > yDistance) {
                        directionUndecided = false;
                        isVertical = false;
                    } else if (yDistance > touchSlop && yDistance > xDistance) {
                        directionUndecided = false;
                        isVertical = true;
                    }
                }
                if (isVertical && yDistance > touchSlop && yDistance > xDistance) {
                    // The layout scrolls while the header is not fully hidden, or while the
                    // content is at its top so a downward drag can bring the header back; the
                    // ViewPager is told not to intercept so the drag is not taken as a page swipe.
                    if (!isScrolledToMax() || scrollHelper.isContentTop()) {
                        if (viewPager != null)
                            viewPager.requestDisallowInterceptTouchEvent(true);

                        // Adding 0.5 before truncation rounds upward moves to the nearest pixel.
                        scrollBy(0, (int) (dy + .5));
                    }
                }
                lastTouchY = y;
                rawX = event.getRawX();
                rawY = event.getRawY();
                deltaX = (int) (rawX - rawDownX);
                deltaY = (int) (rawY - rawDownY);

                if (Math.abs(deltaY) > minScrollDistance) {
                    // Within atan(0.3) = 16.7 degrees of vertical; the result is not used
                    boolean nearVertical = Math.abs(deltaY) * 0.3 > Math.abs(deltaX);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!isVertical || yDistance <= xDistance || yDistance <= touchSlop) break;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // Negated so that an upward finger fling is positive, matching increasing scroll
                // Y.
                final float yVelocity = -velocityTracker.getYVelocity();
                if (Math.abs(yVelocity) > minFlingVelocity) {
                    scrollDirection = yVelocity > 0 ? ScrollDirection.UP : ScrollDirection.DOWN;
                    if (scrollDirection != ScrollDirection.UP || !isScrolledToMax()) {
                        // The fling has no Y bounds; scrollTo clamps each step, and computeScroll
                        // hands leftover upward motion to the content.
                        scroller.fling(0, getScrollY(), 0, (int) yVelocity,
                                0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        scroller.computeScrollOffset();
                        lastScrollY = getScrollY();
                        invalidate();
                    }
                }

                // If the touch began below the header and the header is hidden, the release falls
                // through to normal dispatch; otherwise children receive a cancel instead, so a
                // vertical drag does not end as a click.
                if (!inHeader && isScrolledToMax()) break;
                final int action = event.getAction();
                event.setAction(MotionEvent.ACTION_CANCEL);
                final boolean dispatchResult = super.dispatchTouchEvent(event);
                // The original action is restored so the event is left unchanged for the code that
                // owns it.
                event.setAction(action);
                return dispatchResult;

            case MotionEvent.ACTION_CANCEL:
                // Differs from the fall-through path only in returning the children's result
                // instead of true.
                if (!isVertical || !inHeader || (xDistance <= touchSlop && yDistance <= touchSlop)) break;
                final int cancelAction = event.getAction();
                event.setAction(MotionEvent.ACTION_CANCEL);
                final boolean handled = super.dispatchTouchEvent(event);
                event.setAction(cancelAction);
                return handled;
            default:
        }

        // Returning true keeps this layout receiving the rest of the gesture even when no child
        // handled the down event.
        super.dispatchTouchEvent(event);
        return true;
    }

    public boolean isScrolledToMax() {
        return currentScrollY == maxScrollY;
    }

    public ScrollHelper getHelper() {
        return scrollHelper;
    }

    public int getMaxY() {
        return maxScrollY;
    }

    @Override
    protected void onFinishInflate() {
        if (headView != null && !headView.isClickable()) headView.setClickable(true);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // If there are several ViewPager children, the last one found is kept.
            if (childView != null && childView instanceof ViewPager)
                this.viewPager = (ViewPager) childView;
        }
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headView != null) {
            measureChildWithMargins(headView, widthMeasureSpec, 0, 0, 0);
            if (headerHeightListener != null)
                maxScrollY = headerHeightListener.getHeaderHeight();
            else maxScrollY = headView.getMeasuredHeight() - stickHeight;

            headHeight = headView.getMeasuredHeight();
            // Example: a 400-pixel header with a 100-pixel stick height on an 1800-pixel layout
            // gives maxScrollY 300 and an exact height of 2100.
            final int newHeightSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec) + maxScrollY, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollBy(int dx, int dy) {
        final int scrollY = getScrollY();
        dy = dy + scrollY;
        // The target offset is clamped, not the step: at offset 250 with a max of 300, scrollBy(0,
        // 80) moves by 50.
        dy = dy < maxScrollY ? (dy > minScrollY ? dy : minScrollY) : maxScrollY;
        super.scrollBy(dx, dy - scrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // View.scrollBy calls this method, so the clamp also covers drags and flings; the listener
        // is told about every call, even when the offset does not change.
        y = y >= maxScrollY ? maxScrollY : (y <= minScrollY ? minScrollY : y);
        currentScrollY = y;

        if (scrollListener != null) scrollListener.onScroll(currentScrollY, maxScrollY);

        super.scrollTo(x, y);
    }

    public void setHeadView(View headView) {
        this.headView = headView;
        requestLayout();
    }

    public void setOnHeaderHeightListener(OnHeaderHeightListener headerHeightListener) {
        this.headerHeightListener = headerHeightListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public void setScrollMinY(int minY) {
        minScrollDistance = minY;
    }

    /**
     * Affects maxScrollY only at the next measure; no layout is requested here.
     */
    public void setStickHeight(int height) {
        this.stickHeight = height;
    }

    public void setSystemBarHeight(int height) {
        this.systemBarHeight = height;
        // Falls back to a dimension resource when no title height was set, then uses system bar
        // plus title as the stick height.
        if (titleHeight == 0)
            titleHeight = getResources().getDimensionPixelSize(2131165277);
        setStickHeight(systemBarHeight + titleHeight);
    }

    public void setTitleHeight(int height) {
        this.titleHeight = height;
    }
}
