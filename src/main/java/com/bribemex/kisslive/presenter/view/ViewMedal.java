/*
 * Medal screen contract built on BaseView: it binds the user's own medals or another user's medals
 * and reports wear, remove and replace results.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.model.MedalEntity;
import com.bribemex.kisslive.net.bean.resp.RespMyMedalList;
import com.bribemex.kisslive.net.bean.resp.RespOtherMedalList;

import org.jetbrains.annotations.NotNull;

public interface ViewMedal extends BaseView {
    void bindMyData(@NotNull RespMyMedalList data);

    void bindOtherData(@NotNull RespOtherMedalList data);

    void wearSuccess(@NotNull MedalEntity medal);

    void removeSuccess(@NotNull MedalEntity medal);

    /**
     * The replace callback passes the new medal first and the old one second, and both are
     * non-null.
     */
    void replaceSuccess(@NotNull MedalEntity newEntity, @NotNull MedalEntity oldEntity);
}
