/*
 * Holds photoWalls as one public string rather than a list, so callers receive it as a single
 * value.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespUploadPhotoWall {

    public String photoWalls;
}
