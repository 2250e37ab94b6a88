/*
 * Enumerates three reply kinds; ordinals follow declaration order, zero to two.
 */
package com.bribemex.kisslive.ui.activity;

public enum ReplyOptions {
    /**
     * 回复动态
     */
    REPLY_DYNAMIC,
    /**
     * 回复评论
     */
    REPLY_COMMENT,
    /**
     * 回复回复
     */
    REPLY_REPLY;
}
