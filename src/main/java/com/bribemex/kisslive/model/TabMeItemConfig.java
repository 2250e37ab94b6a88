/*
 * An item config with image and back strings, a title, a type, a BannerEntity jump target and
 * badge fields, compared by value.
 */
package com.bribemex.kisslive.model;

import java.util.Objects;

public class TabMeItemConfig {


    public String imgUrl;
    public String title;
    public String iconUrl;
    public BannerEntity skip;
    public String type;
    public String backUrl;

    public boolean showRed;
    public int redNum;

    public TabMeItemConfig() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TabMeItemConfig that = (TabMeItemConfig) o;
        // Checks all eight fields. skip is compared with BannerEntity's own equals, and the two
        // primitives are boxed before comparing.
        return Objects.equals(imgUrl, that.imgUrl) && Objects.equals(title, that.title) && Objects.equals(iconUrl, that.iconUrl) && Objects.equals(skip, that.skip) && Objects.equals(type, that.type) && Objects.equals(backUrl, that.backUrl) && Objects.equals(showRed, that.showRed) && Objects.equals(redNum, that.redNum);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so changing showRed or redNum changes the hash of an
        // item already stored in a hash set.
        return Objects.hash(imgUrl, title, iconUrl, skip, type, backUrl, showRed, redNum);
    }
}
