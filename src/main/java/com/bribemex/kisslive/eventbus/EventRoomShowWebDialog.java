/*
 * Carries a URL plus an optional ratio string and an optional room id to ignore. Three telescoping
 * constructors fill the first one, two or all three fields, and any field left out stays null. For
 * example, constructing with only a URL leaves both ratio and ignoreRoomId null.
 */
package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：加载网页dialog
 */
public class EventRoomShowWebDialog {
    public String url;
    public String ratio;
    public String ignoreRoomId;

    public EventRoomShowWebDialog(String url) {
        this.url = url;
    }

    public EventRoomShowWebDialog(String url, String ratio) {
        this.url = url;
        this.ratio = ratio;
    }

    public EventRoomShowWebDialog(String url, String ratio, String ignoreRoomId) {
        this.url = url;
        this.ratio = ratio;
        this.ignoreRoomId = ignoreRoomId;
    }
}
