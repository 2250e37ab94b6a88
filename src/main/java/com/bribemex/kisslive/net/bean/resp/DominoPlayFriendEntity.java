/*
 * Public-field bean for a friend: avatar, identity id, nickname and user id.
 */
package com.bribemex.kisslive.net.bean.resp;

public class DominoPlayFriendEntity {

    public String headImage;
    public String identityId;
    public String nickName;
    public String userId;
}
