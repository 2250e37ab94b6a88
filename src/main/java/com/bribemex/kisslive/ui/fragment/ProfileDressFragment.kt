/*
 * Shows the user's dress items in a two-column grid, with filter chips that group items by
 * currency, a price panel for the selected item, and buy and gift flows. setData stores the list,
 * hands it to the adapter and splits it into diamond, gold and crystal buckets that the chips
 * switch between through resetFilterData. When the adapter reports a selection, onSelect picks the
 * action panel by dressType; for purchasable items it calls setPrice, which records selectedPrice
 * and draws the price and day picker. The buy button then goes showBuy, a per-currency dialog,
 * then buy, and the give button goes FriendsActivity, giveDressDialog, then presentGoods. initView
 * must run before setData or any selection, because it creates the adapter and registers with
 * EventBus, which onDetach undoes.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.adapter.DressFilterAdapter
import com.bribemex.kisslive.ui.adapter.ProfileDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Views are looked up by id on the root view each time they are needed, and most lookups go
 * through requireView, so these methods throw if called while the fragment has no view.
 */
@Layout(R.layout.fragment_dress_up)
class ProfileDressFragment : BaseFragment() {
    /**
     * Full list from the last setData call, null until then; the "whole" filter reads it with !!.
     */
    private var data: List<DressEntity>? = null
    /**
     * Price option now shown in the price panel; only setPrice assigns it, and the buy dialogs and
     * the gift flow read it with !!. onUnSelect does not clear it.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Name of the last selected purchasable item, put into the ${name} placeholder of the diamond
     * and gold buy dialogs.
     */
    private var selectedName = ""
    /**
     * The three lists below are rebuilt by each setData call. Each is a subset of data,
     * bucketed by the currency of an item's first price option.
     */
    private var diamondData = ArrayList<DressEntity>()
    private var goldData = ArrayList<DressEntity>()
    private var crystalData = ArrayList<DressEntity>()

    override fun initData() {}

    /**
     * Registered as a property initializer so it exists before the fragment is created, which
     * registerForActivityResult requires. Calling it later in the lifecycle would throw.
     */
    private val startFriendsActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // Missing extras become empty strings, so the check below also covers a result
                    // with no data Intent.
                    val userId = result.data?.getStringExtra("userId") ?: ""
                    val userName = result.data?.getStringExtra("userName") ?: ""
                    val userHead = result.data?.getStringExtra("userHead") ?: ""
                    // The gift confirmation only opens when the friend list returned both an id
                    // and a name.
                    if (userId.isNotBlank() && userName.isNotBlank()) {
                        giveDressDialog(userId, userName)
                    }
                }

                Activity.RESULT_CANCELED -> {

                }
            }
        }

    /**
     * Shows the loading dialog, requests the purchase of one price option and dismisses the dialog
     * in each callback. AutoDispose disposes the subscription at the matching lifecycle end event,
     * so no callback runs after that.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseDress(priceId, true)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity>() {
                override fun onApiError(code: Int, msg: String?, obj: Any?) {
                    msg.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                // Every adapter row whose dressId matches the bought item is marked owned ("1")
                // and redrawn alone, so the grid does not reload. The loop keeps going after a
                // match, so duplicate entries are all updated.
                override fun onSuccess(t: DressEntity?) {
                    R.string.successfully.toastNow()
                    t?.let {
                        val data = adapter?.data ?: return@let
                        for (p in data) {
                            if (p.dressId == it.dressId) {
                                p.isOwn = "1"
                                val indexOf = data.indexOf(p)
                                adapter?.notifyItemChanged(indexOf)
                            }
                        }
                    }
                    dismissLoadingDialog()
                }
            })
        // Runs right after subscribing, not in a callback, so it records each purchase attempt
        // whatever the result.
        track("consume_dress")
    }

    /**
     * Asks to confirm a gift to the chosen friend, with the friend's parsed nick in place of
     * "XXXX" (matched ignoring case). On confirm it checks the gold balance against the selected
     * option's gold discount price, then sends presentGoods with that option's priceId.
     */
    private fun giveDressDialog(userId: String, userName: String) {
        DialogProvider.showCommonDialog(
            getString(R.string.title_store_give_away),
            getString(R.string.store_give_away).replace("XXXX", userName.parseNick(), true),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Only gold is compared here. Example: discountGoldPrice 50 with 30 gold shows
                    // the insufficient-gold dialog and sends nothing.
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        // 去充值
                        DialogProvider.showInsufficientGold(context)
                    } else {
                        UserApi.presentGoods(
                            selectedPrice!!.priceId,
                            userId,
                            Constants.PresentGoodsType.Type1.value
                        ).subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                            override fun onApiError(code: Int, msg: String?, obj: Any?) {
                                msg.toastNow()
                                dismissLoadingDialog()
                            }

                            override fun onNetError(msg: String?) {
                                R.string.net_error.toastNow()
                                dismissLoadingDialog()
                            }

                            override fun onSuccess(t: BaseResponseEntity?) {
                                R.string.successfully.toastNow()
                                dismissLoadingDialog()
                            }
                        })
                    }
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {

                }
            }).show(activity?.supportFragmentManager, "GiveDressDialog", activity)
    }

    /**
     * Opens the friend list with the "GiveDress" choose mode; the pick comes back through
     * startFriendsActivityLauncher, which opens giveDressDialog.
     */
    private fun setGiveBtnClick() {
        startFriendsActivityLauncher
            .launch(Intent(context, FriendsActivity::class.java).apply {
                putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")
            })
    }

    /**
     * Draws one price option: the amount and currency icon, an optional struck-through original
     * price and the day label. With more than one option it wires the day picker, which calls
     * setPrice again with the same list, so selectedPrice and the panel always show the last
     * option picked.
     */
    @SuppressLint("SetTextI18n")
    fun setPrice(priceEntity: DressPriceEntity, data: List<DressPriceEntity>) {
        // Assigned first, so the buy and gift flows act on this option even if a later view lookup
        // fails.
        selectedPrice = priceEntity
        val day = priceEntity.day
        val price = priceEntity.price
        val discountPrice = priceEntity.discountPrice
        // Each currency counts as discounted only when both its list and discount prices are above
        // zero. Example: price 100, discountPrice 80 makes isDiscount true; price 0, discountPrice
        // 80 does not.
        val isDiscount = price > 0 && discountPrice > 0

        val crystalPrice = priceEntity.crystalPrice
        val discountCrystalPrice = priceEntity.discountCrystalPrice
        val isCrystalDiscount = crystalPrice > 0 && discountCrystalPrice > 0
        val goldPrice = priceEntity.goldPrice
        val discountGoldPrice = priceEntity.discountGoldPrice
        val isGoldDiscount = goldPrice > 0 && discountGoldPrice > 0

        val isUniPrice = data.size == 1

        val preferentialPriceBuilder = SpannableStringBuilder()
        // Priority is crystal, then diamond, then gold, and 0.0 when none qualifies. Example:
        // crystal 0/0, diamond 100/80, gold 50/40 gives 80.
        val finalPrice = if (isCrystalDiscount) discountCrystalPrice else if (isDiscount) discountPrice else if (isGoldDiscount) discountGoldPrice else 0.0
        preferentialPriceBuilder.append(StringUtil.subZeroAndDot(finalPrice).toString())
        // The icon is looked up by name and uses the same priority as the amount: crystal, then
        // diamond, then gold.
        val resourceId = resources.getIdentifier(
            if (isCrystalDiscount) "ic_crystal" else if (isGoldDiscount && !isDiscount) "ic_room_gold" else "ic_room_diamond",
            "mipmap",
            "com.bribemex.kisslive"
        )
        // getIdentifier returns 0 when no such mipmap exists, and then no icon is added. Otherwise
        // a space is put at index 0 and the 22dp image span covers just that character. With no
        // discounted currency at all, the diamond icon is used.
        resourceId.takeIf { it != 0 }?.let { VerticalImageSpan(context, it) }?.apply {
            setImageSize(22.dpInt, 22.dpInt)
        }?.also {
            preferentialPriceBuilder.insert(0, " ")
            preferentialPriceBuilder.setSpan(it, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.priceTv)?.apply {
            text = preferentialPriceBuilder
        }
        // The diamond branch goes first. It shows the struck-through original only when the
        // discount is really lower, e.g. 100 against 80; when the two are equal the view is
        // hidden.
        if (isDiscount && discountPrice < price) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()

            val originalPriceBuilder = SpannableStringBuilder()
            // When a crystal discount is the displayed amount, the crystal list price is shown as
            // the original; otherwise the diamond list price is.
            originalPriceBuilder.append(StringUtil.subZeroAndDot(if (isCrystalDiscount) crystalPrice else price).toString())
            resourceId.takeIf { it != 0 }?.let { VerticalImageSpan(context, it) }?.apply {
                setImageSize(16.dpInt, 16.dpInt)
            }?.also {
                originalPriceBuilder.insert(0, " ")
                originalPriceBuilder.setSpan(it, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.apply {
                text = originalPriceBuilder
            }
        } else if (isGoldDiscount && discountGoldPrice < goldPrice) {
            // Reached only when the diamond branch did not apply. Example: price 0, gold 50/40
            // strikes through 50 with the same icon as the amount, at 16dp.
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()

            val originalPriceBuilder = SpannableStringBuilder()
            originalPriceBuilder.append(StringUtil.subZeroAndDot(goldPrice).toString())
            resourceId.takeIf { it != 0 }?.let { VerticalImageSpan(context, it) }?.apply {
                setImageSize(16.dpInt, 16.dpInt)
            }?.also {
                originalPriceBuilder.insert(0, " ")
                originalPriceBuilder.setSpan(it, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.apply {
                text = originalPriceBuilder
            }
        } else {
            // No lower discount in either branch, so the original price is hidden.
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.gone()
        }
        // Makes the original-price view visible and struck through again when a crystal discount
        // sits beside another discounted currency and discountPrice is below price. It does not
        // set the text.
        if (isCrystalDiscount && (isDiscount || isGoldDiscount) && discountPrice < price) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
        }
        requireView().findViewById<TextView>(R.id.dayTv)?.apply {
            text = "$day" + this@ProfileDressFragment.context?.getString(R.string.day)
        }
        // Clearing the listener matters because the same dayGroup view keeps the click listener
        // from a previously selected multi-option item.
        if (isUniPrice) {
            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener(null)
        } else {
            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener { view ->
                if (TouchUtil.isFastClick()) return@setOnClickListener
                // Ignores rapid repeat taps and does nothing if the fragment is detached or the
                // list is empty.
                if (context == null || data.isEmpty()) return@setOnClickListener

                // The option list and the current priceId are stored under these fixed keys before
                // the pop is constructed.
                NativeDataHolder.saveData("dress_price_list", data)
                NativeDataHolder.saveData("dress_price_default", priceEntity.priceId)
                val pop = DressDaySelectPop(requireActivity())
                pop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                    override fun onItemSelected(entity: DressPriceEntity) {
                        // Re-entering setPrice with the same list updates selectedPrice and
                        // rebinds this listener for the new default.
                        setPrice(entity, data)
                    }
                })
                pop.popupWindow.isFocusable = true
                // The arrow points up (180°) while the pop is open and goes back to 0° whenever it
                // closes, however it was dismissed.
                pop.popupWindow.setOnDismissListener {
                    requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.rotation = 0f
                }
                requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.rotation = 180f
                // The pop is centered horizontally above dayGroup and moved 3dp further up.
                val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                pop.showBashOfAnchor(
                    requireView().findViewById<ConstraintLayout>(R.id.dayGroup),
                    layoutGravity,
                    0,
                    -3.dp.int()
                )
            }
        }
    }

    /**
     * Picks the buy dialog by which discount prices of the selected option are above zero. Crystal
     * wins, unless a diamond price also exists and the crystal balance is too low. Example:
     * crystal 10, diamond 20, 5 crystals held opens the diamond dialog. Gold is offered only when
     * there is neither a crystal nor a diamond price, and with no positive price nothing opens.
     */
    private fun showBuy() {
        selectedPrice ?: return
        val isDiamondPrice = selectedPrice!!.discountPrice > 0
        val isCrystalPrice = selectedPrice!!.discountCrystalPrice > 0
        val isGoldPrice = selectedPrice!!.discountGoldPrice > 0
        if (isCrystalPrice) {
            if (isDiamondPrice) {
                if (selectedPrice!!.discountCrystalPrice > UserAccountProvider.instance().crystal) {
                    showDiamondBuy()
                } else {
                    showCrystalBuy()
                }
            } else {
                showCrystalBuy()
            }
        } else if (isDiamondPrice) {
            showDiamondBuy()
        } else if (isGoldPrice) {
            showGoldBuy()
        }
    }

    /**
     * Fills ${crystal} with the crystal discount price. Confirm calls buy directly, with no
     * balance check in this dialog. The dialog can't be dismissed by back or outside taps.
     */
    private fun showCrystalBuy() {
        val content = context?.getString(R.string.crystal_prop_buy)
            ?.replace("\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice))
        val ensure = context?.getString(R.string.ensure)
        val cancel = context?.getString(R.string.cancel)
        DialogProvider.showCommonDialog(
            content, ensure, cancel,
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }).apply {
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Fills the amount, item name and day count into the diamond text. Confirm checks the diamond
     * balance before buying.
     */
    private fun showDiamondBuy() {
        val content = context?.getString(R.string.prop_buy)
            ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))
            ?.replace("\${name}", selectedName)
            ?.replace("\${day}", selectedPrice!!.day.toString())
        val ensure = context?.getString(R.string.ensure)
        val cancel = context?.getString(R.string.cancel)
        DialogProvider.showCommonDialog(
            content, ensure, cancel,
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Example: discountPrice 80 with 50 diamonds shows the recharge dialog and
                    // skips buy.
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                        // 去充值
                        DialogProvider.showInsufficientBalance(context)
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }).apply {
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "diamondBuy", activity)
    }

    /**
     * Same flow as the diamond dialog but priced and checked in gold: the gold discount price must
     * not exceed the user's gold.
     */
    private fun showGoldBuy() {
        val content = context?.getString(R.string.gold_prop_buy)
            ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))
            ?.replace("\${name}", selectedName)
            ?.replace("\${day}", selectedPrice!!.day.toString())
        val ensure = context?.getString(R.string.ensure)
        val cancel = context?.getString(R.string.cancel)
        DialogProvider.showCommonDialog(
            content, ensure, cancel,
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        // 去充值
                        DialogProvider.showInsufficientGold(context)
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }).apply {
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Sets up the item grid, the adapter and its selection callbacks, and the spacing decoration.
     * The isRegistered check matters because EventBus throws when the same subscriber is
     * registered twice, and initView can run again for a recreated view.
     */
    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        // Starts empty; setData and resetFilterData fill it later.
        adapter = ProfileDressAdapter(ArrayList())
        // A tap only marks the row in the adapter; the panels change through the listener below.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.notifySingle(position)
        }
        adapter?.listener = object : ProfileDressAdapter.OnSelectListener {
            override fun onSelect(item: DressEntity) {
                // "1" items are obtained by an action (web page or live room), "2" items are
                // bought with a price list, and "3" items come from the first-recharge offer. Any
                // other type leaves the panels as they were.
                when (item.dressType) {
                    "1" -> {
                        // The web page link is checked before the room id, so an item that has
                        // both opens the page.
                        if (!item.activityUrl.isNullOrBlank()) {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    // 跳转指定页面
                                    if (item.fullScreen != "1") {
                                        Navigator.navToHtml(context, item.activityUrl, null)
                                    } else {
                                        Navigator.navToHtmlFullScreen(context, item.activityUrl, null)
                                    }
                                }
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                        } else if (!item.roomId.isNullOrBlank()) {
                            // 进入直播间
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    // Joining is left to whichever EventJoinRoom subscriber
                                    // handles it; this only posts the room id with an empty second
                                    // value.
                                    EventBus.getDefault().post(EventJoinRoom(item.roomId, ""))
                                }
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                        } else {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        }
                    }

                    "2" -> {
                        val data = item.priceList
                        if (data.isNullOrEmpty()) {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        } else {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)
                                ?.visible()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            // Any exception from wiring the give button or from setPrice is
                            // swallowed, so the buy button below is still wired.
                            try {
                                requireView().findViewById<TouchDownTextView>(R.id.giveTv)
                                    ?.setOnClickListener {
                                        setGiveBtnClick()
                                    }
                                selectedName = item.name
                                // The first option in priceList is the default shown when an item
                                // is selected.
                                val priceEntity = data[0]
                                setPrice(priceEntity, item.priceList)
                            } catch (e: Exception) {
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.buyTv)
                                ?.setOnClickListener {
                                    if (TouchUtil.isFastClick()) return@setOnClickListener
                                    // No dialog opens until setPrice has stored an option.
                                    if (selectedPrice != null) {
                                        showBuy()
                                    }
                                }
                        }
                    }

                    "3" -> {
                        // Shows the get button only while the user can still join the
                        // first-recharge offer and AppUtil.isChuanYin() is false; otherwise all
                        // panels are hidden.
                        if (CommonInfoProvider.isJoinFirstRecharge == "1" && "UME_GOOGLE" != "UME_HUAWEI" && !AppUtil.isChuanYin()) {
                            // 首充
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visible()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    Navigator.navToFirstPay(
                                        context, "dress"
                                    )
                                    AppApi.uploadBehavior(
                                        "我的页面", "",
                                        "点击", "Decoration装扮",
                                        "首充头像框获取按钮"
                                    )
                                }
                            // A view event is uploaded each time this item is selected with the
                            // button showing; the click above uploads a separate event.
                            AppApi.uploadBehavior(
                                "我的页面", "",
                                "浏览", "Decoration装扮",
                                "首充头像框获取按钮"
                            )
                        } else {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        }
                    }
                }
            }

            // Hides all three action panels. selectedPrice keeps its last value.
            override fun onUnSelect() {
                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            adapter = this@ProfileDressFragment.adapter
        }
        // 8dp in pixels is the base gap: outer edges get the full value, inner edges and rows get
        // half.
        val edges = ViewUtil.convertDIP2PX(context, 8)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                ?.addItemDecoration(object : RecyclerView.ItemDecoration() {

                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // An even position is the left column (full left, half right) and an odd
                        // one the right column. Example at 16px: the left item gets (16, 8, 8, 8).
                        // Only the last adapter position gets an 88dp bottom gap, and a
                        // NO_POSITION of -1 falls into the odd branch.
                        val count = parent.getChildAdapterPosition(view)
                        if (count % 2 == 0) {
                            outRect.set(
                                edges,
                                edges / 2,
                                edges / 2,
                                if (count == (adapter?.data?.size ?: 0) - 1) {
                                    88.dp.int()
                                } else {
                                    edges / 2
                                }
                            )
                        } else {
                            outRect.set(
                                edges / 2,
                                edges / 2,
                                edges,
                                if (count == (adapter?.data?.size ?: 0) - 1) {
                                    88.dp.int()
                                } else {
                                    edges / 2
                                }
                            )
                        }
                    }
                })
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Pairs with the registration in initView, so events stop once the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * After a first-recharge purchase the get button is hidden. view?. makes this do nothing when
     * no view exists.
     */
    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.GONE
    }

    /**
     * Clears the grid selection with -1 before swapping the list, so no selection refers to a row
     * of the old list, and hides the buy panel.
     */
    fun resetFilterData(data: List<DressEntity>) {
        adapter?.notifySingle(-1)
        adapter?.resetNewData(data)
        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
    }

    /**
     * Stores the list, shows it and rebuilds the currency buckets and filter chips. Items without
     * any price option show in "whole" only. Buckets check the first option's diamond, then gold,
     * then crystal discount: discount 0, gold 30 and crystal 10 puts the item in gold only.
     */
    fun setData(data: List<DressEntity>) {
        this.data = data
        adapter?.resetNewData(this.data!!)
        diamondData = ArrayList()
        goldData = ArrayList()
        crystalData = ArrayList()
        this.data?.forEach {
            val priceEntity = it.priceList?.firstOrNull() ?: return@forEach
            if (priceEntity.discountPrice > 0) {
                // 钻石的
                diamondData.add(it)
            } else if (priceEntity.discountGoldPrice > 0) {
                // 金币话的
                goldData.add(it)
            } else if (priceEntity.discountCrystalPrice > 0) {
                // 水晶的
                crystalData.add(it)
            }
        }
        // "Whole" always comes first, and a currency chip is added only when its bucket has items.
        // listOfNotNull drops labels that came out null, including "whole" when the fragment has
        // no context.
        val filterData = listOfNotNull(
            context?.getString(R.string.whole), if (diamondData.isNotEmpty()) context?.getString(R.string.diamond) else null,
            if (goldData.isNotEmpty()) context?.getString(R.string.gold) else null, if (crystalData.isNotEmpty()) context?.getString(
                R.string.crystal
            ) else null
        ).toMutableList()
        requireView().findViewById<RecyclerView>(R.id.filterRecycler)?.also {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            DressFilterAdapter(filterData).apply {
                setOnItemClickListener { _, _, position ->
                    val name = filterData[position]
                    // The tapped chip is matched by its label text, not its position, because
                    // positions change with the chips that are present.
                    when (name) {
                        it.context?.getString(R.string.whole) -> {
                            resetFilterData(this@ProfileDressFragment.data!!)
                            behavior("个性装扮页面", true, "资料卡", "全部")
                        }

                        it.context?.getString(R.string.diamond) -> {
                            resetFilterData(diamondData)
                            behavior("个性装扮页面", true, "资料卡", "钻石")
                        }

                        it.context?.getString(R.string.gold) -> {
                            resetFilterData(goldData)
                            behavior("个性装扮页面", true, "资料卡", "金币")
                        }

                        it.context?.getString(R.string.crystal) -> {
                            resetFilterData(crystalData)
                            behavior("个性装扮页面", true, "资料卡", "水晶")
                        }
                    }
                    // The chip is highlighted after the list swap, even when the label matched no
                    // branch.
                    this.select(position)
                }
                it.adapter = this
            }
        }
    }

    /**
     * Created in initView; before that it is null, so the adapter calls in setData are skipped,
     * though setData still needs the view.
     */
    var adapter: ProfileDressAdapter? = null
}
