/*
 * Holds a rank value, a description, two image strings and a rank type, all kept as strings.
 */
package com.bribemex.kisslive.model;

public class UserRanking {

    /**
     * 排行
     */
    public String rank;
    /**
     * 排行描述
     */
    public String rankDesc;
    /**
     * 图标url
     */
    public String rankImg;

    /**
     * 详细图标
     */
    public String rankDetailImg;

    public String rankType;

}
