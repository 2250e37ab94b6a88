/*
 * Wraps one MediaPlayer at a time, and release() ends its life. start() releases any earlier
 * player, builds a new one for the stored path and prepares it asynchronously. Once preparation
 * finishes, playback starts and a main-thread Runnable reports the position every 500 ms while it
 * plays. Completion, errors and stop() all release the player before they tell the listener, so
 * isPlaying() is already false inside those callbacks.
 */
package com.bribemex.kisslive.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * Plays one local audio file at a time and reports to an OnPlayListener: prepared, the position
 * while playing, completion, interruption by stop(), errors.
 */
public class AudioPlayer {

    private static final long PROGRESS_INTERVAL = 500;

    /**
     * The handler runs on the main looper, so progress ticks and onPlaying calls happen on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is null when idle. The player callbacks compare against it so that events from a
     * replaced player are ignored.
     */
    private MediaPlayer mediaPlayer;
    private String dataSource;
    private OnPlayListener listener;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The Runnable reposts itself only while the player is playing, so the chain ends on
            // its own when playback stops, and release() also removes it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onPlaying(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(Context context) {
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /** Starts the file set last on the given stream (AudioManager.STREAM_*), ending any playback. */
    public void start(int streamType) {
        // Releasing first means a second start() replaces the playback rather than running two
        // players at once.
        release();
        // With no path set, any earlier playback is still ended, but the listener hears nothing.
        if (dataSource == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            // USE_DEFAULT_STREAM_TYPE becomes STREAM_MUSIC, and any other value is passed through
            // as the legacy stream type.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType == AudioManager.USE_DEFAULT_STREAM_TYPE ? AudioManager.STREAM_MUSIC : streamType)
                    .build());
            player.setDataSource(dataSource);
            player.setOnPreparedListener(mp -> {
                // This ignores a prepared event from a player that start() or stop() has already
                // replaced.
                if (mediaPlayer != mp) {
                    return;
                }
                if (listener != null) {
                    listener.onPrepared();
                }
                mp.start();
                handler.post(progress);
            });
            player.setOnCompletionListener(mp -> {
                if (mediaPlayer != mp) {
                    return;
                }
                release();
                if (listener != null) {
                    listener.onCompletion();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mediaPlayer == mp) {
                    release();
                    if (listener != null) {
                        listener.onError("MediaPlayer error " + what + "/" + extra);
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener as well.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            // A setup failure, such as setDataSource rejecting the path, releases the new player
            // and reports the exception message, which may be null.
            release();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    /** Ends playback; a listener is told it was interrupted. */
    public void stop() {
        // When idle this does nothing, so onInterrupt fires only if a player was preparing or
        // playing.
        if (mediaPlayer != null) {
            release();
            if (listener != null) {
                listener.onInterrupt();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void release() {
        handler.removeCallbacks(progress);
        MediaPlayer player = mediaPlayer;
        // The field is cleared before teardown, so callbacks fired by this player from now on fail
        // their identity check.
        mediaPlayer = null;
        if (player != null) {
            try {
                // stop() may throw IllegalStateException when the player is not in a stoppable
                // state. Catching it ensures release() is still called.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
    }
}
