/*
 * Lists who received a red envelope, each with avatar, name, diamond count and an int bestHand
 * flag.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespRedEnvelopesReceiveRoster {

    public List<ReceiveRosterEntity> receiveRoster;

    public static class ReceiveRosterEntity {
        public String avatar;

        public String nickName;

        public int diamond;

        //0:否 1:是
        public int bestHand;
    }
}
