/*
 * Callback pair letting a caller show or hide a loading indicator.
 */
package com.bribemex.kisslive.ui.widget.dialog;

public interface RoomGiftDialogLoadingListener {

    void showLoading();

    void hideLoading();

}
