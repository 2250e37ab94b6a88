package com.bribemex.kisslive.model;

/**
 * One renewal option: day is its length, with an original and a discount price for each currency.
 */
public class DressPriceEntity {
    public String priceId;//动态靓装ID
    public int day;//时效，单位（天）
    public double goldPrice;//金币价格
    public double price;//	钻石原价
    public double discountPrice;//	钻石优惠价
    public double crystalPrice;//	水晶原价
    public double discountCrystalPrice;// 水晶优惠价
    public double discountGoldPrice;//	金币优惠价
}
