/*
 * Gift wall item: id, image, count, red package money and name, config id.
 */
package com.bribemex.kisslive.model;

public class GiftsWallEntity {
    public String wallId;
    public String image;
    public int count;
    public int redPackageMoney;
    public String redPackageName;
    public String systemConfigId;
}
