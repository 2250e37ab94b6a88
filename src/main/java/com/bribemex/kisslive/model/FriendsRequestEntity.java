/*
 * Friend request record: apply id, content and status, plus a related user entity.
 */
package com.bribemex.kisslive.model;

public class FriendsRequestEntity {
    public String applyContent;
    public String applyId;
    public String applyStatus;
    public UserEntity user;
}
