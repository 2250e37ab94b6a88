/*
 * Holds a gold amount and an image URL, both kept as Strings.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespPoolGiftEntity {

    /**
     * 钻石总数
     */
    public String poolGiftGold;

    /**
     * 图片链接
     */
    public String poolGiftImageUrl;
}
