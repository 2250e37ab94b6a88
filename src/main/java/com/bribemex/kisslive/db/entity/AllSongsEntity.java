/*
 * Holds one song record with the same eleven fields as RecentSongsEntity, plus two public flags
 * that no constructor or accessor touches. It can be filled through the all-fields constructor or
 * through the no-argument constructor and setters.
 */
package com.bribemex.kisslive.db.entity;

public class AllSongsEntity {

    /**
     * Boxed Long, so a missing id is null rather than 0.
     */
    private Long _id;

    /**
     * Every descriptive value, including duration and size, is kept as text.
     */
    private String location, listId, name, singer, duration, size, album, albumImage, latest;


    private Long playTimestamp;

    /**
     * isVisible starts true and isChecked starts false. Callers read and write them directly as
     * fields.
     */
    public boolean isVisible = true, isChecked;




    /**
     * The arguments follow the column order of the RecentSongsEntity insert statement, with _id
     * first and playTimestamp last. They are stored as given, without checks.
     */
    public AllSongsEntity(Long _id, String location, String listId, String name, String singer, String duration, String size, String album, String albumImage, String latest, Long playTimestamp) {
        this._id = _id;
        this.location = location;
        this.listId = listId;
        this.name = name;
        this.singer = singer;
        this.duration = duration;
        this.size = size;
        this.album = album;
        this.albumImage = albumImage;
        this.latest = latest;
        this.playTimestamp = playTimestamp;
    }

    /**
     * Leaves every field null and the flags at their defaults, for filling through setters.
     */
    public AllSongsEntity() {
    }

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
