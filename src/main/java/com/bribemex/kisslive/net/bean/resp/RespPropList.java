/*
 * Wraps a single list of prop entries, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.PropInfoEntity;

import java.util.List;

/**
 * 道具
 */
public class RespPropList {

    public List<PropInfoEntity> propList;
}
