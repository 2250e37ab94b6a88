/*
 * Holds a list of box items, a tomorrow flag string and the current step.
 */
package com.bribemex.kisslive.model;

import java.util.List;

public class TreasureBoxEntity {

    public List<TreasureBoxItemEntity> treasureBoxList;

    public String tomorrowCan;

    public int currentStep;


}
