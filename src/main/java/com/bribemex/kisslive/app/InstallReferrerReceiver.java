/*
 * Handles the install-referrer broadcast by reading its "referrer" string extra. When that value
 * is present and not blank, it logs the value and posts it as a sticky EventReferrer.
 */
package com.bribemex.kisslive.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribemex.kisslive.eventbus.EventReferrer;
import com.bribemex.kisslive.util.TopLevelKt;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public final class InstallReferrerReceiver extends BroadcastReceiver {
  public InstallReferrerReceiver() {
  }

  @Override
  public void onReceive(@Nullable Context context, @Nullable Intent intent) {
    String referrerData = intent != null ? intent.getStringExtra("referrer") : null;
    // ignore a missing or blank referrer
    if (referrerData == null || StringsKt.isBlank(referrerData)) {
      return;
    } else {
      TopLevelKt.log("install referrer:" + referrerData);
      // The event is sticky, so a subscriber that registers after the broadcast arrives still
      // receives the most recent referrer.
      EventBus.getDefault().postSticky(new EventReferrer(referrerData));
    }
  }


}
