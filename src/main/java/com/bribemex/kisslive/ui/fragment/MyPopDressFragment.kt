/*
 * Shows the user's dress items in a two-column grid and drives a bottom action area for the
 * selected item: a use or unuse button, an acquire button that opens a page or joins a room, or a
 * price panel with a buy button. The adapter's select callback feeds showSubmit, which picks the
 * panel from the item's expiry flag and type. setPrice fills the price rows and the day picker,
 * and showBuy picks a currency dialog whose confirm calls buy. useDress and buy send requests
 * through UserApi, bound to this fragment's lifecycle, and redraw the panel on success.
 * selectedIndex, selectedPrice and selectedName carry the current choice between these steps, so
 * setPrice must run before the buy button does anything.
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
import com.bribemex.kisslive.ui.adapter.MyPopDressAdapter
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
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_my_dress_up)
class MyPopDressFragment : BaseFragment() {

    /**
     * Created in initView with an empty list; setData later replaces its contents and buy patches
     * single items.
     */
    private var adapter: MyPopDressAdapter? = null

    /**
     * Index in the adapter's data of the item whose panel is shown, or -1 when nothing is
     * selected; buy writes the purchased entity back at this index.
     */
    private var selectedIndex = -1
    /**
     * The price row currently shown in the price panel; only setPrice assigns it, and showBuy and
     * the three dialogs read it.
     */
    private var selectedPrice: DressPriceEntity? = null

    /**
     * Name of the priced item, set in showSubmit just before setPrice and substituted into the
     * diamond and gold dialog texts.
     */
    private var selectedName = ""

    override fun initData() {
    }

    /**
     * Sets up the grid, the adapter callbacks and the item spacing; setData and showSubmit rely on
     * the adapter and views created here.
     */
    override fun initView(saveInstance: View?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        adapter = MyPopDressAdapter(ArrayList())
        // A tap only asks the adapter to update the tapped cell; the selection outcome comes back
        // through the OnSelectListener below.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.notifySingle(position)
        }
        adapter?.listener = object : MyPopDressAdapter.OnSelectListener {
            override fun onSelect(entity: DressEntity, isUsed: Boolean) {
                // indexOf yields -1 if the entity is not in the adapter's list, which leaves
                // nothing for buy to patch later.
                selectedIndex = adapter?.data?.indexOf(entity) ?: -1
                showSubmit(entity, isUsed)
            }

            // Deselecting clears the index and hides the whole action area: the button, the price
            // panel and the shadow behind them.
            override fun onUnSelect() {
                selectedIndex = -1
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Spacing in pixels; the offsets below split it so the two columns share equal gaps.
        val padding = ViewUtil.convertDIP2PX(context, 8)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Even positions are the left column. With padding 8 (px, for example), a left
                    // cell gets 8 left and 8 right and a right cell gets 0 left and 8 right,
                    // giving 8 at each edge and 8 between columns; top and bottom get 4 each, so
                    // rows are 8 apart.
                    val position = parent.getChildAdapterPosition(view)
                    // With an empty list end is -1, which no real position equals, so no cell gets
                    // the large bottom gap.
                    val end = (adapter?.data?.size ?: 0) - 1
                    // Extra bottom space under the last item
                    outRect.set(
                        if (position % 2 == 0) padding else 0,
                        padding / 2,
                        padding,
                        if (position == end) getDp(88).int() else padding / 2
                    )
                }
            })
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Fills the price panel from one price row and wires the day picker over the full list. A
     * currency counts only when both its original and discounted prices are above zero. Example:
     * crystal 100 discounted to 80 and diamond 50 discounted to 50 gives a main row of 80 with the
     * crystal icon and 100 struck through, and a second row of 50 with the diamond icon, no
     * strikeout and the secondary color, since 50 is not below 50.
     */
    private fun setPrice(price: DressPriceEntity, priceList: List<DressPriceEntity>) {
        // Stored first so the buy button and dialogs see the row now displayed, including after a
        // pick in the day popup.
        this.selectedPrice = price
        val diamond = price.price
        val diamondDiscount = price.discountPrice
        val day = price.day
        val isDiamond = diamond > 0 && diamondDiscount > 0
        val crystal = price.crystalPrice
        val crystalDiscount = price.discountCrystalPrice
        val isCrystal = crystal > 0 && crystalDiscount > 0
        val gold = price.goldPrice
        val goldDiscount = price.discountGoldPrice
        val isGold = gold > 0 && goldDiscount > 0
        val isSingle = priceList.size == 1

        val spannableString = SpannableStringBuilder()
        // The main row shows the discounted price of the first valid currency in the order
        // crystal, diamond, gold, or 0 if none is valid.
        val current = if (isCrystal) {
            crystalDiscount
        } else if (isDiamond) {
            diamondDiscount
        } else if (isGold) {
            goldDiscount
        } else {
            0.0
        }
        spannableString.append(StringUtil.subZeroAndDot(current))
        // The icon follows the price order: crystal, then diamond, then gold. A price with no
        // valid currency still gets the diamond icon. A 0 id (resource not found) means the text
        // shows without an icon.
        val imageId = resources.getIdentifier(if (isCrystal) {
            "ic_crystal"
        } else if (isGold && !isDiamond) {
            "ic_room_gold"
        } else {
            "ic_room_diamond"
        }, "mipmap", "com.bribemex.kisslive")
        // The icon sits on one trailing space character so the span has text to replace; when the
        // id is 0 no space is appended.
        var imageSpan: VerticalImageSpan? = null
        if (imageId != 0) {
            imageSpan = VerticalImageSpan(context, imageId)
            imageSpan.setImageSize(16.getDpInt(), 16.getDpInt())
        }
        if (imageSpan != null) {
            spannableString.append(" ")
            spannableString.setSpan(imageSpan, spannableString.length - 1, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.priceTv)?.text = spannableString
        // When crystal is valid only the crystal pair decides the strikeout; otherwise only
        // diamond is checked here, and gold is handled by the next branch only when neither
        // crystal nor diamond is valid.
        if (if (isCrystal) crystalDiscount < crystal else isDiamond && diamondDiscount < diamond) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()
            val spannableString2 = SpannableStringBuilder()
            spannableString2.append(StringUtil.subZeroAndDot(if (isCrystal) crystal else diamond))
            var imageSpan2: VerticalImageSpan? = null
            if (imageId != 0) {
                imageSpan2 = VerticalImageSpan(context, imageId)
                imageSpan2.setImageSize(16.getDpInt(), 16.getDpInt())
            }
            if (imageSpan2 != null) {
                spannableString2.append(" ")
                spannableString2.setSpan(imageSpan2, spannableString2.length - 1, spannableString2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.text = spannableString2
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(Color.parseColor("#FF4250"))
        } else if (!isCrystal && !isDiamond && isGold && goldDiscount < gold) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()
            val spannableString2 = SpannableStringBuilder()
            spannableString2.append(StringUtil.subZeroAndDot(gold))
            var imageSpan2: VerticalImageSpan? = null
            if (imageId != 0) {
                imageSpan2 = VerticalImageSpan(context, imageId)
                imageSpan2.setImageSize(16.getDpInt(), 16.getDpInt())
            }
            if (imageSpan2 != null) {
                spannableString2.append(" ")
                spannableString2.setSpan(imageSpan2, spannableString2.length - 1, spannableString2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.text = spannableString2
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(Color.parseColor("#FF4250"))
        } else {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
        }
        // A second row appears only when crystal leads the main row and another currency is valid;
        // diamond takes precedence over gold here.
        if (isCrystal && (isDiamond || isGold)) {
            requireView().findViewById<TextView>(R.id.div)?.visible()
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.visible()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            val spannableString2 = SpannableStringBuilder()
            spannableString2.append(
                StringUtil.subZeroAndDot(
                    if (isDiamond) {
                        diamondDiscount
                    } else {
                        goldDiscount
                    }
                )
            )
            // Looked up separately because the second row's currency differs from the main row's
            // crystal icon.
            val id2 = resources.getIdentifier(
                if (isDiamond) {
                    "ic_room_diamond"
                } else {
                    "ic_room_gold"
                }, "mipmap", "com.bribemex.kisslive"
            )
            var imageSpan2: VerticalImageSpan? = null
            if (id2 != 0) {
                imageSpan2 = VerticalImageSpan(context, id2)
                imageSpan2.setImageSize(16.getDpInt(), 16.getDpInt())
            }
            if (imageSpan2 != null) {
                spannableString2.append(" ")
                spannableString2.setSpan(imageSpan2, spannableString2.length - 1, spannableString2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.text = spannableString2
            // Same strikeout rule as the main row, applied to the second currency's original and
            // discounted prices.
            if (if (isDiamond) diamondDiscount < diamond else goldDiscount < gold) {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.paint?.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()
                val spannableString3 = SpannableStringBuilder()
                spannableString3.append(StringUtil.subZeroAndDot(if (isDiamond) diamond else gold))
                var imageSpan3: VerticalImageSpan? = null
                if (id2 != 0) {
                    imageSpan3 = VerticalImageSpan(context, id2)
                    imageSpan3.setImageSize(16.getDpInt(), 16.getDpInt())
                }
                if (imageSpan3 != null) {
                    spannableString3.append(" ")
                    spannableString3.setSpan(imageSpan3, spannableString3.length - 1, spannableString3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.text =
                    spannableString3
                requireView().findViewById<TextView>(R.id.secondPriceTv)
                    ?.setTextColor(Color.parseColor("#FF4250"))
            } else {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
                requireView().findViewById<TextView>(R.id.secondPriceTv)?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
            }
        } else {
            // Hides the divider and both second-row views so a row left over from an earlier item
            // does not remain.
            requireView().findViewById<TextView>(R.id.div)?.gone()
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
        }
        requireView().findViewById<TextView>(R.id.dayTv)?.text =
            "${day}${context?.getString(R.string.day)}"

        // With one price there is nothing to pick, so the arrow is hidden and any listener from an
        // earlier item is removed.
        if (isSingle) {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener(null)
        } else {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener {
                // Drops rapid repeated taps so only one popup opens.
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                if (context == null || CollectionUtil.isEmpty(priceList)) return@setOnClickListener
                // The full list and the current price id are saved under these keys before the
                // popup is built and shown.
                NativeDataHolder.saveData("dress_price_list", priceList)
                NativeDataHolder.saveData("dress_price_default", price.priceId)
                val popWindow =
                    DressDaySelectPop(requireActivity())
                popWindow.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                    // A pick re-enters setPrice with the same list, which redraws the panel and
                    // re-registers this listener with the picked price as its default.
                    override fun onItemSelected(priceEntity: DressPriceEntity) {
                        setPrice(priceEntity, priceList)
                    }
                })
                // The arrow points up while the popup is open and is reset by the dismiss listener
                // below.
                popWindow.popupWindow.isFocusable = true
                popWindow.popupWindow.setOnDismissListener {
                    requireView().findViewById<ImageView>(R.id.dayArrowIv)?.rotation = 0f
                }
                requireView().findViewById<ImageView>(R.id.dayArrowIv)?.rotation = 180f
                // Placed centered above the day group, shifted up by 3dp.
                popWindow.showBashOfAnchor(
                    requireView().findViewById<ConstraintLayout>(R.id.dayGroup),
                    CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                    0,
                    -getDp(3).int()
                )
            }
        }
    }

    /**
     * Shows the list and marks the item the user currently wears. usedPosition is assigned only
     * when an id matches; with several matches the last one wins.
     */
    fun setData(data: List<DressEntity>?, usedDressId: String?) {
        // An empty or null list clears the adapter, shows the empty state and returns early.
        if (data.isNullOrEmpty()) {
            adapter?.resetNewData(ArrayList<DressEntity>())
            showEmpty()
            return
        }
        // The empty view is hidden before data is shown, since an earlier call may have left it
        // visible.
        requireView().findViewById<LinearLayout>(R.id.emptyLay)?.visibility = View.GONE
        if (!usedDressId.isNullOrBlank()) {
            data.forEach {
                if (it.dressId == usedDressId) {
                    adapter?.usedPosition = data.indexOf(it)
                }
            }
        }
        adapter?.resetNewData(data)
    }

    fun showEmpty() {
        requireView().findViewById<LinearLayout>(R.id.emptyLay)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTv)?.text =
            context?.resources?.getString(R.string.dress_prop_empty)
    }

    /**
     * Chooses the action area for an item. Expired items ("1") of type "1" get an acquire button
     * that opens the item's page (full screen when fullScreen is "1") or else joins its room;
     * expired items of type "2" with prices get the price panel; other expired items hide
     * everything. Items that are not expired get a use or unuse button depending on isUsed.
     */
    fun showSubmit(entity: DressEntity, isUsed: Boolean) {
        if (entity.isDressExpire == "1") {
            if (entity.dressType == "1") {
                // A page link is preferred over a room id when both are present.
                if (!entity.activityUrl.isNullOrBlank()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                        context?.resources?.getString(R.string.acquire)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                        if (entity.fullScreen == "1") {
                            Navigator.navToHtmlFullScreen(context, entity.activityUrl, null)
                        } else {
                            Navigator.navToHtml(context, entity.activityUrl, null)
                        }
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                } else if (!entity.roomId.isNullOrBlank()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                        context?.resources?.getString(R.string.acquire)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setOnClickListener {
                            // Joining the room is handed to whoever subscribes to EventJoinRoom on
                            // the default bus; this fragment does not handle it.
                            EventBus.getDefault()
                                .post(EventJoinRoom(entity.roomId, ""))
                        }
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                } else {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                }
            } else if (entity.dressType == "2") {
                if (entity.priceList.isNullOrEmpty()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                } else {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.visible()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    // The name is set before setPrice so the dialogs built later use this item's
                    // name; any exception from setPrice is swallowed and the panel stays as drawn
                    // so far.
                    try {
                        selectedName = entity.name
                        setPrice(entity.priceList[0], entity.priceList)
                    } catch (e: Exception) {
                    }
                    requireView().findViewById<TextView>(R.id.buyTv)?.setOnClickListener {
                        if (TouchUtil.isFastClick()) {
                            return@setOnClickListener
                        }
                        // The fast-click guard and the null check keep the dialog from opening
                        // twice or without a price.
                        if (selectedPrice == null) return@setOnClickListener
                        showBuy()
                    }
                }
            } else {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        } else {
            // isUsed here is the item's current state, so the button offers the opposite action:
            // use when not worn, unuse when worn.
            if (!isUsed) {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                    ?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                    ?.setText(context?.resources?.getString(R.string.use))
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                    useDress(entity, true)
                }
            } else {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                    ?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                    ?.setText(context?.resources?.getString(R.string.unUse))
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                    useDress(entity, false)
                }
            }
        }
    }

    /**
     * Picks which currency to charge using only the discounted prices. Crystal alone goes to the
     * crystal dialog. With crystal and diamond both set, crystal is chosen only if the user's
     * crystal balance covers it: for a crystal price of 30 and a balance of 25, the diamond dialog
     * opens. Gold is used only when neither crystal nor diamond is set, and with all three at zero
     * nothing opens.
     */
    private fun showBuy() {
        val priceInfo = selectedPrice ?: return
        val isDiamond = priceInfo.discountPrice > 0
        val isCrystal = priceInfo.discountCrystalPrice > 0

        val isGold = priceInfo.discountGoldPrice > 0

        if (isCrystal) {
            if (!isDiamond) {
                showCrystalBuy()
            } else {
                if (priceInfo.discountCrystalPrice <= UserAccountProvider.instance().crystal) {
                    showCrystalBuy()
                } else {
                    showDiamondBuy()
                }
            }
        } else if (isDiamond) {
            showDiamondBuy()
        } else if (isGold) {
            showGoldBuy()
        }
    }

    /**
     * The message template's ${diamond}, ${name} and ${day} placeholders are replaced; the escaped
     * \$ makes them literal text rather than Kotlin templates.
     */
    private fun showDiamondBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.prop_renewal)
                ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The diamond balance is checked only on confirm; if it is short, the
                    // insufficient-balance dialog opens and no request is sent.
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                        DialogProvider.showInsufficientBalance(context)
                        return
                    }
                    buy(selectedPrice!!.priceId)
                }
            }
        ).apply {
            // The dialog cannot be closed with back or an outside tap, only with its two buttons.
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "diamondBuy", activity)
    }

    /**
     * Only the ${crystal} placeholder is filled, and confirm calls buy without a balance check in
     * this method.
     */
    private fun showCrystalBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.crystal_prop_buy)
                ?.replace("\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice)),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }
        ).apply {
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Same flow as the diamond dialog, with the gold price in the text and the gold balance
     * checked on confirm.
     */
    private fun showGoldBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.gold_prop_renewal)
                ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context)
                        return
                    }
                    buy(selectedPrice!!.priceId)
                }
            }
        ).apply {
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * isUsed is the requested new state: true to wear the item, false to take it off. AutoDispose
     * ends the subscription when the fragment reaches the matching lifecycle end, so callbacks do
     * not run on a destroyed view.
     */
    private fun useDress(entity: DressEntity, isUsed: Boolean) {
        showLoading()
        UserApi.useDressUp(entity.dressId, isUsed)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(t: Any?) {
                    // Redrawing with the new state swaps the button between use and unuse, and
                    // notifyUsed moves the worn mark to this item or clears it with -1.
                    showSubmit(entity, isUsed)
                    if (isUsed) {
                        adapter?.notifyUsed(adapter!!.data.indexOf(entity))
                        R.string.use_success.toastNow()
                    } else {
                        adapter?.notifyUsed(-1)
                        R.string.cancel_success.toastNow()
                    }
                    hideLoading()
                }

                // Every outcome hides the loading dialog, whether success, API error or network
                // error.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    hideLoading()
                }
            })
    }

    /**
     * Buys the given price row. On success, the returned entity replaces the selected item and the
     * panel is redrawn for it as not worn.
     */
    private fun buy(dressPriceId: String) {
        showLoadingDialog()
        UserApi.purchaseDress(dressPriceId, false)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity?>() {
                override fun onSuccess(entity: DressEntity?) {
                    // A successful response with no entity is treated as a network error, which
                    // shows the error toast and dismisses the loading dialog.
                    if (entity != null) {
                        R.string.successfully.toastNow()
                        dismissLoadingDialog()
                        try {
                            // If selectedIndex is -1 or out of range, set throws and the catch
                            // skips the list update, but the panel is still redrawn below.
                            adapter?.data?.set(selectedIndex, entity)
                            adapter?.notifyItemChanged(selectedIndex)
                        } catch (e: Exception) {

                        }
                        showSubmit(entity, false)

                    } else {
                        onNetError(null)
                    }
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Calls the host activity's loading dialog; if the context is null or is not a BaseActivity,
     * the cast throws and the catch makes this a no-op.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * Paired with hideLoading in useDress; the same cast rule applies, so a host that is not a
     * BaseActivity shows nothing.
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
