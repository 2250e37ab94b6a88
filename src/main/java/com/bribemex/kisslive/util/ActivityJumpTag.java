package com.bribemex.kisslive.util;

/**
 * 页面跳转Tag标记
 */
public class ActivityJumpTag {
    /**
     * 跳转到热身排名
     */
    public static final String  JUMP_WARM_UP_RANKING    = "JUMP_WARM_UP_RANKING";

    
}
