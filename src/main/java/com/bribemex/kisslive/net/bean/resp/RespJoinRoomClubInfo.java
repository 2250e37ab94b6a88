/*
 * Serializable club data: a title, the current and maximum amounts kept as Strings, and a list of
 * image-and-title descriptions.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

public class RespJoinRoomClubInfo implements Serializable {

    /**
     * 顶部提示
     */
    public String clubTitle;

    /**
     * 当前俱乐部金额
     */
    public String clubAmount;

    public String maxClubAmount;

    /**
     * 描述列表
     */
    public List<ClubDescEntity> clubDesc;

    /**
     * Static nested and Serializable, so entries can be created and serialized without an outer
     * instance.
     */
    public static class ClubDescEntity implements Serializable {
        public String imageUrl;

        public String title;
    }
}
