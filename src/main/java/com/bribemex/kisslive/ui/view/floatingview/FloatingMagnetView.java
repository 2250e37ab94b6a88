/*
 * A base for a floating bubble that the user drags, that slides to the nearer side edge on
 * release, and that opens the room on a tap with no drag. onTouchEvent records the start point on
 * down and follows the finger on move. On up it hands off to MoveAnimator, which eases the view
 * toward its target frame by frame on the main looper. closeChatRoom holds the leave-room rules
 * that subclasses share. navToChatRoom navigates and then removes the bubble through the
 * FloatingView singleton.
 */
package com.bribemex.kisslive.ui.view.floatingview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.model.RoomWheelQueueEntity;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.ViewUtil;

import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil;

public class FloatingMagnetView extends FrameLayout {

    public static final int MARGIN_EDGE = 0;

    /**
     * Holds the largest X the view can take: screen width minus the view's width. It is refreshed
     * on each touch down because the width is 0 before layout.
     */
    protected int mScreenWidth;
    private int mScreenHeight;
    private int mStatusBarHeight;
    private float mOriginalRawX;
    private float mOriginalRawY;
    private float mOriginalX;
    private float mOriginalY;
    private long mLastTouchDownTime;
    protected MoveAnimator mMoveAnimator;
    private static final int TOUCH_TIME_THRESHOLD = 150;
    private float mDownRawX;
    private float mDownRawY;
    private boolean isMove;
    private Activity activity;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void addActivity(Activity activity) {
        this.activity = activity;
    }

    public void removeActivity() {
        this.activity = null;
    }

    /**
     * For the room creator, returns false without leaving when a wheel game is at status 1 with
     * players, or at status 2, each case with its own notice. isClicked=false skips that check and
     * uses exitRoomWithoutApi. On success the back-task flag is cleared.
     */
    public boolean closeChatRoom(boolean isClicked) {
        if (isClicked) {
            if (RoomDataCenter.getInstance().isRoomCreator()) {
                RoomWheelQueueEntity wheel = RoomDataCenter.getInstance().getGameWheelQueueEntity();
                if (wheel != null) {
                    if (wheel.wheelStatus == 1 && !CollectionUtil.isEmpty(wheel.userList)) {
                        DialogProvider.showCommonDialogEverywhere(getContext().getString(R.string.room_wheel_close_room_tip), getContext().getString(R.string.confirm), null, null, null, null, false);
                        return false;
                    } else if (wheel.wheelStatus == 2) {
                        DialogProvider.showCommonDialogEverywhere(getContext().getString(R.string.room_wheel_close_room_tip_2), getContext().getString(R.string.confirm), null, null, null, null, false);
                        return false;
                    }
                }
            }
            RoomDataCenter.getInstance().getController().exitRoom();
        } else {
            RoomDataCenter.getInstance().getController().exitRoomWithoutApi();
        }
        CommonInfoProvider.hasRoomInBackTask = false;
        return true;
    }


    private void init() {
        mMoveAnimator = new MoveAnimator();
        mStatusBarHeight = ViewUtil.getStatusBarHeight(getContext());
        setClickable(true);
        updateSize();
    }

    /**
     * 更新悬浮窗尺寸
     */
    protected void updateSize() {
        mScreenWidth = ViewUtil.getScreenWidth(getContext()) - getWidth();
        mScreenHeight = ScreenUtil.getDisplayHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Returning true consumes every event, so the base View click handling does not run. A tap
        // is detected through isMove instead.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeOriginalTouchParams(event);
                updateSize();
                // Halts any snap still in progress so it does not fight the new drag.
                mMoveAnimator.stop();
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            case MotionEvent.ACTION_UP:
                // The bubble snaps to an edge on every release. A tap then also navigates and
                // removes the bubble.
                moveToEdge();
                if (!isMove) {
                    dealClickEvent();
                }
                isMove = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                break;
        }
        return true;
    }


    /**
     * 重置按下的坐标数据
     *
     * @param event
     */
    private void changeOriginalTouchParams(MotionEvent event) {
        mOriginalX = getX();
        mOriginalY = getY();
        mOriginalRawX = event.getRawX();
        mOriginalRawY = event.getRawY();
        mLastTouchDownTime = System.currentTimeMillis();
    }

    /**
     * The drag threshold in pixels. A 2400 px tall screen gives 8 px.
     */
    private float touchOffset = ViewUtil.getScreenSize(getContext()).height() / 300f;

    /**
     * 更新浮窗位置
     *
     * @param event
     */
    private void updateViewPosition(MotionEvent event) {
        float dx = event.getRawX() - mDownRawX;
        float dy = event.getRawY() - mDownRawY;

        // Returns early only while both axes stay under the threshold. Once it is crossed, isMove
        // stays true until up or cancel.
        if (Math.abs(dx) < touchOffset && Math.abs(dy) < touchOffset) {
            return;
        }

        isMove = true;
        // The new position is the start position plus the raw finger travel, so the touch point
        // keeps its place within the view. X is left unclamped. Y is kept between the status bar
        // and the bottom edge.
        float moveX = mOriginalX + event.getRawX() - mOriginalRawX;
        setX(moveX);
        float moveY = mOriginalY + event.getRawY() - mOriginalRawY;
        if (moveY < mStatusBarHeight) {
            moveY = mStatusBarHeight;
        }
        if (moveY > mScreenHeight - getHeight()) {
            moveY = mScreenHeight - getHeight();
        }
        setY(moveY);
    }

    /**
     * 点击事件处理
     */
    protected void dealClickEvent() {
        if (activity != null && activity instanceof MainActivity) {
            AppApi.uploadBehavior("首页", null, "点击", "悬浮窗");
        }
        navToChatRoom();
    }

    protected boolean isNearestLeft() {
        // Example: a 1080 px screen and a 200 px wide view give mScreenWidth 880 and middle 440.
        // At x=500 the view goes right to 880; at x=300 it goes left to 0.
        int middle = mScreenWidth / 2;
        return getX() < middle;
    }

    public void moveToEdge() {
        float moveDistance = isNearestLeft() ? MARGIN_EDGE : mScreenWidth + MARGIN_EDGE;
        mMoveAnimator.start(moveDistance, getY());
    }

    /**
     * A navigation error is caught and reported as false. The bubble is removed either way.
     */
    public boolean navToChatRoom() {
        boolean navigated;
        try {
            Navigator.nav2ReturnRoom(getContext());
            navigated = true;
        } catch (Exception e) {
            e.printStackTrace();
            navigated = false;
        }
        FloatingView.getInstance().remove();
        return navigated;
    }

    protected class MoveAnimator implements Runnable {

        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;

        void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops once the view's tree has no parent, so a removed bubble stops posting frames.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame covers the share elapsed/400 ms of the gap that remains. A frame at 200
            // ms covers half the gap left at that moment. At 400 ms the share is 1, the view lands
            // on the target and no frame is posted after that.
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            move(deltaX, deltaY);
            if (progress < 1) {
                handler.post(this);
            }
        }

        private void stop() {
            handler.removeCallbacks(this);
        }
    }

    private void move(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }
}
