/*
 * Holds two user ids, fromUserId and toUserId, plus an identity id, nickname, sex, age, head image
 * URL and cost level. All eight fields are nullable and exposed only through getters, with no
 * setters.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class ShieldEntity {
    @Nullable
    private String fromUserId;

    @Nullable
    public final String getFromUserId() {
      return this.fromUserId;
   }

    @Nullable
    private String toUserId;

    @Nullable
    public final String getToUserId() {
      return this.toUserId;
   }

    @Nullable
    private String identityId;

    @Nullable
    public final String getIdentityId() {
      return this.identityId;
   }

    @Nullable
    private String nickName;

    @Nullable
    public final String getNickName() {
      return this.nickName;
   }

    /**
     * sex is a free string rather than an enum, so callers compare its text.
     */
    @Nullable
    private String sex;

    @Nullable
    public final String getSex() {
      return this.sex;
   }

    /**
     * age and costLevel are boxed Integers, so unboxing either in arithmetic or a comparison
     * throws NullPointerException when it is missing.
     */
    @Nullable
    private Integer age;

    @Nullable
    public final Integer getAge() {
      return this.age;
   }

    @Nullable
    private String headImage;

    @Nullable
    public final String getHeadImage() {
      return this.headImage;
   }

    @Nullable
    private Integer costLevel;

    @Nullable
    public final Integer getCostLevel() {
      return this.costLevel;
   }
}
