/*
 * Raffle result bean with a gold amount and image, a description, a receive string, and two
 * Integer values, isFirstRaffle and phoneBill, that start at 0.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class OtherRaffleRetEntity {
    @Nullable
    private String gold;
    @Nullable
    private String imgurl;
    @Nullable
    private String firstDesc;
    /**
     * The accessors use boolean-style names, isFirstRaffle() to read and setFirstRaffle() to
     * write, even though the value is an Integer.
     */
    @Nullable
    private Integer isFirstRaffle = 0;
    @Nullable
    private Integer phoneBill = 0;
    @Nullable
    private String receive;

    @Nullable
    public final String getFirstDesc() {
        return this.firstDesc;
    }

    @Nullable
    public final String getGold() {
        return this.gold;
    }

    @Nullable
    public final String getImgurl() {
        return this.imgurl;
    }

    @Nullable
    public final Integer getPhoneBill() {
        return this.phoneBill;
    }

    @Nullable
    public final String getReceive() {
        return this.receive;
    }

    /**
     * Returns the boxed value, which is null if setFirstRaffle(null) was called, so unboxing it to
     * int would then throw NullPointerException.
     */
    @Nullable
    public final Integer isFirstRaffle() {
        return this.isFirstRaffle;
    }

    public final void setFirstDesc(@Nullable String firstDesc) {
        this.firstDesc = firstDesc;
    }

    public final void setFirstRaffle(@Nullable Integer isFirstRaffle) {
        this.isFirstRaffle = isFirstRaffle;
    }

    public final void setGold(@Nullable String gold) {
        this.gold = gold;
    }

    public final void setImgurl(@Nullable String imgurl) {
        this.imgurl = imgurl;
    }

    public final void setPhoneBill(@Nullable Integer phoneBill) {
        this.phoneBill = phoneBill;
    }

    public final void setReceive(@Nullable String receive) {
        this.receive = receive;
    }
}
