package com.bribemex.kisslive.net.bean.resp;

/**
 * 老板用户设置自动申请上麦 开关 服务器返回
 * */
public class RespUpdateAutoApplySeat {
    /**
     * Compare as text rather than parsing a boolean; it may also be null.
     */
    public String status; //返回用户的状态 on（开启） off（关闭）
}
