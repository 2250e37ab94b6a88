// Stand-in for android-youtube-player custom-ui's FadeViewHelper: fades a controls view in and out, hiding it while the video plays.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.utils;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public class FadeViewHelper extends AbstractYouTubePlayerListener {
    private static final long FADE_DURATION = 300L;
    private static final long FADE_OUT_DELAY = 3000L;

    private final View targetView;
    private final Runnable fadeOut = () -> fade(0f);
    private boolean visible = true;
    private boolean playing;

    public FadeViewHelper(View targetView) {
        this.targetView = targetView;
    }

    /** Shows the view if it is hidden and hides it if it shows; while playing, a shown view hides again after a pause. */
    public void toggleVisibility() {
        fade(visible ? 0f : 1f);
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
        playing = state == PlayerConstants.PlayerState.PLAYING;
        if (playing) {
            targetView.removeCallbacks(fadeOut);
            targetView.postDelayed(fadeOut, FADE_OUT_DELAY);
        } else if (state == PlayerConstants.PlayerState.PAUSED || state == PlayerConstants.PlayerState.ENDED
                || state == PlayerConstants.PlayerState.VIDEO_CUED) {
            fade(1f);
        }
    }

    private void fade(float alpha) {
        targetView.removeCallbacks(fadeOut);
        visible = alpha > 0f;
        if (visible) {
            targetView.setVisibility(View.VISIBLE);
        }
        targetView.animate().alpha(alpha).setDuration(FADE_DURATION).withEndAction(() -> {
            if (!visible) {
                targetView.setVisibility(View.GONE);
            }
        }).start();
        if (visible && playing) {
            targetView.postDelayed(fadeOut, FADE_OUT_DELAY);
        }
    }
}
