/*
 * Holds a red envelope ranking: the caller's own row, the ranked rows, and title and subtitle maps
 * of string to string.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;
import java.util.Map;

public class RespRedEnvelopesRank {

    public MyRankingEntity myRanking;
    public List<RankingInfoEntity> rankingInfo;
    public Map<String,String> subtitle;
    public Map<String,String> title;

    /**
     * Static nested classes, so rows can be created without an enclosing RespRedEnvelopesRank.
     */
    public static class MyRankingEntity {
        public int ranking;

        public String avatar;

        public String nickName;

        public int todayGiveOutDiamond;

        public int distance;
    }

    public static class RankingInfoEntity {
        public String avatar;

        public String nickName;

        public int diamond;

        public String userId;
    }
}
