/*
 * Requests and abandons audio focus and forwards focus gains and losses to a caller-supplied
 * start/pause listener. requestTheAudioFocus creates the AudioManager lazily, abandons any earlier
 * focus, then requests focus. On O and later it builds an AudioFocusRequest for full gain; below O
 * it uses the older listener-based call with transient gain. releaseTheAudioFocus abandons focus
 * with whichever of those two objects the SDK level used.
 */
package com.bribemex.kisslive.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.bribemex.kisslive.app.AppApplication;

public class AudioFocusManager {
    /**
     * Obtained from the application context on the first request and reused after that.
     */
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * Set only on O and later; release needs the same request object to abandon focus.
     */
    private AudioFocusRequest mAudioFocusRequest;

    public interface AudioListener{
        void start();

        void pause();
    }

    /**
     * 释放音频焦点
     */
    public void releaseTheAudioFocus() {
        if (null != mAudioManager) {
            // Must branch on the same SDK level as the request, so the object that was actually
            // registered is the one abandoned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (null != mAudioFocusRequest) {
                    mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
                }
            } else {
                if (null != mAudioFocusChangeListener) {
                    mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                }
            }
        }
    }

    /**
     * 请求音频焦点
     */
    public void requestTheAudioFocus(AudioListener audioListener) {
        // The manager is created lazily and reused, so releaseTheAudioFocus before
        // the first request does nothing.
        if (mAudioManager == null)
            mAudioManager = (AudioManager) AppApplication.mContext.getSystemService(Context.AUDIO_SERVICE);

        // Any earlier focus is abandoned and the listener is rebuilt on every call, so it
        // notifies the audioListener passed to the latest call.
        releaseTheAudioFocus();
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Any other focus code is ignored and the listener is not called.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            if (audioListener != null)
                                audioListener.start();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (audioListener != null)
                                audioListener.pause();
                            break;
                    }
                }
            };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Uses voice-communication usage with music content type for a full, non-transient
            // gain.
            mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setOnAudioFocusChangeListener(mAudioFocusChangeListener)
                    .build();
            if (null != mAudioManager) {
                mAudioManager.requestAudioFocus(mAudioFocusRequest);
            }
        } else {
            if (null != mAudioManager) {
                // Below O the request asks for transient gain on the music stream, unlike the full
                // gain requested on newer versions.
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }
    }
}
