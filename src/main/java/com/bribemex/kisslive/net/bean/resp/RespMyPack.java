/*
 * Holds a list of PropEntity entries with no further logic.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.PropEntity;

import java.util.List;

public class RespMyPack {
    public List<PropEntity> infoList;
}
