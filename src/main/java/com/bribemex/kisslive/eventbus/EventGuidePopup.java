/*
 * Holds a LotteryDialogBehavior that defaults to home unless the sender overrides it.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.util.Constants;

public class EventGuidePopup {

    public Constants.LotteryDialogBehavior behavior = Constants.LotteryDialogBehavior.home;

}
