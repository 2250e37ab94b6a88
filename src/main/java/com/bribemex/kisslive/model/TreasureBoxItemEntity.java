/*
 * One box item: an id, a long time and a toast string.
 */
package com.bribemex.kisslive.model;

public class TreasureBoxItemEntity {

    public String id;
    //倒计时
    public long time;
    public String toast;

    /**
     * Leaves all fields at their defaults: null strings and a time of 0.
     */
    public TreasureBoxItemEntity() {
    }

    public TreasureBoxItemEntity(String id,long time, String toast) {
        this.id = id;
        this.time = time;
        this.toast = toast;
    }
}
