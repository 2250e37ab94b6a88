/*
 * Public-field price option for a topic; day is text while price is an int.
 */
package com.bribemex.kisslive.net.bean.entity;

public class RoomThemeBuyEntity {
    public String priceDayDesc;
    public String topicId;
    public String topicPriceId;
    public String name;
    public String day;
    public int price;
}
