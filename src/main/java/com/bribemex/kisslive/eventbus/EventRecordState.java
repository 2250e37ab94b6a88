package com.bribemex.kisslive.eventbus;

/**
 * 内容描述：录音状态
 */
public class EventRecordState {

    /**
     * All fields default to zero or null until the sender fills them.
     */
    public int currTime;//当前状态下的录制时长
    public int timeLength;//录制总时长
    public String filePath;//录制文件路径
    public int state;//录制状态
    public int volume;//录制音量

}
