/*
 * A single static instance is the only object, since the constructor is private. URL-based SVGA
 * playback and nine-patch backgrounds fetch their data and touch the view only in completion
 * callbacks. Downloaded animations go through createAnimView, which checks the download and picks
 * a player by file extension; each load method then sets a loop count before starting playback.
 * Streamer and level-up animations decode a local or asset SVGA and fill its named image slots
 * through an SVGADynamicEntity, built by putImage from plain bitmaps, from text drawn by
 * textBitmap and from views drawn by convertViewToBitmap2.
 */
package com.bribemex.kisslive.svga;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.net.download.AnimationDownloader;
import com.bribemex.kisslive.nim.chatroom.module.ChatGurBanAnimationAttachment;
import com.bribemex.kisslive.room.ui.base.BaseAnimationView;
import com.bribemex.kisslive.room.ui.base.SVGAAnimationView;
import com.bribemex.kisslive.room.ui.base.VAPAnimationView;
import com.bribemex.kisslive.room.ui.base.WEBPAnimationView;
import com.bribemex.kisslive.ui.view.RoomStreamerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.opensource.mysvgaex.SimpleSVGAManage;
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.Map;

/**
 * One place that turns animation names and URLs into playing views: SVGA pictures from URLs,
 * downloaded gift, mount, magic and background animations (SVGA, VAP mp4 or WebP, by the file
 * that was downloaded), the room streamers and nine-patch bubbles.
 */
public class SVGADispatcher {

    /**
     * Created eagerly when the class loads; getInstance returns this same object, so reading the
     * field directly is equivalent.
     */
    public static final SVGADispatcher instance = new SVGADispatcher();

    public static SVGADispatcher getInstance() {
        return instance;
    }

    private SVGADispatcher() {
    }

    /** Folder of SVGA files downloaded by URL. */
    public File getCacheDir() {
        // The folder sits under the app's cache directory, which Android may clear when storage
        // runs low; mkdirs runs on any call that finds the folder missing.
        File dir = new File(AppApplication.mContext.getCacheDir(), "svga");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A stable file name for a URL: the hash of the URL and the URL's extension. */
    public String getFileNameFromUrl(String url) {
        // A null URL is hashed exactly like an empty one, so every null or empty URL maps to the
        // same file name.
        String name = url == null ? "" : url;
        // The query string is cut off only to find the extension; the hash below covers the whole
        // URL, so two URLs that differ only in their query get different names with the same
        // extension.
        int query = name.indexOf('?');
        String path = query >= 0 ? name.substring(0, query) : name;
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash to count. For example, a URL path ending in
        // /anim.svga?v=2 gives .svga, while one ending in /a.b/anim has its only dot inside a
        // folder name and falls back to .svga.
        String extension = dot > path.lastIndexOf('/') && dot >= 0 ? path.substring(dot) : ".svga";
        try {
            // MD5 yields 16 bytes, written as 32 lowercase hex digits; masking each byte to 0..255
            // keeps it to exactly two digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb + extension;
        } catch (Exception e) {
            // This fallback runs only if MD5 or UTF-8 is unavailable: it uses the 32-bit String
            // hash in hex, which collides far more easily between URLs than the digest does.
            return Integer.toHexString(name.hashCode()) + extension;
        }
    }

    /**
     * Plays the SVGA at a full URL in the view; a plain image view shows its first frame. With no
     * view the file is only fetched and cached.
     */
    public void setSVGA(@Nullable ImageView view, String url) {
        // With no URL the call returns before any decode, so the view keeps whatever it showed.
        if (url == null || url.isEmpty()) {
            return;
        }
        // The view is used only inside the completion callback. A decode error does nothing,
        // leaving the view as it was.
        SimpleSVGAManage.INSTANCE.decodeFromURL(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                // An SVGAImageView plays the animation. Any other ImageView gets an SVGADrawable
                // that this code never starts.
                if (view instanceof SVGAImageView) {
                    ((SVGAImageView) view).setVideoItem(videoItem);
                    ((SVGAImageView) view).startAnimation();
                } else if (view != null) {
                    view.setImageDrawable(new SVGADrawable(videoItem));
                }
            }

            @Override
            public void onError() {
            }
        }, true);
    }

    /**
     * Sets the picture at the URL as the view's background, stretched as a nine-patch when it
     * carries nine-patch data; the given drawable shows until it has loaded.
     */
    public void set9PNG(@Nullable View view, String url, @Nullable Drawable placeholder) {
        // With no view there is nothing to load into, so the placeholder step is skipped as well.
        if (view == null) {
            return;
        }
        // The placeholder goes on before the URL check, so an empty URL still leaves the
        // placeholder as the background.
        if (placeholder != null) {
            view.setBackground(placeholder);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        // Glide.with(view) ties the request to the lifecycle of the view's host. asBitmap delivers
        // the raw Bitmap, so its nine-patch chunk can be read below.
        Glide.with(view).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A chunk exists only when the image was decoded from a compiled nine-patch. A
                // plain image gives null and is set as a stretched BitmapDrawable instead.
                byte[] chunk = resource.getNinePatchChunk();
                if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                    // An empty Rect is passed as the padding, so the drawable reports zero padding
                    // on all sides.
                    view.setBackground(new NinePatchDrawable(view.getResources(), resource, chunk, new android.graphics.Rect(), null));
                } else {
                    view.setBackground(new BitmapDrawable(view.getResources(), resource));
                }
            }

            // Nothing is done when the request is cleared, so the background set earlier stays in
            // place.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholderDrawable) {
            }
        });
    }

    /** A player for a downloaded animation, by the kind of file it came as; null if not downloaded. */
    @Nullable
    private BaseAnimationView createAnimView(@Nullable Context context, @Nullable String animName) {
        // Null comes back before any view is built when the context is missing or
        // checkDownloadMerge reports the name as not downloaded. A null from any loader below
        // therefore means there is nothing to play.
        if (context == null || animName == null || animName.isEmpty() || !AnimationDownloader.checkDownloadMerge(animName)) {
            return null;
        }
        String path = AnimationDownloader.getAnimFileByNameMerge(animName);
        // The VAP and WebP players take a FragmentActivity, so a context that is not one throws
        // ClassCastException here; the SVGA player accepts any Context. Any other path, for
        // example one ending in .svga, gets the SVGA player.
        if (path.endsWith(".mp4")) {
            return new VAPAnimationView((FragmentActivity) context);
        } else if (path.endsWith(".webp")) {
            return new WEBPAnimationView((FragmentActivity) context);
        }
        return new SVGAAnimationView(context);
    }

    /**
     * Plays a downloaded gift or rocket animation once, with the sender's and receiver's heads
     * and names where the file has slots for them.
     */
    @Nullable
    public BaseAnimationView loadBaseAnimView(@Nullable Context context, String animName, @Nullable String fromUserHead,
                                              @Nullable String firstName, @Nullable String toUserHead,
                                              @Nullable String secondName, boolean mute) {
        BaseAnimationView view = createAnimView(context, animName);
        if (view != null) {
            // One loop plays the gift once. playAnimFile takes both heads before both names, so
            // the arguments are reordered from this method's own parameter order.
            view.changeLoops(1);
            view.playAnimFile(AnimationDownloader.getAnimFileByNameMerge(animName), fromUserHead, toUserHead,
                    firstName, secondName, null, mute);
        }
        return view;
    }

    /** Plays a downloaded background animation over and over. */
    @Nullable
    public BaseAnimationView loadBackGroundAnimView(@Nullable Context context, String animName) {
        BaseAnimationView view = createAnimView(context, animName);
        if (view != null) {
            // A count of 0 gives the endless repeat, against 1 in the one-shot loaders. Mute is
            // passed as true, so a background never plays its sound.
            view.changeLoops(0);
            view.playAnimFile(AnimationDownloader.getAnimFileByNameMerge(animName), null, null, null, null, null, true);
        }
        return view;
    }

    /** Plays a mount (entrance vehicle) once, with the user's name, head and CP heads drawn in. */
    @Nullable
    public BaseAnimationView loadMountView(String from, @Nullable Context context, String animationName, String animationType,
                                           String inRoomColor, String nickNameColor, String nickName, int vip,
                                           @Nullable Bitmap headImg, @Nullable String headImgUrl,
                                           Map<String, String> cpHeadMap) {
        // The same as the full overload, with no CP head bitmap.
        return loadMountView(from, context, animationName, animationType, inRoomColor, nickNameColor, nickName, vip,
                headImg, headImgUrl, cpHeadMap, null);
    }

    @Nullable
    public BaseAnimationView loadMountView(String from, @Nullable Context context, String animationName, String animationType,
                                           String inRoomColor, String nickNameColor, String nickName, int vip,
                                           @Nullable Bitmap headImg, @Nullable String headImgUrl,
                                           Map<String, String> cpHeadMap, @Nullable Bitmap cpHeadBitmap) {
        // Unlike the other loaders, this one hands playUserInMountAnim the animation name itself
        // rather than the resolved file path.
        BaseAnimationView view = createAnimView(context, animationName);
        if (view != null) {
            view.changeLoops(1);
            // A null type, colour or nickname becomes an empty string before reaching the player;
            // the head bitmap, head URL and CP head map pass through as given.
            view.playUserInMountAnim(animationName, animationType == null ? "" : animationType,
                    inRoomColor == null ? "" : inRoomColor, nickNameColor == null ? "" : nickNameColor,
                    nickName == null ? "" : nickName, vip, headImg, headImgUrl, cpHeadMap, cpHeadBitmap, null);
        }
        return view;
    }

    /** Plays a Gurban (festival) animation once. */
    @Nullable
    public BaseAnimationView loadGurBanAnimView(@Nullable Context context, ChatGurBanAnimationAttachment attachment) {
        // attachment must not be null, because its name is read before any check.
        BaseAnimationView view = createAnimView(context, attachment.animationName);
        if (view != null) {
            view.changeLoops(1);
            view.playGurBanAnimFile(AnimationDownloader.getAnimFileByNameMerge(attachment.animationName), attachment, false);
        }
        return view;
    }

    /** A new player showing a downloaded magic effect; null if the effect is not downloaded. */
    @Nullable
    public SVGAImageView loadMagicAnimView(@Nullable Context context, String magicId) {
        // Magic effects use checkDownload and getAnimFileByName, not the Merge variants that
        // createAnimView uses.
        if (context == null || !AnimationDownloader.checkDownload(magicId)) {
            return null;
        }
        // The new view is returned at once; the effect appears only when decoding completes, and a
        // decode error leaves it blank.
        SVGAImageView view = new SVGAImageView(context);
        loadMagicAnimView(view, magicId);
        return view;
    }

    /** Shows a downloaded magic effect in the given player. */
    public void loadMagicAnimView(@Nullable SVGAImageView view, String magicId) {
        if (view == null || !AnimationDownloader.checkDownload(magicId)) {
            return;
        }
        SimpleSVGAManage.INSTANCE.decodeFromLocalCustomCache(AnimationDownloader.getAnimFileByName(magicId), new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                view.setVideoItem(videoItem);
                view.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    /** The room level-up animation with the new level written in. */
    public void loadRoomLevelUpgradeAnim(@Nullable SVGAImageView view, int level) {
        if (view == null) {
            return;
        }
        // Decodes the bundled asset room_level_upgrade.svga and draws the text into its image slot
        // named level.
        SimpleSVGAManage.INSTANCE.decodeFromAssets("room_level_upgrade.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0xFFFFFFFF);
                // White anti-aliased text at 16 sp: scaledDensity follows the user's font-size
                // setting, so at a scaled density of 3 the text is 48 px.
                paint.setTextSize(view.getResources().getDisplayMetrics().scaledDensity * 16);
                SVGADynamicEntity dynamic = new SVGADynamicEntity();
                dynamic.setDynamicImage(textBitmap("Lv." + level, paint), "level");
                // The loop count is set before startAnimation, so the upgrade plays once.
                view.setLoops(1);
                view.setImageDrawable(new SVGADrawable(videoItem, dynamic));
                view.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Plays a downloaded streamer (a banner that crosses the room) once, with the heads, the gift,
     * the amount, the given text views and texts drawn into its slots, and tells the listener when
     * it is over.
     */
    public ISVGAFeatureTask loadRoomStreamerView(@Nullable SVGAImageView view, String animName,
                                                 @Nullable Bitmap avatar, @Nullable Bitmap avatar1,
                                                 @Nullable View firstTv, @Nullable View secondTv, @Nullable View contentTv,
                                                 @Nullable Bitmap giftBitmap, @Nullable View amountView,
                                                 @Nullable SoftReference<RoomStreamerView.EndListener> listener,
                                                 boolean isSVip, String text1, String text2, TextPaint textPaint) {
        // All slots are filled before decoding starts, so the bitmaps are read and the views drawn
        // now, on the calling thread, not when the animation plays.
        SVGADynamicEntity dynamic = new SVGADynamicEntity();
        putImage(dynamic, avatar, "avatar");
        putImage(dynamic, avatar1, "avatar2");
        putImage(dynamic, giftBitmap, "gift");
        // Each view is measured and drawn into a new bitmap. A null view, or one that measures to
        // zero size, gives null, and putImage then leaves that slot unset.
        putImage(dynamic, convertViewToBitmap2(firstTv), "text1");
        putImage(dynamic, convertViewToBitmap2(secondTv), "text2");
        putImage(dynamic, convertViewToBitmap2(contentTv), "content");
        putImage(dynamic, convertViewToBitmap2(amountView), "amount");
        // The text slots depend on isSVip: an SVIP streamer uses name and desc, any other uses
        // name1 and name2. Each text is drawn only when the paint is present and the text is
        // non-empty.
        if (textPaint != null) {
            if (text1 != null && !text1.isEmpty()) {
                putImage(dynamic, textBitmap(text1, textPaint), isSVip ? "name" : "name1");
            }
            if (text2 != null && !text2.isEmpty()) {
                putImage(dynamic, textBitmap(text2, textPaint), isSVip ? "desc" : "name2");
            }
        }
        // The decode task is returned to the caller. The end listener is told in each of three
        // cases: right after decoding when there is no view, when the single loop finishes, or on
        // a decode error.
        return SimpleSVGAManage.INSTANCE.decodeFromLocalCustomCache(AnimationDownloader.getAnimFileByName(animName), new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                // A null view is checked only here, after decoding, so the end is still reported
                // for it.
                if (view == null) {
                    notifyEnd(listener);
                    return;
                }
                view.setLoops(1);
                // setCallback replaces any callback set on this view before, so an earlier
                // streamer's end would no longer be reported through it.
                view.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onFinished() {
                        notifyEnd(listener);
                    }

                    @Override
                    public void onRepeat() {
                    }

                    @Override
                    public void onStep(int frame, double percentage) {
                    }
                });
                view.setImageDrawable(new SVGADrawable(videoItem, dynamic));
                view.startAnimation();
            }

            @Override
            public void onError() {
                notifyEnd(listener);
            }
        });
    }

    /**
     * The listener is held only softly, so it may already be collected; in that case nothing is
     * called and the end goes unreported.
     */
    private static void notifyEnd(@Nullable SoftReference<RoomStreamerView.EndListener> listener) {
        RoomStreamerView.EndListener endListener = listener == null ? null : listener.get();
        if (endListener != null) {
            endListener.onEnd();
        }
    }

    private static void putImage(SVGADynamicEntity dynamic, @Nullable Bitmap bitmap, String key) {
        // Recycled bitmaps are skipped, because drawing them would throw; the slot then keeps the
        // animation's own image.
        if (bitmap != null && !bitmap.isRecycled()) {
            dynamic.setDynamicImage(bitmap, key);
        }
    }

    private static Bitmap textBitmap(String text, TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured text width and height the ascent-to-descent span, each rounded up
        // and at least 1, since createBitmap rejects a zero size.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The baseline sits at -ascent, so the tallest glyph touches the top edge. For example, an
        // ascent of -15 puts the baseline 15 px down.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /** Draws a view at its natural size into a new bitmap; null for no view or an empty one. */
    @Nullable
    public Bitmap convertViewToBitmap2(@Nullable View view) {
        if (view == null) {
            return null;
        }
        // UNSPECIFIED on both axes lets the view take its own wrap-content size, whatever its
        // parent. The layout call below is still needed, because a view that was never laid out
        // would draw at zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // A view that measures zero in either direction yields null, since createBitmap rejects
        // zero sizes.
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
