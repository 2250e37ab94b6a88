// Stand-in for the draggable image viewer: shows pictures full screen in a pager, with the viewer's id as a watermark.
package com.draggable.library.extension;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.draggable.library.WatermarkView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageViewerHelper {
    public static final class ImageInfo {
        public final String thumbnailUrl;
        public final String originUrl;
        public final long imgSize;

        /** One address serves as both the thumbnail and the full image. */
        public ImageInfo(String url) {
            this(url, url, 0);
        }

        public ImageInfo(String thumbnailUrl, String originUrl, long imgSize) {
            this.thumbnailUrl = thumbnailUrl;
            this.originUrl = originUrl;
            this.imgSize = imgSize;
        }
    }

    private ImageViewerHelper() {
    }

    public static void showSimpleImage(Context context, String userIdentityId, String url, String thumbUrl, View view) {
        showSimpleImage(context, userIdentityId, url, thumbUrl, view, true);
    }

    public static void showSimpleImage(Context context, String userIdentityId, String url, String thumbUrl, View view,
                                       boolean showWithAnimator) {
        showImages(context, userIdentityId, view == null ? null : Collections.singletonList(view),
                Collections.singletonList(new ImageInfo(thumbUrl, url, 0)), 0, showWithAnimator);
    }

    /**
     * Opens the pictures at index; a tap closes the viewer. The source views only stand for where the
     * pictures came from, and showWithAnimator fades the viewer in.
     */
    public static void showImages(Context context, String userIdentityId, List<? extends View> views,
                                  List<ImageInfo> images, int index, boolean showWithAnimator) {
        if (images == null || images.isEmpty()) {
            return;
        }
        final List<ImageInfo> items = new ArrayList<>(images);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> dialog.dismiss());
                ImageInfo info = items.get(position);
                String full = TextUtils.isEmpty(info.originUrl) ? info.thumbnailUrl : info.originUrl;
                if (TextUtils.isEmpty(info.thumbnailUrl) || TextUtils.equals(info.thumbnailUrl, full)) {
                    Glide.with(imageView).load(full).into(imageView);
                } else {
                    Glide.with(imageView).load(full).thumbnail(Glide.with(imageView).load(info.thumbnailUrl)).into(imageView);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(index, items.size() - 1)));
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(userIdentityId)) {
            WatermarkView watermark = new WatermarkView(context);
            watermark.setUserIdentityId(userIdentityId);
            root.addView(watermark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        dialog.setContentView(root);
        if (showWithAnimator) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(250L).start();
        }
        dialog.show();
    }
}
