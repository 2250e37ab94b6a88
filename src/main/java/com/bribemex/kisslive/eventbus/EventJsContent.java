/*
 * Plain mutable holder of share content, type, room and user ids, top and bottom floats, a title,
 * a URL, share data, a bridge name and a duration.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.net.bean.resp.RespAppShare;

public class EventJsContent {
    public String shareContent;
    public String type;
    public String roomId;
    public String userId;
    public float top;
    public float bottom;
    public String title;
    public String url;
    public RespAppShare shareData;
    public String bridgeName;
    public int duration;
}
