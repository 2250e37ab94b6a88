/*
 * An event type that carries no data, so only its class identifies it.
 */
package com.bribemex.kisslive.room.turn_off_sound_anim;

/**
 * description :  关闭麦上开关指定类型音效变更事件
 */
public final class EventVCRTurnOffSoundAnimConfigChanged {
    public EventVCRTurnOffSoundAnimConfigChanged(){
        super();
    }
}
