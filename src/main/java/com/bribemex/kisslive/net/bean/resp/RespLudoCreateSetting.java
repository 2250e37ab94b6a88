package com.bribemex.kisslive.net.bean.resp;

/**
 * status is a string, so compare it with "0", "1" or "2" as text.
 */
public class RespLudoCreateSetting {

    /**
     * 0-未开通过状态 1-申请中 2-开通过状态
     */
    public String status;



}
