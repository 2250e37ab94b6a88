/*
 * Lists the cache policies. Each constant overrides toString to give a lowercase snake-case label,
 * such as "force_cache" for FORCE_CACHE.
 */
package com.bribemex.kisslive.net.okhttp;

public enum CacheType {
    // 不使用缓存，全部走网络
    FORCE_NETWORK{
        @Override
        public String toString() {
            return "force_network";
        }
    },
    // 只使用缓存
    FORCE_CACHE {
        @Override
        public String toString() {
            return "force_cache";
        }
    },
    // 先使用缓存，否则使用网络
    CACHE_ELSE_NETWORK{
        @Override
        public String toString() {
            return "cache_else_network";
        }
    },
    // 先使用网络，失败时使用缓存
    NETWORK_ELSE_CACHE {
        @Override
        public String toString() {
            return "network_else_cache";
        }
    },
    DEFAULT {
        @Override
        public String toString() {
            return "default";
        }
    }
    ;

    /**
     * Every constant has its own body that overrides toString, so this enum-level override, which
     * would return the constant name, is not reached by any of the five constants.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
