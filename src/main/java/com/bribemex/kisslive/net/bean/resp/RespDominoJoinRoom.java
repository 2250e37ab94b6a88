package com.bribemex.kisslive.net.bean.resp;

import java.util.HashMap;

/**
 * modeEx, matchUser and matchRobot are boxed, so they may be null, and unboxing them then throws
 * NullPointerException. tableStatus and userRole are text, so compare them as strings.
 */
public class RespDominoJoinRoom {
    /**房间id*/
    public String roomId;
    /**座位总数*/
    public int seatsNum;
    /**用户展示信息*/
    public HashMap<String, DominoJoinRoom> seatDetailMap;
    /**桌子号*/
    public String tableId;
    /**房间状态  等待开始 状态(1:等待 2: 游戏中 3.结算中)*/
    public String tableStatus;
    /**桌子类型（4人房，2人房）*/
    public String gameTableType;
    /**游戏类型 （积分赛，练习赛）*/
    public String gameType;
    /**游戏桌子的基础信息 (门票，奖励等信息)*/
    public RespDominoJoinRoomConfig gameTableConfig;
    /**用户角色：模式(0 普通，1裁判，2玩家 3观众)裁判可以判定玩家输赢的能力 默认2*/
    /**默认2 ， 不用处理*/
    public String userRole = "2";
    /**房间信息 mgId、roomId、roundId*/
    public RespDominoSudTechRoomInfo sudTechRoomInfo;
    /**计算子游戏的base对战信息的密文*/
    public RespSudGameConfig config;
    /**模式(0 普通 2 匹配)*/
    public Integer modeEx;
    /**是否匹配玩家进入*/
    public Boolean matchUser;
    /**是否匹配机器人进入*/
    public Boolean matchRobot;
    /**房间id*/
    public String netEaseRoomId;
}
