// Stand-in for the draggable image viewer: shows pictures full screen in a pager, with the viewer's id as a watermark and a save button.
package com.draggable.library.extension;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.draggable.library.WatermarkView;
import com.draggable.library.extension.view.GifDownloadHelper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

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
                                       boolean showDownloadButton) {
        showImages(context, userIdentityId, view == null ? null : Collections.singletonList(view),
                Collections.singletonList(new ImageInfo(thumbUrl, url, 0)), 0, showDownloadButton);
    }

    /**
     * Opens the pictures at index; a tap closes the viewer. The source views only stand for where the
     * pictures came from. The save button puts the shown picture, watermarked with the id, in the album.
     */
    public static void showImages(Context context, String userIdentityId, List<? extends View> views,
                                  List<ImageInfo> images, int index, boolean showDownloadButton) {
        // This stub never reads the views argument, unlike the library, which uses each source
        // view's place on screen to animate the picture out of it and back into it on close.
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
        if (showDownloadButton) {
            ImageButton save = new ImageButton(context);
            save.setImageResource(android.R.drawable.stat_sys_download);
            save.setBackgroundColor(Color.TRANSPARENT);
            save.setOnClickListener(v -> {
                ImageInfo info = items.get(pager.getCurrentItem());
                save(context, userIdentityId, TextUtils.isEmpty(info.originUrl) ? info.thumbnailUrl : info.originUrl);
            });
            int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin);
            root.addView(save, params);
        }
        dialog.setContentView(root);
        dialog.show();
    }

    /** GIFs go through GifDownloadHelper; other pictures are loaded, watermarked and written to Pictures. */
    private static void save(Context context, String userIdentityId, String url) {
        String path = Uri.parse(url).getPath();
        if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".gif")) {
            GifDownloadHelper.INSTANCE.downloadGifAndSaveToAlbum(context, url, userIdentityId,
                    System.currentTimeMillis() + ".gif", (saved, message) -> Unit.INSTANCE);
            return;
        }
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                Bitmap bitmap = Glide.with(app).asBitmap().load(url).submit().get();
                Bitmap marked = GifDownloadHelper.INSTANCE.drawWatermark(bitmap, context, userIdentityId);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                }
                Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
                        if (out != null) {
                            marked.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ImageViewerHelper", "save failed: " + url, e);
            }
        }, "ImageViewerSave").start();
    }
}
