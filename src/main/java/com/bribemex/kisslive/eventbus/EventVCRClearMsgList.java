package com.bribemex.kisslive.eventbus;

//快速开屏清理直播间留言列表
public final class EventVCRClearMsgList {
}
