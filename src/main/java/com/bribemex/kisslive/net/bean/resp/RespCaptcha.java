package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;

/**
 * android 登陆验证码实体类
 */
public class RespCaptcha implements Serializable {
    //发送次数
    public Integer sendNum;
    //每天发送次数
    public Integer dailySendCount;
    // 是否打开验证码功能（这里会返回 0 是关闭 或 1是开启  ）
    public String openFlag ;
    /** 阈值，连续发送短信、验证码次数达到该阈值要弹出验证码 */
    public int tipThreshold;
    //背景图url
    public String  b;
    public String  s;
    public String token;
    public String type;
    /**
     * rateY is a primitive float and reads 0 when never set, while sendNum and dailySendCount are
     * boxed and may be null.
     */
    public float rateY;
}
