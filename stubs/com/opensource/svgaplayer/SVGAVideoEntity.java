// Stand-in for SVGAPlayer's SVGAVideoEntity: the decoded movie (view box, fps, frames, images, sprites).
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.opensource.svgaplayer.utils.SVGARect;

import java.util.List;
import java.util.Map;

public class SVGAVideoEntity {
    /** One frame of a sprite: its opacity, its box in the view box and its transform. */
    static final class Frame {
        float alpha;
        float x;
        float y;
        float width;
        float height;
        final Matrix transform = new Matrix();
    }

    /** A layer of the movie: the image it shows and where it is in each frame. */
    static final class Sprite {
        String imageKey;
        List<Frame> frames;
    }

    final float viewBoxWidth;
    final float viewBoxHeight;
    final int fps;
    final int frames;
    final Map<String, Bitmap> images;
    final List<Sprite> sprites;
    private String memoryCacheKey;

    SVGAVideoEntity(float viewBoxWidth, float viewBoxHeight, int fps, int frames,
                    Map<String, Bitmap> images, List<Sprite> sprites) {
        this.viewBoxWidth = viewBoxWidth;
        this.viewBoxHeight = viewBoxHeight;
        this.fps = fps;
        this.frames = frames;
        this.images = images;
        this.sprites = sprites;
    }

    /** The movie's view box. */
    public SVGARect getVideoSize() {
        return new SVGARect(viewBoxWidth, viewBoxHeight);
    }

    public int getFrames() {
        return frames;
    }

    public String getMemoryCacheKey() {
        return memoryCacheKey;
    }

    public void setMemoryCacheKey(String memoryCacheKey) {
        this.memoryCacheKey = memoryCacheKey;
    }

    /** Bytes held by the decoded images. */
    public long getMemorySize() {
        long size = 0;
        for (Bitmap bitmap : images.values()) {
            size += bitmap.getAllocationByteCount();
        }
        return size;
    }

    /** The decoded images stay held for as long as the entity lives; nothing releases them early. */
    public boolean isCleared() {
        return false;
    }
}
