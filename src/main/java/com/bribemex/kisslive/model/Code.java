/*
 * Singleton holder for request codes, all offset from 10000 so they share one numeric range. The
 * constants are public static, so they can be read directly or through the getters on INSTANCE.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.NotNull;

public final class Code {

    @NotNull
    public static final Code INSTANCE = new Code();
    public static final int REQUEST_TAKE_PHOTO = 10000;
    /**
     * Offsets from REQUEST_TAKE_PHOTO run 1 to 7 without repeats, so every code is distinct. For
     * example, image is 10001, crop is 10002 and video is 10007. A new code needs an unused
     * offset, such as 8.
     */
    public static final int REQUEST_SELECT_IMAGE = REQUEST_TAKE_PHOTO + 1;
    public static final int REQUEST_SELECT_VIDEO = REQUEST_TAKE_PHOTO + 7;
    public static final int REQUEST_SELECT_AVATAR = REQUEST_TAKE_PHOTO + 4;
    public static final int REQUEST_CROP_IMAGE = REQUEST_TAKE_PHOTO + 2;
    public static final int REQUEST_SELECT_COUNTRY = REQUEST_TAKE_PHOTO + 3;
    public static final int REQUEST_SELECT_COUNTRY_WORLD = REQUEST_TAKE_PHOTO + 5;
    public static final int REQUEST_SELECT_TOPIC = REQUEST_TAKE_PHOTO + 6;

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private Code() {

    }

    public final int getREQUEST_CROP_IMAGE() {
        return REQUEST_CROP_IMAGE;
    }

    public final int getREQUEST_SELECT_AVATAR() {
        return REQUEST_SELECT_AVATAR;
    }

    public final int getREQUEST_SELECT_COUNTRY() {
        return REQUEST_SELECT_COUNTRY;
    }

    public final int getREQUEST_SELECT_COUNTRY_WORLD() {
        return REQUEST_SELECT_COUNTRY_WORLD;
    }

    public final int getREQUEST_SELECT_IMAGE() {
        return REQUEST_SELECT_IMAGE;
    }

    public final int getREQUEST_SELECT_TOPIC() {
        return REQUEST_SELECT_TOPIC;
    }

    public final int getREQUEST_SELECT_VIDEO() {
        return REQUEST_SELECT_VIDEO;
    }

    public final int getREQUEST_TAKE_PHOTO() {
        return REQUEST_TAKE_PHOTO;
    }
}
