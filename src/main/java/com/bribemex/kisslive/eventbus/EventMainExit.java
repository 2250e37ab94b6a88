package com.bribemex.kisslive.eventbus;

/**
 * Function: 退出mainactivity
 */
public class EventMainExit {

    public int tag;//所属标签页
    /**
     * Boxed Boolean that stays null unless set; unboxing null throws NullPointerException.
     */
    public Boolean showDialog;

    //被踢下线
    public String exitReason;//退出原因
    public String switchLoginUserId;
}
