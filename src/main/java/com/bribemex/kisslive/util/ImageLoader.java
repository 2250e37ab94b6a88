package com.bribemex.kisslive.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loader handed to the old banner: creates the view of one page and shows one item's image in it.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);

    public View createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
