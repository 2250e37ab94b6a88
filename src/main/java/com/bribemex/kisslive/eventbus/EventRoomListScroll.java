/*
 * Final class wrapping one int state behind a getter and setter; the constructor requires an
 * initial state.
 */
package com.bribemex.kisslive.eventbus;

public final class EventRoomListScroll {

    private int state;

    public EventRoomListScroll(int state){
        this.state = state;
    }

    public final int getState(){
        return state;
    }

   public final void setState(int state){
        this.state = state;
    }


}
