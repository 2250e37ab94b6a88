/*
 * Wraps one BannerEntity in a public field, stored as passed, null included.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.BannerEntity;

public class EventADClick {
    public BannerEntity ad;

    public EventADClick(BannerEntity ad) {
        this.ad = ad;
    }
}
