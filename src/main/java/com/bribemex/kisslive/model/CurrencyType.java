/*
 * Lists the three currencies: diamond, gold and crystal.
 */
package com.bribemex.kisslive.model;

public enum CurrencyType {
    DIAMOND, GOLD, CRYSTAL
}
