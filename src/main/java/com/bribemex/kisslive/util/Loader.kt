/*
 * Loads images into views through Glide and reads basic facts from video files. The image loaders
 * return early when the view's Activity is finishing or destroyed, then take one of two routes. An
 * ImageView receives the image directly, with a placeholder and an optional fallback drawable. Any
 * other view receives the result as its background through a custom target. With no view, load,
 * loadBlur and loadBitmap only preload the image using the application context. A failed http load
 * records details and sets the shared CommonInfoProvider.imageCDNError flag, and the video helpers
 * open and release one MediaMetadataRetriever per call.
 */
package com.bribemex.kisslive.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.ImageView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.net.HttpUrlProvider
import com.bribemex.kisslive.net.apis.BaseApi
import jp.wasabeef.glide.transformations.BlurTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

object Loader {

    /**
     * Shorthand for the full load with no placeholder and no fallback drawable; radius is only
     * used when the view is not an ImageView.
     */
    fun load(path: Any?, view: View?, radius: Int = 0) {
        load(path, view, null, radius, null)
    }

    /**
     * Bitmap counterpart of the shorthand above, forwarding to the full loadBitmap with a null
     * placeholder and a null fallback.
     */
    fun loadBitmap(path: Any?, view: View?, radius: Int = 0) {
        loadBitmap(path, view, null, radius, null)
    }

    /**
     * Same flow as load(), except the ImageView branch adds a fixed BlurTransformation(15, 2) transform.
     */
    fun loadBlur(
        path: Any?,
        view: View?,
        place: Drawable?,
        radius: Int = 0,
        cdnDrawable: Drawable? = null,
    ) {
        // Any Exception thrown while building or starting the request is swallowed by the catch at
        // the end, so the caller gets no signal that nothing was loaded.
        try {
            if (view != null) {
                // Glide.with rejects a destroyed Activity, so this check returns before reaching
                // it; a context that is not an Activity passes the check.
                if (checkActivityDestroy(view.context) || path == null) return
                // For ImageView the blur parameters are fixed at BlurTransformation(15, 2) and `radius` is
                // ignored. Only the branch below uses `radius`.
                if (view is ImageView) {
                    clear(view)
                    // Chain order: load the model, show `place` while loading, blur the decoded
                    // bitmap, attach the listener, optionally set an error drawable, cap the
                    // request at 60 000 ms, then bind to the ImageView.
                    Glide.with(view.context)
                        .load(path)
                        .placeholder(place)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(15, 2)))
                        .listener(object :
                            RequestListener<Drawable> {
                            // Runs on failure for any model type, but the domain bookkeeping below
                            // applies only when the model's string form begins with http; other
                            // models such as resource ids or files go straight to the fallback
                            // step.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                // 图片 CDN 出错时记录错误，并标记切换到备用图片域名
                                if (path.toString().startsWith("http")) {
                                    var url = path.toString()
                                    val patchUrl = HttpUrlProvider.PATCH_IMAGE_URL
                                    // A URL that already contains the patch host skips all
                                    // bookkeeping, so a failure on the fallback domain neither
                                    // logs nor sets the flag again.
                                    if (!url.contains(patchUrl)) {
                                        if (url.startsWith(HttpUrlProvider.OSS_IMAGE_URL)) {
                                            // When the path starts with OSS_IMAGE_URL followed by
                                            // the current domain, that prefix is swapped for
                                            // PATCH_IMAGE_URL and the rest of the path is kept. If
                                            // another domain follows OSS_IMAGE_URL, replace finds
                                            // nothing and url is unchanged. The rewritten url is
                                            // used only in the log message.
                                            url = url.replace(
                                                HttpUrlProvider.OSS_IMAGE_URL + HttpUrlProvider.getCurrentDomain(),
                                                patchUrl
                                            )
                                        }
                                        // Logging and the toast happen only while
                                        // DebugLog.logIsOpen is true; the flag update below does
                                        // not depend on it.
                                        if (DebugLog.logIsOpen) {
                                            DebugLog.e(
                                                "EQVVHCPYETEM",
                                                "\u89e6\u53d1CDN\u9519\u8bef\uff0c\u539f\u59cb\u56fe\u7247\u5730\u5740\uff1a" + path +
                                                    " , \u4fee\u6b63\u540e\u56fe\u7247\u5730\u5740\uff1a" + url
                                            )
                                            // The toast appears only while imageCDNError is still
                                            // false and test-encrypt mode is off, so once the flag
                                            // has been set, later failures log without a toast.
                                            if (!CommonInfoProvider.imageCDNError && !BaseApi.isTestEncrypt()) {
                                                DebugLog.showDebugToast(
                                                    "\u89e6\u53d1\u56fe\u7247CDN\u9519\u8bef\uff0c\u56fe\u7247\u57df\u540d\u5207\u6362\u5230 " +
                                                        HttpUrlProvider.PATCH_IMAGE_URL
                                                )
                                            }
                                        }
                                        // The shared flag is set only outside test-encrypt mode,
                                        // and nothing in this object sets it back to false.
                                        if (!BaseApi.isTestEncrypt()) {
                                            CommonInfoProvider.imageCDNError = true
                                        }
                                    }
                                }
                                // Setting cdnDrawable here puts the fallback on the view at once;
                                // the try keeps an exception while setting it from leaving the
                                // Glide callback.
                                try {
                                    if (cdnDrawable != null)
                                        view.setImageDrawable(cdnDrawable)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Returning false lets Glide continue its normal failure handling,
                                // which shows the drawable given to error() on the target.
                                return false
                            }

                            // Returning false lets Glide hand the resource to the ImageView as
                            // usual; this listener only acts on failure.
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }
                        }).apply {
                            // cdnDrawable is both handed to error() here and set directly on the view
                            // in onLoadFailed. A null cdnDrawable skips both.
                            if (cdnDrawable != null) {
                                error(cdnDrawable)
                            }
                        }.timeout(60 * 1000).into(view)
                } else {
                    // `place` stays as the background until onResourceReady replaces it.
                    // onResourceCleared is empty, so the last background is kept after a clear.
                    view.background = place
                    // For a view that is not an ImageView, the decoded image is rounded with
                    // RoundedCorners(radius). It is then delivered to a CustomViewTarget, which
                    // sizes the request from this view and sets the result as its background
                    // rather than its image.
                    Glide.with(view.context)
                        .load(path)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
                        .timeout(60 * 1000)
                        .into(object :
                            CustomViewTarget<View, Drawable>(view) {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?,
                            ) {
                                try {
                                    // A failure while assigning the background is printed and
                                    // ignored, whether it is an Exception or an Error, and the
                                    // view keeps `place`.
                                    view.background = resource
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } catch (err: Error) {
                                    err.printStackTrace()
                                }
                            }

                            // Nothing is set on failure, so `place` stays as the background.
                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceCleared(placeholder: Drawable?) {

                            }
                        })
                }
            } else {
                // With no view there is nothing to show, so the image is only fetched into Glide's
                // caches under the application context, which is not tied to any Activity's
                // lifecycle.
                Glide.with(AppApplication.mContext)
                    .asDrawable()
                    .load(path)
                    .timeout(60 * 1000).preload()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shorthand for the GIF loader with no placeholder.
     */
    fun loadGif(path: Any, view: ImageView?) {
        loadGif(path, view, null)
    }

    /**
     * For an ImageView, applies `place` and sets `cdnDrawable` on failure. For any other view,
     * loads into the background with RoundedCorners(radius).
     */
    fun load(path: Any?, view: View?, place: Drawable?, radius: Int = 0, cdnDrawable: Drawable? = null) {
        // Same structure as loadBlur without the blur transform; the comments there cover the
        // failure listener, the URL bookkeeping and the two view routes.
        try {
            if (view != null) {
                if (checkActivityDestroy(view.context) || path == null) return
                if (view is ImageView) {
                    clear(view)
                    Glide.with(view.context)
                        .load(path)
                        .placeholder(place)
                        .listener(object :
                            RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                // 图片 CDN 出错时记录错误，并标记切换到备用图片域名
                                if (path.toString().startsWith("http")) {
                                    var url = path.toString()
                                    val patchUrl = HttpUrlProvider.PATCH_IMAGE_URL
                                    // Same skip rule as in loadBlur: a URL already on the patch
                                    // host causes no logging and no flag change.
                                    if (!url.contains(patchUrl)) {
                                        if (url.startsWith(HttpUrlProvider.OSS_IMAGE_URL)) {
                                            url = url.replace(
                                                HttpUrlProvider.OSS_IMAGE_URL + HttpUrlProvider.getCurrentDomain(),
                                                patchUrl
                                            )
                                        }
                                        if (DebugLog.logIsOpen) {
                                            DebugLog.e(
                                                "EQVVHCPYETEM",
                                                "\u89e6\u53d1CDN\u9519\u8bef\uff0c\u539f\u59cb\u56fe\u7247\u5730\u5740\uff1a" + path +
                                                    " , \u4fee\u6b63\u540e\u56fe\u7247\u5730\u5740\uff1a" + url
                                            )
                                            if (!CommonInfoProvider.imageCDNError && !BaseApi.isTestEncrypt()) {
                                                DebugLog.showDebugToast(
                                                    "\u89e6\u53d1\u56fe\u7247CDN\u9519\u8bef\uff0c\u56fe\u7247\u57df\u540d\u5207\u6362\u5230 " +
                                                        HttpUrlProvider.PATCH_IMAGE_URL
                                                )
                                            }
                                        }
                                        // The flag is written only outside test-encrypt mode,
                                        // matching the other loaders.
                                        if (!BaseApi.isTestEncrypt()) {
                                            CommonInfoProvider.imageCDNError = true
                                        }
                                    }
                                }
                                try {
                                    if (cdnDrawable != null)
                                        // The fallback is applied directly on failure; error()
                                        // below also passes it to Glide's own failure handling.
                                        view.setImageDrawable(cdnDrawable)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // false keeps Glide's default failure path, so the error drawable
                                // is shown by the target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }
                        }).apply {
                            if (cdnDrawable != null) {
                                error(cdnDrawable)
                            }
                        }.timeout(60 * 1000).into(view)
                } else {
                    // `place` shows until the rounded image arrives and stays if the load fails,
                    // since the failure and clear callbacks below do nothing.
                    view.background = place
                    Glide.with(view.context)
                        .load(path)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
                        .timeout(60 * 1000)
                        .into(object :
                            CustomViewTarget<View, Drawable>(view) {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?,
                            ) {
                                try {
                                    view.background = resource
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } catch (err: Error) {
                                    err.printStackTrace()
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceCleared(placeholder: Drawable?) {

                            }
                        })
                }
            } else {
                // Preload only, as in loadBlur when no view is given.
                Glide.with(AppApplication.mContext).asDrawable().load(path).timeout(60 * 1000).preload()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Bitmap variant of load: asBitmap() makes Glide decode to a Bitmap, so the listener and
     * targets are typed on Bitmap and the background route wraps the result in a BitmapDrawable.
     */
    fun loadBitmap(path: Any?, view: View?, place: Drawable?, radius: Int = 0, cdnDrawable: Drawable? = null) {
        try {
            if (view != null) {
                if (checkActivityDestroy(view.context) || path == null) return
                if (view is ImageView) {
                    clear(view)
                    // asBitmap yields a single static Bitmap, so an animated source shows only one
                    // frame.
                    Glide.with(view.context)
                        .asBitmap()
                        .load(path)
                        .placeholder(place)
                        .listener(object :
                            RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                // 图片 CDN 出错时记录错误，并标记切换到备用图片域名
                                if (path.toString().startsWith("http")) {
                                    var url = path.toString()
                                    val patchUrl = HttpUrlProvider.PATCH_IMAGE_URL
                                    if (!url.contains(patchUrl)) {
                                        if (url.startsWith(HttpUrlProvider.OSS_IMAGE_URL)) {
                                            url = url.replace(
                                                HttpUrlProvider.OSS_IMAGE_URL + HttpUrlProvider.getCurrentDomain(),
                                                patchUrl
                                            )
                                        }
                                        if (DebugLog.logIsOpen) {
                                            DebugLog.e(
                                                "EQVVHCPYETEM",
                                                "\u89e6\u53d1CDN\u9519\u8bef\uff0c\u539f\u59cb\u56fe\u7247\u5730\u5740\uff1a" + path +
                                                    " , \u4fee\u6b63\u540e\u56fe\u7247\u5730\u5740\uff1a" + url
                                            )
                                            if (!CommonInfoProvider.imageCDNError && !BaseApi.isTestEncrypt()) {
                                                DebugLog.showDebugToast(
                                                    "\u89e6\u53d1\u56fe\u7247CDN\u9519\u8bef\uff0c\u56fe\u7247\u57df\u540d\u5207\u6362\u5230 " +
                                                        HttpUrlProvider.PATCH_IMAGE_URL
                                                )
                                            }
                                        }
                                        if (!BaseApi.isTestEncrypt()) {
                                            CommonInfoProvider.imageCDNError = true
                                        }
                                    }
                                }
                                try {
                                    if (cdnDrawable != null)
                                        // setImageDrawable takes a Drawable even though this
                                        // request decodes Bitmaps, so the fallback can be any
                                        // drawable type.
                                        view.setImageDrawable(cdnDrawable)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any,
                                target: Target<Bitmap>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }
                        }).apply {
                            if (cdnDrawable != null) {
                                error(cdnDrawable)
                            }
                        }.timeout(60 * 1000).into(view)
                } else {
                    view.background = place
                    Glide.with(view.context)
                        .asBitmap()
                        .load(path)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(radius)))
                        .timeout(60 * 1000)
                        .into(object :
                            CustomViewTarget<View, Bitmap>(view) {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?,
                            ) {
                                try {
                                    // The Bitmap is wrapped with this view's Resources, so the
                                    // drawable takes the display density of that context.
                                    view.background = BitmapDrawable(view.context.resources, resource)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } catch (err: Error) {
                                    err.printStackTrace()
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceCleared(placeholder: Drawable?) {

                            }
                        })
                }
            } else {
                // With no view, this preloads through asDrawable() exactly as load does.
                Glide.with(AppApplication.mContext)
                    .asDrawable()
                    .load(path)
                    .timeout(60 * 1000).preload()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * GIF loading for ImageViews only. A null view does nothing, there is no preload branch, and
     * there is no null-path check because path is non-null.
     */
    fun loadGif(path: Any, view: ImageView?, place: Drawable?) {
        if (view != null) {
            try {
                if (checkActivityDestroy(view.context)) return
                clear(view)
                // asGif makes Glide decode to an animated GifDrawable; the placeholder shows until
                // it is ready, and the request is capped at 60 000 ms.
                Glide.with(view.context)
                    .asGif()
                    .load(path)
                    .timeout(60 * 1000)
                    .placeholder(place).into(view)
            } catch (e: Exception) {
                // Exceptions from starting the request are printed, not passed to the caller.
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns a frame from the start of the video, or null when the source cannot be opened or
     * read.
     */
    fun getVideoThumbnail(context: Context, videoUri: Uri): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, videoUri)
            // getFrameAtTime takes microseconds, so 0 asks for the frame at or nearest the start;
            // it can also return null itself when no frame can be decoded.
            retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Release runs after the frame has been taken or the error has been handled, so the
            // retriever's native resources are freed on both paths.
            retriever.release()
        }
    }

    /**
     * Reads the duration metadata of a file path and formats it as minutes and seconds; failing to
     * open the file yields 00:00.
     */
    fun getVideoDurationFormatted(path: String): String {
        val retriever = MediaMetadataRetriever()
        return try {
            // setDataSource(String) throws for a path it cannot open, and the catch below turns
            // that into 00:00.
            retriever.setDataSource(path)

            // 获取视频时长（以毫秒为单位）
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L

            // 格式化为 MM:ss
            formatDuration(durationMs)
        } catch (e: Exception) {
            "00:00"
        } finally {
            retriever.release()
        }
    }

    /**
     * Integer division drops partial seconds, and minutes are not wrapped into hours. For example,
     * 3 725 400 ms gives 3725 s, which is 62 minutes and 5 seconds, printed as 62:05.
     */
    private fun formatDuration(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60

        // %02d pads each part to at least two digits, so 65 000 ms gives 01:05 and 0 ms gives
        // 00:00.
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Only an Activity context can be checked. Any other context, including null, an application
     * context or a wrapper around an Activity, is logged and treated as alive, so loading goes
     * ahead.
     */
    private fun checkActivityDestroy(context: Context?): Boolean {
        if (context is Activity) {
            // The smart cast to Activity selects the Activity overload below rather than calling
            // this method again.
            return checkActivityDestroy(context)
        } else {
            log("Loader -> context not belong to activity: ${context?.toString()}")
            return false
        }
    }

    private fun checkActivityDestroy(activity: Activity?): Boolean {
        // A null activity counts as destroyed; isFinishing catches teardown in progress and
        // isDestroyed catches teardown already done.
        return activity == null || activity.isFinishing || activity.isDestroyed
    }
}
