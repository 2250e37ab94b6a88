/*
 * Styling and tab list for a tab bar: background and search images, colors, a line width, mask
 * strings and one TabEntity per tab.
 */
package com.bribemex.kisslive.model;

import java.util.List;

public class TabConfig {

    public String topBackgroundImg;
    /**
     * 上左线颜色
     */
    public int topColor;

    public int topSelectColor;

    /**
     * 上左线宽度
     */
    public int topLine;

    public String topSearchImg;

    public String tMask;
    public String tItemMask;

    public List<TabEntity> tabList;

    public String bottomBackgroundImg;
}
