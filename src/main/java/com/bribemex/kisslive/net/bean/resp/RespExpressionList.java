/*
 * Lists expression categories with an update timestamp; insertTime stays 0 unless the response
 * sets it.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.ExpressionTypeEntity;

import java.util.List;

public class RespExpressionList {
    // 用于表情更新的时间戳
    public long insertTime = 0;
    public List<ExpressionTypeEntity> expressionInfoList;
}
