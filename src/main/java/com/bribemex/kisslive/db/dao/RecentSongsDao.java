/*
 * Declares the operations on stored recent-song records: read all or one page, delete by location
 * or delete all, update the play time, and batch insert.
 */
package com.bribemex.kisslive.db.dao;

import com.bribemex.kisslive.db.entity.RecentSongsEntity;

import java.util.List;

public interface RecentSongsDao {

    List<RecentSongsEntity> getAllEntity();

    List<RecentSongsEntity> getAllEntityLimit(int limit, int offset);

    void deleteByPath(String path);

    void deleteAll();

    void updatePlayTimeByLocation(String latest, long timestamp, String path);

    long[] insert(List<RecentSongsEntity> lists);
}
