/*
 * Read-only holder for four dialog strings; with no setters or constructor, the fields start null
 * and this class gives no way to set them.
 */
package com.bribemex.kisslive.net.bean.entity;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class LotteryCancelEntity {
    /**
     * 取消按钮文字
     */
    @Nullable
    private String cancel;

    /**
     * 确认按钮文字
     */
    @Nullable
    private String confirm;

    /**
     * 标题
     */
    @Nullable
    private String title;

    /**
     * 提示内容
     */
    @Nullable
    private String content;

    /**
     * Each getter here may return null, so callers need a fallback text.
     */
    @Nullable
    public final String getCancel() {
        return cancel;
    }

    @Nullable
    public final String getConfirm() {
        return confirm;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    @Nullable
    public final String getContent() {
        return content;
    }
}
