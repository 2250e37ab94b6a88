package com.bribemex.kisslive.eventbus;

//登录成功
public class EventSignInSuccess {
}
