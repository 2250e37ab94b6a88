/*
 * Six login methods; their ordinals follow declaration order.
 */
package com.bribemex.kisslive.model;

/**
 * <p>
 * 登录方式
 */
public enum LoginType {
    PHONE,
    FACEBOOK,
    GOOGLE,
    LINE,
    TWITTER,
    TIKTOK;
}
