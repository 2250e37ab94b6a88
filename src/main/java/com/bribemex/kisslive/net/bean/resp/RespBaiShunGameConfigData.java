/*
 * Read-only wrapper for one BaiShunConfig under content; with no setter, the field stays null
 * unless filled reflectively.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.BaiShunConfig;

import org.jetbrains.annotations.Nullable;

public final class RespBaiShunGameConfigData {

    @Nullable
    private BaiShunConfig content;

    @Nullable
    public final BaiShunConfig getContent() {
        return this.content;
    }
}
