// Stand-in for SVGAPlayer's SVGADynamicEntity: images and drawers that replace layers by their image key.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.opensource.svgaplayer.utils.log.SVGALogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function2;

public class SVGADynamicEntity {
    final Map<String, Bitmap> dynamicImages = new ConcurrentHashMap<>();
    final Map<String, Function2<Canvas, Integer, Boolean>> dynamicDrawers = new ConcurrentHashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }

    /** Loads the image in the background; the layer shows it from the first frame drawn after that. */
    public void setDynamicImage(final String url, final String forKey) {
        SVGAParser.EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        dynamicImages.put(forKey, bitmap);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                SVGALogger.error("SVGADynamicEntity", "image load failed: " + url, e);
            }
        });
    }

    /** The drawer is called with the layer's canvas and the frame index each time the layer is drawn. */
    public void setDynamicDrawer(Function2<Canvas, Integer, Boolean> drawer, String forKey) {
        dynamicDrawers.put(forKey, drawer);
    }
}
