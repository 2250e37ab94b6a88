/*
 * Wraps a list of search strings; the empty constructor leaves it null.
 */
package com.bribemex.kisslive.model;

import java.util.List;

public class HomeSearchCache {

    public List<String> cache;

    public HomeSearchCache(){}

    public HomeSearchCache(List<String> cache) {
        this.cache = cache;
    }

}
