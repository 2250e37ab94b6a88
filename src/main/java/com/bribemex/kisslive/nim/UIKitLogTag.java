/*
 * Holds string constants used as log tags for contact, friend, team and user cache logging.
 */
package com.bribemex.kisslive.nim;

/**
 * UIKit log tag 统一管理类
 */

public class UIKitLogTag {
    public static final String CONTACT = "CONTACT";
    public static final String FRIEND_CACHE = "FRIEND_CACHE";
    public static final String TEAM_CACHE = "TEAM_CACHE";
    public static final String USER_CACHE = "USER_CACHE";
}
