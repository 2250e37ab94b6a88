/*
 * Wraps a list of BagGiftsList entries under the field content.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BagGiftsList;

import java.util.List;

/**
 * 背包礼物列表
 */
public class RespBagGiftsList {
    public List<BagGiftsList> content;
}
