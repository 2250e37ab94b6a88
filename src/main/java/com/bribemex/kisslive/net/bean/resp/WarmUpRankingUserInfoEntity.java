/*
 * Describes one user's place in a warm-up ranking: identity and profile strings, any of which may
 * be null, plus rank, score and costLevel as long values that read 0 when unset. The class has no
 * setters, so these values cannot be changed through it.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class WarmUpRankingUserInfoEntity {

    private long costLevel;
    @Nullable
    private String headImg;
    @Nullable
    private String identityId;
    @Nullable
    private String nickName;
    private long rank;
    private long score;
    @Nullable
    private String sex;
    @Nullable
    private String userId;

    public final long getCostLevel() {
        return costLevel;
    }

    @Nullable
    public final String getHeadImg() {
        return headImg;
    }

    @Nullable
    public final String getIdentityId() {
        return identityId;
    }

    @Nullable
    public final String getNickName() {
        return nickName;
    }

    public final long getRank() {
        return rank;
    }

    public final long getScore() {
        return score;
    }

    @Nullable
    public final String getSex() {
        return sex;
    }

    @Nullable
    public final String getUserId() {
        return userId;
    }
}
