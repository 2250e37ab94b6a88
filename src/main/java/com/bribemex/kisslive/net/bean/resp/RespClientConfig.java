/*
 * Pairs a version string with a ClientConfig that groups lucky-box timings, red-envelope info, two
 * level lists and wheel info.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.RedEnvelopesInfoEntity;
import com.bribemex.kisslive.model.RoomWheelCommonInfo;

import java.io.Serializable;
import java.util.List;

public class RespClientConfig {
    public String version;
    public ClientConfig config;

    /**
     * Serializable; its nested LuckyBoxConfig and LevelConfig types are Serializable too, so those
     * parts serialize with it.
     */
    public static class ClientConfig implements Serializable {
        public LuckyBoxConfig luckyBoxConfig;
        public RedEnvelopesInfoEntity redEnvelopesInfo;
        public List<LevelConfig> userCostLevel;
        public List<LevelConfig> userReceiveLevel;
        public RoomWheelCommonInfo wheelCommonInfo;

    }

    public static class LevelConfig implements Serializable{
        /**
         * Boxed Integer, so a missing level is null rather than 0.
         */
        public Integer level;
        public String tagImage;
        public String tagImage2;
    }

    /**
     * All four timings are boxed Long, so each may be null and must be checked before unboxing.
     */
    public static class LuckyBoxConfig implements  Serializable{
        //callCoolDownTime	用户抽奖间隔时间	Long
        public Long callCoolDownTime;
        //continueTime	爆率炸开动画持续时间	Long
        public Long continueTime;
        //effectContinueTime	爆中大奖之后播放的特效持续时间	Long
        public Long effectContinueTime;
        //burstGiftSettlementDownTime	爆炸礼物倒计时	Long
        public Long burstGiftSettlementDownTime;
    }
}
