/*
 * Bundles a show flag, an int result and a behavior that defaults to home, all public and mutable.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.util.Constants;

public class EventGuidePopupEntrance {
    public boolean show;
    public int result;
    public Constants.LotteryDialogBehavior behavior = Constants.LotteryDialogBehavior.home;
}
