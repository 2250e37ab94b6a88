/*
 * Clears room beckoning for roomId, naming the seats in seatNums; the list starts null until
 * assigned.
 */
package com.bribemex.kisslive.net.bean.req;

import java.util.List;

/**
 * @ClassName ReqClearRoomBeckoning
 * @Description 清空房间红包
 *
 */
public class ReqClearRoomBeckoning extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String roomId;
        public List<Integer> seatNums;
    }
}
