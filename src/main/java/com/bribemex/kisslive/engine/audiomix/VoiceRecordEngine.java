/*
 * Plays voice files with MediaPlayer and records short AMR-NB clips with MediaRecorder through one
 * process-wide instance held on the application context. Callers register an OnPlayListener under
 * any key object with setPlayListener; playVoice and stopPlayVoice notify the listener for the key
 * they are given, while a null key or a recording stop notifies every registered listener.
 * Starting playback or recording posts EventMuteChatRoom with muteChatRoom true, and stopping
 * either posts false, so other code can silence chat-room audio meanwhile. onPause stops both
 * activities; onDestroy also drops all listeners.
 */
package com.bribemex.kisslive.engine.audiomix;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.bribemex.kisslive.eventbus.EventMuteChatRoom;
import com.bribemex.kisslive.util.FileUtil;
import com.bribemex.kisslive.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音录制控制类
 */
public class VoiceRecordEngine {


    private static final String TAG = VoiceRecordEngine.class.getSimpleName();
    private static final String EXTENSION = ".amr";
    private static VoiceRecordEngine mVoiceRecordEngine = null;
    private Context mContext;
    private AudioManager audioManager;

    private MediaPlayer mediaPlayer;
    private MediaRecorder recorder;
    private long startTime;
    private File file;

    /**
     * Listeners keyed by the caller's object; keys are compared by equals and hashCode, so the
     * file-path strings AudioMediaRecorderImpl passes work as keys.
     */
    private Map<Object, OnPlayListener> listenerMap = new HashMap<>();

    private boolean isRecording = false;
    private boolean isPlaying = false;
    private String voiceFilePath = null;

    /**
     * True plays through the music stream in normal mode; false switches the audio system to
     * in-call mode and the voice-call stream.
     */
    private boolean mRing = true;
    /**
     * Key of the playback in progress, told to stop when playVoice replaces it.
     */
    private Object mCurrentView = null;


    private VoiceRecordEngine(Context context) {
        mContext = context.getApplicationContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        listenerMap.clear();
    }


    /**
     * Creates the instance on the first call only; the context passed to later calls is ignored.
     */
    public static VoiceRecordEngine getInstance(Context context) {
        if (mVoiceRecordEngine == null) {
            mVoiceRecordEngine = new VoiceRecordEngine(context.getApplicationContext());
        }
        return mVoiceRecordEngine;
    }

    /**
     * Clears the playing flag and fires onPlayStop on every registered listener when view is null,
     * otherwise only on the one stored for view.
     */
    private void callBackUI(Object view) {
        isPlaying = false;
        if (view == null) {
            Iterator<Map.Entry<Object, OnPlayListener>> iterator = listenerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                OnPlayListener next = iterator.next().getValue();
                if (next != null) {
                    next.onPlayStop();
                }

            }

        } else {
            OnPlayListener listener = listenerMap.get(view);
            if (listener != null) {
                listener.onPlayStop();
            }
        }

    }

    /**
     * Abandons the current recording: stop errors are swallowed because stop() throws when too
     * little audio was captured, then the recorder is released and the partial file deleted; no
     * listener is notified and no unmute event is posted.
     */
    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
                recorder = null;

                if (file != null && file.exists() && !file.isDirectory()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
            isRecording = false;
        }
    }

    /**
     * Releases any recorder or player still held when the instance is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * 界面退出时调用，释放资源
     */
    @SuppressWarnings("unchecked")
    public void onDestroy(Object view) {
        //停止录音
        stopRecoding(view);
        //停止播放
        stopPlayVoice(view);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // After this every key must call setPlayListener again before it is notified.
        listenerMap.clear();
    }

    public void onPause(Object view) {
        //停止录音
        stopRecoding(view);
        //停止播放
        stopPlayVoice(view);
    }

    /**
     * 暂停播放音频
     */
    public void pausePlayVoice() {
        // Pausing leaves isPlaying true and the player allocated, so the next playVoice takes the
        // reuse branch and resets it.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void playVoice(final String filePath, final Object view) {
        // Empty paths and missing files return silently, with no listener callback and no events.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {// 文件路径不存在
            return;
        }
        try {
            // A fresh player is built when none exists or the engine is idle; otherwise the active
            // one is stopped, its previous key notified through callBackUI, and reset for reuse,
            // since setDataSource only works on a reset player.
            if (mediaPlayer == null || !isPlaying()) {
                mediaPlayer = new MediaPlayer();
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    callBackUI(mCurrentView);
                }
                mediaPlayer.reset();
            }

            mCurrentView = view;


            if (mRing) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            // Posted before prepare, so a failure below still reaches stopPlayVoice, which posts
            // the matching unmute.
            EventMuteChatRoom eventMuteChatRoom = new EventMuteChatRoom();
            eventMuteChatRoom.muteChatRoom = true;
            EventBus.getDefault().post(eventMuteChatRoom);

            mediaPlayer.setDataSource(filePath);

            mediaPlayer.prepare();
            LogHelper.i("audio length " + mediaPlayer.getDuration());
            // On natural completion stopPlayVoice releases the player and notifies this call's
            // listener, so the next playVoice builds a new player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice(view);
                }
            });
            final OnPlayListener listener = listenerMap.get(view);
            if (listener != null) {
                listener.onPlayBegin();
            }

            mediaPlayer.start();
            // Set only after start succeeds; any exception above instead runs stopPlayVoice, which
            // tears down the player and notifies the listener.
            isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayVoice(view);
        }
    }

    /**
     * 开始录音
     *
     * @return 录音文件路径
     */
    @SuppressWarnings("unchecked")
    public String startRecording(Object view) throws RecordException {
        String path = null;
        // Cleared before setup; stopRecoding and discardRecording then act on the file this call
        // creates.
        file = null;
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            recorder = new MediaRecorder();

            EventMuteChatRoom eventMuteChatRoom = new EventMuteChatRoom();
            eventMuteChatRoom.muteChatRoom = true;
            EventBus.getDefault().post(eventMuteChatRoom);

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 声音录制来源为麦克风
            // AMR-NB output needs the AMR-NB encoder and an 8000 Hz mono stream, matching the
            // settings below.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 录制的声音输出格式（必须在设置声音编码格式之前设置）
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);// 设置录制的声音通道，单声道

            recorder.setAudioSamplingRate(8000);// 设置声音采样率
            recorder.setAudioEncodingBitRate(64);
            // The name is the cache path plus the current time in milliseconds and ".amr", so each
            // recording gets a new file.
            voiceFilePath = FileUtil.getAudioCachePath();
            voiceFilePath = voiceFilePath + System.currentTimeMillis() + EXTENSION;

            file = new File(voiceFilePath);
            FileUtil.createFile(file);

            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            isRecording = true;
            recorder.start();

        } catch (IOException e) {
            // A failed prepare releases the recorder and reaches the caller as a RecordException,
            // so no path is returned and the listener is not told that recording began.
            LogHelper.e(TAG, "prepare() failed");
            recorder.release();
            recorder = null;
            throw new RecordException("录音出现问题，请检查录音权限", e);
        } catch (Throwable t) {
            // Any other failure also reaches the caller as a RecordException with the same
            // message.
            throw new RecordException("录音出现问题，请检查录音权限", t);
        }

        // Marks the moment recording began; stopRecoding subtracts it to get the clip length.
        startTime = System.currentTimeMillis();
        LogHelper.d(TAG, "setData voice recording to file:" + file.getAbsolutePath());
        // Only the listener registered for view learns that recording began.
        OnRecordListener listener = (OnPlayListener) listenerMap.get(view);
        if (listener != null) {
            listener.onRecordBegin();
        }
        if (file != null) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * 停止播放
     */
    public void stopPlayVoice(Object view) {

        // Errors from stop or reset still lead to release, and the field is nulled in every case
        // so the next playVoice builds a fresh player.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                mediaPlayer.release();
            } finally {
                mediaPlayer = null;
            }
        }

        // Only undoes MODE_IN_CALL, which playVoice sets when ring mode is off; other modes are
        // left alone.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // Runs even when no player existed, so listeners receive onPlayStop on every call.
        callBackUI(view);

        EventMuteChatRoom eventMuteChatRoom = new EventMuteChatRoom();
        eventMuteChatRoom.muteChatRoom = false;
        EventBus.getDefault().post(eventMuteChatRoom);
    }

    /**
     * 停止录音
     *
     * @return 录音时长，返回-1录音失败
     */
    @SuppressWarnings("unchecked")
    public int stopRecoding(Object view) {

        // Posts the unmute event first, then stops and releases the recorder. Returns the clip
        // length in whole seconds after telling every listener through onRecordStop, e.g. a start
        // at 10000 ms and a stop at 13500 ms gives 3; returns -1 when the file is missing or
        // empty, deleting an empty one, and 0 when no recorder exists or stop() throws.
        EventMuteChatRoom eventMuteChatRoom = new EventMuteChatRoom();
        eventMuteChatRoom.muteChatRoom = false;
        EventBus.getDefault().post(eventMuteChatRoom);

        try {
            if (recorder != null) {
                isRecording = false;
                try {
                    recorder.stop(); // 停止录音
                } finally {
                    recorder.release(); // 释放资源
                    recorder = null;
                }

                if (file != null && file.exists() && file.isFile()) {
                    if (file.length() == 0) {
                        file.delete();
                        return -1;
                    }
                    int length = (int) (System.currentTimeMillis() - startTime) / 1000;
                    Iterator<Map.Entry<Object, OnPlayListener>> iterator = listenerMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        OnRecordListener next = iterator.next().getValue();
                        if (next != null) {
                            next.onRecordStop(length);
                        }
                    }
                    return length;
                } else {
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    /**
     * Engine-level flag set by playVoice and cleared by callBackUI, not MediaPlayer.isPlaying();
     * it stays true while paused.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setItem() {
    }

    @SuppressWarnings("unchecked")
    public void setPlayListener(Object view, OnPlayListener listener) {
        // A second registration under an equal key replaces the first listener.
        listenerMap.put(view, listener);
    }

    public void setSoundMode(boolean ring) {
        // Takes effect at the next playVoice call.
        mRing = ring;
    }


    /**
     * Play listeners also receive record events, because the listener map stores only this type.
     */
    public interface OnPlayListener extends OnRecordListener {
        public void onPlayBegin();

        public void onPlayStop();
    }

    public interface OnPlayEndListener {
        public void onPlayStop();
    }

    public interface OnRecordListener {
        public void onRecordBegin();

        public void onRecordStop(int length);
    }

}
