/*
 * Wraps a list of strings; the no-argument constructor leaves cache null until it is assigned.
 */
package com.bribemex.kisslive.model;

import java.util.List;

/**
 * 查询用户缓存
 */
public class QueryUserSearchCache {
    public List<String> cache;

    public QueryUserSearchCache() {
    }

    public QueryUserSearchCache(List<String> cache) {
        this.cache = cache;
    }
}
