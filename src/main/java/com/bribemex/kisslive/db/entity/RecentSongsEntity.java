/*
 * The row type mapped by RecentSongsDao_Impl. Its implicit no-argument constructor and setters are
 * used when rows are read from a cursor, and its getters supply the values bound on insert. It
 * holds eleven fields with plain accessors.
 */
package com.bribemex.kisslive.db.entity;

public class RecentSongsEntity {

    /**
     * A null _id is bound as SQL NULL on insert, and a NULL column reads back as null.
     */
    private Long _id;

    /**
     * location is the column that deleteByPath and updatePlayTimeByLocation match on. All of these
     * fields are stored as text columns.
     */
    private String location, listId, name, singer, duration, size, album, albumImage, latest;

    /**
     * Boxed, so it can be null. updatePlayTimeByLocation always writes it in the same statement as
     * latest.
     */
    private Long playTimestamp;


    public String getAlbum() {
        return album;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getDuration() {
        return duration;
    }

    public String getLatest() {
        return latest;
    }

    public String getListId() {
        return listId;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public Long getPlayTimestamp() {
        return playTimestamp;
    }

    public String getSinger() {
        return singer;
    }

    public String getSize() {
        return size;
    }

    public Long get_id() {
        return _id;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayTimestamp(Long playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}
