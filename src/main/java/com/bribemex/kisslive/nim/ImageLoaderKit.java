/*
 * Warms and reads Glide's cache of avatar images, each requested through a 100x100 size-suffixed
 * URL. buildAvatarCache looks up each account's avatar and preloads it.
 * getNotificationBitmapFromCache makes a blocking, cache-only read. On a miss it starts a preload
 * and returns null, so a later call for the same URL can hit the cache. Both paths must build the
 * same suffixed URL and size so that Glide's cache keys match.
 */
package com.bribemex.kisslive.nim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import cn.dranovel.simple_network_engine.other.DebugLog;
import com.bribemex.kisslive.util.StringUtil;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import com.bumptech.glide.Glide;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoaderKit {
    private static final String TAG = "ImageLoaderKit";

    private Context context;

    public ImageLoaderKit(Context context) {
        this.context = context;
    }

    /**
     * Both validators check only that the string is non-empty; they do not parse the URI.
     */
    public static boolean isImageUriValid(String uri) {
        return !TextUtils.isEmpty(uri);
    }

    public static boolean isLocalImageUriValid(String uri) {
        return !TextUtils.isEmpty(uri);
    }

    private static void asyncLoadAvatarBitmapToCache(String url) {
        if (url != null && isImageUriValid(url)) {
            // Same suffix and 100x100 size as the cache-only read below, so the preloaded entry is
            // the one that read finds. DATA keeps the downloaded source on disk.
            String ossUrl = StringUtil.getImageUrl(url, "_100x100_0_100");
            try {
                Glide.with(AppApplication.mContext).asDrawable().load(ossUrl).timeout(60000).diskCacheStrategy(DiskCacheStrategy.DATA).preload(100, 100);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void clear() {
    }

    public static Drawable getDefaultImage() {
        return ContextCompat.getDrawable(AppApplication.mContext, R.mipmap.ic_head_default);
    }

    //----------------------------------- 缓存相关 -------------------------------------------------
    public static void buildAvatarCache(List<String> accountList) {
        // A null or empty list returns without logging.
        if (accountList == null || accountList.isEmpty()) {
            return;
        }

        for (String account : accountList) {
            UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);

            // Accounts with no user info are skipped but still counted in the logged size.
            if (userInfo != null){
                asyncLoadAvatarBitmapToCache(userInfo.getAvatar());
            }
        }
        DebugLog.e(TAG, "build avatar cache completed, avatar count =" + accountList.size());
    }

    private static Bitmap getMemoryCachedAvatarBitmap(String url) {
        if (url != null && isImageUriValid(url)) {
            try {
                String ossUrl = StringUtil.getImageUrl(url, "_100x100_0_100");
                // get() blocks the calling thread. A cache miss, a timeout or any other failure
                // ends in the catch and yields null.
                Bitmap icon = (Bitmap) Glide.with(AppApplication.mContext).asBitmap().load(ossUrl).timeout(60000).onlyRetrieveFromCache(true).submit(100, 100).get();
                if (icon != null && !icon.isRecycled()) {
                    return icon;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap getNotificationBitmapFromCache(String url) {
        Bitmap bitmap = getMemoryCachedAvatarBitmap(url);
        if (bitmap == null) {
            asyncLoadAvatarBitmapToCache(url);
            return null;
        } else {
            return bitmap;
        }
    }
}
