/*
 * Callback contract for the room screen's activity widgets: lottery, Ludo, message dialog, game
 * and guide entrances, banners, parking lot, lucky banner, game wheel and bomb chest. The boolean
 * arguments are per-call options, such as whether to animate, report or force a refresh, and
 * banner arguments may be null.
 */
package com.bribemex.kisslive.room.observer;

import com.bribemex.kisslive.model.BannerEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public interface RoomActivityView {
    void showLotteryEntrance();
    void updateRoomInfo();
    void showLudo(boolean needReport);
    void hideLudo();
    void showRoomMessageDialogEntrance(boolean anim);
    void showPlayingGameEntrance(boolean deer);
    void showGuideEntrance(boolean mustRefresh);
    void addBannerList(@Nullable ArrayList<BannerEntity> bannerList);
    void addParkingLot(@Nullable BannerEntity banner);
    void addLuckyBanner(@Nullable BannerEntity banner);
    void showGameWheel(boolean isCreateOrEnter);
    void showBombChest(@Nullable BannerEntity banner);
    void showPlayingGameListSvg(boolean mustRefresh);
}
