/*
 * Serializable wrapper for a list of VideoModel entries.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.io.Serializable;
import java.util.List;

public class RespChatRoomVideoList implements Serializable {
    public List<VideoModel> videoList;
}
