/*
 * Wraps a single MyRoomEntity, passed to the constructor and kept in a public mutable field.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.model.MyRoomEntity;

public class EventMyRoomRefresh {
    public EventMyRoomRefresh(MyRoomEntity myRoomEntity) {
        this.myRoomEntity = myRoomEntity;
    }

    public MyRoomEntity myRoomEntity;
}
