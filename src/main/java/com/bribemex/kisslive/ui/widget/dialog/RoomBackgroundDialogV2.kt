/*
 * Shows a bottom sheet with two horizontal rows of room backgrounds: the room's own backgrounds
 * and dress backgrounds that can be bought. Each time the dialog becomes visible, loadData fetches
 * the list and bindData marks the background in use, builds the adapters and wires the click
 * handlers. Tapping a usable own background calls useBackground. Tapping purchase on a dress item
 * goes through showBuy, which opens a gold, diamond or crystal confirmation, and confirming calls
 * purchase. A successful purchase marks the dress as owned and reloads with refreshDressListItem
 * false, so only the own row is rebuilt. Load failures dismiss the dialog, while purchase and use
 * failures only show a toast.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.RespRoomBackgroundList
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomBackgroundAdapter
import com.bribemex.kisslive.ui.adapter.RoomBackgroundDressAdapter
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_background_v2)
class RoomBackgroundDialogV2 : BaseBottomAnimDialog() {

    /**
     * Rebuilt on every bindData call, over the same entity list that the click handler indexes
     * into.
     */
    private var adapter: RoomBackgroundAdapter? = null
    /**
     * Created only when bindData runs with refreshDressItem true. The reload after a purchase
     * keeps this instance, whose items purchase has already updated.
     */
    private var dressAdapter: RoomBackgroundDressAdapter? = null

    /**
     * Nothing is prepared here; all views are filled from onSupportVisible once data arrives.
     */
    override fun init() {}

    /**
     * A full refresh on every visibility change rebuilds both rows, for example after returning
     * from the editor or preview screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        loadData(true)
    }

    /**
     * The loading animation is hidden only on a non-null success. Both error paths dismiss the
     * whole dialog, so there is never a half-filled dialog left to recover from.
     */
    private fun loadData(refreshDressListItem: Boolean) {
        showLoading()
        ChatRoomApi.queryBackgroundList("")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                object : DefaultSubscriber<RespRoomBackgroundList>() {
                    override fun onSuccess(resp: RespRoomBackgroundList?) {
                        if (resp != null) {
                            bindData(resp, refreshDressListItem)
                            hideLoading()
                        } else {
                            // A null body is handled like a network error: a toast is shown and
                            // the dialog is dismissed.
                            onNetError(null)
                        }
                    }

                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                        dismissAllowingStateLoss()
                    }

                    override fun onApiError(errorCode: Int, msg: String?, errorExtra: Any?) {
                        toast(msg)
                        dismissAllowingStateLoss()
                    }

                }
            )
    }

    private fun bindData(resp: RespRoomBackgroundList, refreshDressItem: Boolean) {
        val list = resp.imgList
        if (list.isNotEmpty()) {
            // The custom-upload button is wired only when the own list is non-empty. With an empty
            // list it keeps whatever click behaviour the layout gives it.
            val customText = requireView().findViewById<TextView>(R.id.custom)
            customText?.setOnClickListener {
                AppApi.uploadBehavior(
                    "聊天室页面",
                    null,
                    "点击",
                    "工具弹窗",
                    "背景图工具栏",
                    "点击上传",
                    RoomDataCenter.getInstance().roomId
                )
                val customBackGroundOpen = resp.customBackGroundOpen
                // Only the exact value "1" opens the editor. Null, blank or any other value shows
                // the pay dialog instead.
                if (!customBackGroundOpen.isNullOrBlank() && resp.customBackGroundOpen == "1") {
                    Navigator.navRoomEditBackground(context)
                } else {
                    val mDialog = EditRoomBackgroundPayDialog()
                    val bundle = Bundle()
                    bundle.putString(
                        EditRoomBackgroundPayDialog.title,
                        resources.getString(R.string.room_custom_background_open_title)
                    )
                    // The "${name}" placeholder in the content text is replaced by the cost. When
                    // the cost is null, the same fixed default is used here and for the price
                    // argument below, so the text and the price stay in agreement.
                    val backgroundCostPrice = resources.getString(R.string.room_custom_background_open_content).replace(
                        "\${name}",
                        resp.customBackGroundOpenCost ?: "6666"
                    )
                    bundle.putString(
                        EditRoomBackgroundPayDialog.content,
                        backgroundCostPrice
                    )
                    bundle.putString(
                        EditRoomBackgroundPayDialog.price,
                        resp.customBackGroundOpenCost ?: "6666"
                    )
                    mDialog.arguments = bundle
                    // The pay dialog is a child of this dialog, so it is tied to this dialog's
                    // fragment manager and lifecycle.
                    mDialog.show(childFragmentManager, "EditRoomBackgroundPayDialog", activity)
                }
            }
        }


        // 标记当前使用中的背景，自有背景中没有时再查装扮背景
        resp.imgId?.let { imgId ->
            if (imgId.isNotBlank()) {
                // Every own item with the matching imgId is marked as in use. Dress items are
                // checked only if none matched. Example: if imgId "b2" is in both lists, only the
                // own entry gets isUse "1".
                var inList = false
                list.forEach {
                    if (it.imgId == resp.imgId) {
                        it.isUse = "1"
                        inList = true
                    }
                }
                if (!inList) {
                    resp.roomBgList.forEach {
                        if (it.imgId == resp.imgId) {
                            it.isUse = "1"
                        }
                    }
                }
            }
        }

        // The adapter wraps the same list objects that were just marked, so the in-use flags show
        // up in the row.
        adapter = RoomBackgroundAdapter(list)
        adapter?.listener = (object : RoomBackgroundAdapter.PreviewListener {
            override fun onPreview(bgUrl: String) {
                showPreview(bgUrl)
            }

        })
        // The order of checks decides the outcome. Rapid repeat taps are dropped first, then taps
        // on the item already in use. An item with canUse "1" is selected. Otherwise, only type
        // "roomLevel" gives feedback, a toast naming the room level it needs. Other types do
        // nothing.
        adapter?.setOnItemClickListener { _, _, position ->
            if (TouchUtil.isFastClick()) {
                return@setOnItemClickListener
            }
            list[position].let { entity ->
                if ("1" == entity.isUse) {
                    return@setOnItemClickListener
                }
                if (entity.canUse == "1") {
                    // The selection changes in the row right away. The request's result never
                    // touches the adapter again.
                    adapter?.notifySingle(position)
                    useBackground(entity.imgId)
                    return@setOnItemClickListener
                }
                when(entity.type){
                    "roomLevel"->{
                        toastNow(
                            context?.getString(R.string.room_level_unblock)
                                ?.replace("\${level}", entity.roomLevel.toString())
                        )
                    }
                }
            }
        }
        // The same RecyclerView is looked up three times. Each lookup is null-safe, so a layout
        // without this id just skips the setup.
        requireView().findViewById<RecyclerView>(R.id.myBgRecy)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.myBgRecy)?.adapter = adapter
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.myBgRecy))

        // The dress row is rebuilt only on a full refresh. After a purchase it keeps its adapter,
        // which purchase has already refreshed.
        if (refreshDressItem) {
            dressAdapter =
                RoomBackgroundDressAdapter(resp.roomBgList).apply {
                    listener = object : RoomBackgroundDressAdapter.DressCallback {
                        override fun onPreview(bgUrl: String) {
                            showPreview(bgUrl)
                        }

                        override fun onPurchase(price: DressPriceEntity, dressName: String) {
                            showBuy(price, dressName)
                        }
                    }
                }
            requireView().findViewById<RecyclerView>(R.id.dressBgRecy)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.dressBgRecy)?.adapter = dressAdapter
            ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.dressBgRecy))
        }

    }

    /**
     * The animation is shown only when the room controller holds a context reference that is still
     * alive. Otherwise no loading indicator appears at all, but the request still goes ahead.
     */
    private fun showLoading() {
        val reference = RoomDataCenter.getInstance().controller.mContext
        reference?.let {
            it.get()?.let { activity ->
                activity.let {
                    val loader = AssetStreamLoader(activity, "loading.webp")
                    val drawable = WebPDrawable(loader)
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
                    requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
                }
            }
        }
    }

    private fun hideLoading() {
        // The drawable is cleared before the view is hidden, so the animation does not keep
        // running while out of sight.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    /**
     * The preview opens as a child dialog with the image passed under the "url" key. The event is
     * logged with a null roomId turned into an empty string.
     */
    private fun showPreview(imgUrl: String) {
        val dialog = RoomBgPreviewDialog()
        val args = Bundle()
        args.putString("url", imgUrl)
        dialog.arguments = args
        dialog.show(childFragmentManager, "room_bg_preview", activity)
        behavior(
            "聊天室页面",
            false,
            "工具弹窗",
            "背景图工具栏",
            "背景图",
            RoomDataCenter.getInstance().roomId ?: ""
        )
    }

    /**
     * Crystal wins when it is the only currency besides gold, or when the user's crystal balance
     * covers the price. Otherwise diamond is used if it has a price, and gold only when neither
     * crystal nor diamond is priced. Example: crystal 50, diamond 100, balance 30 crystal gives
     * the diamond dialog. If all three prices are zero, no dialog opens, but the purchase event is
     * still logged.
     */
    private fun showBuy(price: DressPriceEntity, name: String) {
        val diamondEnable = price.discountPrice > 0
        val crystalPrice = price.discountCrystalPrice
        val crystalEnable = crystalPrice > 0
        val goldEnable = price.discountGoldPrice > 0
        if (crystalEnable) {// 支持水晶
            if (!diamondEnable) {
                showCrystalBuy(price, name)
            } else if (crystalPrice <= UserAccountProvider.instance().crystal) {// 同时支持钻石且水晶够用
                showCrystalBuy(price, name)
            } else {// 同时支持钻石但水晶不足
                showDiamondBuy(price, name)
            }
        } else if (diamondEnable) { // 支持钻石
            showDiamondBuy(price, name)
        } else { // 仅支持金币
            if (goldEnable) {
                showGoldBuy(price, name)
            }
        }
        behavior(
            "聊天室页面",
            true,
            "工具弹窗",
            "背景图工具栏",
            "购买背景图",
            RoomDataCenter.getInstance().roomId ?: ""
        )
    }

    /**
     * The gold balance is checked only when the user confirms, not before the dialog is shown. The
     * message fills the gold, name and day placeholders.
     */
    private fun showGoldBuy(price: DressPriceEntity, name: String) {
        val message =
            context?.getString(R.string.gold_prop_buy)?.replace(
                "\${gold}",
                StringUtil.subZeroAndDot(price.discountGoldPrice)
            )?.replace(
                "\${name}",
                name
            )?.replace("\${day}", "${price.day}")

        val mDialog = DialogProvider.showCommonDialog(
            message,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // A price above the current gold balance opens the insufficient-gold prompt
                    // instead of buying. Its action opens gold payment and logs that step. A price
                    // equal to the balance goes ahead.
                    if (price.discountGoldPrice > UserAccountProvider.instance().gold) {
                        //不足
                        DialogProvider.showInsufficientGold(context) {
                            RoomDataCenter.getInstance().controller.showPayGold()
                            behavior(
                                "聊天室页面",
                                false,
                                "工具弹窗",
                                "背景图工具栏",
                                "充值页面",
                                RoomDataCenter.getInstance().roomId ?: ""
                            )
                        }
                    } else {
                        purchase(price.priceId)
                    }
                }
            }
        )
        // With both flags off, back and outside taps do not close the dialog; only its buttons do.
        // The tag matches the one the crystal dialog uses.
        mDialog.mCancelable = false
        mDialog.mCanceledOnTouchOutside = false
        mDialog.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Works like showGoldBuy, but compares the discounted diamond price with the diamond balance
     * and opens diamond payment when it is short.
     */
    private fun showDiamondBuy(diamondEntity: DressPriceEntity, name: String) {
        val message =
            context?.getString(R.string.prop_buy)?.replace(
                "\${diamond}",
                StringUtil.subZeroAndDot(diamondEntity.discountPrice)
            )?.replace("\${name}", name)
                ?.replace("\${day}", "${diamondEntity.day}")
        val mDialog = DialogProvider.showCommonDialog(
            message,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (diamondEntity.discountPrice > UserAccountProvider.instance().diamond) {
                        //不足
                        DialogProvider.showInsufficientBalance(context) {
                            RoomDataCenter.getInstance().controller.showPayDiamond()
                            behavior(
                                "聊天室页面",
                                false,
                                "工具弹窗",
                                "背景图工具栏",
                                "充值页面",
                                RoomDataCenter.getInstance().roomId ?: ""
                            )
                        }
                    } else {
                        purchase(diamondEntity.priceId)
                    }
                }
            }
        )
        mDialog.mCancelable = false
        mDialog.mCanceledOnTouchOutside = false
        mDialog.show(childFragmentManager, "diamondBuy", activity)
    }

    /**
     * Confirming buys with no balance check here. showBuy routes to this dialog when no diamond
     * price exists or the crystal balance already covers the price. Only the crystal placeholder
     * is filled, so the name and duration are not put into this message.
     */
    private fun showCrystalBuy(crystalEntity: DressPriceEntity, name: String) {
        val message =
            context?.getString(R.string.crystal_prop_buy)?.replace(
                "\${crystal}",
                StringUtil.subZeroAndDot(crystalEntity.discountCrystalPrice)
            )
        val mDialog = DialogProvider.showCommonDialog(
            message,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    purchase(crystalEntity.priceId)
                }
            })
        mDialog.mCancelable = false
        mDialog.mCanceledOnTouchOutside = false
        mDialog.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Loading stays visible across the purchase and the reload that follows, and loadData hides it
     * on success. The reload is passed false so the dress adapter edited here is kept.
     */
    private fun purchase(priceId: String) {
        showLoading()
        UserApi.purchaseRoomBgDress(priceId, true)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                object : DefaultSubscriber<DressEntity>() {
                    override fun onSuccess(entry: DressEntity?) {
                        // Every dress item whose dressId equals the returned one is marked as
                        // owned before the row is redrawn, so it shows as owned without a new
                        // dress list.
                        dressAdapter?.data?.forEach {
                            if (it.dressId == entry?.dressId) {
                                it.isOwn = "1"
                            }
                        }
                        dressAdapter?.notifyDataSetChanged()
                        loadData(false)
                    }

                    // Purchase errors keep the dialog open, unlike load errors. They only toast
                    // and hide the loading animation.
                    override fun onNetError(msg: String?) {
                        toastNow(R.string.net_error)
                        hideLoading()
                    }

                    override fun onApiError(errorCode: Int, msg: String?, errorExtra: Any?) {
                        toastNow(msg)
                        hideLoading()
                    }

                }
            )
    }

    /**
     * The room id is read from RoomDataCenter at call time. Success does nothing further, since
     * the row was already updated on the tap, and errors only toast.
     */
    private fun useBackground(bgId: String) {
        ChatRoomApi.useBackground(RoomDataCenter.getInstance().roomId, bgId, null)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(
                object : DefaultSubscriber<Any>() {
                    override fun onSuccess(entry: Any?) {
                    }

                    override fun onNetError(msg: String?) {
                        toast(R.string.net_error)
                    }

                    override fun onApiError(errorCode: Int, msg: String?, errorExtra: Any?) {
                        toast(msg)
                    }

                }
            )
    }
}
