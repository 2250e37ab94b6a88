/*
 * Wraps one nullable WarmUpRankingTotalInfoEntity behind a getter with no setter, so callers
 * null-check it.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class RespWarmUpRanking {
   @Nullable
   private WarmUpRankingTotalInfoEntity rankingInfo;

   @Nullable
   public final WarmUpRankingTotalInfoEntity getRankingInfo() {
      return this.rankingInfo;
   }
}
