package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：发送p2p表情广播
 */
public class EventP2PEmojiSend {
}
