/*
 * Shows a floating mini player badge that spins the album art, or a film image when there is no
 * art, while background music plays. The constructor registers the view on the default EventBus
 * and onRemove unregisters it. Play and restart events call setImage to start the spin, and pause
 * events call stopAnimation. The close button removes the floating view and asks the room
 * container listener to close the music. After onRemove the child views are null, so later events
 * change nothing.
 */
package com.bribemex.kisslive.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.eventbus.EventPauseBGM;
import com.bribemex.kisslive.eventbus.EventPlayBGM;
import com.bribemex.kisslive.eventbus.EventReStartBGM;
import com.bribemex.kisslive.nim.chatroom.helper.ChatRoomBGMPlayer;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.observer.RoomContainerListener;
import com.bribemex.kisslive.room.observer.RoomDataObserver;
import com.bribemex.kisslive.util.Loader;
import com.google.android.material.imageview.ShapeableImageView;
import com.imuxuan.floatingview.FloatingMagnetView;
import com.imuxuan.floatingview.FloatingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BgmMiniView extends FloatingMagnetView {

    ShapeableImageView bgmImage;
    AppCompatImageView bgmFilm;
    View bgmClose;

    /**
     * Rebuilt on every setImage call; stopAnimation cancels it and sets it to null.
     */
    Animation bgmImageRotateAnimation = null;

    public BgmMiniView(Context context) {
        super(context, null);
        // The check skips a second registration, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LayoutInflater.from(context).inflate(R.layout.layout_chat_room_mini_bgm, this);
        bgmImage = findViewById(R.id.BgmImage);
        bgmFilm = findViewById(com.bribemex.kisslive.R.id.BgmFilm);

        bgmClose = findViewById(R.id.bgmCloseClick);
        if (bgmClose != null) {
            bgmClose.setOnClickListener(v -> {
                FloatingView.get().remove();
                RoomContainerListener roomContainerListener = RoomDataObserver.getInstance().getRoomContainerListener();
                if (roomContainerListener != null)
                    roomContainerListener.closeBgm();
            });
        }


    }

    @Subscribe
    public void onEventMainThread(EventPauseBGM event) {


        stopAnimation();

    }

    @Override
    public void onRemove() {
        super.onRemove();

        stopAnimation();

        // setImage and stopAnimation check these for null, so calls that arrive after removal do
        // nothing.
        bgmImage = null;
        bgmFilm = null;
        bgmClose = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setImage(String albumImage) {
        // The rotation is loaded from the room controller's context; if that context is gone,
        // nothing is shown and no animation starts.
        if ((bgmImage != null) && (RoomDataCenter.getInstance().getController().getMContext().get() != null)) {

            bgmImageRotateAnimation = AnimationUtils.loadAnimation(RoomDataCenter.getInstance().getController().getMContext().get(), R.anim.bgm_rotate);

            // With an empty image URL the art is hidden and the film image spins in its place.
            if (!TextUtils.isEmpty(albumImage)) {
                Loader.INSTANCE.load(albumImage, bgmImage, 0);
                bgmImage.setVisibility(VISIBLE);
                bgmImage.startAnimation(bgmImageRotateAnimation);

            } else {
                bgmImage.setVisibility(GONE);
                if (bgmFilm != null)
                    bgmFilm.startAnimation(bgmImageRotateAnimation);
            }
        }
    }

    public void stopAnimation() {

        if (bgmImage != null)
            bgmImage.clearAnimation();
        if (bgmFilm != null)
            bgmFilm.clearAnimation();
        if (bgmImageRotateAnimation != null) {
            bgmImageRotateAnimation.cancel();
            bgmImageRotateAnimation = null;
        }

    }

    @Subscribe
    public void onEventMainThread(EventReStartBGM event) {


        // A failure while reading the recent song's album image is caught and printed, so this
        // handler never throws.
        try {
            setImage(ChatRoomBGMPlayer.getPlayer(getContext()).getRecentSongsEntity().getAlbumImage());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe
    public void onEventMainThread(EventPlayBGM event) {

        // Events without album art are skipped, so whatever is currently spinning keeps going.
        if ((event.audioFile != null) && (!TextUtils.isEmpty(event.audioFile.getAlbumImage()))) {

            setImage(event.audioFile.getAlbumImage());

        }


    }

}
