/*
 * Pairs a nullable type with a nullable title, both taken from the constructor and exposed through
 * final accessors. The type is kept as text, so receivers compare string codes, and nothing checks
 * that it holds an expected value.
 */
package com.bribemex.kisslive.eventbus;

import org.jetbrains.annotations.Nullable;

public final class EventDynamicTitleUpdate {
    @Nullable
    private String type;  //动态的类型。1： 免费 2： 付费
    @Nullable
    private String title;  //动态的标题


    public EventDynamicTitleUpdate(@Nullable String type, @Nullable String title) {
        this.type = type;
        this.title = title;
    }
    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }
}
