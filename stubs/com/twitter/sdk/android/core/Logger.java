// Stand-in for Twitter Kit's logger interface.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
