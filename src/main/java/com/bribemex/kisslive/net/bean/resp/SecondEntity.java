/*
 * Holds a countdown, prize and operator lists, and several nullable strings, each read through a
 * getter placed just before its field. Only firstChargeList, operatorList and title have setters.
 * The remaining values, countdown included, can be read but not changed through this class.
 * countdown is a primitive int, so it reads 0 when unset, while every other field reads null.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class SecondEntity {

    /**
     * Primitive int with a getter only, so it stays 0 unless the field is filled without a setter.
     */
    private int countdown;

    @Nullable
    public final List<FirstRaffleRetObtainEntity> getFirstChargeList() {
        return this.firstChargeList;
    }

    @Nullable
    private List<FirstRaffleRetObtainEntity> firstChargeList;

    @Nullable
    public final String getReceive() {
        return this.receive;
    }

    @Nullable
    private String receive;

    @Nullable
    public final String getConfirm() {
        return this.confirm;
    }

    @Nullable
    private String confirm;

    /**
     * Here imgurl is a list of FirstRaffleRetObtainEntity, whereas SecondRaffleRetEntity keeps
     * imgurl as a single string and its list under imgurls.
     */
    @Nullable
    public final List<FirstRaffleRetObtainEntity> getImgurl() {
        return this.imgurl;
    }

    @Nullable
    private List<FirstRaffleRetObtainEntity> imgurl;

    @Nullable
    public final String getPhoneBill() {
        return this.phoneBill;
    }

    @Nullable
    private String phoneBill;

    @Nullable
    public final String getPhoneDesc() {
        return this.phoneDesc;
    }

    @Nullable
    private String phoneDesc;

    @Nullable
    public final String getFirstDesc() {
        return this.firstDesc;
    }

    @Nullable
    private String firstDesc;

    @Nullable
    public final List<OperatorEntity> getOperatorList() {
        return this.operatorList;
    }

    /**
     * operatorList and firstChargeList both hand back the stored lists themselves, so callers that
     * modify them change this object.
     */
    @Nullable
    private List<OperatorEntity> operatorList;

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    private String title;

    public final int getCountdown() {
      return this.countdown;
   }

    public final void setFirstChargeList(@Nullable List<FirstRaffleRetObtainEntity> firstChargeList) {
        this.firstChargeList = firstChargeList;
    }

    public final void setOperatorList(@Nullable List<OperatorEntity> operatorList) {
        this.operatorList = operatorList;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }
}
