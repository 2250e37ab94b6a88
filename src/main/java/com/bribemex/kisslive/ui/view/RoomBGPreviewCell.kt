/*
 * Shows a preview of one room background item inside a reusable cell and lets the user apply it or
 * buy it. bind accepts either a RoomBackgroundEntity or a DressEntity and sets the price, validity
 * and button state from it. It then picks a display path from previewUrl: ZIP and MP4 resources
 * play through showVideo once AnimationDownloader has them locally, and plain images load through
 * Glide. While attached, the cell listens on EventBus, and a finished download whose URL matches
 * previewUrl starts playback. Buying runs showBuyDialog then requestPurchaseRoomBgDress, applying
 * runs requestUseBackground, and all three do nothing unless activityRef still holds an activity.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import cn.dranovel.other.utils.ApplicationSingleton
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.other.views.BaseControl
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventRoomBGChanged
import com.bribemex.kisslive.eventbus.EventRoomBGPurchaseSucceed
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getAnimName
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isVideo
import com.bribemex.kisslive.util.isZip
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

import com.bumptech.glide.Glide

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

/**
 * 背景图道具预览Cell
 */
class RoomBGPreviewCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseControl<Any>(context, attrs, defStyleAttr) {

    /**
     * These view references are lateinit and are assigned once in init from the inflated layout,
     * so nothing may read them before construction finishes.
     */
    private lateinit var imageImg: ShapeableImageView
    private lateinit var videoLayout: FrameLayout
    private lateinit var priceTxt: AppCompatTextView
    private lateinit var validityTxt: AppCompatTextView
    private lateinit var confirmBtn: AppCompatTextView

    private lateinit var loadingView: AppCompatImageView

    /**
     * Holds the model from the last bind. Purchase callbacks compare it with their own model so
     * they only touch the views if the reused cell still shows the item they were started for.
     */
    internal var dataSource: Any? = null

    // 动画预览图地址
    private var previewUrl: String = ""

    // 缩略图地址
    private var thumbUrl: String = ""

    /**
     * The activity is held weakly. Each request and dialog reads it first and returns silently if
     * it is unset or gone, and it also scopes the AutoDispose subscriptions.
     */
    var activityRef: WeakReference<FragmentActivity> = WeakReference(null)

    init {
        val contentView = View.inflate(context, R.layout.cell_room_bg_preview, this)
        // View.inflate with a non-null root attaches the layout and returns that root, so this
        // replaces the cell's own layout params and makes it fill its parent.
        contentView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        imageImg = contentView.findViewById(R.id.imageImg)
        videoLayout = contentView.findViewById(R.id.videoLayout)
        priceTxt = contentView.findViewById(R.id.priceTxt)
        validityTxt = contentView.findViewById(R.id.validityTxt)
        confirmBtn = contentView.findViewById(R.id.confirmBtn)
        loadingView = contentView.findViewById(R.id.loadingView)

        previewUrl = ""
        thumbUrl = ""
    }

    /**
     * The cell can be rebound to another model, so every optional view is reset first. The
     * previous video view is removed and only the image stays visible before the model decides
     * what to show.
     */
    override fun bind(model: Any) {
        dataSource = model
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "RoomBGPreviewCell : bind --> dataSourceId = ${getDataSourceId()}")
        validityTxt.visibility = View.GONE
        priceTxt.visibility = View.GONE
        videoLayout.removeAllViews()
        videoLayout.visibility = View.GONE
        confirmBtn.visibility = View.GONE
        imageImg.visibility = View.VISIBLE
        if (model is RoomBackgroundEntity) {
            model.run {
                // The animated gifImgUrl is preferred when non-empty, otherwise the static image
                // is used. For example, gifImgUrl "" and imgUrl "a.png" give previewUrl "a.png",
                // and thumbUrl is always the static image.
                previewUrl =
                    if (gifImgUrl.isNullOrEmpty()) {
                        imgUrl ?: ""
                    } else {
                        gifImgUrl ?: ""
                    }
                thumbUrl = imgUrl ?: ""
                // The button appears only when canUse is "1". When isUse is also "1", it reads as
                // in use and its click sends no request, so the active background is never applied
                // again.
                if (canUse == "1") {
                    confirmBtn.visibility = View.VISIBLE
                    if (isUse == "1") {
                        confirmBtn.setText(R.string.room_background_in_use)
                        confirmBtn.setBackgroundResource(R.mipmap.theme_in_use_bg)
                    } else {
                        confirmBtn.setText(R.string.apply)
                        confirmBtn.setBackgroundResource(R.drawable.shape_rectangle_corners_16dp_gradient_start_8f70ff_end_8f70ff)
                    }
                    confirmBtn.setOnClickListener {
                        if (!SimpleFastDoubleClick.isFastDoubleClick()) {
                            if (isUse != "1") {
                                requestUseBackground(imgId)
                            }
                        }
                    }
                }
            }
        } else if (model is DressEntity) {
            model.run {
                previewUrl =
                    if (gifImgUrl.isNullOrEmpty()) {
                        roomBackground ?: ""
                    } else {
                        gifImgUrl ?: ""
                    }
                thumbUrl = roomBackground ?: ""
                // Only the first price entry is used, and the purchase button, price and validity
                // appear only when currencyType is "gold". The validity text is the day count
                // followed by the localized days string, so 30 days gives "30" plus that suffix.
                if (!priceList.isNullOrEmpty() && priceList[0] != null) {
                    val priceModel = priceList[0]
                    if (currencyType == "gold") {
                        confirmBtn.setText(R.string.purchase)
                        confirmBtn.visibility = View.VISIBLE
                        confirmBtn.setOnClickListener {
                            if (!SimpleFastDoubleClick.isFastDoubleClick()) {
                                showBuyDialog(model, priceModel, model.name)
                            }
                        }

                        priceTxt.visibility = View.VISIBLE
                        validityTxt.visibility = View.VISIBLE
                        priceTxt.text = StringUtil.subZeroAndDot(priceModel.discountGoldPrice)
                        validityTxt.text =
                            priceModel.day.toString() + ApplicationSingleton.getInstance.getStringFromResources(
                                R.string.days
                            )
                    }
                }
                // The spinner is cleared first because a previous model may have left it running.
                // buyPropStatusEnum is then checked so the cell shows the correct state after a
                // rebind: BUY_SUCCESS replaces the purchase button with apply or in use, and
                // BUYING shows the spinner again.
                hideLoading()
                if (buyPropStatusEnum === Constants.BuyPropStatusEnum.BUY_SUCCESS) {
                    confirmBtn.visibility = View.VISIBLE
                    if (isUse == "1") {
                        // Removing the listener makes a tap on the in-use label do nothing.
                        confirmBtn.setOnClickListener(null)
                        confirmBtn.setText(R.string.room_background_in_use)
                        confirmBtn.setBackgroundResource(R.mipmap.theme_in_use_bg)
                    } else {
                        confirmBtn.setText(R.string.apply)
                        confirmBtn.setBackgroundResource(R.drawable.shape_rectangle_corners_16dp_gradient_start_8f70ff_end_8f70ff)
                        confirmBtn.setOnClickListener {
                            if (!SimpleFastDoubleClick.isFastDoubleClick()) {
                                requestUseBackground(imgId)
                            }
                        }
                    }
                } else if (buyPropStatusEnum === Constants.BuyPropStatusEnum.BUYING) {
                    showLoading()
                }
            }
        } else return

        DebugLog.e("WADGAOZIVGRC", "previewUrl = $previewUrl")
        DebugLog.e("WADGAOZIVGRC", "thumbUrl = ${StringUtil.getImageUrl(thumbUrl, "")}")

        // The ZIP check runs before the video check. If the merged animation named by getAnimName
        // is already local it plays now. Otherwise the thumbnail is shown and a download is
        // queued, and onEvent plays it when AnimationDownloader reports success.
        if (previewUrl.isZip()) {

            // ZIP 资源：本地没有就先下载，下载完成后由 onEvent 播放
            DebugLog.e("WADGAOZIVGRC", "这是一个【ZIP】！！！")
            if (AnimationDownloader.checkDownloadMerge(getAnimName(previewUrl))) {
                DebugLog.e("WADGAOZIVGRC", "【ZIP】资源已经下载到本地，直播播放MP4 -->")
                showVideo()
            } else {
                DebugLog.e("WADGAOZIVGRC", "【ZIP】资源本地不存在，先去下载 -->")
                Glide.with(context).load(StringUtil.getImageUrl(thumbUrl, "")).into(imageImg)
                AnimationDownloader.getInstance()
                    .addToDownloadList(getAnimName(previewUrl), previewUrl)
            }
        } else if (previewUrl.isVideo()) {
            // MP4资源

            DebugLog.e("WADGAOZIVGRC", "这是一个 【MP4】！！！")
            // No local check is needed here because showVideo repeats it and queues the download
            // itself when the file is absent.
            showVideo()
        } else {

            // 图片资源

            DebugLog.e("WADGAOZIVGRC", "这是一个 【图片】！！！")
            // Static images load directly, with a placeholder shown until Glide finishes.
            Glide.with(context).load(StringUtil.getImageUrl(previewUrl, "")).placeholder(R.mipmap.placeholder_375).into(imageImg)
        }
    }

    /**
     * Nothing is released here. EventBus registration follows attach and detach instead.
     */
    override fun unbind() {

    }

    /**
     * Stops and hides the spinner. showLoading builds a new WebPDrawable each time, so hiding it
     * does not need to keep the old one.
     */
    private fun hideLoading() {
        loadingView.clear()
        loadingView.gone()
    }

    /**
     * BUYING is written to the model before the request starts, so a rebind during the call still
     * shows the spinner. The subscription is disposed according to the activity's lifecycle.
     */
    private fun requestPurchaseRoomBgDress(dressModel: DressEntity, priceId: String) {
        val activity = activityRef.get() ?: return
        dressModel.buyPropStatusEnum = Constants.BuyPropStatusEnum.BUYING
        showLoading()
        UserApi.purchaseRoomBgDress(priceId, true)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : DefaultSubscriber<DressEntity?>() {
                override fun onSuccess(data: DressEntity?) {
                    // The returned imgId is stored because applying needs the image id, not the
                    // dressId carried by the posted event. Only the button text and listener
                    // change here, and the background changes on the next bind.
                    dressModel.buyPropStatusEnum = Constants.BuyPropStatusEnum.BUY_SUCCESS
                    EventBus.getDefault().post(EventRoomBGPurchaseSucceed(dressModel.dressId))
                    dressModel.imgId = data?.imgId
                    if (dressModel == dataSource) {
                        hideLoading()
                        confirmBtn.setText(R.string.apply)
                        confirmBtn.setOnClickListener {
                            if (!SimpleFastDoubleClick.isFastDoubleClick()) {
                                requestUseBackground(dressModel.imgId)
                            }
                        }
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    // Resetting the status to NONE lets the next bind show the purchase button
                    // again. The server message is shown immediately.
                    dressModel.buyPropStatusEnum = Constants.BuyPropStatusEnum.NONE
                    message.toastNow()
                    if (dressModel == dataSource) {
                        hideLoading()
                    }
                }

                override fun onNetError(message: String?) {
                    dressModel.buyPropStatusEnum = Constants.BuyPropStatusEnum.NONE
                    R.string.net_error.toastNow()
                    if (dressModel == dataSource) {
                        hideLoading()
                    }
                }
            })
    }

    /**
     * Callers pass an image id, and it is sent with the current room id. On success only
     * EventRoomBGChanged is posted. This cell's label changes only when it is rebound with a
     * different isUse.
     */
    private fun requestUseBackground(dressId: String) {
        val activity = activityRef.get() ?: return
        ChatRoomApi.useBackground(
            RoomDataCenter.getInstance().roomId, dressId, null
        )
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(data: Any?) {
                    EventBus.getDefault().post(EventRoomBGChanged(dressId))
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                }
            })
    }

    /**
     * Fills the ${gold}, ${name} and ${day} placeholders of the localized template. For example,
     * day 7 replaces ${day} with "7", and gold uses the discounted price.
     */
    private fun showBuyDialog(dressModel: DressEntity, priceModel: DressPriceEntity, name: String) {
        val activity = activityRef.get() ?: return
        var msg = activity.getString(R.string.gold_prop_buy)
        msg = msg.replace(
            "\${gold}", StringUtil.subZeroAndDot(priceModel.discountGoldPrice)
        ).replace("\${name}", name)
            .replace("\${day}", java.lang.String.valueOf(priceModel.day))
        val confirmDialog = DialogProvider.showCommonDialog(
            msg,
            activity.getString(R.string.ensure),
            activity.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The purchase goes ahead when the discounted price is less than or equal to
                    // the user's gold. A higher price opens the insufficient-gold dialog instead,
                    // whose action opens the gold top-up and records a behavior event with the
                    // room id.
                    if (priceModel.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(activity) {
                            RoomDataCenter.getInstance().controller.showPayGold()
                            behavior(
                                "聊天室页面",
                                false,
                                "工具弹窗",
                                "背景图工具栏",
                                "充值页面",
                                RoomDataCenter.getInstance().roomId
                            )
                        }
                    } else {
                        requestPurchaseRoomBgDress(dressModel, priceModel.priceId)
                    }
                }
            })
        // The dialog cannot be dismissed with the back button or an outside touch, so only its
        // buttons close it.
        confirmDialog.mCancelable = false
        confirmDialog.mCanceledOnTouchOutside = false
        confirmDialog.show(activity.supportFragmentManager, "crystalBuy", activity)
    }

    private fun showLoading() {
        // The spinner is an animated WebP read from the app assets.
        val load = AssetStreamLoader(context, "loading.webp")
        val drawable = WebPDrawable(load)
        loadingView.setImageDrawable(drawable)
        loadingView.visible()
    }

    /**
     * Safe to call before a download finishes: it checks the local file again and, if it is
     * missing, shows the thumbnail and queues the download. Inside run, visible() acts on
     * videoLayout.
     */
    private fun showVideo() {
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "showVideo -->  dataSourceId = ${getDataSourceId()}")
        videoLayout.run {
            if (!AnimationDownloader.checkDownloadMerge(getAnimName(previewUrl))) {
                Glide.with(context).load(StringUtil.getImageUrl(thumbUrl, "")).into(imageImg)
                DebugLog.e("WADGAOZIVGRC", "showVideo --> 要播放的【MP4】资源本地不存在，先去下载 -->")
                AnimationDownloader.getInstance().addToDownloadList(getAnimName(previewUrl), previewUrl)
            } else {
                DebugLog.e("WADGAOZIVGRC", "showVideo --> 要播放的【MP4】已经在，直接播放 -->")
                visible()
                imageImg.visibility = View.GONE
                // The animation view comes from SVGADispatcher using the room controller's
                // context. It is detached from any previous parent because a view can have only
                // one parent, and addView would throw otherwise.
                val videoView = SVGADispatcher.getInstance().loadBackGroundAnimView(
                    RoomDataCenter.getInstance().controller.mContext?.get(), getAnimName(previewUrl)
                )?.animView?.apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    (parent as ViewGroup?)?.removeView(this)
                }

                addView(videoView)
            }
        }
    }

    /**
     * Used only for log lines. It returns "NULL" before any bind or for other model types.
     */
    private fun getDataSourceId(): String {
        var id = "NULL"
        if (dataSource is DressEntity) {
            id = (dataSource as DressEntity).dressId
        } else if (dataSource is RoomBackgroundEntity) {
            id = (dataSource as RoomBackgroundEntity).imgId
        }
        return id
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "RoomBGPreviewCell : onAttachedToWindow --> dataSourceId = ${getDataSourceId()}")
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Attach and detach can repeat while the cell is recycled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "RoomBGPreviewCell : onDetachedFromWindow --> dataSourceId = ${getDataSourceId()}")
        // Unregistering on detach stops off-screen cells from reacting to downloads and releases
        // the bus's reference to this view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * This runs on the main thread because it changes views. Only an exact match between the
     * downloaded URL and the current previewUrl is acted on, so downloads for other cells, or for
     * a model this cell no longer shows, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "_")
        DebugLog.e("WADGAOZIVGRC", "EventDownloadAnimationSuccess --> dataSourceId = ${getDataSourceId()} ")
        DebugLog.e("WADGAOZIVGRC", "animationName = ${event.animationName} , animationUrl = ${event.animationUrl}")
        // 只处理当前Cell正在预览的动画资源
        DebugLog.e("WADGAOZIVGRC", "previewUrl = $previewUrl")
        DebugLog.e("WADGAOZIVGRC", "thumbUrl = ${StringUtil.getImageUrl(thumbUrl, "")}")
        if (event.animationUrl == null || previewUrl != event.animationUrl) {
            DebugLog.e("WADGAOZIVGRC", "不是当前视图需要的动画资源，直接返回！！！")
            return
        }

        // 当前视图正在预览的动画资源下载完成，开始播放
        DebugLog.e("WADGAOZIVGRC", "当前视图正在预览的动画资源下载完成，开始播放 -->")
        showVideo()
    }
}
