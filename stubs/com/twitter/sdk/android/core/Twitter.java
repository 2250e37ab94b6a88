// Stand-in for Twitter Kit's entry point: keeps the configuration; no Twitter sign-in exists here.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
