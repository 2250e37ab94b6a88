/*
 * Records microphone audio to a caller-given file with MediaRecorder, capped at a configured
 * number of seconds, and reports progress over EventBus as EventRecordState posts: state 1 when
 * recording starts, state 0 with the elapsed second on each timer tick, and state 2 with the path
 * and length once the file is measured. initRecordFiles must run before startRecord, because the
 * length it stores sets both the recorder's maximum duration and the timer's stop point. A
 * one-second Rx interval drives the count, polls loudness for IAudioCallBack.onVolume, and calls
 * stopRecord itself when time runs out. Playback of the finished file goes through the shared
 * VoiceRecordEngine, keyed by the file path.
 */
package com.bribemex.kisslive.engine.audiomix;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.bribemex.kisslive.eventbus.EventRecordState;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AudioMediaRecorderImpl implements IAudioRecorder {
    private Context mContext;
    private String filePath;//文件路径
    /**
     * Maximum recording length in seconds; it is multiplied by 1000 for
     * MediaRecorder.setMaxDuration and compared against currTime by the timer.
     */
    private int length;//录音长度

    /**
     * Seconds elapsed in the current recording, advanced once per timer tick and set back to 0 by
     * unRegisterTimer.
     */
    private int currTime = 0;

    private IAudioCallBack mCallBack;
    private boolean isRecording;

    private int defMixVolume = 50;
    private MediaRecorder mRecorder;
    private DisposableObserver mTimerSubscription;

    public AudioMediaRecorderImpl(Context context) {
        mContext = context;
    }

    @Override
    public void init() {

    }

    /**
     * Converts the peak amplitude MediaRecorder has seen since the previous call into decibels as
     * 20·log10(amplitude), so a peak of 1000 reports 60; peaks of 0 or 1 report nothing, since
     * their logarithm is undefined or 0.
     */
    private void getCurrentVolume() {
        if (isRecording() && mRecorder != null && mCallBack != null) {
            try {
                double ratio = mRecorder.getMaxAmplitude();
                double db = 0;// 分贝
                if (ratio > 1) {
                    db = 20 * Math.log10(ratio);
                    mCallBack.onVolume((int) db);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void initRecordFiles(String path, int length) {
        this.filePath = path;
        this.length = length;
    }

    @Override
    public void initBgmFile(String path) {

    }

    @Override
    public void release() {
        if (mRecorder != null) {
            mRecorder.release();
        }
        stopReplayAudio();
        unRegisterTimer();
        isRecording = false;
        mContext = null;
    }

    @Override
    public void start() {

    }

    @Override
    public void playBGM(String bgm) {

    }

    @Override
    public VoiceRecordEngine replayAudio() {
        // The file path serves as both the data source and the listener key, so stopReplayAudio's
        // onPause(filePath) stops this same playback; setSoundMode(false) routes it to the in-call
        // voice stream.
        VoiceRecordEngine mEngine = VoiceRecordEngine.getInstance(mContext);
        mEngine.setSoundMode(false);
        mEngine.playVoice(filePath, filePath);
        return mEngine;
    }

    @Override
    public void reset() {
        // Stops the timer and clears the flag but leaves the MediaRecorder running; stopRecord is
        // the call that finishes the file.
        unRegisterTimer();
        isRecording = false;
    }

    /**
     * 开始录制
     *
     * @param filePath 录制文件路径
     */
    public void startRecord(String filePath) {

        // The output file is created up front if missing so MediaRecorder has a path to open.
        File file = new File(filePath);
        if (!file.exists()) {
            FileUtil.createFile(file);
        }
        this.filePath = filePath;
        try {
            // Replay of the earlier file and any older recorder are stopped first, since only one
            // MediaRecorder is kept in mRecorder.
            stopReplayAudio();
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = new MediaRecorder();
            // MediaRecorder needs the source set before the output format, and the format before
            // the encoder, all before prepare(); reordering makes these setters throw
            // IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);//音频输入源
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);//音频输出格式
            mRecorder.setOutputFile(this.filePath);//音频输出路径
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//音频编码格式
            // Seconds to milliseconds, e.g. a length of 60 gives 60000 ms; a length of 0 gives 0,
            // which MediaRecorder treats as no limit.
            mRecorder.setMaxDuration(length * 1000);//设置最大录音时长

            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

                }
            });
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (mCallBack != null) {
                        mCallBack.onError(1);
                    }
                }
            });
            mRecorder.prepare();//准备录制
            mRecorder.start();//开始录制
            isRecording = true;
            // Zeroes currTime before the started event is posted and the timer begins; startTimer
            // repeats this step.
            unRegisterTimer();
            EventRecordState state = new EventRecordState();
            state.state = 1;
            EventBus.getDefault().post(state);

            startTimer();
            if (mCallBack != null) {
                mCallBack.enterChannelSuccess();
            }
        } catch (Exception e) {
            // Any failure during setup or start releases the half-built recorder and reports error
            // code 1 through the callback, the same code the recorder's error listener sends.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            if (mCallBack != null) {
                mCallBack.onError(1);
            }
        }
    }

    public int stopRecord() {
        try {
            // Stops and releases the recorder, then measures the file through getMediaLength,
            // which also posts the state 2 event, and returns the length in seconds. If stop()
            // throws, the inner finally still releases the recorder, the outer catch returns 0 and
            // no state 2 event is posted; the timer is disposed in every case.
            isRecording = false;
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } finally {
                    mRecorder.release();
                    mRecorder = null;
                }
            }
            mRecorder = null;
            return getMediaLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unRegisterTimer();
        }
        return 0;
    }

    @Override
    public void stopReplayAudio() {
        // Pauses the shared engine only while it is playing, using filePath as the key replayAudio
        // played under.
        VoiceRecordEngine engine = VoiceRecordEngine.getInstance(mContext);
        if (engine.isPlaying()) {
            engine.onPause(filePath);
        }
    }

    @Override
    public void stopBGM() {

    }

    @Override
    public void setMixVolume(int volume) {

    }

    @Override
    public void setAudioCallBack(IAudioCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 获取当前录制音频长度
     *
     * @return 音频长度（秒）
     */
    public int getMediaLength() {
        // Opens the file in a throwaway MediaPlayer to read its duration in milliseconds and
        // rounds down to whole seconds, e.g. 4700 ms gives 4. The state 2 event is posted from
        // finally, so it goes out even when the file cannot be read, with timeLength 0.
        int length = 0;
        MediaPlayer mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filePath);//设置播放录音
            mPlayer.prepare();//准备播放
            length = mPlayer.getDuration();//获取音频长度
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // any other failure is reported as length 0
        } finally {
            mPlayer.release();
            EventRecordState state = new EventRecordState();
            state.state = 2;
            state.filePath = filePath;
            state.timeLength = length / 1000;
            EventBus.getDefault().post(state);
        }

        return length / 1000;
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        unRegisterTimer();
        // Emits at once and then every second; with a length of 3, ticks at 0, 1 and 2 seconds
        // post currTime 0, 1 and 2 as state 0, and the tick at 3 seconds stops the recording.
        mTimerSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)//
                .compose(RxSchedulersHelper.<Long>threadOnIOMain())//
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long value) {
                        if (currTime >= length) {
                            // Reaching the limit stops and measures the recording, then reset
                            // disposes this subscription so no further ticks arrive.
                            stopRecord();
                            reset();
                        } else {
                            EventRecordState state = new EventRecordState();
                            state.currTime = currTime;
                            state.state = 0;
                            EventBus.getDefault().post(state);
                        }
                        currTime++;
                        // After stopRecord, isRecording is false, so this poll reports nothing on
                        // the final tick.
                        getCurrentVolume();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 注销计时器
     */
    private void unRegisterTimer() {
        // Zeroing currTime here is what restarts the count for the next startTimer call.
        currTime = 0;
        if (mTimerSubscription != null && !mTimerSubscription.isDisposed()) {
            mTimerSubscription.dispose();
        }
    }

}
