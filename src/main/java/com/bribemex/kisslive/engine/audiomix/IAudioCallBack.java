package com.bribemex.kisslive.engine.audiomix;

/**
 * Recorder events. AudioMediaRecorderImpl reports every failure as onError(1).
 */
public interface IAudioCallBack {

    /**
     * 开始播放BGM
     */
    void startPlayBGM();

    /**
     * 进入channelName成功
     */
    void enterChannelSuccess();

    /**
     * 错误回调函数
     *
     * @param code 错误码
     */
    void onError(int code);

    /**
     * 录音音量大小
     *
     * @param db
     */
    void onVolume(int db);

}
