/*
 * Shows the user's dress items in a two-column grid and, for the selected item, a bottom action
 * area that acquires, uses or unuses, or buys it. Data comes in through setData. A tap goes
 * through the adapter's OnSelectListener into showSubmit, which picks the action from the item's
 * expiry flag and type. For purchasable items, setPrice fills the price rows and stores
 * selectedPrice; showBuy reads it to choose crystal, diamond or gold and open a confirm dialog,
 * and buy then posts the purchase and writes the returned item back at selectedIndex. The
 * selection path sets selectedIndex, selectedPrice and selectedName, and the purchase path reads
 * them, so a buy depends on showSubmit having run for the current item.
 */
package com.bribemex.kisslive.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.MyProfileDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.fragment_my_dress_up.*
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_my_dress_up)
class MyProfileDressFragment : BaseFragment() {

    /**
     * Created in initView and null before that, so a setData call made earlier can only show the
     * empty layout.
     */
    var adapter: MyProfileDressAdapter? = null
    /**
     * The option shown in the price rows: the first of the list, or the one picked in the day
     * popup. showBuy and the three dialogs read it, and the dialogs dereference it with !!.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Adapter position of the selected item, or -1 when nothing is selected; buy writes the
     * purchased item back at this position.
     */
    private var selectedIndex = -1
    /**
     * Name of the last item shown with prices, substituted into the diamond and gold dialog text.
     */
    private var selectedName = ""

    override fun initView(view: View?) {
        recyclerView?.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        adapter = MyProfileDressAdapter(arrayListOf()).apply {
            // The adapter's notifySingle handles the selection itself; the fragment only reacts
            // through the listener below.
            setOnItemClickListener { _, _, position ->
                adapter?.notifySingle(position)
            }
        }
        adapter?.listener = object : MyProfileDressAdapter.OnSelectListener {
            override fun onSelect(entity: DressEntity, used: Boolean) {
                // indexOf compares with equals, so if equal entries appear more than once, the
                // first position is taken.
                selectedIndex = adapter?.data?.indexOf(entity) ?: -1
                showSubmit(entity, used)
            }

            // Hides the whole action area so no stale button or price stays visible.
            override fun onUnSelect() {
                selectedIndex = -1
                submitTv?.gone()
                priceGroup?.gone()
                priceShadowIv?.gone()
            }
        }
        recyclerView?.adapter = adapter
        // 8 dp in pixels; outer edges get the full value and inner edges half of it.
        val padding = ViewUtil.convertDIP2PX(context, 8)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val index = parent.getChildAdapterPosition(view)
                // Even positions form the left column. With padding 8 px the left item gets 8 left
                // and 4 right, and the right item 4 left and 8 right, so the gap between columns
                // is 4 + 4 = 8 px, the same as at the screen edges.
                if (index % 2 == 0) {
                    // Only the very last position gets an 88 dp bottom offset, leaving room under
                    // the end of the list; every other item gets half padding.
                    outRect.set(padding, padding / 2, padding / 2, if(index == (adapter?.data?.size ?: 0) - 1) 88.getDp().int() else padding / 2)
                } else {
                    outRect.set(padding / 2, padding / 2, padding, if(index == (adapter?.data?.size ?: 0) - 1) 88.getDp().int() else padding / 2)
                }
            }
        })
        ViewUtil.setNoFlash(recyclerView)
    }

    override fun initData() {
    }

    /**
     * A null or empty list shows the empty state and returns without touching the adapter data.
     */
    fun setData(list: List<DressEntity?>?, selected: String?) {
        if (list.isNullOrEmpty()) {
            showEmpty()
            return
        }
        emptyLay?.visibility = View.GONE
        // Marks the item whose dressId equals selected as used. If several items match, the last
        // loop hit wins; if none match, usedPosition keeps its previous value.
        if (!selected.isNullOrBlank()) {
            list.forEach {
                if (it?.dressId == selected) {
                    adapter?.usedPosition = list.indexOf(it)
                }
            }
        }
        adapter?.resetNewData(list)
    }

    fun showEmpty() {
        emptyLay?.visibility = View.VISIBLE
        emptyTv?.text = context?.resources?.getString(R.string.cars_empty)
    }

    /**
     * isDressExpire "1" leads to the acquire or buy paths, chosen by dressType; any other value
     * gives a use or unuse button, depending on used. In every branch priceShadowIv is visible
     * exactly when submitTv or priceGroup is shown.
     */
    @SuppressLint("SetTextI18n")
    fun showSubmit(entity: DressEntity, used: Boolean) {
        if (entity.isDressExpire == "1") {
            when (entity.dressType) {
                "1" -> {
                    // activityUrl takes precedence over roomId; fullScreen "1" opens the page full
                    // screen.
                    if(!entity.activityUrl.isNullOrBlank()) {
                        submitTv?.visibility = View.VISIBLE
                        submitTv?.text = context?.resources?.getString(R.string.acquire)
                        submitTv?.setOnClickListener {
                            if (entity.fullScreen != "1") {
                                Navigator.navToHtml(context, entity.activityUrl, null)
                            } else {
                                Navigator.navToHtmlFullScreen(context, entity.activityUrl, null)
                            }
                        }
                        priceGroup?.gone()
                        priceShadowIv?.visible()
                    } else if(!entity.roomId.isNullOrBlank()) {
                        submitTv?.visibility = View.VISIBLE
                        submitTv?.text = context?.resources?.getString(R.string.acquire)
                        submitTv?.setOnClickListener {
                            // Joining the room is left to whatever subscribes to EventJoinRoom on
                            // the default bus.
                            EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
                        }
                        priceGroup?.gone()
                        priceShadowIv?.visible()
                    } else {
                        submitTv?.gone()
                        priceGroup?.gone()
                        priceShadowIv?.gone()
                    }
                }
                "2" -> {
                    if(entity.priceList.isNullOrEmpty()) {
                        submitTv?.gone()
                        priceGroup?.gone()
                        priceShadowIv?.gone()
                    } else {
                        submitTv?.gone()
                        priceGroup?.visible()
                        priceShadowIv?.visible()
                        // Always starts from the first price option. Any exception here, including
                        // from setPrice's resource lookups, is swallowed, and the price rows may
                        // then be only partly filled.
                        try {
                            selectedName = entity.name
                            setPrice(entity.priceList[0], entity.priceList)
                        } catch (_: Exception) {
                        }
                        buyTv?.setOnClickListener {
                            // Ignores fast repeat taps and taps made before any price was set.
                            if (!TouchUtil.isFastClick() && selectedPrice != null) {
                                showBuy()
                            }
                        }
                    }
                }
                else -> {
                    submitTv?.gone()
                    priceGroup?.gone()
                    priceShadowIv?.gone()
                }
            }
        } else {
            // used true offers unuse, false offers use; after a successful call useDress flips the
            // button.
            if (!used) {
                submitTv?.visibility = View.VISIBLE
                priceGroup?.gone()
                priceShadowIv?.visible()
                submitTv?.text = context?.resources?.getString(R.string.use)
                submitTv?.setOnClickListener {
                    useDress(entity, true)
                }
            } else {
                submitTv?.visibility = View.VISIBLE
                priceGroup?.gone()
                priceShadowIv?.visible()
                submitTv?.text = context?.resources?.getString(R.string.unUse)
                submitTv?.setOnClickListener {
                    useDress(entity, false)
                }
            }
        }
    }

    /**
     * Here a currency counts as available when its discounted price is above zero, without the
     * full-price check that setPrice makes. Crystal wins when there is no diamond price or when
     * the user's crystal balance covers it; otherwise diamond is used. For example, with crystal
     * 50, diamond 30 and a balance of 40, 50 > 40, so the diamond dialog opens. Gold is offered
     * only when neither is available, and with no currency at all nothing opens.
     */
    private fun showBuy() {
        val selected = selectedPrice ?: return
        val diamondAvailable = selected.discountPrice > 0
        val crystalAvailable = selected.discountCrystalPrice > 0
        val goldAvailable = selected.discountGoldPrice > 0
        when {
            crystalAvailable -> {
                if (!diamondAvailable) {
                    showCrystalBuy()
                } else if (selected.discountCrystalPrice <= UserAccountProvider.instance().getCrystal()) {
                    showCrystalBuy()
                } else {
                    showDiamondBuy()
                }
            }
            diamondAvailable -> showDiamondBuy()
            goldAvailable -> showGoldBuy()
        }
    }

    private fun showCrystalBuy() {
        // Fills the placeholder with the discounted crystal price formatted by subZeroAndDot; with
        // no context the message is null.
        val message = context?.getString(R.string.crystal_prop_buy)?.replace("\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice))
        val getInfoDialog = DialogProvider.showCommonDialog(message, context?.getString(R.string.ensure), context?.getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                // No balance check on this confirm. When a diamond price also exists, showBuy has
                // already compared the crystal balance.
                buy(selectedPrice!!.priceId)
            }
        })
        // The dialog closes only through its buttons.
        getInfoDialog.mCancelable = false
        getInfoDialog.mCanceledOnTouchOutside = false
        getInfoDialog.show(childFragmentManager, "crystalBuy", activity)
    }

    private fun showDiamondBuy() {
        val message = context?.getString(R.string.prop_renewal)?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))?.replace("\${name}", selectedName)?.replace("\${day}", selectedPrice!!.day.toString())
        val getInfoDialog = DialogProvider.showCommonDialog(message, context?.getString(R.string.ensure), context?.getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                // The diamond balance is checked at confirm time; if it falls short, the
                // insufficient-balance dialog opens instead of the purchase.
                if(selectedPrice!!.discountPrice > UserAccountProvider.instance().getDiamond()) {
                    DialogProvider.showInsufficientBalance(context)
                } else {
                    buy(selectedPrice!!.priceId)
                }
            }
        })
        getInfoDialog.mCancelable = false
        getInfoDialog.mCanceledOnTouchOutside = false
        getInfoDialog.show(childFragmentManager, "diamondBuy", activity)
    }

    private fun showGoldBuy() {
        // Same template fill as the diamond dialog, with the gold price.
        val message = context?.getString(R.string.gold_prop_renewal)?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))?.replace("\${name}", selectedName)?.replace("\${day}", selectedPrice!!.day.toString())
        val getInfoDialog = DialogProvider.showCommonDialog(message, context?.getString(R.string.ensure), context?.getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                // The gold balance is checked at confirm time, and the insufficient-gold dialog
                // opens when it falls short.
                if(selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().getGold()) {
                    DialogProvider.showInsufficientGold(context)
                } else {
                    buy(selectedPrice!!.priceId)
                }
            }
        })
        getInfoDialog.mCancelable = false
        getInfoDialog.mCanceledOnTouchOutside = false
        getInfoDialog.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Every outcome dismisses the fragment's loading dialog. track runs right after subscribing,
     * whatever the result.
     */
    private fun buy(pid: String) {
        showLoadingDialog()
        // AutoDispose ends the subscription at the matching lifecycle event of this fragment.
        UserApi.purchaseDress(pid, false).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity?>() {
                override fun onApiError(code: Int, msg: String?, content: Any?) {
                    msg.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(data: DressEntity?) {
                    if (data != null) {
                        R.string.successfully.toastNow()
                        dismissLoadingDialog()
                        try {
                            // The returned entity replaces the item at selectedIndex. A -1 or
                            // out-of-range index throws and is swallowed, leaving the grid
                            // unchanged.
                            adapter?.data?.set(selectedIndex, data)
                            adapter?.notifyItemChanged(selectedIndex)
                        } catch (_: Exception) {
                        }
                        // Rebuilds the action area from the returned item, treated as not in use.
                        showSubmit(data, false)
                    } else {
                        // A null body is handled like a network error.
                        onNetError(null)
                    }
                }
            })
        track("consume_dress")
    }

    /**
     * Uses the host activity's loading dialog through showLoading, unlike buy, which uses the
     * fragment's.
     */
    private fun useDress(entity: DressEntity, isUse: Boolean) {
        showLoading()
        UserApi.useDressUp(entity.dressId, isUse).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(object : DefaultSubscriber<Any>() {
            override fun onApiError(code: Int, msg: String?, data: Any?) {
                msg.toast()
                hideLoading()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toast()
                hideLoading()
            }

            override fun onSuccess(t: Any?) {
                // Passing isUse makes the button show the opposite action next.
                showSubmit(entity, isUse)
                if(isUse) {
                    // Using marks the entity's index as the used position; unusing clears it with
                    // -1.
                    adapter?.notifyUsed(adapter?.data?.indexOf(entity) ?: -1)
                    R.string.use_success.toastNow()
                } else {
                    adapter?.notifyUsed(-1)
                    R.string.cancel_success.toastNow()
                }
                hideLoading()
            }
        })
    }

    /**
     * Fills the price rows for one option and stores it in selectedPrice. A currency counts only
     * when both its full and discounted prices are above zero. The first row shows crystal, else
     * diamond, else gold, else 0.
     */
    @SuppressLint("SetTextI18n")
    fun setPrice(entity: DressPriceEntity, list: List<DressPriceEntity>) {
        selectedPrice = entity
        val price = entity.price
        val discountPrice = entity.discountPrice
        val day = entity.day
        val hasDiamond = price > 0 && discountPrice > 0
        val crystal = entity.crystalPrice
        val discountCrystal = entity.discountCrystalPrice
        val hasCrystal = crystal > 0 && discountCrystal > 0
        val gold = entity.goldPrice
        val discountGold = entity.discountGoldPrice
        val hasGold = gold > 0 && discountGold > 0
        val isSinglePrice = list.size == 1
        var span = SpannableStringBuilder()
        // For example, with no crystal price and diamond 120 discounted to 100, the text is 100
        // formatted by subZeroAndDot.
        span.append(StringUtil.subZeroAndDot(if (hasCrystal) discountCrystal else if (hasDiamond) discountPrice else if (hasGold) discountGold else 0.0).toString())
        // The icon follows the same priority, and diamond is the fallback whether or not a diamond
        // price exists. getIdentifier returns 0 for an unknown name, and then no icon span is
        // added.
        val imageId = resources.getIdentifier(if(hasCrystal) "ic_crystal" else if(hasGold && !hasDiamond) "ic_room_gold" else "ic_room_diamond", "mipmap", "com.bribemex.kisslive")
        val imageSpan = if (imageId == 0) null else {
            val vs = VerticalImageSpan(context, imageId)
            vs.setImageSize(16.getDpInt(), 16.getDpInt())
            vs
        }
        if (imageSpan != null) {
            // The space is the character the icon span covers, always the last one.
            span.append(" ")
            span.setSpan(imageSpan, span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        priceTv?.text = span
        // The first row's strike-through compares crystal prices when crystal is present,
        // otherwise diamond prices. Crystal 100 discounted to 80 shows 80 in red with 100 struck
        // out.
        if (if (hasCrystal) discountCrystal < crystal else hasDiamond && discountPrice < price) {
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            span = SpannableStringBuilder()
            span.append(StringUtil.subZeroAndDot(if (hasCrystal) crystal else price).toString())
            val originalImageSpan = if (imageId == 0) null else {
                val vs = VerticalImageSpan(context, imageId)
                vs.setImageSize(16.getDpInt(), 16.getDpInt())
                vs
            }
            if (originalImageSpan != null) {
                span.append(" ")
                span.setSpan(originalImageSpan, span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            originalPriceTv?.text = span
            priceTv?.setTextColor(Color.parseColor("#FF4250"))
        } else if (!hasCrystal && !hasDiamond && hasGold && discountGold < gold) {
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            span = SpannableStringBuilder()
            span.append(StringUtil.subZeroAndDot(gold).toString())
            val originalImageSpan = if (imageId == 0) null else {
                val vs = VerticalImageSpan(context, imageId)
                vs.setImageSize(16.getDpInt(), 16.getDpInt())
                vs
            }
            if (originalImageSpan != null) {
                span.append(" ")
                span.setSpan(originalImageSpan, span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            originalPriceTv?.text = span
            priceTv?.setTextColor(Color.parseColor("#FF4250"))
        } else {
            // No discount means no struck price, and the main price gets the normal color.
            originalPriceTv?.gone()
            priceTv?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
        }
        // The second row appears only when crystal fills the first row and diamond or gold also
        // exists; diamond is preferred. With crystal 80/100 and diamond 30/30, the second row
        // shows 30 with the diamond icon, no strike, in the normal color.
        if (hasCrystal && (hasDiamond || hasGold)) {
            div?.visible()
            secondPriceTv?.visible()
            secondOriginalPriceTv?.visible()
            secondOriginalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            span = SpannableStringBuilder()
            span.append(StringUtil.subZeroAndDot(if (hasDiamond) discountPrice else discountGold).toString())
            val imageId2 = resources.getIdentifier(if(hasDiamond) "ic_room_diamond" else "ic_room_gold", "mipmap", "com.bribemex.kisslive")
            val imageSpan2 = if (imageId2 == 0) null else {
                val vs = VerticalImageSpan(context, imageId2)
                vs.setImageSize(16.getDpInt(), 16.getDpInt())
                vs
            }
            if (imageSpan2 != null) {
                span.append(" ")
                span.setSpan(imageSpan2, span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            secondPriceTv?.text = span
            if (if (hasDiamond) discountPrice < price else discountGold < gold) {
                secondOriginalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                secondOriginalPriceTv?.visible()
                span = SpannableStringBuilder()
                span.append(StringUtil.subZeroAndDot(if (hasDiamond) price else gold).toString())
                val originalImageSpan = if (imageId2 == 0) null else {
                    val vs = VerticalImageSpan(context, imageId2)
                    vs.setImageSize(16.getDpInt(), 16.getDpInt())
                    vs
                }
                if (originalImageSpan != null) {
                    span.append(" ")
                    span.setSpan(originalImageSpan, span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                secondOriginalPriceTv?.text = span
                secondPriceTv?.setTextColor(Color.parseColor("#FF4250"))
            } else {
                secondOriginalPriceTv?.gone()
                secondPriceTv?.setTextColor(context?.resources?.getColor(R.color.colorSecondary)
                        ?: 0)
            }
        } else {
            div?.gone()
            secondPriceTv?.gone()
            secondOriginalPriceTv?.gone()
        }
        // The day count followed by the localized day unit.
        dayTv?.text = day.toString() + context?.getString(R.string.day)
        // With a single option there is nothing to choose, so the arrow hides and the click
        // listener is cleared.
        if (isSinglePrice) {
            dayArrowIv?.gone()
            dayGroup?.setOnClickListener(null)
        } else {
            dayArrowIv?.visible()
            dayGroup?.setOnClickListener {
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                if (context != null && !CollectionUtil.isEmpty(list)) {
                    // Stores the list and the current priceId under these keys before the popup is
                    // built.
                    NativeDataHolder.saveData("dress_price_list", list)
                    NativeDataHolder.saveData("dress_price_default", entity.priceId)
                    val selectPop = DressDaySelectPop(requireActivity())
                    selectPop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                        override fun onItemSelected(item: DressPriceEntity) {
                            // Calling setPrice again with the same list updates selectedPrice and
                            // rebinds this click listener with the picked option as the new
                            // default.
                            setPrice(item, list)
                        }
                    })
                    selectPop.popupWindow.isFocusable = true
                    selectPop.popupWindow.setOnDismissListener {
                        dayArrowIv?.rotation = 0f
                    }
                    // The arrow stays flipped while the popup is open; the dismiss listener above
                    // turns it back.
                    dayArrowIv?.rotation = 180f
                    val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                    // Shown above dayGroup, centred horizontally and raised by 3 dp.
                    selectPop.showBashOfAnchor(dayGroup, layoutGravity, 0, -3.getDp().int())
                }
            }
        }
    }

    /**
     * If the fragment is detached or its host is not a BaseActivity, the cast throws and the
     * exception is swallowed.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (_: Exception) {
        }
    }

    /**
     * Same cast as hideLoading; on failure no loading dialog appears.
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (_: Exception) {
        }
    }
}
