/*
 * Public-field bean grouping relation links, friend cell counts, card goods info and three
 * RelationInfos lists.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RelationInfo{
    public String relationDetailJumpUrl;
    public String ruleDetailJumpUrl;
    public int maxFriendCellSize;
    public int friendCellSize;

    public RelationBaseInfo userRelationGoodsInfo;

    /**
     * These lists have no initializer and stay null until assigned.
     */
    public List<RelationInfos> cpRelationInfo;

    public List<RelationInfos> multiRelationList;

    public List<RelationInfos> friendRelationInfo;
}
