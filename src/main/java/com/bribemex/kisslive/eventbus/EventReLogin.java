/*
 * Holds one Constants.ReLoginTask value, which is null until assigned because there is no
 * constructor.
 */
package com.bribemex.kisslive.eventbus;

import com.bribemex.kisslive.util.Constants;

/**
 * 内容描述：重新登陆设备api再做处理
 */
public class EventReLogin {
    public Constants.ReLoginTask task;
}
