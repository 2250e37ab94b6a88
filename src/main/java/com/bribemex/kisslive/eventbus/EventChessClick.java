/*
 * Carries chessId and dice as ints, plus boxed x and y that, unlike the ints, may be null.
 */
package com.bribemex.kisslive.eventbus;

public class EventChessClick {
    public int chessId;
    public int dice;
    public Integer x,y;
    public EventChessClick(int chessId,int dice,Integer x,Integer y){
        this.chessId = chessId;
        this.dice = dice;
        this.x = x;
        this.y = y;
    }
}
