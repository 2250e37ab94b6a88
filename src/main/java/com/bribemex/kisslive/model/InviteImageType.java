/*
 * One invite media slot with paths, urls, type, upload status and position.
 */
package com.bribemex.kisslive.model;

public class InviteImageType {

    public String imagePath;
    public String imageUrl;
    public int imageType;
    public int uploadStatus;
    public int position;
    public String videoUrl;

}
