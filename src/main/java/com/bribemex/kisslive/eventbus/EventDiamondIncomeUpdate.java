/*
 * Carries diamondIncome as a String in a public field, stored as given.
 */
package com.bribemex.kisslive.eventbus;

public class EventDiamondIncomeUpdate {
    public String diamondIncome;
    public EventDiamondIncomeUpdate(String diamondIncome){
        this.diamondIncome = diamondIncome;
    }
}
