/*
 * Pairs an effect config object with a version number that starts at 0 when not set.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.nim.chatroom.module.VCRTurnOffSoundAnimConfig;

public class RespVCRTurnOffSoundAnimConfig {
    public VCRTurnOffSoundAnimConfig effectConfig;
    public long version = 0;
}
