/*
 * Declares a single callback, lazyLoadData, that takes no arguments and returns nothing.
 */
package com.bribemex.kisslive.room.ranking_list;

public interface LazyDataLoading {
    void lazyLoadData();
}
