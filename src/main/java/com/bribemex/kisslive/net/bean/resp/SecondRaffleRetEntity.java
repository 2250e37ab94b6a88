/*
 * Holds raffle result data: an image string, phone texts, a countdown, receive and title strings,
 * left and right button texts, operator and prize lists, a first-raffle value and a guide entrance
 * string. Every field is nullable and has a getter and a setter. countdown and isFirstRaffle start
 * at 0, but the other fields start null.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class SecondRaffleRetEntity {
    /**
     * A single string, independent of the imgurls list below, so setting one leaves the other
     * unchanged.
     */
    @Nullable
    private String imgurl;

    @Nullable
    public final String getImgurl() {
      return this.imgurl;
   }

    public final void setImgurl(@Nullable String imgurl) {
      this.imgurl = imgurl;
   }

    @Nullable
    private String phoneDesc;

    @Nullable
    public final String getPhoneDesc() {
      return this.phoneDesc;
   }

    public final void setPhoneDesc(@Nullable String phoneDesc) {
      this.phoneDesc = phoneDesc;
   }

    @Nullable
    private String phoneBill;

    @Nullable
    public final String getPhoneBill() {
      return this.phoneBill;
   }

    public final void setPhoneBill(@Nullable String phoneBill) {
      this.phoneBill = phoneBill;
   }

    /**
     * Starts at 0, so getCountdown returns 0 rather than null on a new instance. After
     * setCountdown(null) it returns null, and unboxing it then throws NullPointerException.
     */
    @Nullable
    private Integer countdown = 0;

    @Nullable
    public final Integer getCountdown() {
      return this.countdown;
   }

    public final void setCountdown(@Nullable Integer countdown) {
      this.countdown = countdown;
   }

   @Nullable
   private String receive;

   @Nullable
   public final String getReceive() {
      return this.receive;
   }

   public final void setReceive(@Nullable String receive) {
      this.receive = receive;
   }

   @Nullable
   private String title;

   @Nullable
   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(@Nullable String title) {
      this.title = title;
   }

    @Nullable
    private List<OperatorEntity> operatorList;

    @Nullable
    public final List<OperatorEntity> getOperatorList() {
      return this.operatorList;
   }

    public final void setOperatorList(@Nullable List<OperatorEntity> operatorList) {
      this.operatorList = operatorList;
   }

    /**
     * Shares its element type with firstChargeList, but the two are separate fields, each with its
     * own setter.
     */
    @Nullable
    private List<FirstRaffleRetObtainEntity> imgurls;

    @Nullable
    public final List<FirstRaffleRetObtainEntity> getImgurls() {
      return this.imgurls;
   }

    public final void setImgurls(@Nullable List<FirstRaffleRetObtainEntity> imgurls) {
      this.imgurls = imgurls;
   }

    @Nullable
    private List<FirstRaffleRetObtainEntity> firstChargeList;

    @Nullable
    public final List<FirstRaffleRetObtainEntity> getFirstChargeList() {
      return this.firstChargeList;
   }

    public final void setFirstChargeList(@Nullable List<FirstRaffleRetObtainEntity> firstChargeList) {
      this.firstChargeList = firstChargeList;
   }

   /**
    * The right and left button texts are separate nullable strings with no default, so callers
    * need a fallback when either is null.
    */
   @Nullable
   private String rightButton;

   @Nullable
   public final String getRightButton() {
      return this.rightButton;
   }

   public final void setRightButton(@Nullable String rightButton) {
      this.rightButton = rightButton;
   }

   @Nullable
   private String leftButton;

   @Nullable
   public final String getLeftButton() {
      return this.leftButton;
   }

   public final void setLeftButton(@Nullable String leftButton) {
      this.leftButton = leftButton;
   }

    /**
     * Starts at 0 and is a boxed Integer, not a boolean. A check such as isFirstRaffle() == 1
     * unboxes the value, which throws NullPointerException once setFirstRaffle(null) has been
     * called.
     */
    @Nullable
    private Integer isFirstRaffle = 0;

    /**
     * The accessor drops the "get" prefix and the setter is setFirstRaffle, so the names differ
     * from the other getter and setter pairs here.
     */
    @Nullable
    public final Integer isFirstRaffle() {
      return this.isFirstRaffle;
   }

    public final void setFirstRaffle(@Nullable Integer isFirstRaffle) {
      this.isFirstRaffle = isFirstRaffle;
   }

    /**
     * A string rather than a boolean, so callers compare its text to decide anything.
     */
    @Nullable
    private String showGuideEntrance;

    @Nullable
    public final String getShowGuideEntrance() {
      return this.showGuideEntrance;
   }

    public final void setShowGuideEntrance(@Nullable String showGuideEntrance) {
      this.showGuideEntrance = showGuideEntrance;
   }
}
