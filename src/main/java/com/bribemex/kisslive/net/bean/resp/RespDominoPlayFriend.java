/*
 * Carries one public list of domino play-friend entries from a response.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.List;

public class RespDominoPlayFriend {
    public List<DominoPlayFriendEntity> playFriendList;
}
