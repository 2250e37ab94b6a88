package com.bribemex.kisslive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import g4.i_2;

import com.huantansheng.easyphotos.engine.ImageEngine;

import h5.a_2;

/**
 * 加载图片之Glide
 */
public class GlideEngine implements ImageEngine {
    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static GlideEngine instance;

    public static GlideEngine getInstance() {
        if (null == instance) {
            // The null check is repeated inside the lock, so two threads racing past the first
            // check still create only one instance.
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
       return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GlideEngine() {
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int sizeX, int sizeY) throws Exception {
        return a_2.b(context)
                .b()
                .H0(uri)
                .R0(sizeX, sizeY)
                .get();
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        a_2.b(context)
                .e()
                .H0(uri)
                .S0(i_2.h())
                .E0(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri uri, ImageView imageView) {
        a_2.b(context)
                .b()
                .H0(uri)
                .E0(imageView);
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        a_2.b(context)
                .D(uri)
                .S0(i_2.h())
                .E0(imageView);
    }
}
