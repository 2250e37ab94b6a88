/*
 * Wraps one ArrayList of red envelope entries, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.RedEnvelopeEntity;

import java.util.ArrayList;

public class RespRedEnvelope {

    /**
     * 红包列表
     */
    public ArrayList<RedEnvelopeEntity> rewardPrizeList;
}
