/*
 * Bean for a first-charge offer: a receive string, a description and a list of
 * FirstRaffleRetObtainEntity reward items.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @description :首次充值活动
 */

public final class FirstEntity {
    @Nullable
    private String receive;
    @Nullable
    private String firstDesc;
    /**
     * No initializer, so the list is null until set; check for null before iterating it.
     */
    @Nullable
    private List<FirstRaffleRetObtainEntity> firstChargeList;


    @Nullable
    public final List<FirstRaffleRetObtainEntity> getFirstChargeList() {
        return this.firstChargeList;
    }

    @Nullable
    public final String getFirstDesc() {
        return this.firstDesc;
    }

    @Nullable
    public final String getReceive() {
        return this.receive;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getFirstChargeList().
     */
    public final void setFirstChargeList(@Nullable List<FirstRaffleRetObtainEntity> firstChargeList) {
        this.firstChargeList = firstChargeList;
    }

    public final void setFirstDesc(@Nullable String firstDesc) {
        this.firstDesc = firstDesc;
    }

    public final void setReceive(@Nullable String receive) {
        this.receive = receive;
    }
}
