/*
 * Sums up a warm-up ranking: a count, a long total score, the ranked user list and one separate
 * userRank entry. The numbers read 0 when unset, while the list and userRank may be null.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class WarmUpRankingTotalInfoEntity {

    private int totalNum;
    private long totalScore;
    @Nullable
    private List<WarmUpRankingUserInfoEntity> userBoardCastRankList;
    @Nullable
    private WarmUpRankingUserInfoEntity userRank;

    public final int getTotalNum() {
        return totalNum;
    }

    public final long getTotalScore() {
        return totalScore;
    }

    @Nullable
    public final List<WarmUpRankingUserInfoEntity> getUserBoardCastRankList() {
        return userBoardCastRankList;
    }

    @Nullable
    public final WarmUpRankingUserInfoEntity getUserRank() {
        return userRank;
    }

    /**
     * The only setter; it replaces the list reference, null allowed.
     */
    public final void setUserBoardCastRankList(@Nullable List<WarmUpRankingUserInfoEntity> userBoardCastRankList) {
        this.userBoardCastRankList = userBoardCastRankList;
    }
}
