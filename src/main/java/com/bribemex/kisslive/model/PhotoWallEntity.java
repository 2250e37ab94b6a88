/*
 * One photo wall slot: a server id and path, plus transient local state for placeholders, media
 * kind, upload state and progress, and a local file path.
 */
package com.bribemex.kisslive.model;

public class PhotoWallEntity {
    /** uploadingState: 0 已上传/未上传, 1 上传中, 2 上传失败, 3 上传成功（审核中） */
    public static final int UPLOADING_STATE_NORMAL = 0;
    public static final int UPLOADING_STATE_UPLOADING = 1;
    public static final int UPLOADING_STATE_UPLOAD_FAILED = 2;
    public static final int UPLOADING_STATE_IN_REVIEW = 3;

    public String imgId;  //图片id
    public String imgPath;

    /**
     * These transient fields are left out of Java serialization, so a restored object has them at
     * their defaults.
     */
    public transient boolean isPlaceHolder = false;
    public transient boolean isPhoto = false;
    public transient boolean isVideo = false;
    public transient int uploadingState;
    public transient float progress;
    public transient String localPath; //本地图片路径

    public PhotoWallEntity() {
    }

    public PhotoWallEntity(boolean placeholder) {
        this.isPlaceHolder = placeholder;
    }

    /**
     * Sets only the path; imgId stays null and every transient flag stays false.
     */
    public PhotoWallEntity(String imgPath) {
        this.imgPath = imgPath;
    }
}
