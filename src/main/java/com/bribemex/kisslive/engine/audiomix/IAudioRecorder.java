package com.bribemex.kisslive.engine.audiomix;

/**
 * Paths are absolute. The length given to initRecordFiles is in seconds, the same unit stopRecord
 * and getMediaLength return.
 */
public interface IAudioRecorder {
    /**
     * 初始化引擎
     */
    public void init();

    /**
     * 初始化录制文件
     *
     * @param path   录制文件绝对路径
     * @param length 录制时长
     */
    public void initRecordFiles(String path, int length);

    /**
     * 混音时 BGM 路径
     *
     * @param path
     */
    public void initBgmFile(String path);

    /**
     * Frees the recorder and the timer and stops any replay.
     */
    public void release();

    public void start();

    /**
     * 播放BGM
     *
     * @param bgm
     */
    public void playBGM(String bgm);

    /**
     * 回放录音
     *
     * @return
     */
    public VoiceRecordEngine replayAudio();

    /**
     * 重置
     */
    public void reset();

    /**
     * 开始录制
     *
     * @param filePath 全路径
     */
    public void startRecord(String filePath);

    /**
     * 停止录制
     *
     * @return
     */
    public int stopRecord();

    /**
     * 停止回放录音
     */
    public void stopReplayAudio();

    /**
     * 暂停BGM
     */
    public void stopBGM();

    /**
     * 设置混音音量
     *
     * @param volume
     */
    public void setMixVolume(int volume);

    /**
     * 设置录音回调接口
     *
     * @param callBack
     */
    public void setAudioCallBack(IAudioCallBack callBack);

    /**
     * True from a successful start until stop, reset or release.
     */
    public boolean isRecording();

    /**
     * 获取当前录制音频长度
     *
     * @return
     */
    public int getMediaLength();

}
