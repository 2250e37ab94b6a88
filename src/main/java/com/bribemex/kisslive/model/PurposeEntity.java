/*
 * Pairs an id and a text with a selection flag, exposed through plain getters and setters with no
 * checks.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class PurposeEntity {

    /**
     * This constructor leaves selected false, Java's default for boolean, so items start
     * unselected unless the three-argument constructor is used.
     */
    public PurposeEntity(@Nullable String id, @Nullable String content) {
        this.id = id;
        this.content = content;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    /**
     * Named getSelected rather than isSelected; it returns the stored flag unchanged.
     */
    public final boolean getSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public PurposeEntity(@Nullable String id, @Nullable String content, boolean selected) {
        this.id = id;
        this.content = content;
        this.selected = selected;
    }

    @Nullable
    private String id;
    @Nullable
    private String content;
    private boolean selected;
}
