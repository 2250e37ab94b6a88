/*
 * Reports an interaction with another user to the server through
 * UserExtendApi.reportInteractiveData, as a one-shot request whose outcome is dropped. Callers
 * reach it through the single shared INSTANCE. The request is bound through AutoDispose to the
 * calling activity's lifecycle, so it is disposed at that activity's matching lifecycle event.
 */
package com.bribemex.kisslive.util;

import android.content.Context;

import com.bribemex.kisslive.model.MsgType;
import com.bribemex.kisslive.net.apis.UserExtendApi;
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NIMMessageNoticeServer {
  @NotNull
  public static final NIMMessageNoticeServer INSTANCE = new NIMMessageNoticeServer();

  private NIMMessageNoticeServer() {
  }

  public final void noticeServer(@Nullable Context context, @Nullable String targetUserId,
      @Nullable MsgType msgType) {
    // Returns without sending anything when context or targetUserId is null, or when the id is
    // empty or only whitespace, such as "  ".
    if (context == null || targetUserId == null || StringsKt.isBlank(targetUserId)) {
      return;
    }

    try {
      // A null msgType falls back to MsgType.NORMAL, so every request that is sent carries a type
      // value.
      MsgType types = MsgType.NORMAL;
      if (msgType != null) types = msgType;

      // The cast requires context to be a BaseActivity; any other Context throws
      // ClassCastException, which the catch below absorbs, so no request is sent.
      UserExtendApi.reportInteractiveData(targetUserId, types.getValue())
          .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(((BaseActivity) context))))
          .subscribe(new DefaultSubscriber<Object>() {
            // All three callbacks are empty, so API errors, network errors and success have no
            // effect for the caller.
            @Override public void onApiError(int errCode, @Nullable String msg, @Nullable Object result) {

            }

            @Override public void onNetError(@Nullable String s) {

            }

            @Override public void onSuccess(@Nullable Object o) {

            }
          });
    } catch (Exception e) {
    }
  }
}
