/*
 * Builds server base URLs from one of two domains. getCurrentDomain picks FIRST_DOMAIN while the
 * volatile USE_DEFAULT_DOMAIN flag is true and SECOND_DOMAIN otherwise, and most builders append
 * that choice, so flipping the flag redirects every later call. Image URLs switch to the fixed
 * patch address whenever CommonInfoProvider.imageCDNError is set, and the preview URLs ignore the
 * flag entirely.
 */
package com.bribemex.kisslive.net;

import com.bribemex.kisslive.app.CommonInfoProvider;

import org.jetbrains.annotations.NotNull;

public class HttpUrlProvider {

    public static String FIRST_DOMAIN = "mainhost.example";
    public static String SECOND_DOMAIN = "backuphost.example";
    //通用oss图片
    public static String OSS_IMAGE_URL = "https://append.";
    //独立的patch图片
    public static String PATCH_IMAGE_URL = "http://oss.mainhost.example";

    public static String OSS_IMAGE_URL_DEBUG = "http://image.backuphost.example";

    /**
     * Volatile, so a domain switch made on one thread is seen by threads building URLs afterwards.
     */
    public static volatile boolean  USE_DEFAULT_DOMAIN = true;
    //图片服务器的域名
    public static String getImageUrlServer() {
        //patch
        if(CommonInfoProvider.imageCDNError){
            return getPatchImageUrlServer();
        }
        // The prefix and the domain are joined with no separator added, so any dot between them
        // has to be part of OSS_IMAGE_URL itself.
        return OSS_IMAGE_URL+getCurrentDomain();
    }

    public static String getApiServerOnlineEncrypt() {
        return "https://api.accelerator."+getCurrentDomain();
    }

    /**
     * Takes the domain explicitly, so BaseApi can build a URL for each domain regardless of the
     * current flag.
     */
    public static String getApiServerOnlineEncrypt(@NotNull String domain) {
        return "https://api.accelerator."+domain;
    }

    public static String getApiServerPreviewEncrypt() {
        return "https://api.accelerator.pre.backuphost.example";
    }

    public static String getApiServerTestEncrypt() {
        return "https://api.test.accelerator."+getCurrentDomain();
    }

    public static String getPreHostOfficialUrl(){
        return "webapp.pre.backuphost.example";
    }

    //音频服务器的域名
    public static String getAudioUrlServer() {
        return "http://audio."+getCurrentDomain();
    }

    public static String getCurrentDomain() {
        if (USE_DEFAULT_DOMAIN)
            return FIRST_DOMAIN;
        return SECOND_DOMAIN;
    }

    public static String getPatchImageUrlServer() {
        return PATCH_IMAGE_URL;
    }

    public static String getOSSImageUrlServer(String key) {
        if (CommonInfoProvider.imageCDNError) {
            return getPatchImageUrlServer();
        }
        return OSS_IMAGE_URL+getCurrentDomain();
    }


}
