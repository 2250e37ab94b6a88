/*
 * Three public fields; gameLogoRes is marked as a drawable resource id for lint checks.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.DrawableRes;

public class RoomGameTitleEntity {
    public String gameName;
    public String gameType;
    @DrawableRes
    public int gameLogoRes;
}
