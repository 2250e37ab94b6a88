/*
 * Creates a domino table from a gold amount, piece, seat and item counts, a mode, a chosen seat
 * and matching flags; every primitive reads 0 or false when unset, unlike the boxed modeEx.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoCreateRoom
 *
 */
public class ReqDominoCreateRoom extends BaseReqEntity {

    public Option options = new Option();

    public class Option {

        public int gold;
        public String gameTableType;
        public int chessNum;
        public int seatsNum;
        public String roomId;
        public int item;
        public int mode; //游戏模式（无道具，经典炸弹，棋子轰炸）101白银房，102黄金房
        public Integer modeEx = null; // 单局模式，如果是null就不传


        public int seatIndex; //自己想要坐的位
        public boolean matchUser; // true 匹配玩家，false没有
        public boolean matchRobot; //true 负责 false没有
        public boolean isPlayAgain;//是否允许回放

        public boolean isSend ;//是否允许送礼
    }
}
