/*
 * One wheel participant, holding both the avatar string and a loaded Bitmap of it.
 */
package com.bribemex.kisslive.model;

import android.graphics.Bitmap;

public class RoomWheelUser {

    public String avatar;
    public Bitmap avatarBitmap;
    public String id;
    public String nick;
    public int weedOut;
    public int totalBonus;


}
