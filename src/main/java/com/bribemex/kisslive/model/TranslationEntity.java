/*
 * Wraps a single nullable string named json, with a getter and a setter.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class TranslationEntity {
    @Nullable
    private String json;

    public TranslationEntity(@Nullable String json) {
        this.json = json;
    }

    /**
     * Leaves json null until setJson is called.
     */
    public TranslationEntity() {

    }

    @Nullable
    public final String getJson() {
        return this.json;
    }

    public final void setJson(@Nullable String json) {
        this.json = json;
    }
}
