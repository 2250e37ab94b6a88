/*
 * Callback contract for a single non-null RespParkingLot, with loading state only.
 */
package com.bribemex.kisslive.presenter.view;

import com.bribemex.kisslive.net.bean.resp.RespParkingLot;

import org.jetbrains.annotations.NotNull;

public interface ViewParkingLot {
    void bindData(@NotNull RespParkingLot data);

    void showLoading();

    void hideLoading();

}
