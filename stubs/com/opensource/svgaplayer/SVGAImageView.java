// Stand-in for SVGAPlayer's SVGAImageView: shows an SVGADrawable and steps its frames on a timer.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    /** What the view shows once the last loop has played. */
    public enum FillMode {
        /** Stays on the last frame. */
        Forward,
        /** Shows nothing. */
        Clear
    }

    protected int loops;
    private FillMode fillMode = FillMode.Forward;
    private boolean clearsAfterDetached = true;
    private SVGACallback callback;
    private boolean running;
    private int playedLoops;
    private final Runnable tick = this::nextFrame;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Number of times the movie plays; 0 or less plays it without end. */
    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public boolean getClearsAfterDetached() {
        return clearsAfterDetached;
    }

    public void setClearsAfterDetached(boolean clearsAfterDetached) {
        this.clearsAfterDetached = clearsAfterDetached;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public SVGAVideoEntity getVideoItem() {
        SVGADrawable drawable = svgaDrawable();
        return drawable == null ? null : drawable.getVideoItem();
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, null);
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        setImageDrawable(videoItem == null ? null : new SVGADrawable(videoItem, dynamicItem));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (running && drawable != getDrawable()) {
            halt();
        }
        if (drawable instanceof SVGADrawable) {
            ((SVGADrawable) drawable).setScaleType(getScaleType());
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            drawable.setScaleType(scaleType);
        }
    }

    /** Plays the current movie from its first frame. */
    public void startAnimation() {
        play(0);
    }

    public void stopAnimation() {
        stopAnimation(true);
    }

    /** Stops the timer; with clear the view then shows nothing until the next frame is set. */
    public void stopAnimation(boolean clear) {
        halt();
        SVGADrawable drawable = svgaDrawable();
        if (clear && drawable != null) {
            drawable.setCleared(true);
        }
    }

    /** Shows the given frame, and plays on from it when andPlay is set. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null || frame < 0 || frame >= drawable.getVideoItem().getFrames()) {
            return;
        }
        if (andPlay) {
            play(frame);
        } else {
            halt();
            showFrame(drawable, frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation(clearsAfterDetached);
        super.onDetachedFromWindow();
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    private void play(int fromFrame) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        halt();
        running = true;
        playedLoops = 0;
        showFrame(drawable, fromFrame);
        postDelayed(tick, frameInterval(drawable));
    }

    private void halt() {
        running = false;
        removeCallbacks(tick);
    }

    private long frameInterval(SVGADrawable drawable) {
        // Frames advance one per posted delay of 1000/fps whole milliseconds (30 fps gives 33 ms),
        // so a late tick delays the movie. The library instead drives frames from a ValueAnimator
        // over the whole duration, which can skip frames.
        return 1000L / Math.max(1, drawable.getVideoItem().fps);
    }

    private void showFrame(SVGADrawable drawable, int frame) {
        drawable.setCurrentFrame(frame);
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) drawable.getVideoItem().getFrames());
        }
    }

    private void nextFrame() {
        SVGADrawable drawable = svgaDrawable();
        if (!running || drawable == null) {
            halt();
            return;
        }
        int next = drawable.getCurrentFrame() + 1;
        if (next >= drawable.getVideoItem().getFrames()) {
            playedLoops++;
            if (loops > 0 && playedLoops >= loops) {
                halt();
                if (fillMode == FillMode.Clear) {
                    drawable.setCleared(true);
                }
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            next = 0;
            if (callback != null) {
                callback.onRepeat();
            }
        }
        showFrame(drawable, next);
        if (running) {
            postDelayed(tick, frameInterval(drawable));
        }
    }
}
