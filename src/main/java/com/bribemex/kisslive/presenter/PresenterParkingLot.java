/*
 * Requests the current room's parking lot and passes it to the view after padding its car list
 * with null entries. The room id is read from the shared RoomDataCenter instance at the moment
 * loadData runs. The loading state is shown before the request and hidden in every callback that
 * finds a view. A null response, or a success with no view present, falls through to onNetError,
 * which shows the net_error string.
 */
package com.bribemex.kisslive.presenter;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.net.apis.ChatRoomApi;
import com.bribemex.kisslive.net.bean.resp.RespParkingLot;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.presenter.view.ViewParkingLot;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.util.TopLevelKt;

import java.util.ArrayList;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

public final class PresenterParkingLot {
    @Nullable
    private ViewParkingLot view;

    @Inject
    public PresenterParkingLot(@Nullable ViewParkingLot view) {
        this.view = view;
    }

    public final void loadData() {
        ViewParkingLot view = this.view;

        if (view != null) {
            view.showLoading();
        }

        // Each callback reads the view field again and checks it for null before use, rather than
        // relying on the local copy taken above.
        ChatRoomApi.getParkingLot(RoomDataCenter.Companion.getInstance().getRoomId()).subscribe(new DefaultSubscriber<RespParkingLot>() {
            @Override
            public void onApiError(int code, @Nullable String message, @Nullable Object data) {
                ViewParkingLot currentView = PresenterParkingLot.this.view;

                if (currentView != null) {
                    currentView.hideLoading();
                }

                TopLevelKt.toastNow(message);
            }

            @Override
            public void onNetError(@Nullable String message) {
                ViewParkingLot currentView = PresenterParkingLot.this.view;

                if (currentView != null) {
                    currentView.hideLoading();
                }

                TopLevelKt.toastNow(R.string.net_error);
            }

            @Override
            public void onSuccess(@Nullable RespParkingLot respParkingLot) {
                // result stays null unless a view was present to hide the loading state, and a
                // null result sends control to the error path below.
                Unit result;
                if (respParkingLot != null) {
                    // pad the list with empty slots so at least six places are shown
                    boolean needRefill = respParkingLot.carList == null || respParkingLot.carList.isEmpty();
                    if (needRefill) {
                        // The new list replaces the field on the response object itself, so the
                        // padded list is what bindData receives.
                        respParkingLot.carList = new ArrayList<>();

                        for (int i = 0; i < 6; i++) {
                            respParkingLot.carList.add(null);
                        }
                    } else {
                        // Example: a list of 4 cars gets 2 nulls appended, giving 6 entries.
                        if (respParkingLot.carList.size() < 6) {
                            int missing = 6 - respParkingLot.carList.size();

                            for (int i = 0; i < missing; ++i) {
                                respParkingLot.carList.add(null);
                            }
                        } else {
                            // With six or more cars, exactly one null is appended; for example, 8
                            // cars become 9 entries.
                            respParkingLot.carList.add(null);
                        }
                    }

                    ViewParkingLot currentView = PresenterParkingLot.this.view;

                    if (currentView != null) {
                        currentView.bindData(respParkingLot);
                    }

                    currentView = PresenterParkingLot.this.view;
                    if (currentView != null) {
                        currentView.hideLoading();
                        result = Unit.INSTANCE;
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }

                // Reached for a null response or a missing view. onNetError(null) hides the
                // loading state if a view exists and shows the net_error string.
                if (result == null) {
                    this.onNetError(null);
                }

            }
        });
    }
}
