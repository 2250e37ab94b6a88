/*
 * Shows room background dress items in a two-column grid, lets the user filter them by currency,
 * and handles pricing, purchase and gifting of the selected item. setData fills the adapter and
 * sorts items by currencyTypeNew into the diamond, gold and crystal lists; it builds a filter row
 * only for lists that are not empty. Selecting an item calls onSelect, which decides which of the
 * acquire button, the price/buy area and the shadow to show; for priced items setPrice stores
 * selectedPrice and selectedType, which showBuy and the confirm dialogs read later. Buying goes
 * through buy, which marks matching rows as owned, and gifting launches a friend picker whose
 * result opens giveDressDialog. The adapter is created in initView, so setData only shows items
 * after initView has run.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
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
import com.bribemex.kisslive.ui.adapter.RoomBgDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.RoomBgPreviewDialog
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.fragment_dress_up.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_dress_up)
class RoomBgDressFragment : BaseFragment() {
    /**
     * Created in initView and null before that, so every call made through ?. does nothing until
     * the view is built.
     */
    private var adapter: RoomBgDressAdapter? = null
    /**
     * The price row on display. Only setPrice sets it; showBuy, the three buy dialogs and the gift
     * dialog read it, and the dialogs dereference it with !!.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Name of the selected dress, put in place of ${name} in the diamond and gold purchase
     * prompts.
     */
    private var selectedName = ""
    /**
     * Currency of the selected price as passed to setPrice; showBuy branches on "diamond",
     * "crystal" and "gold", and any other value opens no dialog.
     */
    private var selectedType = ""
    /**
     * The full list from the last setData call, which the "whole" filter restores.
     */
    private var data: List<DressEntity>? = null
    /**
     * The three buckets are rebuilt on every setData call. An item joins one only when its
     * currencyTypeNew matches and its price list has a first entry.
     */
    private val diamondData = ArrayList<DressEntity>()
    private val goldData = ArrayList<DressEntity>()
    private val crystalData = ArrayList<DressEntity>()
    /**
     * Sends a purchase for the given price id through a subscription bound to the fragment's
     * lifecycle by AutoDispose. On success every adapter row whose dressId equals the returned
     * dress is flagged as owned ("1") and redrawn alone. Each of the three outcomes closes the
     * loading dialog. The tracking event fires when the request is sent, before any result
     * arrives.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseRoomBgDress(priceId, true)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<DressEntity>() {
                    override fun onSuccess(roomBgDress: DressEntity?) {
                        // A null result skips the ownership update but still reaches
                        // dismissLoadingDialog below.
                        roomBgDress?.run {
                            if (adapter?.data != null) {
                                val fragmentData = adapter?.data!!
                                for (bean in fragmentData) {
                                    if (bean.dressId == this.dressId) {
                                        bean.isOwn = "1"
                                        // The position is looked up so that only this row is
                                        // rebound, not the whole grid.
                                        val position = fragmentData.indexOf(bean)
                                        adapter?.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                        dismissLoadingDialog()
                    }

                    override fun onApiError(code: Int, msg: String?, obj: Any?) {
                        msg.toastNow()
                        dismissLoadingDialog()
                    }

                    override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                        dismissLoadingDialog()
                    }
                })
        track("consume_dress")
    }

    /**
     * Assigned in the init block because registerForActivityResult must be called before the
     * fragment is created. It brings the friend chosen in FriendsActivity back to giveDressDialog.
     */
    private val startFriendsActivityLauncher: ActivityResultLauncher<Intent>
    @SuppressLint("InflateParams")
    private fun giveDressDialog(userId: String?, userName: String?) {
        val giveDressDialog = DialogProvider.showCommonDialog(getString(R.string.title_store_give_away),
                getString(R.string.store_give_away).replace("XXXX", parseNick(userName), true),
                getString(R.string.confirm), getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                // The comparison is strict. With discountGoldPrice 300, a gold balance of 250
                // shows the insufficient-gold dialog, while a balance of exactly 300 goes on to
                // send the gift.
                if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                    DialogProvider.showInsufficientGold(context)
                } else {
                    UserApi.presentGoods(selectedPrice!!.priceId, userId, Constants.PresentGoodsType.Type2.value)
                            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {

                                override fun onSuccess(entity: BaseResponseEntity?) {
                                    R.string.successfully.toastNow()
                                    dismissLoadingDialog()
                                }

                                override fun onApiError(code: Int, msg: String?, obj: Any?) {
                                    msg.toastNow()
                                    dismissLoadingDialog()
                                }

                                override fun onNetError(msg: String?) {
                                    R.string.net_error.toastNow()
                                    dismissLoadingDialog()
                                }
                            })
                }

            }

        }, object : CommonDialog.CancelCallback {
            // Cancelling does nothing beyond closing the dialog.
            override fun onCancel() {
            }

        })
        // Shown on the host activity's fragment manager, not the child manager that the buy
        // dialogs use.
        giveDressDialog.show(activity?.supportFragmentManager, "GiveDressDialog",activity)
    }

    /**
     * Opens the friend list in choose mode, tagged "GiveDress"; the picked user comes back through
     * the launcher registered in init.
     */
    private fun setGiveBtnClick() {
        val intent = Intent(context, FriendsActivity::class.java)
        intent.putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")
        startFriendsActivityLauncher.launch(intent)
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setPrice(type: String, price: DressPriceEntity, priceList: List<DressPriceEntity>) {
        // With only one duration the selector gets no arrow and no click listener, so the day text
        // is display only.
        val isOnlyPrice = priceList.size == 1
        this.selectedPrice = price
        this.selectedType = type
        val isCrystal = type == "crystal"
        val isDiamond = type == "diamond"
        val isGold = type == "gold"
        val builder = SpannableStringBuilder()
        val finalPrice = when {
            isCrystal -> {
                price.discountCrystalPrice
            }
            isDiamond -> {
                price.discountPrice
            }
            isGold -> {
                price.discountGoldPrice
            }
            else -> {
                0.0
            }
        }
        builder.append(StringUtil.subZeroAndDot(finalPrice))
        // The icon is looked up by name at runtime from this package's mipmap resources. Every
        // type other than crystal or gold, unknown types included, gets the diamond icon name.
        // getIdentifier returns 0 when nothing is found, and then the price is shown as text
        // alone.
        val identifier = resources.getIdentifier(
            if (isCrystal) "ic_crystal" else if (isGold) "ic_room_gold" else "ic_room_diamond",
            "mipmap",
            "com.bribemex.kisslive"
        )
        var span: VerticalImageSpan? = null
        if (identifier != 0) {
            span = VerticalImageSpan(context, identifier).apply {
                setImageSize(getDpInt(22), getDpInt(22))
            }
        }
        if (span != null) {
            // A leading space is inserted as the single character the image span replaces, which
            // places the icon at index 0 before the number.
            builder.insert(0, " ")
            builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        priceTv?.text = builder
        // The original price is shown only for diamond and gold, and only when the discounted
        // value is strictly lower; equal prices hide it.
        if (isDiamond && price.discountPrice < price.price) {
            // Assigning flags replaces all existing paint flags with strike-through alone.
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            val originalBuilder = SpannableStringBuilder()
            val originalPrice = if (isCrystal) {
                price.crystalPrice
            } else {
                price.price
            }
            originalBuilder.append(StringUtil.subZeroAndDot(originalPrice))
            // This icon is 16dp, smaller than the 22dp icon on the main price.
            var span: VerticalImageSpan? = null
            if (identifier != 0) {
                span = VerticalImageSpan(context, identifier).apply {
                    setImageSize(getDpInt(16), getDpInt(16))
                }
            }
            if (span != null) {
                originalBuilder.insert(0, " ")
                originalBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            originalPriceTv?.text = originalBuilder
        } else if (isGold && price.discountGoldPrice < price.goldPrice) {
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            val originalBuilder = SpannableStringBuilder()
            val originalPrice = price.goldPrice
            originalBuilder.append(StringUtil.subZeroAndDot(originalPrice))
            var span: VerticalImageSpan? = null
            if (identifier != 0) {
                span = VerticalImageSpan(context, identifier).apply {
                    setImageSize(getDpInt(16), getDpInt(16))
                }
            }
            if (span != null) {
                originalBuilder.insert(0, " ")
                originalBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            originalPriceTv?.text = originalBuilder
        } else {
            originalPriceTv?.gone()
        }
        if (isCrystal && (isDiamond || isGold) && price.discountPrice < price.price) {
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
        }
        // Day count followed by the localized "day" label.
        dayTv?.text = "${price.day}${context?.getString(R.string.day)}"
        if (isOnlyPrice) {
            dayArrowIv?.gone()
            dayGroup?.setOnClickListener(null)
        } else {
            dayArrowIv?.visible()
            // Opening the selector puts the price list and the current priceId into
            // NativeDataHolder under fixed keys. A choice calls setPrice again with the same type
            // and list, which rebuilds the selection state and this listener.
            dayGroup?.setOnClickListener {
                // Rapid repeated taps are ignored.
                if (TouchUtil.isFastClick())
                    return@setOnClickListener
                if (context == null || CollectionUtil.isEmpty(priceList)) {
                    return@setOnClickListener
                }
                NativeDataHolder.saveData("dress_price_list", priceList)
                NativeDataHolder.saveData("dress_price_default", price.priceId)
                val dressDaySelectPop = DressDaySelectPop(requireActivity())
                dressDaySelectPop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                    override fun onItemSelected(price: DressPriceEntity) {
                        setPrice(type, price, priceList)
                    }
                })
                dressDaySelectPop.popupWindow.isFocusable = true
                dressDaySelectPop.popupWindow.setOnDismissListener {
                    dayArrowIv?.rotation = 0f
                }
                // The arrow turns to 180 degrees while the popup is open, and the dismiss listener
                // above sets it back to 0.
                dayArrowIv?.rotation = 180f
                val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                // The popup is centred horizontally above dayGroup and raised 3dp.
                dressDaySelectPop.showBashOfAnchor(
                        dayGroup, layoutGravity, 0, -getDp(3).int())
            }
        }
    }

    /**
     * Chooses the confirm dialog by currency. For crystal, a diamond price of zero or missing goes
     * straight to the crystal dialog. Otherwise the crystal dialog opens only when the crystal
     * balance covers discountCrystalPrice, and the diamond dialog opens if it does not. Example:
     * discountPrice 50, discountCrystalPrice 200, crystal 150 gives the diamond dialog, while
     * crystal 200 gives the crystal dialog.
     */
    private fun showBuy() {
        if (selectedPrice == null)
            return
        when (selectedType) {
            "diamond" -> showDiamondBuy()
            "crystal" -> {
                if ((selectedPrice?.discountPrice ?: 0.0) <= 0.0) {
                    showCrystalBuy()
                } else {
                    if ((selectedPrice?.discountCrystalPrice
                                    ?: 0.0) <= UserAccountProvider.instance().crystal) {
                        showCrystalBuy()
                    } else {
                        showDiamondBuy()
                    }
                }
            }
            "gold" -> showGoldBuy()
        }
    }

    /**
     * Fills ${crystal} with the discounted crystal price. Confirming calls buy directly, with no
     * balance check in this dialog.
     */
    private fun showCrystalBuy() {
        val message = context?.getString(R.string.crystal_prop_buy)?.replace("\${crystal}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice))
        val positiveBtn = context?.getString(R.string.ensure)
        val negativeBtn = context?.getString(R.string.cancel)
        val dialog = DialogProvider.showCommonDialog(message, positiveBtn, negativeBtn, object :
                CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                buy(selectedPrice!!.priceId)
            }
        })
        // Neither back press nor an outside touch dismisses the dialog, so the user must choose
        // one of its buttons.
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "crystalBuy",activity)
    }

    /**
     * Fills in the diamond price, dress name and day count. On confirm, a discountPrice strictly
     * above the diamond balance shows the insufficient-balance dialog; otherwise the purchase goes
     * ahead.
     */
    private fun showDiamondBuy() {
        val message = context?.getString(R.string.prop_buy)?.replace("\${diamond}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString())
        val positiveBtn = context?.getString(R.string.ensure)
        val negativeBtn = context?.getString(R.string.cancel)
        val dialog = DialogProvider.showCommonDialog(message, positiveBtn, negativeBtn, object :
                CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                    DialogProvider.showInsufficientBalance(context)
                } else {
                    buy(selectedPrice!!.priceId)
                }
            }
        })
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "diamondBuy",activity)
    }

    /**
     * Same flow as the diamond dialog, using discountGoldPrice against the gold balance and the
     * insufficient-gold dialog.
     */
    private fun showGoldBuy() {
        val message = context?.getString(R.string.gold_prop_buy)?.replace("\${gold}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString())
        val positiveBtn = context?.getString(R.string.ensure)
        val negativeBtn = context?.getString(R.string.cancel)
        val dialog = DialogProvider.showCommonDialog(message, positiveBtn, negativeBtn, object :
                CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                    DialogProvider.showInsufficientGold(context)
                } else {
                    buy(selectedPrice!!.priceId)
                }
            }
        })
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "crystalBuy",activity)
    }

    /**
     * Nothing loads here; items arrive only through setData.
     */
    override fun initData() {
    }

    /**
     * Registers for EventBus, builds the two-column grid and its adapter, and wires the adapter's
     * preview and selection callbacks to the bottom bar.
     */
    override fun initView(view: View?) {
        // The check matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        recyclerView?.layoutManager = GridLayoutManager(context, 2,
                GridLayoutManager.VERTICAL, false)
        adapter = RoomBgDressAdapter(arrayListOf())
        // A tapped row's position goes to the adapter's notifySingle.
        adapter!!.setOnItemClickListener { _, _, position ->
            adapter?.let {
                it.notifySingle(position)
            }
        }
        adapter?.listener = object : RoomBgDressAdapter.OnSelectListener {
            // Opens the background preview dialog with the image url in its arguments and records
            // a tracking event.
            override fun onPreview(url: String) {
                val dialogFragment = RoomBgPreviewDialog()
                val bundle = Bundle()
                bundle.putString("url", url)
                dialogFragment.arguments = bundle
                dialogFragment.show(childFragmentManager, "room_bg_preview",activity)
                behavior("个性装扮页面", false, "背景图")
            }

            // dressType decides the bottom bar. For "1", an activityUrl takes priority over a
            // roomId for the acquire button, and having neither hides everything. For "2", a
            // non-empty price list shows the buy/give area with the first price preselected. For
            // "3", the first-recharge acquire button appears only when isJoinFirstRecharge is "1"
            // and AppUtil.isChuanYin() is false. Other types leave the views as they were.
            override fun onSelect(dress: DressEntity) {
                when (dress.dressType) {
                    "1" -> {
                        if (!dress.activityUrl.isNullOrBlank()) {
                            acquireTv?.visibility = View.VISIBLE
                            acquireTv?.setOnClickListener {
                                // Any fullScreen value other than "1" opens the normal web page.
                                if (dress.fullScreen != "1") {
                                    Navigator.navToHtml(context, dress.activityUrl, null)
                                } else {
                                    Navigator.navToHtmlFullScreen(context, dress.activityUrl, null)
                                }
                            }
                            operateLayout?.gone()
                            priceShadowIv?.visible()
                        } else {
                            if (!dress.roomId.isNullOrBlank()) {
                                acquireTv?.visibility = View.VISIBLE
                                acquireTv?.setOnClickListener {
                                    // Posts a join-room event for the dress's room with an empty
                                    // second argument.
                                    EventBus.getDefault().post(EventJoinRoom(dress.roomId, ""))
                                }
                                operateLayout?.gone()
                                priceShadowIv?.visible()
                            } else {
                                acquireTv?.gone()
                                operateLayout?.gone()
                                priceShadowIv?.gone()
                            }
                        }
                    }
                    "2" -> {
                        if (dress.priceList.isNullOrEmpty()) {
                            acquireTv?.gone()
                            operateLayout?.gone()
                            priceShadowIv?.gone()
                        } else {
                            acquireTv?.gone()
                            operateLayout?.visible()
                            priceShadowIv?.visible()
                            // Any exception from wiring the give button or setPrice is caught and
                            // ignored, and the buy listener below is still attached.
                            try {
                                giveTv?.setOnClickListener { setGiveBtnClick() }
                                selectedName = dress.name
                                setPrice(dress.currencyTypeNew ?: "", dress.priceList[0], dress.priceList)
                            } catch (e: Exception) {

                            }
                            buyTv?.setOnClickListener {
                                // Buying needs a non-null selectedPrice, so the button does
                                // nothing if setPrice failed before assigning it.
                                if (!TouchUtil.isFastClick() && selectedPrice != null) {
                                    showBuy()
                                }
                            }
                        }
                    }
                    "3" -> {
                        val goneRecord = CommonInfoProvider.isJoinFirstRecharge
                        if (!("1" == goneRecord)
                                || "UME_GOOGLE"== "UME_HUAWEI" || AppUtil.isChuanYin()) {
                            acquireTv?.gone()
                            operateLayout?.gone()
                            priceShadowIv?.gone()
                        } else {// 首充入口显示
                            acquireTv?.visible()
                            operateLayout?.gone()
                            priceShadowIv?.visible()
                            // The click sends the first-pay navigation with the "dress" source and
                            // a click event; the line after it logs a browse event each time this
                            // item is selected.
                            acquireTv?.setOnClickListener {
                                Navigator.navToFirstPay(context, "dress")
                                AppApi.uploadBehavior("我的页面", "", "点击", "Decoration装扮", "首充头像框获取按钮")
                            }
                            AppApi.uploadBehavior("我的页面", "", "浏览", "Decoration装扮", "首充头像框获取按钮")
                        }
                    }
                }
            }

            // Deselecting hides the acquire button, the price area and the shadow together.
            override fun onUnSelect() {
                acquireTv?.gone()
                operateLayout?.gone()
                priceShadowIv?.gone()
            }

        }
        recyclerView?.adapter = adapter
        // edge is 8dp in pixels, used for both the outer margin and, halved, the inner gaps.
        val edge = ViewUtil.convertDIP2PX(context, 8)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View,
                                        parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Even positions are the left column and odd positions the right. Each outer side
                // gets a full edge and each inner side half, so two neighbours leave one full edge
                // between them; with edge 8, a left item gets 8 left and 4 right, and its
                // neighbour 4 left and 8 right. The last item gets an 88dp bottom offset.
                val itemPosition = parent.getChildAdapterPosition(view)
                if (itemPosition % 2 == 0) {
                    outRect.set(edge, edge / 2, edge / 2,
                            if (itemPosition == (adapter?.data?.size ?: 0) - 1) getDp(88).int() else edge / 2)
                } else {
                    outRect.set(edge / 2, edge / 2, edge,
                            if (itemPosition == (adapter?.data?.size ?: 0) - 1) getDp(88).int() else edge / 2)
                }
            }
        })
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * Unregisters here, which pairs with the register call in initView.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(eventFirstPayConsume: EventFirstPayConsume) {
        acquireTv?.visibility = View.GONE
    }

    /**
     * Clears the selection with -1 before swapping the list and hides the price area; acquireTv
     * and the shadow keep their current state.
     */
    fun resetFilterData(list: List<DressEntity>) {
        adapter?.notifySingle(-1)
        adapter?.resetNewData(list)
        operateLayout?.gone()
    }

    /**
     * Replaces the full list, rebuilds the currency buckets and rebuilds the filter row. Labels
     * always begin with "whole"; for example, items priced only in diamond and crystal give the
     * labels whole, diamond, crystal.
     */
    fun setData(list: List<DressEntity>) {
        data = list
        adapter?.resetNewData(list)
        diamondData.clear()
        goldData.clear()
        crystalData.clear()
        data?.forEach { bean ->
            when (bean.currencyTypeNew) {
                "gold" -> {
                    if (bean.priceList?.getOrNull(0) != null) {
                        goldData.add(bean)
                    }
                }
                "crystal" -> {
                    if (bean.priceList?.getOrNull(0) != null) {
                        crystalData.add(bean)
                    }
                }
                "diamond" -> {
                    if (bean.priceList?.getOrNull(0) != null) {
                        diamondData.add(bean)
                    }
                }
            }
        }
        // filterNotNull drops the labels of empty buckets, and drops every label when context is
        // null.
        val filter = listOf(
                context?.getString(R.string.whole), if (diamondData.isNotEmpty()) context?.getString(R.string.diamond) else null,
                if (goldData.isNotEmpty()) context?.getString(R.string.gold) else null,
                if (crystalData.isNotEmpty()) context?.getString(R.string.crystal) else null
        ).filterNotNull()
        filterRecycler?.apply {
            layoutManager = LinearLayoutManager(this.context,
                    LinearLayoutManager.HORIZONTAL, false)
            val filterAdapter = DressFilterAdapter(filter)
            // A click is mapped back by label text, not by index, because positions shift when a
            // bucket is missing.
            filterAdapter.setOnItemClickListener { _, _, position ->
                when (filter[position]) {
                    context?.getString(R.string.whole) -> {
                        // Restores the last full list; data is non-null here because it is set at
                        // the top of setData.
                        resetFilterData(data!!)

                        behavior("个性装扮页面", true, "聊天室背景", "全部")
                    }
                    context?.getString(R.string.diamond) -> {
                        resetFilterData(diamondData)
                        behavior("个性装扮页面", true, "聊天室背景", "钻石")
                    }
                    context?.getString(R.string.gold) -> {
                        resetFilterData(goldData)
                        behavior("个性装扮页面", true, "聊天室背景", "金币")
                    }
                    context?.getString(R.string.crystal) -> {
                        resetFilterData(crystalData)
                        behavior("个性装扮页面", true, "聊天室背景", "水晶")
                    }
                }
                // The highlight moves only after the list has been swapped.
                filterAdapter.select(position)
            }
            adapter = filterAdapter
        }

    }

    init {
        // Registering in the constructor meets the rule that registerForActivityResult be called
        // before the fragment is created. Only an OK result with both userId and userName
        // non-blank opens the gift dialog; a cancelled or blank result does nothing.
        startFriendsActivityLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val resultData = result.data
                val userId = resultData?.getStringExtra("userId") ?: ""
                val userName = resultData?.getStringExtra("userName") ?: ""
                val userHead = resultData?.getStringExtra("userHead") ?: ""
                if (userId.isNotBlank() && userName.isNotBlank())
                    giveDressDialog(userId, userName)
            }
        }
    }
}
