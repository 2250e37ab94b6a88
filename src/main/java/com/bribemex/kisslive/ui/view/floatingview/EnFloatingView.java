/*
 * Shows a draggable floating shortcut for the chat room after the user leaves it for the home
 * screen. The shortcut has a spinning room cover and a close button. The constructor inflates the
 * layout and picks the background and close icons by RoomDataCenter.isPublicRoom(). It then starts
 * the rotation and, under NIM, registers kickOutObserver. Each exit path (the close button, a
 * kick-out or a closed room) calls the inherited closeChatRoom, then destory() to drop the
 * observer and the rotation, then FloatingView.remove() to take the view off screen.
 */
package com.bribemex.kisslive.ui.view.floatingview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.nim.ImageLoaderKit;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.data.RoomInfoCacheKt;
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider;
import com.bribemex.kisslive.util.Loader;
import com.bribemex.kisslive.util.RoomHangUpObserver;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.TopLevelKt;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;
import com.google.android.material.imageview.ShapeableImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;

/**
 * <pre>
 *     desc   : 房间内回到首页的悬浮框
 * </pre>
 */
public class EnFloatingView extends FloatingMagnetView {

    /**
     * Only two groups of reasons are handled: a manager kick or blacklisting, and an invalid room.
     * Any other reason leaves the view as it is. In both handled cases the view is torn down
     * whatever closeChatRoom returns.
     */
    private final Observer<ChatRoomKickOutEvent> kickOutObserver = (Observer<ChatRoomKickOutEvent>) chatRoomKickOutEvent -> {
        if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER
                || chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
            TopLevelKt.toast(AppApplication.mContext.getResources().getString(R.string.you_have_benn_kicked_out_of_the_room));
            destory();
            closeChatRoom(true);
            FloatingView.getInstance().remove();
        } else if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
            String roomId = !TextUtils.isEmpty(RoomDataCenter.getInstance().getRoomId()) ? RoomDataCenter.getInstance().getRoomId() : "";
            //房间被销毁
            RoomHangUpObserver rt = RoomHangUpObserver.INSTANCE;
            rt.unsubscribeRoom(roomId);
            TopLevelKt.toast(AppApplication.mContext.getResources().getString(R.string.the_room_is_closed));
            destory();
            // A creator passes false and leaves through exitRoomWithoutApi. Other members pass
            // true and leave through exitRoom, which the wheel check does not block because that
            // check applies only to the creator.
            closeChatRoom(!RoomDataCenter.getInstance().isRoomCreator());
            FloatingView.getInstance().remove();
        }
    };

    public EnFloatingView(Context context) {
        super(context, null);
        View.inflate(context, R.layout.layout_chat_room_thumb_new_v2, this);
        // The background and close icon are chosen once, when the view is built. A later change of
        // room type does not restyle an existing view.
        findViewById(R.id.layout_thumb_drag).setBackgroundResource(
                RoomDataCenter.getInstance().isPublicRoom() ?
                        R.mipmap.ic_public_room_thumb_bg :
                        R.mipmap.ic_chat_room_thumb_bg
        );
        mIvRoomCover = findViewById(R.id.iv_room_cover);
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setImageResource(
                RoomDataCenter.getInstance().isPublicRoom() ?
                        R.mipmap.ic_public_room_thumb_close :
                        R.mipmap.ic_chat_room_thumb_close
        );
        mIvCloseClick = findViewById(R.id.iv_close_click);
        mIvCloseClick.setOnClickListener((v) -> closeChatRoomBySelf());
        startAnim();
        // The same isNIM() check guards unregistering in destory(), so the observer is added and
        // removed under one condition.
        if (IMManager.INSTANCE.isNIM()) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, true);
        }

    }
    private final ShapeableImageView mIvRoomCover;
    private final ImageView mIvClose;
    private final View mIvCloseClick;
    private ObjectAnimator mRotateAnim;

    public void closeChatRoomBySelf() {
        // The stored "do not remind again" flag. Null means it was never stored and counts as not
        // set.
        Boolean leaveClearBeckoningTip = MMKVUtil.getInstance().decodePrimitive("leave_room_beckoning_clear_tip_single", Boolean.class);
        // The warning dialog appears only to a non-creator member on a seat while beckoning is
        // open and the flag is not true. Confirming runs the same close path as the else branch.
        // The third callback stores the flag so later closes skip the dialog.
        if (RoomDataCenter.getInstance().beckoningIsOpen() && RoomDataCenter.getInstance().isMeOnSeat() && !RoomDataCenter.getInstance().isRoomCreator()
                && (leaveClearBeckoningTip == null || !leaveClearBeckoningTip)) {
            DialogProvider.showCommonDialog(
                    AppApplication.mContext.getResources().getString(R.string.leave_room_beckoning_clear_tip),
                    AppApplication.mContext.getResources().getString(R.string.ensure),
                    AppApplication.mContext.getResources().getString(R.string.cancel),
                    () -> {
                        //确认
                        if (closeChatRoom(true)) {
                            destory();
                            FloatingView.getInstance().remove();
                        }
                    },
                    () -> {
                        //取消
                    },
                    () -> {
                        //不再提示
                        MMKVUtil.getInstance().encodePrimitive("leave_room_beckoning_clear_tip_single", true);
                    },
                    RoomInfoCacheKt.getRoomQuestionCache()).show(FloatingView.getInstance().getShowingActivity().getSupportFragmentManager(), "leaveRoomClearBeckoningTip", FloatingView.getInstance().getShowingActivity());
        } else {
            // closeChatRoom returns false when a wheel game blocks the creator. The view and its
            // observer then stay in place.
            if (closeChatRoom(true)) {
                destory();
                FloatingView.getInstance().remove();
            }
        }

    }

    /**
     * Undoes the constructor's side effects. FloatingView.remove() also calls it, so it can run
     * more than once for one view.
     */
    public void destory() {
        if (IMManager.INSTANCE.isNIM()) {
            NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, false);
        }
        if (mRotateAnim != null) {
            mRotateAnim.cancel();
        }
    }

    public void setIconImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (mIvRoomCover != null) {
                Loader.INSTANCE.load(StringUtil.getImageUrl(url, "_200x200_0_100"), mIvRoomCover, ImageLoaderKit.getDefaultImage(), 0, null);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    public void startAnim() {
        // One full turn every 4000 ms, repeating without end at a constant speed. The animator is
        // kept in mRotateAnim so destory() can cancel it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mIvRoomCover, "rotation", 0f, 360f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
        mRotateAnim = animator;
        animator.start();
    }
}
