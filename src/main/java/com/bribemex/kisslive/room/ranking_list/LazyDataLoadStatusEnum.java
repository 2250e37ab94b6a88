/*
 * Declares three status constants, in order: UNLOAD, LOADING, LOAD_SUCCESS.
 */
package com.bribemex.kisslive.room.ranking_list;

public enum LazyDataLoadStatusEnum {
    UNLOAD,
    LOADING,
    LOAD_SUCCESS
}
