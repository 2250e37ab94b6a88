/*
 * Describes one warm-up room type with its name, description, status and cost. Every field is a
 * nullable wrapper or String, and there are no setters.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class WarmUpRoomTypeEntity {

    /**
     * Integer rather than int, so an absent cost is null; unboxing it into an int without a check
     * throws NullPointerException.
     */
    @Nullable
    private Integer cost;
    @Nullable
    private String id;
    @Nullable
    private Long insdt;
    @Nullable
    private String status;
    @Nullable
    private String typeDesc;
    @Nullable
    private String typeName;
    @Nullable
    private Long upddt;

    @Nullable
    public final Integer getCost() {
        return cost;
    }

    @Nullable
    public final String getId() {
        return id;
    }

    @Nullable
    public final Long getInsdt() {
        return insdt;
    }

    @Nullable
    public final String getStatus() {
        return status;
    }

    @Nullable
    public final String getTypeDesc() {
        return typeDesc;
    }

    @Nullable
    public final String getTypeName() {
        return typeName;
    }

    @Nullable
    public final Long getUpddt() {
        return upddt;
    }
}
