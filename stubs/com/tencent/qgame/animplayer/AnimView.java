// Stand-in for the VAP animation player view: no video decoder here; a play shows nothing and reports start and completion on the main looper.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IAnimListener animListener;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimListener(IAnimListener listener) {
        animListener = listener;
    }

    // Nothing is decoded or drawn, so resources, scale, sound and loops have nothing to act on.

    public void setFetchResource(IFetchResource fetchResource) {
    }

    public void setScaleType(ScaleType scaleType) {
    }

    public void setMute(boolean mute) {
    }

    public void setLoop(int playLoop) {
    }

    /**
     * May be called off the main thread. The file's frames are not decoded, so it asks for no
     * mixed-in resources and every loop ends at once.
     */
    public void startPlay(File file) {
        main.post(() -> {
            IAnimListener listener = animListener;
            if (listener != null) {
                listener.onVideoStart();
                listener.onVideoComplete();
            }
        });
    }

    /** Drops a start or completion not yet reported. */
    public void stopPlay() {
        main.removeCallbacksAndMessages(null);
    }
}
