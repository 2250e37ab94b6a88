package com.bribemex.kisslive.model;

import java.io.Serializable;

/**
 * Type and currency codes are held as strings, so compare them with equals.
 */
public class BagGiftsList  implements Serializable  {
    public String prizeId;//礼物id
    public String prizeType;//礼物类型 1普通，2幸运，3至尊幸运
    public int count;//背包礼物数量
    public int prizeAmount;//礼物金额
    public String amountType;//1金币，2钻石
    public String prizeImageUrl;//礼物get_left图标
}
