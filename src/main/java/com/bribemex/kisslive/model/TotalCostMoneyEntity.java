/*
 * Holds a version string and a cost money string.
 */
package com.bribemex.kisslive.model;

public class TotalCostMoneyEntity {
    public String version;

    public String costMoney;

}
