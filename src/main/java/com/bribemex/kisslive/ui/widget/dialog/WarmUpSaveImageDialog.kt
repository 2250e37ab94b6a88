/*
 * Renders a warm-up activity poster and saves it to the photo gallery. init parses the
 * WarmUpEntity passed through NativeDataHolder, fills the text fields, and draws a QR code when a
 * share URL is present. It then waits for the first layout pass to size the banner to half the
 * root width and load it with Glide. When the image is ready, startSaveImage checks or requests
 * the media permission. About 200 ms later the whole root view is drawn into a bitmap and inserted
 * into MediaStore. Success and failure both show a toast and dismiss the dialog, and success also
 * finishes an open ShareActivity.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.activity.ShareActivity
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.QRCode
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.timeStamp2DateStr
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import kotlinx.android.synthetic.main.dialog_warm_up_save_image.view.*

import com.bumptech.glide.request.RequestListener

import com.bumptech.glide.request.target.Target

import com.bumptech.glide.load.DataSource

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.Glide
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_warm_up_save_image)
class WarmUpSaveImageDialog : BaseDialog() {

    override fun init() {
        // Animated spinner loaded from assets, shown while the poster loads and saves; each exit
        // path clears it.
        val loadingDrawable = WebPDrawable(AssetStreamLoader(activity, "loading.webp"))
        requireView().loading?.setImageDrawable(loadingDrawable)
        requireView().loading?.visible()
        val data = NativeDataHolder.removeData(warmUpDialogData) as String?
        val url = NativeDataHolder.removeData(shareUrl) as String?
        val entity = GsonManager.getDefaultGson().fromJson<WarmUpEntity>(data, object : TypeToken<WarmUpEntity>() {}.type)
        // With no usable entity there is nothing to draw, so it reports a save failure and closes
        // before the layout listener is registered.
        if (entity?.id.isNullOrBlank()) {
            R.string.picture_save_fail.toast()
            requireView().loading?.clear()
            requireView().loading?.gone()
            dismissAllowingStateLoss()
            return
        }

        //确保监听在布局加载完之前，之后再加载图片
        requireView().root?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first because the layoutParams change below triggers another layout
                // pass, which would otherwise start a second load.
                requireView().root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                requireView().image?.let {
                    val width = requireView().root.width
                    // The banner is half as tall as the root is wide: a root 1080 px wide gives a
                    // 1080×540 image.
                    it.layoutParams = ConstraintLayout.LayoutParams(width, width / 2)
                    // The image URL is passed through StringUtil.getImageUrl with an empty second
                    // argument. The request uses a 60 s timeout and shows the default image until
                    // it finishes.
                    activity?.let { fragmentActivity ->
                        Glide.with(fragmentActivity).load(StringUtil.getImageUrl(entity?.activityImg, ""))
                            .placeholder(ImageLoaderKit.getDefaultImage()).timeout(60000)
                            .listener(object : RequestListener<Drawable> {
                                // Returning false leaves Glide's own error handling for the target
                                // in place. The dialog still closes because the poster can't be
                                // completed without the banner.
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                    R.string.picture_save_fail.toast()
                                    view?.loading?.clear()
                                    dismissAllowingStateLoss()
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                    // The view is null if the dialog was already torn down while
                                    // the image was loading, and in that case nothing is saved.
                                    if (view != null) startSaveImage()
                                    return false
                                }
                            })
                            .into(requireView().image)
                    }
                }
            }
        })

        requireView().name?.text = entity?.activityName ?: ""
        requireView().desc?.text = entity?.activityDesc ?: ""
        // Combines a localized label with the room identity id, giving "label: id". A missing id
        // leaves just "label: ".
        requireView().roomId?.text = "${context?.resources?.getString(R.string.pk_mode_yule_search_user_hint)}: ${entity?.roomIdentityId ?: ""}"
        requireView().time?.text = entity?.startDt?.timeStamp2DateStr()
        if (url.isNullOrBlank()) {
            requireView().rtCode?.inVisible()
        } else {
            requireView().rtCode?.setImageBitmap(QRCode.createQRCode(url))
            requireView().rtCode?.visible()
        }
    }

    private fun startSaveImage() {
        // On API 33 (TIRAMISU) and above the check uses READ_MEDIA_IMAGES, and on older versions
        // WRITE_EXTERNAL_STORAGE. The same choice is repeated in the request below.
        if (activity != null && RxPermissions(activity!!).isGranted(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The capture is posted rather than run inside onResourceReady. Returning false there
            // means Glide sets the drawable into the view only after the listener returns.
            ViewUtil.getMainHandler()?.postDelayed({
                view?.root?.let { root -> saveImage(root) }
            }, 200)
        } else {
            // The request result arrives through threadOnIOMain and is bound to the activity
            // lifecycle with AutoDispose. A denial only shows the permission toast.
            activity?.let { RxPermissions(it).request(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE) }?.compose(RxSchedulersHelper.threadOnIOMain())?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))?.subscribe({
                if (it) {
                    ViewUtil.getMainHandler()?.postDelayed({
                        view?.root?.let { root -> saveImage(root) }
                    }, 200)
                } else {
                    R.string.photo_permission.toast()
                }
            }, {
            })
        }
    }

    /**
     * 根据一个 view 创建一个位图
     */
    private fun createViewBitmap(view: View): Bitmap {
        // The bitmap matches the view's size at 4 bytes per pixel, so a 1080×1620 root needs about
        // 7 MB. The save only runs after layout, so the width and height are already set.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * 根据位图保存文件到相册
     */
    private fun saveBitmapFile(activity: Activity, bitmap: Bitmap?): File? {
        // A null or recycled bitmap returns immediately, with no toast and no dismiss.
        if (bitmap == null) {
            return null
        }
        if (bitmap.isRecycled) {
            return null
        }
        try {
            // The title contains the current time in milliseconds, so repeated saves get distinct
            // names.
            var savedPath = MediaStore.Images.Media.insertImage(
                activity.contentResolver,
                bitmap, "ume_activity" + System.currentTimeMillis() + ".jpeg", "ume_activity"
            )
            // Asks the media scanner to index the new entry at the URI returned by insertImage.
            activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(savedPath)))

            R.string.picture_save_success.toast()
            view?.loading?.clear()
            dismissAllowingStateLoss()

            // After a successful save, any open ShareActivity is finished as well.
            if (ActivityCollector.isActivityExist(ShareActivity::class.java)) {
                ActivityCollector.getActivity(ShareActivity::class.java).finishActivity()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            R.string.picture_save_fail.toast()
            view?.loading?.clear()
            dismissAllowingStateLoss()
        }
        // Every path returns null, and saveImage ignores the result.
        return null
    }

    private fun saveImage(view: View) {
        activity?.let {
            // Captures the dialog's root view exactly as it is laid out, including the banner, the
            // texts and the QR code.
            val cache = createViewBitmap(view)
            saveBitmapFile(it, cache)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the spinner one last time if the dialog is destroyed partway through loading or
        // saving.
        view?.loading?.clear()
    }

    /**
     * The keys under which callers store data in NativeDataHolder. warmUpDialogData has the same
     * value as WarmUpDialog's key, so both dialogs read the same payload.
     */
    companion object {
        @JvmStatic
        val warmUpDialogData: String = "warmUpDialogData"

        @JvmStatic
        val shareUrl: String = "warmUpDialogDataShareUrl"
    }
}
