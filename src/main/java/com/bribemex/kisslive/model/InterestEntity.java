/*
 * Interest tag with an id and content plus three UI flags: selected, removable and switchable. The
 * constructors differ only in how many flags they take. Any flag not passed starts as false.
 */
package com.bribemex.kisslive.model;

import org.jetbrains.annotations.Nullable;

public final class InterestEntity {
    private boolean selected;
    private boolean removable;
    private boolean switchable;
    @Nullable
    private String content;
    @Nullable
    private String id;

    /**
     * Delegates with selected and removable set to false. Switchable keeps its default of false.
     */
    public InterestEntity(@Nullable String id, @Nullable String content) {
       this(id,content,false,false);
    }
    public InterestEntity(@Nullable String id, @Nullable String content, boolean selected, boolean removable) {
        this.id = id;
        this.content = content;
        this.selected = selected;
        this.removable = removable;
    }

    /**
     * Assigns all five values directly instead of delegating. A change to the four-argument
     * constructor will not reach this one.
     */
    public InterestEntity(@Nullable String id, @Nullable String content, boolean selected, boolean removable, boolean switchable) {
        this.id = id;
        this.content = content;
        this.selected = selected;
        this.removable = removable;
        this.switchable = switchable;
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }


    public final boolean getRemovable() {
        return this.removable;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    public final boolean getSwitchable() {
        return this.switchable;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    public final void setId(@Nullable String id) {
        this.id = id;
    }


    public final void setRemovable(boolean removable) {
        this.removable = removable;
    }


    /**
     * Sets only this tag's flag. Nothing here clears the flag on other tags, so single-choice
     * lists must do that themselves.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }


    public final void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }
}
