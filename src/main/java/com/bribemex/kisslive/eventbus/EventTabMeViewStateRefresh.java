package com.bribemex.kisslive.eventbus;

//用于TabMeFragment刷新Fans与Follow关注状态
public class EventTabMeViewStateRefresh {
}
