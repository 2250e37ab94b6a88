/*
 * Mutable user-profile record that implements the NIM SDK's NimUserInfo, so a profile built by the
 * app can be passed to code that expects that interface. Each getter returns its field unchanged
 * and each setter overwrites it, with no validation, defaulting or copying. Besides the @Override
 * interface accessors, it adds accessors for headDressImgUrl, dressId, grade, nobility,
 * isUserMember and isExpire. Fields stay null, or 0 for nobility, until a setter runs.
 */
package com.bribemex.kisslive.engine.nim.entity;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

/**

 *         网易自定义云信用户信息
 */

public class IMUserInfo implements NimUserInfo {
    private String account;
    private String name;
    private String avatar;
    private String headDressImgUrl;
    private String signature;
    private GenderEnum genderEnum;
    /**
     * Primitive, so an unset nobility reads as 0 and cannot be told apart from an explicit 0.
     */
    private int nobility;
    private String extension;
    /**
     * Kept apart from extension; setting one never updates the other, so callers must keep the two
     * consistent themselves.
     */
    private Map<String,Object> extensionMap;
    private String birthday;
    private String mobile;
    private String email;
    private String grade;
    private String dressId;
    /**
     * isUserMember and isExpire are held as strings, so any text is accepted and callers compare
     * text rather than test a boolean.
     */
    private String isUserMember;
    private String isExpire;


    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    public String getDressId() {
        return dressId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        return extensionMap;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return genderEnum;
    }

    public String getGrade() {
        return grade;
    }

    public String getHeadDressImgUrl() {
        return headDressImgUrl;
    }

    public String getIsExpire() {
        return isExpire;
    }

    public String getIsUserMember() {
        return isUserMember;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getNobility() {
        return nobility;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setDressId(String dressId) {
        this.dressId = dressId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setExtensionMap(Map<String, Object> extensionMap) {
        this.extensionMap = extensionMap;
    }

    public void setGenderEnum(GenderEnum genderEnum) {
        this.genderEnum = genderEnum;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHeadDressImgUrl(String headDressImgUrl) {
        this.headDressImgUrl = headDressImgUrl;
    }

    public void setIsExpire(String isExpire) {
        this.isExpire = isExpire;
    }

    public void setIsUserMember(String isUserMember) {
        this.isUserMember = isUserMember;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNobility(int nobility) {
        this.nobility = nobility;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
