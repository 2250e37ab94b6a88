package com.bribemex.kisslive.room.menu;

/**
 * 菜单类别
 */
public enum VCRMoreMenuCategory {
    /**
     * 氛围组
     */
    ATMOSPHERE,
    /**
     * 管理组
     */
    MANAGE
}
