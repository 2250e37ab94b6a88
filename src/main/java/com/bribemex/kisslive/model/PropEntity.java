/*
 * Serializable holder for one prop record, where each field is read and written only through its
 * own getter and setter, with no checks, conversions or links between fields. Every field except
 * expireDay is a nullable String that stays null until its setter runs, so callers must allow for
 * null in any of them.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Serializable means standard Java serialization writes every field declared below. No
 * serialVersionUID is declared, so renaming, adding or retyping a field changes the stored form
 * and its computed version.
 */
public final class PropEntity implements Serializable {

    /**
     * The no-argument constructor leaves every String null and expireDay at 0, so an instance is
     * filled field by field after creation.
     */
    public PropEntity() {
    }

    /**
     * Returns the plain int, which is 0 when setExpireDay was never called, so an unset value
     * cannot be told apart from an explicit 0.
     */
    public final int getExpireDay() {
        return this.expireDay;
    }

    public final void setExpireDay(int expireDay) {
        this.expireDay = expireDay;
    }

    public final void setHorseDressAnimation(@Nullable String horseDressAnimation) {
        this.horseDressAnimation = horseDressAnimation;
    }

    @Nullable
    public final String getPid() {
        return this.pid;
    }

    public final void setPid(@Nullable String pid) {
        this.pid = pid;
    }

    @Nullable
    public final String getPropId() {
        return this.propId;
    }

    public final void setPropId(@Nullable String propId) {
        this.propId = propId;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public final String getNumber() {
        return this.number;
    }

    public final void setNumber(@Nullable String number) {
        this.number = number;
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl(@Nullable String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    public final String getUseType() {
        return this.useType;
    }

    public final void setUseType(@Nullable String useType) {
        this.useType = useType;
    }

    @Nullable
    public final String getPropType() {
        return this.propType;
    }

    public final void setPropType(@Nullable String propType) {
        this.propType = propType;
    }

    @Nullable
    public final String getContent() {
        return this.content;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    @Nullable
    public final String getPropDetail() {
        return this.propDetail;
    }

    public final void setPropDetail(@Nullable String propDetail) {
        this.propDetail = propDetail;
    }

    /**
     * expireTime is a String kept separately from the int expireDay; neither setter touches the
     * other field, so the two can disagree.
     */
    @Nullable
    public final String getExpireTime() {
        return this.expireTime;
    }

    public final void setExpireTime(@Nullable String expireTime) {
        this.expireTime = expireTime;
    }

    @Nullable
    public final String getGive() {
        return this.give;
    }

    public final void setGive(@Nullable String give) {
        this.give = give;
    }

    @Nullable
    public final String getAnimationUrl() {
        return this.animationUrl;
    }

    public final void setAnimationUrl(@Nullable String animationUrl) {
        this.animationUrl = animationUrl;
    }

    @Nullable
    public final String getAnimationType() {
        return this.animationType;
    }

    public final void setAnimationType(@Nullable String animationType) {
        this.animationType = animationType;
    }

    /**
     * Reads the field written by setHorseDressAnimation higher up.
     */
    @Nullable
    public final String getHorseDressAnimation() {
        return this.horseDressAnimation;
    }

    @Nullable
    private String pid;
    @Nullable
    private String propId;
    @Nullable
    private String name;
    @Nullable
    private String number;
    @Nullable
    private String imageUrl;
    @Nullable
    private String useType;
    @Nullable
    private String propType;
    @Nullable
    private String content;
    @Nullable
    private String propDetail;
    @Nullable
    private String expireTime;
    /**
     * This is the only primitive field, so it has no null state and defaults to 0.
     */
    private int expireDay;
    @Nullable
    private String give;
    @Nullable
    private String animationUrl;
    @Nullable
    private String animationType;
    @Nullable
    private String horseDressAnimation;
}
