/*
 * Serializable wrapper around a list of RespAtmosphereSound items plus a long timestamp. The list
 * has only a getter, while the timestamp has both a getter and a setter and reads 0 until set.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RespAtmosphereSoundList implements Serializable {
    @Nullable
    private List<RespAtmosphereSound> content;

    /** 插入时间戳 */
    private long insertTime;

    @Nullable
    public final List<RespAtmosphereSound> getContent() {
        return this.content;
    }

    public final long getInsertTime() {
        return this.insertTime;
    }

    public final void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
}
