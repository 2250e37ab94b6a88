package com.bribemex.kisslive.nim.recent;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.bribemex.kisslive.engine.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * Plays one voice message at a time and reports its progress to the listener of the row that
 * shows it. A row bound later for the same message takes the listener over with
 * changeAudioControlListener.
 */
public abstract class BaseAudioControl {

    public interface AudioControlListener {
        void updatePlayingProgress(Playable audio, long curPosition);

        void onAudioControllerReady(Playable audio);

        void onEndPlay(Playable audio);
    }

    protected final Context context;
    private final AudioPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingStart;
    private Object playingAudio;
    private Playable playable;
    private AudioControlListener audioControlListener;
    private boolean earPhoneMode;

    protected BaseAudioControl(Context context) {
        this.context = context.getApplicationContext();
        player = new AudioPlayer(this.context);
    }

    /**
     * The clip of message, or null when it has no local file to play yet.
     */
    protected abstract Playable toPlayable(Object message);

    protected abstract boolean isSameAudio(Object message, Object other);

    /**
     * Called after message has played to its end.
     */
    protected void onPlayCompleted(Object message) {
    }

    /**
     * Starts message after delay ms. Tapping the clip that is playing stops it instead.
     */
    public void startPlayAudioDelay(long delay, Object message, AudioControlListener listener) {
        if (playingAudio != null && isSameAudio(playingAudio, message)) {
            stopAudio();
            return;
        }
        stopAudio();
        Playable audio = toPlayable(message);
        if (audio == null) {
            return;
        }
        pendingStart = () -> {
            pendingStart = null;
            play(message, audio, listener);
        };
        handler.postDelayed(pendingStart, delay);
    }

    private void play(Object message, Playable audio, AudioControlListener listener) {
        playingAudio = message;
        playable = audio;
        audioControlListener = listener;
        player.setDataSource(audio.getPath());
        player.setOnPlayListener(new OnPlayListener() {
            @Override
            public void onPrepared() {
                if (audioControlListener != null) {
                    audioControlListener.onAudioControllerReady(audio);
                }
            }

            @Override
            public void onCompletion() {
                endPlay(true);
            }

            @Override
            public void onInterrupt() {
                endPlay(false);
            }

            @Override
            public void onError(String error) {
                endPlay(false);
            }

            @Override
            public void onPlaying(long curPosition) {
                if (audioControlListener != null) {
                    audioControlListener.updatePlayingProgress(audio, curPosition);
                }
            }
        });
        player.start(earPhoneMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    private void endPlay(boolean completed) {
        Object ended = playingAudio;
        Playable audio = playable;
        AudioControlListener listener = audioControlListener;
        playingAudio = null;
        playable = null;
        if (listener != null && audio != null) {
            listener.onEndPlay(audio);
        }
        if (completed && ended != null) {
            onPlayCompleted(ended);
        }
    }

    public void stopAudio() {
        if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        player.stop();
        if (playingAudio != null) {
            endPlay(false);
        }
    }

    /**
     * The message whose clip is playing, or null.
     */
    public Object getPlayingAudio() {
        return playingAudio;
    }

    public AudioControlListener getAudioControlListener() {
        return audioControlListener;
    }

    public void changeAudioControlListener(AudioControlListener listener) {
        audioControlListener = listener;
    }

    /**
     * Earphone mode plays through the call earpiece instead of the speaker.
     */
    public void setEarPhoneModeEnable(boolean enable) {
        earPhoneMode = enable;
    }
}
