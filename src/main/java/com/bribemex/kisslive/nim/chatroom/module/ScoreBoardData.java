/*
 * Serializable holder of one seat's game score, ranking, reward, winner flag, cards and user info.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import java.io.Serializable;

public class ScoreBoardData implements Serializable {

    public int seatId;
    public int score;
    public int ranking;
    public int rewardAmount;
    public int totalScore;
    public Boolean isWinner;
    public String cards;
    public NanoUserInfoVO userInfo;

}
