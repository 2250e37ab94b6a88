/*
 * Pairs an operator code with a display title, both nullable strings read and written through
 * plain accessors.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class OperatorEntity {
    /**
     * Neither field has an initializer, so both start null.
     */
    @Nullable
    private String operatorCode;
    @Nullable
    private String operatorTitle;

    @Nullable
    public final String getOperatorCode() {
        return this.operatorCode;
    }

    @Nullable
    public final String getOperatorTitle() {
        return this.operatorTitle;
    }

    public final void setOperatorCode(@Nullable String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public final void setOperatorTitle(@Nullable String operatorTitle) {
        this.operatorTitle = operatorTitle;
    }
}
