/*
 * Carries balances and recharge option lists split by payment channel and by currency, plus
 * banners and two show/hide switches. Being Serializable, it serializes only if the list objects
 * and their elements are serializable too.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.model.RechargeEntity;

import java.io.Serializable;
import java.util.List;

/**
 *  充值列表
 */
public class RespRechargeInfo implements Serializable {

    public long diamond;

    public long gold;

    public List<RechargeEntity> googlePayRechargeList;

    public List<RechargeEntity> hwRechargeList;

    /**
     * 华为硬币充值列表
     */
    public List<RechargeEntity> hwRechargeGoldList;

    /**
     * google硬币充值列表
     */
    public List<RechargeEntity> googlePayRechargeGoldList;

    /**
     * 充值栏Banner
     */
    public List<BannerEntity> rechargeBanner;

    /**
     * 0:不展示，1:展示
     */
    public String isShowDiamondExchangeGoldButton;

    /**
     * 0:不展示，1:展示
     */
    public String isShowGoldExchangeDiamondButton;
}
