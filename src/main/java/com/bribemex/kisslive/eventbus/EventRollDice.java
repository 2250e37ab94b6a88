package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：UI界面执行roll dice玩游戏
 */
public class EventRollDice {
}
