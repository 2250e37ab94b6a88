/*
 * Holds string constants used as shared keys, so the code that writes a value and the code that
 * reads it refer to the same text; nothing here stores or reads data itself.
 */
package com.bribemex.kisslive.navigate;

/**
* Nav使用key
* */
public class NavCommonString {
    public static final String ANIMATION_URL = "ANIMATION_URL";
    public static final String HEAD_IMG = "HEAD_IMG";
    public static final String JUMP_FRIENDS_GIVE_NUM = "JUMP_FRIENDS_GIVE_NUM";
    public static final String JUMP_FRIENDS_GIVE_PROP_ID = "JUMP_FRIENDS_GIVE_PROP_ID";
    public static final String JUMP_FRIENDS_CHOOSE = "JUMP_FRIENDS_CHOOSE";
    public static final String NICK_NAME = "NICK_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String VIP_LEVEL = "VIP_LEVEL";
    //dialog和fullScreen
    public static final String DIALOG_FULL_SCREEN = "DIALOG_FULL_SCREEN";
    /**
     * Unlike its neighbours, this key's value is not the same text as its constant name, so a
     * search for the stored value will not match the name.
     */
    public static final String JUMP_DRESS_UP_DEFAULT = "defaultFlagDressUp";
    //h5相关

    public static final String HTML_FULL_SCREEN = "HTML_FULL_SCREEN";
    /**
     * The HTML_ constants below form their own group of keys. Keeping each value unique matters,
     * because two constants with equal text would read and overwrite the same entry.
     */
    public static final String HTML_RATIO = "HTML_RATIO";
    public static final String HTML_WIDTH = "HTML_WIDTH";
    public static final String HTML_HEIGHT = "HTML_HEIGHT";
    public static final String HTML_TITLE = "HTML_TITLE";
    public static final String HTML_URL = "HTML_URL";
    public static final String HTML_TAB = "HTML_TAB";
    public static final String HTML_TO_USERID = "HTML_TO_USERID";
    public static final String HTML_FROM_USERID = "HTML_FROM_USERID";
    public static final String HTML_MEMBER = "HTML_MEMBER";
    public static final String HTML_NOBILITY = "HTML_NOBILITY";
    public static final String HTML_METHOD = "HTML_METHOD";
    public static final String HTML_IS_TRUE_GAME = "HTML_IS_TRUE_GAME";
}
