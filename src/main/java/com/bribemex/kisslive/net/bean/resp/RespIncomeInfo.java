/*
 * Carries a diamond income as a double, plus one BannerEntity.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;

public class RespIncomeInfo {
    public double diamondIncome;
    public BannerEntity caseOutInfo;
}
