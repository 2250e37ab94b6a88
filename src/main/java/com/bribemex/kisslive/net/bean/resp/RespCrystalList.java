/*
 * Combines the current crystal count as a long, which is 0 when absent, with a list of crystal
 * recharge entries and a list of banners.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.WalletCrystalEntity;

import java.util.List;

public class RespCrystalList {
    //用户当前水晶
    public long crystal;
    //水晶充值列表
    public List<WalletCrystalEntity> crystalList;
    //banner
    public List<BannerEntity> crystalBanner;
}
