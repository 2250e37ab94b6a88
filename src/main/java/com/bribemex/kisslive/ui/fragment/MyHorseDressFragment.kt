/*
 * Shows the user's owned dress items in a two-column grid and drives a bottom panel that lets them
 * use, stop using, acquire or buy the selected item. The host passes the list in through setData.
 * A tap on a card reaches the adapter, whose OnSelectListener calls showSubmit, and showSubmit
 * picks the panel state from the item's expiry flag, its dressType and isUse. For paid items
 * setPrice renders the chosen price option and stores it in selectedPrice, which showBuy and the
 * confirm dialogs read later, so setPrice must run before any buy path. Purchases and use toggles
 * go through UserApi with AutoDispose tied to this fragment's lifecycle, and their success
 * handlers update the adapter and call showSubmit again. Every view lookup goes through
 * requireView, so these methods work only while the fragment's view exists.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.bribemex.kisslive.ui.adapter.MyHorseDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownTextView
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
import com.bribemex.kisslive.util.int_
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_my_dress_up)
class MyHorseDressFragment : BaseFragment() {
    /**
     * Adapter index of the card last chosen through onSelect, or -1 when no card is chosen or
     * indexOf finds no match; buy writes the purchased entity back at this index.
     */
    private var selectedIndex = -1
    /**
     * Name of the item whose prices are on screen; it is set only on the dressType "2" path of
     * showSubmit and goes into the diamond and gold confirm texts.
     */
    private var selectedName = ""
    /**
     * Price option currently shown by setPrice; showBuy and the three confirm dialogs read it, and
     * the buy button does nothing while it is null.
     */
    private var selectedPrice: DressPriceEntity? = null

    var adapter: MyHorseDressAdapter? = null

    override fun initData() {

    }

    /**
     * Sets up the grid, the adapter with its selection callbacks, and the item spacing; setData
     * needs this adapter to exist before it is called.
     */
    override fun initView(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        adapter = MyHorseDressAdapter(arrayListOf())
        // A plain item click only asks the adapter to update that one position; panel changes
        // arrive through the OnSelectListener below.
        adapter?.setOnItemClickListener { _, _, position -> adapter?.notifySingle(position) }
        adapter?.listener = object : MyHorseDressAdapter.OnSelectListener {
            override fun onSelect(item: DressEntity, isUse: Boolean) {
                // indexOf relies on DressEntity equality and gives -1 when the item is no longer
                // in the list, which leaves buy with no slot to replace.
                selectedIndex = adapter?.data?.indexOf(item) ?: -1
                showSubmit(item, isUse)
            }

            // Hides the action button, the price group and the shadow together, so no action stays
            // bound to a deselected item.
            override fun onUnSelect() {
                selectedIndex = -1
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // spacing is 8dp converted to pixels, for example 16 px at a density of 2.
        val spacing = ViewUtil.convertDIP2PX(context, 8)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // The column comes from the parity of the adapter position because the grid
                    // has two spans. With spacing 16, an even (left) item gets 16 left, 8 top, 16
                    // right and 8 bottom, and an odd (right) item gets 0 left, 8 top, 16 right and
                    // 8 bottom, so the gap between columns and both outer edges are each 16 px.
                    val position = parent.getChildAdapterPosition(view)
                    // the last item gets extra bottom space
                    when (position % 2) {
                        // Only the item at the final adapter position gets 88dp of bottom space,
                        // not the whole last row; with 4 items, position 2 on the last row keeps
                        // spacing / 2.
                        0 -> outRect.set(
                            spacing, spacing / 2, spacing,
                            if (position == (adapter?.data?.size ?: 0) - 1) int_(getDp(88)) else spacing / 2
                        )

                        else -> outRect.set(
                            0, spacing / 2, spacing,
                            if (position == (adapter?.data?.size ?: 0) - 1) int_(getDp(88)) else spacing / 2
                        )
                    }

                }
            })

        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Marks the entry whose dressId equals defaultDress as in use and then replaces the adapter's
     * list; a null or empty list shows the empty state instead. When several entries share that
     * dressId, the last one's index wins because the loop never stops early. usedPosition is set
     * before resetNewData so the new list is drawn with it.
     */
    fun setData(data: List<DressEntity?>?, defaultDress: String?) {
        if (!data.isNullOrEmpty()) {
            if (!defaultDress.isNullOrBlank()) {
                for (datum in data) {
                    if (datum?.dressId == defaultDress) {
                        adapter?.usedPosition = data.indexOf(datum)
                    }
                }
            }
            requireView().findViewById<LinearLayout>(R.id.emptyLay)?.gone()
            adapter?.resetNewData(data)
        } else {
            showEmpty()
        }
    }

    /**
     * Shows the empty layout with the cars_empty text; the adapter's current data is left in
     * place.
     */
    fun showEmpty() {
        requireView().findViewById<LinearLayout>(R.id.emptyLay)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTv)?.text =
            context?.resources?.getString(R.string.cars_empty)
    }

    /**
     * When isDressExpire is "1", type "1" offers an acquire button that opens activityUrl or, when
     * there is none, joins roomId. Type "2" shows the price group, and any other type hides
     * everything. Otherwise the button switches between use and stop using according to isUse.
     * priceShadowIv is visible exactly when either the button or the price group is.
     */
    fun showSubmit(item: DressEntity, isUse: Boolean) {
        if (item.isDressExpire == "1") {
            when (item.dressType) {
                "1" -> {
                    when (!item.activityUrl.isNullOrBlank()) {
                        true -> {
                            requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                                context?.resources?.getString(R.string.acquire)
                            requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                                ?.setOnClickListener {
                                    // A fullScreen value of "1" opens the page through the
                                    // full-screen web route; any other value uses the normal
                                    // route.
                                    if (item.fullScreen == "1") {
                                        Navigator.navToHtmlFullScreen(
                                            context,
                                            item.activityUrl,
                                            null
                                        )
                                    } else {
                                        Navigator.navToHtml(context, item.activityUrl, null)
                                    }
                                }
                            requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                        }

                        else -> {
                            when (!item.roomId.isNullOrBlank()) {
                                true -> {
                                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                                        context?.resources?.getString(R.string.acquire)
                                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                                        ?.setOnClickListener {
                                            // Posts EventJoinRoom with the item's roomId and an
                                            // empty second argument; this fragment does not
                                            // subscribe to the event itself.
                                            EventBus.getDefault().post(EventJoinRoom(item.roomId, ""))
                                        }

                                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)
                                        ?.gone()
                                    requireView().findViewById<ImageView>(R.id.priceShadowIv)
                                        ?.visible()
                                }

                                else -> {
                                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                                        ?.gone()

                                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)
                                        ?.gone()
                                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                                }
                            }
                        }
                    }
                }

                "2" -> {
                    when (item.priceList.isNullOrEmpty()) {
                        true -> {
                            requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()

                            requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        }

                        else -> {
                            requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()

                            requireView().findViewById<ConstraintLayout>(R.id.priceGroup)
                                ?.visible()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            try {
                                // The first price option is shown by default. Exceptions from
                                // setPrice are caught so that the buy button below still gets
                                // bound.
                                selectedName = item.name
                                setPrice(item.priceList[0], item.priceList)
                            } catch (_: Exception) {

                            }
                            requireView().findViewById<TextView>(R.id.buyTv)?.setOnClickListener {
                                // Taps that TouchUtil.isFastClick reports are ignored, and a tap
                                // with no selectedPrice does nothing.
                                if (TouchUtil.isFastClick()) {
                                    return@setOnClickListener
                                }
                                selectedPrice?.run {
                                    showBuy()
                                }
                            }
                        }
                    }
                }

                else -> {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()

                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                }
            }
        } else {
            // For an item that is not expired, isUse tells whether it is currently in use: false
            // offers use and sends useDress(item, true), true offers unUse and sends
            // useDress(item, false).
            when (isUse) {
                false -> {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                        context?.resources?.getString(R.string.use)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setOnClickListener { useDress(item, true) }
                }

                else -> {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                        context?.resources?.getString(R.string.unUse)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setOnClickListener { useDress(item, false) }
                }
            }
        }
    }

    /**
     * Renders one price option and rebinds the day picker to it. A currency counts only when both
     * its base and its discounted value are above 0. The main price prefers crystal, then diamond,
     * then gold, and shows 0 if none qualifies. The icon follows the same order and falls back to
     * diamond.
     */
    fun setPrice(current: DressPriceEntity, list: List<DressPriceEntity>) {
        // Stored first so the buy button and the dialogs act on the option now on screen.
        selectedPrice = current
        val price = current.price
        val discountPrice = current.discountPrice
        val day = current.day

        val isDiamondPrice = price > 0 && discountPrice > 0

        val crystalPrice = current.crystalPrice
        val discountCrystalPrice = current.discountCrystalPrice

        val isCrystalPrice = crystalPrice > 0 && discountCrystalPrice > 0


        val goldPrice = current.goldPrice
        val discountGoldPrice = current.discountGoldPrice

        val isGoldPrice = goldPrice > 0 && discountGoldPrice > 0

        // A single option hides the day arrow and disables the picker further down.
        val isSinglePrice = list.size == 1

        val sb = SpannableStringBuilder()
        // Example: with crystalPrice 100, discountCrystalPrice 80, price 50 and discountPrice 50,
        // the main text shows 80 with the crystal icon and the original 100 is struck through. A
        // second line shows 50 with the diamond icon and has no struck price, because 50 is not
        // below 50.
        sb.append(
            "${StringUtil.subZeroAndDot(
                if (isCrystalPrice) discountCrystalPrice else if (isDiamondPrice) discountPrice else if (isGoldPrice) discountGoldPrice else 0.0
            )}"
        )
        // getIdentifier returns 0 when the package has no mipmap of that name, and the icon is
        // then left out of every line that uses it.
        val diamondIconName =
            resources.getIdentifier(
                if (isCrystalPrice) "ic_crystal" else if (isGoldPrice && !isDiamondPrice) "ic_room_gold" else "ic_room_diamond",
                "mipmap",
                "com.bribemex.kisslive"
            )
        val diamondSpan = when (diamondIconName != 0) {
            true -> VerticalImageSpan(context, diamondIconName).apply {
                setImageSize(getDpInt(16), getDpInt(16))
            }

            else -> null
        }
        if (diamondSpan != null) {
            // The image span takes the place of an appended space, so the icon follows the number;
            // SPAN_EXCLUSIVE_EXCLUSIVE stops later appends from growing into the span.
            sb.append(" ")
            sb.setSpan(
                diamondSpan,
                sb.length - 1,
                sb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        requireView().findViewById<TextView>(R.id.priceTv)?.text = sb

        // The struck original price appears only for the currency in the main slot, and only when
        // its discounted value is below its base value. For example, crystal 100 / 80 shows 100
        // struck through and gives the main price the highlight colour.
        if ((isCrystalPrice && discountCrystalPrice < crystalPrice) || (!isCrystalPrice && isDiamondPrice && discountPrice < price)) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()

            val sb = SpannableStringBuilder()
            sb.append("${StringUtil.subZeroAndDot(if (isCrystalPrice) crystalPrice else price)}")
            val diamondSpan = when (diamondIconName != 0) {
                true -> VerticalImageSpan(context, diamondIconName).apply {
                    setImageSize(getDpInt(16), getDpInt(16))
                }

                else -> null
            }
            if (diamondSpan != null) {
                sb.append(" ")
                sb.setSpan(
                    diamondSpan,
                    sb.length - 1,
                    sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.text = sb

            requireView().findViewById<TextView>(R.id.priceTv)
                ?.setTextColor(Color.parseColor("#FF4250"))
        } else if (!isCrystalPrice && !isDiamondPrice && isGoldPrice && discountGoldPrice < goldPrice) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()

            val sb = SpannableStringBuilder()
            sb.append("${StringUtil.subZeroAndDot(goldPrice)}")
            val diamondSpan = when (diamondIconName != 0) {
                true -> VerticalImageSpan(context, diamondIconName).apply {
                    setImageSize(getDpInt(16), getDpInt(16))
                }

                else -> null
            }
            if (diamondSpan != null) {
                sb.append(" ")
                sb.setSpan(
                    diamondSpan,
                    sb.length - 1,
                    sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.text = sb

            requireView().findViewById<TextView>(R.id.priceTv)
                ?.setTextColor(Color.parseColor("#FF4250"))
        } else {

            // With no discount on the main currency, the original price is hidden and the main
            // text goes back to colorSecondary, clearing any highlight left by an earlier option.
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(
                context?.resources?.getColor(R.color.colorSecondary) ?: 0
            )
        }

        // a crystal price is shown together with a second diamond or gold price
        if (isCrystalPrice && (isDiamondPrice || isGoldPrice)) {
            // The second slot shows diamond when it qualifies and gold otherwise, each with its
            // own icon and its own struck original price.
            requireView().findViewById<TextView>(R.id.div)?.visible()

            requireView().findViewById<TextView>(R.id.secondPriceTv)?.visible()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()

            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG

            val sb = SpannableStringBuilder()
            sb.append(
                "${StringUtil.subZeroAndDot(
                    if (isDiamondPrice) discountPrice else discountGoldPrice
                )}"
            )
            val diamondIconName =
                resources.getIdentifier(
                    if (isDiamondPrice) "ic_room_diamond" else "ic_room_gold",
                    "mipmap",
                    "com.bribemex.kisslive"
                )
            val diamondSpan = when (diamondIconName != 0) {
                true -> VerticalImageSpan(context, diamondIconName).apply {
                    setImageSize(getDpInt(16), getDpInt(16))
                }

                else -> null
            }
            if (diamondSpan != null) {
                sb.append(" ")
                sb.setSpan(
                    diamondSpan,
                    sb.length - 1,
                    sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.text = sb

            // Compares the discounted and base values of whichever currency fills the second slot.
            if (if (isDiamondPrice) discountPrice < price else discountGoldPrice < goldPrice) {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.paint?.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()

                val sb = SpannableStringBuilder()
                sb.append("${StringUtil.subZeroAndDot(if (isDiamondPrice) price else goldPrice)}")
                val diamondSpan = when (diamondIconName != 0) {
                    true -> VerticalImageSpan(context, diamondIconName).apply {
                        setImageSize(getDpInt(16), getDpInt(16))
                    }

                    else -> null
                }
                if (diamondSpan != null) {
                    sb.append(" ")
                    sb.setSpan(
                        diamondSpan,
                        sb.length - 1,
                        sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.text = sb

                requireView().findViewById<TextView>(R.id.secondPriceTv)
                    ?.setTextColor(Color.parseColor("#FF4250"))
            } else {

                // Resets the second line's colour and hides its original price, so nothing from a
                // previously shown discounted option remains.
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
                requireView().findViewById<TextView>(R.id.secondPriceTv)?.setTextColor(
                    context?.resources?.getColor(R.color.colorSecondary) ?: 0
                )
            }


        } else {

            // Without a second currency, the divider and both second-price views are hidden so
            // nothing from an earlier option stays visible.
            requireView().findViewById<TextView>(R.id.div)?.gone()

            requireView().findViewById<TextView>(R.id.secondPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
        }

        // The day count is followed directly by the localized day string, with no separator.
        requireView().findViewById<TextView>(R.id.dayTv)?.text =
            "${day}${context?.getString(R.string.day)}"

        // With a single option the arrow is hidden and the click listener is cleared, which
        // removes a picker bound by an earlier item that had several options.
        if (isSinglePrice) {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener(null)
        } else {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener {
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                if (context != null && !CollectionUtil.isEmpty(list)) {
                    // The full list and the current priceId are put in NativeDataHolder before the
                    // popup is built.
                    NativeDataHolder.saveData("dress_price_list", list)
                    NativeDataHolder.saveData("dress_price_default", current.priceId)
                    val dressDaySelectPop = DressDaySelectPop(requireActivity())
                    dressDaySelectPop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                        // Choosing a day calls setPrice again with the same list, which replaces
                        // selectedPrice and rebinds this listener to the new current option.
                        override fun onItemSelected(item: DressPriceEntity) {
                            setPrice(item, list)
                        }
                    })
                    dressDaySelectPop.getPopupWindow().isFocusable = true
                    dressDaySelectPop.getPopupWindow().setOnDismissListener {
                        requireView().findViewById<ImageView>(R.id.dayArrowIv)?.rotation = 0f
                    }

                    // The arrow turns 180 degrees while the popup is open, and the dismiss
                    // listener turns it back to 0.
                    requireView().findViewById<ImageView>(R.id.dayArrowIv)?.rotation = 180f
                    // Shown centred above dayGroup with a vertical offset of -3dp.
                    dressDaySelectPop.showBashOfAnchor(
                        requireView().findViewById<ConstraintLayout>(R.id.dayGroup),
                        // gravity flags of the popup relative to the anchor
                        CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                        0,
                        -int_(getDp(3))
                    )
                }
            }
        }
    }

    /**
     * Buys the option with this priceId. On success it writes the returned entity into the adapter
     * at selectedIndex and redraws the panel as not in use. The loading dialog is dismissed on
     * every result path, and a null response is handled as a network error.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseDress(priceId, false).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this
                )
            )
        ).subscribe(object :
                DefaultSubscriber<DressEntity?>() {
                override fun onApiError(code: Int, message: String?, extra: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(t: DressEntity?) {
                    if (t != null) {
                        R.string.successfully.toastNow()
                        dismissLoadingDialog()
                        // When selectedIndex is -1 the set call throws and the exception is
                        // caught, so the list stays as it was while the panel below still updates.
                        try {
                            adapter?.data?.set(selectedIndex, t)
                            adapter?.notifyItemChanged(selectedIndex)
                        } catch (_: Exception) {

                        }
                        showSubmit(t, false)
                    } else {
                        onNetError(null)
                    }
                }
            })
        // track runs on every call, right after subscribe returns, whatever the request's outcome.
        track("consume_dress")
    }

    /**
     * Picks the confirm dialog from the discounted prices of selectedPrice and ignores the base
     * prices that setPrice also checks. A crystal price with no diamond price opens the crystal
     * dialog. When both exist, the crystal dialog opens unless the crystal price exceeds the
     * user's crystal balance. Without a crystal price, diamond wins over gold, and with nothing
     * positive no dialog opens. Example: crystal 80, diamond 50 and a balance of 60 crystals open
     * the diamond dialog.
     */
    private fun showBuy() {
        val isDiamondPrice =
            (selectedPrice?.discountPrice ?: 0.0) > 0
        val isCrystalPrice = (selectedPrice?.discountCrystalPrice ?: 0.0) > 0
        val isGoldPrice = (selectedPrice?.discountGoldPrice ?: 0.0) > 0
        if (isCrystalPrice) {
            if (!isDiamondPrice) {
                showCrystalBuy()
            } else {
                if ((selectedPrice?.discountCrystalPrice
                        ?: 0.0) > UserAccountProvider.instance().crystal
                ) {
                    showDiamondBuy()
                } else {
                    showCrystalBuy()
                }
            }
        } else {
            if (isDiamondPrice) {
                showDiamondBuy()
            } else if (isGoldPrice) {
                showGoldBuy()
            }
        }
    }

    /**
     * Fills the ${diamond}, ${name} and ${day} placeholders of prop_renewal; the dialog cannot be
     * closed with back or by touching outside it.
     */
    private fun showDiamondBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.prop_renewal)?.replace(
                "\${diamond}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountPrice)
            )?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure), context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                // The diamond balance is checked only on confirm; a shortfall opens the
                // insufficient-balance dialog instead of calling buy.
                override fun onConfirm() {
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance()
                            .diamond
                    ) {
                        DialogProvider.showInsufficientBalance(context)
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }).run {
            mCancelable = false
            mCanceledOnTouchOutside = false
            show(this@MyHorseDressFragment.childFragmentManager, "diamondBuy", this@MyHorseDressFragment.activity)
        }
    }

    /**
     * Only ${crystal} is filled in, and confirming calls buy without checking any balance in this
     * method.
     */
    private fun showCrystalBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.crystal_prop_buy)?.replace(
                "\${crystal}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice)
            ), context?.getString(R.string.ensure),
            context?.getString(R.string.cancel), object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }).run {
            mCancelable = false
            mCanceledOnTouchOutside = false
            show(this@MyHorseDressFragment.childFragmentManager, "crystalBuy", this@MyHorseDressFragment.activity)
        }
    }

    /**
     * Gold counterpart of the renewal dialog, filling ${gold}, ${name} and ${day}, with the same
     * non-cancelable settings.
     */
    private fun showGoldBuy(){
        DialogProvider.showCommonDialog(
            context?.getString(R.string.gold_prop_renewal)?.replace(
                "\${gold}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice)
            )?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure), context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                // A discounted gold price above the user's gold balance opens the
                // insufficient-gold dialog instead of calling buy.
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance()
                            .gold
                    ) {
                        DialogProvider.showInsufficientGold(context)
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }).run {
            mCancelable = false
            mCanceledOnTouchOutside = false
            show(this@MyHorseDressFragment.childFragmentManager, "crystalBuy", this@MyHorseDressFragment.activity)
        }

    }

    /**
     * Sends the use or stop-using request for dressId. On success it redraws the panel with the
     * new state and moves the adapter's in-use mark to this item's index, or to -1 when stopping.
     */
    private fun useDress(data: DressEntity, toUse: Boolean) {
        showLoading()
        UserApi.useDressUp(data.dressId, toUse).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    this@MyHorseDressFragment
                )
            )
        ).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onApiError(code: Int, message: String?, extra: Any?) {
                message.toast()
                hideLoading()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toast()
                hideLoading()
            }

            override fun onSuccess(t: Any?) {
                showSubmit(data, toUse)
                if (toUse) {
                    // The index is looked up when the response arrives, so it follows the item's
                    // position in the list at that moment.
                    adapter?.notifyUsed(adapter!!.data.indexOf(data))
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
     * When context is null or is not a BaseActivity, the cast throws, the exception is caught and
     * no dialog appears.
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {

        }

    }

    /**
     * Uses the same cast as showLoading, so a host that is not a BaseActivity leaves nothing to
     * dismiss and the call is silently skipped.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {

        }

    }

}
