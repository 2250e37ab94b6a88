package com.bribemex.kisslive.eventbus;

/**
 * Description:Web动画结束回调
 */

public class EventWebAnimationCallBack {
}
