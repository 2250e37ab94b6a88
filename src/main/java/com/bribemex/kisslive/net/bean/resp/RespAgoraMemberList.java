/*
 * Lists members, each a plain record of userId, nickName, headImg and identityId strings, all null
 * until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespAgoraMemberList {
    public List<AgoraMember> memberList;

    public static class AgoraMember {
        public String userId;
        public String nickName;
        public String headImg;
        public String identityId;
    }
}
