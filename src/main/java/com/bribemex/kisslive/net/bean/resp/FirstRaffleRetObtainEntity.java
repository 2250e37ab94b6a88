/*
 * One reward item: a gold amount, an image URL and a name, each held as a nullable string.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class FirstRaffleRetObtainEntity {
    /**
     * Held as a String, so a numeric use needs parsing: Integer.parseInt("100") gives 100, and
     * non-numeric text throws NumberFormatException.
     */
    @Nullable
    private String gold;
    @Nullable
    private String imgurl;
    @Nullable
    private String name;


    @Nullable
    public final String getGold() {
        return this.gold;
    }

    @Nullable
    public final String getImgurl() {
        return this.imgurl;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setGold(@Nullable String gold) {
        this.gold = gold;
    }

    public final void setImgurl(@Nullable String imgurl) {
        this.imgurl = imgurl;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }
}
