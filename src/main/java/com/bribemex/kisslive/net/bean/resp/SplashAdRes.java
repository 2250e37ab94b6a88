/*
 * Wraps one nullable BannerEntity that can only be read through getSplashAd, since the class has
 * no setter or constructor taking it.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.BannerEntity;

import org.jetbrains.annotations.Nullable;

public final class SplashAdRes {
    @Nullable
    private BannerEntity splashAd;

    @Nullable
    public final BannerEntity getSplashAd() {
        return splashAd;
    }
}
