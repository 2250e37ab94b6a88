package com.bribemex.kisslive.model;

/**
 * 弹幕存草稿
 */
public class MsgDraftEntity {
}
