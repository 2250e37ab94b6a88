/*
 * Owned dress-up items, grouped into separate DressEntity lists, with a String id per category and
 * a list of page strings. No code here links the lists to the ids.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;

import java.util.List;

public class RespMyDressUp {
    public List<DressEntity> popList;
    public List<DressEntity> rippleList;
    public List<DressEntity> profileBgList;
    public List<DressEntity> officialList;
    public List<DressEntity> headList;
    public List<DressEntity> horseList;
    /**
     * A plain int that stays 0 when not set.
     */
    public int defaultIndex;
    public List<DressEntity> propsList;
    public List<String> pageList;
    public String dressUpPopId;
    public String dressUpRippleId;
    public String dressUpProfileId;
    public String dressUpHeadId;
    public String dressUpHorseId;
    public String dressUpOfficialId;
}
