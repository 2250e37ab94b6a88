/*
 * Holds six public string fields with no behavior; every field starts null.
 */
package com.bribemex.kisslive.net.bean.entity;

public class AnimationGurBanEntity {
    public String uri;
    public String type;
    public String text;
    public String color;
    public String size;
    public String fontSize;
}
