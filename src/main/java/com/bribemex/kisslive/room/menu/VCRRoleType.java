package com.bribemex.kisslive.room.menu;

/**
 * 当前用户的角色类别
 */
public enum VCRRoleType {
    /**
     * 房主
     */
    CREATOR,
    /**
     * 管理员
     */
    ADMIN,
    /**
     * 普通用户
     */
    USER
}
