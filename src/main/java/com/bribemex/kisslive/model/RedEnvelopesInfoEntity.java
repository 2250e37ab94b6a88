/*
 * Serializable settings for sending red envelopes: integer option lists, one config entry per
 * envelope type, and String-keyed text maps. The nested classes are static, so each can be created
 * and serialized without an enclosing instance.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 发送红包 状态 信息
 */
public class RedEnvelopesInfoEntity implements Serializable {
    public List<RedEnvelopesConfigEntity> redEnvelopesConfig;
    public List<Integer> worldDiamondOptions;
    public List<Integer> roomDiamondOptions;
    public List<Integer> sendRedEnvelopsNumOptions;
    public List<Integer> worldSendRedEnvelopsNumOptions;
    public List<Integer> roomSendRedEnvelopsNumOptions;
    /**
     * Uses the same option type as each config entry's countDownOption list.
     */
    public List<RedEnvelopesConfigEntity.CountDownOptionEntity> sendRedEnvelopsTimeOptions;

    public String redEnvelopsFloatingScreenHint; //口令长度错误浮动提示
    public int redEnvelopsFloatingScreenThreshold;//口令长度阈值

    public HashMap<String, String> choiceTitle;// 手气红包标题
    public HashMap<String, String> choiceUrl;// 手气红包 动态图
    public HashMap<String, String> choiceLeiZhuDesc;//手气红包描述
    public String choiceLeiZhuNick;//手气红包累积玩家昵称

    /**
     * One entry per envelope type, with String-keyed text maps for its titles and button text, a
     * String default countdown, int limits and its own countdown options.
     */
    public static class  RedEnvelopesConfigEntity implements Serializable{
        public String redEnvelopesType; //红包类型
        public String name;//红包类型名字
        public HashMap<String, String> subtitle;//红包类型副标题
        public HashMap<String, String> title;//红包标题
        public HashMap<String, String> bottomDesc;//底部文案
        public HashMap<String, String> buttonDesc;//button文案
        public String countDownDefault;//默认倒计时选项
        public int minRedMoney;//最小数量
        public int pwdLength; //口令长度
        public List<CountDownOptionEntity> countDownOption;


        /**
         * A single countdown choice: a String id, a String-keyed name map and an int value.
         */
        public static class CountDownOptionEntity implements Serializable{
            public String id;
            public HashMap<String, String> name;
            public int value;
        }
    }
}
