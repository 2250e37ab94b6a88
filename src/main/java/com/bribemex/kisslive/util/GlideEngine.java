/*
 * Image loader used by the photo picker library; each call builds a Glide request from the given
 * Context and URI. A single shared instance is created on first getInstance call under a class
 * lock, and the private constructor blocks other instances.
 */
package com.bribemex.kisslive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.huantansheng.easyphotos.engine.ImageEngine;

import com.bumptech.glide.Glide;

/**
 * 加载图片之Glide
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    public static GlideEngine getInstance() {
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
       return instance;
    }

    private GlideEngine() {
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int sizeX, int sizeY) throws Exception {
        // Blocks the calling thread until Glide decodes the image at sizeX by sizeY, and rethrows
        // load failures to the caller.
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(sizeX, sizeY)
                .get();
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri uri, ImageView imageView) {
        // Loading as a bitmap shows only the first frame of an animated GIF.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // Glide picks the resource type from the URI, and the cross-fade applies as the image
        // replaces the view's current content.
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
