package com.bribemex.kisslive.eventbus;

//直播间摇摇乐抽奖返回成功，去展示抽奖结果弹框
public class EventShowRaffleResult {
}
