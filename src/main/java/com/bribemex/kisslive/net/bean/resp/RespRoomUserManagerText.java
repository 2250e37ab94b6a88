/*
 * Holds three message strings for ban, kick and mute.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespRoomUserManagerText {

    public String banMsg;

    public String kickMsg;

    public String muteMsg;
}
