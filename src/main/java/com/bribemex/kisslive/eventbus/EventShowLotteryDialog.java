/*
 * Both fields have defaults, shouldBehavior true and behavior
 * Constants.LotteryDialogBehavior.home, so a bare instance is already filled.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.util.Constants;

/**
 * Description:显示亲密礼物簿弹窗
 */

public class EventShowLotteryDialog {

    public boolean shouldBehavior = true;

    public Constants.LotteryDialogBehavior behavior = Constants.LotteryDialogBehavior.home;
}
