// Stand-in for SVGAPlayer's SVGACache: cache keys for decoded files.
package com.opensource.svgaplayer;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Only builds cache keys; SVGAPlayer's SVGACache also runs an on-disk cache, which is absent here.
 */
public final class SVGACache {
    private SVGACache() {
    }

    public static String buildCacheKey(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildCacheKey(URL url) {
        return buildCacheKey(url.toString());
    }
}
