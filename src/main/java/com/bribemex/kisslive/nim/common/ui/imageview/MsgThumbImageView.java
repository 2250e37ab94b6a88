package com.bribemex.kisslive.nim.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

/**
 * The picture of an image or video message, drawn on the message's bubble shape (mask).
 */
public class MsgThumbImageView extends AppCompatImageView {

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the local picture at path, fitted into width x height; tag names the message, so a
     * picture rewritten under the same path for another message is not taken from the cache.
     * zoomin lets a smaller picture be enlarged to fill the box.
     */
    public void loadAsPath(boolean zoomin, String path, String tag, int width, int height, int maskId) {
        setBackgroundResource(maskId);
        if (zoomin) {
            Glide.with(this).load(new File(path)).signature(new ObjectKey(String.valueOf(tag)))
                    .override(width, height).centerCrop().into(this);
        } else {
            Glide.with(this).load(new File(path)).signature(new ObjectKey(String.valueOf(tag)))
                    .override(width, height).fitCenter().into(this);
        }
    }

    public void loadAsResource(int resId, int maskId) {
        setBackgroundResource(maskId);
        Glide.with(this).clear(this);
        setImageResource(resId);
    }
}
