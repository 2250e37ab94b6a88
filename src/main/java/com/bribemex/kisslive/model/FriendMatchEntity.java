/*
 * Serializable profile card for friend matching. It holds identity, age, sex, avatar, location and
 * distance, an introduction with a separate length, level values and a photo wall list. Each field
 * is private with a final getter and setter that store and return values unchanged. The int fields
 * read 0 and the object fields read null until set. All fields, the list included, are part of the
 * serialized form.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class FriendMatchEntity implements Serializable {
    private int age;
    @Nullable
    private String avatar;
    private int costLevel;
    /**
     * Kept as a String rather than a boolean. Its accessors are isLike() and setLike(), not names
     * built from the field, so code matching accessors by field name will not find them.
     */
    @Nullable
    private String isLike;
    @Nullable
    private String distance;
    @Nullable
    private String introduce;
    /**
     * Stored apart from introduce. Nothing here computes it from the text, so the caller must set
     * both to keep them in step.
     */
    private int introduceLen;
    @Nullable
    private String location;
    @Nullable
    private String nickName;
    private int nobility;
    /**
     * Typed as the concrete ArrayList, so the setter accepts only that type. getPhotoWall returns
     * this same list, not a copy, so a caller's changes show up in this object.
     */
    @Nullable
    private ArrayList<String> photoWall;
    private int receiveLevel;
    @Nullable
    private String sex;
    private int svipLevel;
    @Nullable
    private String userId;

    public final int getAge() {
        return this.age;
    }

    @Nullable
    public final String getAvatar() {
        return this.avatar;
    }

    public final int getCostLevel() {
        return this.costLevel;
    }

    @Nullable
    public final String getDistance() {
        return this.distance;
    }

    @Nullable
    public final String getIntroduce() {
        return this.introduce;
    }

    public final int getIntroduceLen() {
        return this.introduceLen;
    }

    @Nullable
    public final String getLocation() {
        return this.location;
    }

    @Nullable
    public final String getNickName() {
        return this.nickName;
    }

    public final int getNobility() {
        return this.nobility;
    }

    @Nullable
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final ArrayList<String> getPhotoWall() {
        return this.photoWall;
    }

    public final int getReceiveLevel() {
        return this.receiveLevel;
    }

    @Nullable
    public final String getSex() {
        return this.sex;
    }

    public final int getSvipLevel() {
        return this.svipLevel;
    }

    @Nullable
    public final String isLike() {
        return this.isLike;
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final void setAvatar(@Nullable String avatar) {
        this.avatar = avatar;
    }

    public final void setCostLevel(int costLevel) {
        this.costLevel = costLevel;
    }

    public final void setDistance(@Nullable String distance) {
        this.distance = distance;
    }

    public final void setIntroduce(@Nullable String introduce) {
        this.introduce = introduce;
    }

    public final void setIntroduceLen(int introduceLen) {
        this.introduceLen = introduceLen;
    }

    public final void setLike(@Nullable String like) {
        this.isLike = like;
    }

    public final void setLocation(@Nullable String location) {
        this.location = location;
    }

    public final void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    public final void setNobility(int nobility) {
        this.nobility = nobility;
    }

    public final void setPhotoWall(@Nullable ArrayList<String> photoWall) {
        this.photoWall = photoWall;
    }

    public final void setReceiveLevel(int receiveLevel) {
        this.receiveLevel = receiveLevel;
    }

    public final void setSex(@Nullable String sex) {
        this.sex = sex;
    }

    public final void setSvipLevel(int svipLevel) {
        this.svipLevel = svipLevel;
    }

    public final void setUserId(@Nullable String userId) {
        this.userId = userId;
    }
}
