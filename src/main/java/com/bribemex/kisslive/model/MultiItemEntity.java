/*
 * Wraps any object with an int type for the adapter library's multi-type lists. getItemType
 * returns that type, and readers cast obj based on it.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

public class MultiItemEntity implements com.chad.library.adapter.base.entity.MultiItemEntity, Serializable {
    public int type;
    public Object obj;

    public boolean isVisible = true;//代码中动态 控制 是否隐藏 Item

    public MultiItemEntity(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
