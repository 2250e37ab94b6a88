/*
 * Fills a banner page from a path that is either a MediaEntity or a plain image URL. A MediaEntity
 * whose URL ends in "svga" is decoded and played in the page's SVGA view, with any dynamic images
 * injected by key. If decoding fails, or the URL is not an SVGA file, the URL is loaded as a
 * static image into the banner view. The placeholder, or the default image when it is null, serves
 * as both the loading image and the error image.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.nim.ImageLoaderKit;
import com.bribemex.kisslive.util.ImageLoader;
import com.bribemex.kisslive.util.Loader;
import com.bribemex.kisslive.util.StringUtil;
import com.opensource.mysvgaex.SimpleSVGAManage;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import banner.DynamicEntry;
import banner.MediaEntity;

public class GlideImageLoader extends ImageLoader {
    /**
     * Null means ImageLoaderKit's default image is used wherever a placeholder is needed.
     */
    private Drawable placeholder;

    public GlideImageLoader() {
    }

    public GlideImageLoader(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        try {
            RoundAngleImageView bannerView = imageView.findViewById(R.id.banner_view);
            SVGAImageView svga_view = imageView.findViewById(R.id.svga_view);

            if (path instanceof MediaEntity) {
                MediaEntity mediaEntity = (MediaEntity) path;
                // Posting to the SVGA view defers the choice of child view until that view's
                // message queue runs it.
                svga_view.post(() -> {

                    // Only a suffix check decides between animation and static image; anything
                    // else goes to the static branch below.
                    if (mediaEntity.url.endsWith("svga")) {
                        bannerView.setVisibility(View.GONE);
                        svga_view.setVisibility(View.VISIBLE);
                        SimpleSVGAManage.INSTANCE.decodeFromURL(mediaEntity.url, new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                SVGADynamicEntity dynamicEntity = null;
                                // Each entry puts the image at dynamicEntry.url in place of the
                                // layer named by dynamicEntry.key; with no entries the animation
                                // plays as decoded.
                                if (null != mediaEntity.dynamicList && !mediaEntity.dynamicList.isEmpty()) {
                                    dynamicEntity = new SVGADynamicEntity();
                                    for (int i = 0; i < mediaEntity.dynamicList.size(); i++) {
                                        DynamicEntry dynamicEntry = mediaEntity.dynamicList.get(i);
                                        dynamicEntity.setDynamicImage(StringUtil.getImageUrl(dynamicEntry.url, ""), dynamicEntry.key);
                                    }
                                }

                                final SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                                svga_view.setImageDrawable(drawable);
                                svga_view.startAnimation();
                            }

                            @Override
                            public void onError() {
                                // Falls back to a static load of the same URL and hides the SVGA
                                // view so only one of the two views is ever visible.
                                svga_view.post(() -> {
                                    svga_view.stopAnimation();
                                    svga_view.setVisibility(View.GONE);
                                    bannerView.setVisibility(View.VISIBLE);
                                    Loader.INSTANCE.load(StringUtil.getImageUrl(mediaEntity.url, ""), bannerView,
                                            placeholder == null ? ImageLoaderKit.getDefaultImage() : placeholder,
                                            0, placeholder == null ? ImageLoaderKit.getDefaultImage() : placeholder);
                                });
                            }
                        }, false);

                    } else {
                        bannerView.setVisibility(View.VISIBLE);
                        svga_view.setVisibility(View.GONE);
                        Loader.INSTANCE.load(StringUtil.getImageUrl(mediaEntity.url, ""), bannerView,
                                placeholder == null ? ImageLoaderKit.getDefaultImage() : placeholder,
                                0, placeholder == null ? ImageLoaderKit.getDefaultImage() : placeholder);
                    }
                });
            } else {
                // Plain paths are cast to String; if the page has no banner_view child, the passed
                // view itself receives the image.
                Loader.INSTANCE.load(StringUtil.getImageUrl((String) path, ""),
                        bannerView == null ? imageView : bannerView,
                        placeholder == null ? ImageLoaderKit.getDefaultImage() : placeholder,
                        0, placeholder == null ? ImageLoaderKit.getDefaultImage() : placeholder);
            }

        } catch (Exception e) {
            // Any exception, such as a path that is neither MediaEntity nor String, is printed and
            // the page is left as it was.
            e.printStackTrace();
        }

    }
}
