/*
 * Groups three lists for a profile, two of DressEntity items and one of medals, each null until
 * assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;
import com.bribemex.kisslive.model.MedalEntity;

import java.util.List;

public class RespProfileMedals {

    public List<DressEntity> horseList;

    public List<DressEntity> headList;

    public List<MedalEntity> medals;

}
