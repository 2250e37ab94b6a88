/*
 * Holds a version string and a table status string.
 */
package com.bribemex.kisslive.model;

public class TableStatusEntity {

    public String version;

    /**
     * 牌桌状态
     */
    public String status;

}
