/*
 * Public-field bean for a user joining a room, including their role.
 */
package com.bribemex.kisslive.net.bean.resp;

public class DominoJoinRoom {
    public String headImage;
    public String identityId;
    public String nickName;
    public String role;
    public String userId;
}
