/*
 * Holds one attention status string, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespAttentionStatus {
    public String attentionStatus;
}
