/*
 * Displays a two-column grid of mount dress items and lets the user preview, buy or gift the
 * selected item. When an item is selected, the grid adapter's listener decides which action bar to
 * show and posts a preview event. For priced items it passes the first price tier to setPrice,
 * which stores it in selectedPrice and renders the amount, currency icon, struck-through original
 * price and day picker. setData fills the grid and builds a currency filter bar. The buy flow
 * reads selectedPrice, and so does the gift flow after a friend is picked through FriendsActivity.
 */
package com.bribemex.kisslive.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventPreviewMount
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.DressPriceEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.UserApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.adapter.DressFilterAdapter
import com.bribemex.kisslive.ui.adapter.HorseDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_dress_up)
class HorseDressFragment : BaseFragment() {

    /**
     * Grid adapter. It is created in initView, so setData and resetFilterData do nothing to it
     * until initView has run.
     */
    var adapter: HorseDressAdapter? = null
    /**
     * The complete list from the latest setData call. The "whole" filter restores the grid from
     * it.
     */
    private var data: List<DressEntity>? = null
    /**
     * The price tier currently shown by setPrice. The buy dialogs, purchase call and gift call all
     * read it, and none of them does anything meaningful while it is null.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Name of the last selected priced item. It is substituted for ${name} in the diamond and gold
     * purchase prompts.
     */
    private var selectedName: String = ""

    /**
     * Items whose first price tier has a diamond discount. These come first in setData's
     * classification.
     */
    private val diamondData:ArrayList<DressEntity> = ArrayList()
    /**
     * Items whose first price tier has no diamond discount but does have a gold discount.
     */
    private val goldData:ArrayList<DressEntity> = ArrayList()
    /**
     * Items whose first tier has only a crystal discount. An item lands in at most one of these
     * three lists.
     */
    private val crystalData:ArrayList<DressEntity> = ArrayList()

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED. It receives the friend chosen in FriendsActivity.
     */
    private val startFriendsActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val giveUserId = result.data?.getStringExtra("userId") ?: ""
            val giveUserName = result.data?.getStringExtra("userName") ?: ""
            val giveUserHead = result.data?.getStringExtra("userHead")
            // The gift prompt opens only when both id and name came back non-blank. A cancelled
            // pick or a partial result opens nothing.
            if (giveUserId.isNotBlank() && giveUserName.isNotBlank()) {
                giveDressDialog(giveUserId, giveUserName)
            }
        } else {

        }
    }

    /**
     * Sets up the grid, the selection handling and the item spacing. It must run before setData,
     * because setData relies on the adapter created here.
     */
    override fun initView(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        adapter = HorseDressAdapter(mutableListOf())
        // A tap only asks the adapter to update its single selection. The fragment reacts to the
        // selection in the OnSelectListener below, not here.
        adapter?.setOnItemClickListener { adapter, view, position ->
            this@HorseDressFragment.adapter?.notifySingle(position)
        }
        adapter?.listener = object : HorseDressAdapter.OnSelectListener {
            override fun onSelect(entity: DressEntity) {
                // dressType "1" items have no price and are obtained through an acquire button.
                // Type "2" items are sold in day-based tiers. Any other type changes no controls
                // but is still previewed.
                when (entity.dressType) {
                    "1" -> {
                        // An activity page URL takes priority over a room id. In both cases the
                        // price controls are replaced by the acquire button, with the shadow image
                        // still shown.
                        if (!entity.activityUrl.isNullOrBlank()){
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.visibility = View.VISIBLE
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    // Only the exact string "1" selects the full-screen web page.
                                    // Any other value, including null, opens the normal one.
                                    if (entity.fullScreen!="1"){
                                        Navigator.navToHtml(
                                            context,
                                            entity.activityUrl,
                                            null
                                        )
                                    }else{
                                        Navigator.navToHtmlFullScreen(
                                            context,
                                            entity.activityUrl,
                                            null
                                        )
                                    }
                                }
                            requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
                                ?.gone()
                            requireView().findViewById<ImageView?>(R.id.priceShadowIv)
                                ?.visible()
                        }else if (!entity.roomId.isNullOrBlank()){
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.visibility = View.VISIBLE
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    // Joining the room is left to whoever listens for
                                    // EventJoinRoom on the default bus. The empty second argument
                                    // is passed as is.
                                    EventBus.getDefault().post(EventJoinRoom(entity.roomId,""))
                                }
                            requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
                                ?.gone()
                            requireView().findViewById<ImageView?>(R.id.priceShadowIv)
                                ?.visible()
                        }else{
                            // With neither a URL nor a room id there is no way to obtain the item
                            // here, so every action control is hidden.
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.gone()
                            requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
                                ?.gone()
                            requireView().findViewById<ImageView?>(R.id.priceShadowIv)
                                ?.gone()
                        }
                    }
                    "2" -> {
                        // A priced type with no tiers cannot be bought, so it is handled like an
                        // unobtainable item.
                        if (entity.priceList.isNullOrEmpty()) {
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.gone()
                            requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
                                ?.gone()
                            requireView().findViewById<ImageView?>(R.id.priceShadowIv)
                                ?.gone()
                        } else {
                            requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                                ?.gone()
                            requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
                                ?.visible()
                            requireView().findViewById<ImageView?>(R.id.priceShadowIv)
                                ?.visible()
                            // Every exception thrown while wiring the gift button, storing the
                            // name or rendering the first tier is caught. Either way the buy
                            // button listener below is still attached.
                            try {
                                requireView().findViewById<TouchDownTextView?>(R.id.giveTv)
                                    ?.setOnClickListener {
                                        setGiveBtnClick()
                                    }
                                selectedName = entity.name
                                // The first tier is the default. With tiers of 7 and 30 days, the
                                // 7-day tier is shown until the user picks another in the day
                                // popup.
                                val defaultPrice: DressPriceEntity = entity.priceList[0]
                                this@HorseDressFragment.setPrice(defaultPrice, entity.priceList)

                            } catch (e: Exception) {

                            }
                            requireView().findViewById<AppCompatTextView>(R.id.buyTv)?.setOnClickListener {
                                // Repeated quick taps are dropped, so a double tap cannot open two
                                // purchase dialogs.
                                if (TouchUtil.isFastClick()) {
                                    return@setOnClickListener
                                }
                                // Inside run, showBuy still refers to the fragment's method.
                                // Nothing happens if no tier has been rendered yet.
                                selectedPrice?.run {
                                    showBuy()
                                }
                            }
                        }
                    }
                }
                // Every selection is previewed, whatever the type, after the controls are updated.
                preview(entity)
            }

            // When nothing is selected, all three action controls are hidden.
            override fun onUnSelect() {
                    requireView().findViewById<TouchDownTextView?>(R.id.acquireTv)
                        ?.gone()
                    requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
                        ?.gone()
                    requireView().findViewById<ImageView?>(R.id.priceShadowIv)
                        ?.gone()
            }

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // The base gap in pixels, converted from 8 dp. The offsets below are built from it.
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
                    val pos = parent.getChildAdapterPosition(view)
                    // Even positions are the left column and get padding on both sides; odd
                    // positions get padding on the right only. That keeps the outer margins and
                    // the gutter all one padding wide. If padding is 24 px, every item gets 12 px
                    // above and 12 px below, so rows are 24 px apart.
                    when (pos % 2) {
                        0 -> {
                            outRect.set(
                                padding,
                                padding / 2,
                                padding,
                                if (pos == (adapter?.data?.size
                                        ?: 0) - 1
                                ) 88.getDp().int() else (padding / 2)
                            )
                        }

                        else -> {
                            outRect.set(
                                0,
                                padding / 2,
                                padding,
                                if (pos == (adapter?.data?.size
                                        ?: 0) - 1
                                ) 88.getDp().int() else (padding / 2)
                            )
                        }
                    }
                }

            })
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun initData() {

    }

    /**
     * The preview is drawn by whatever subscribes to EventPreviewMount on the default bus. This
     * fragment only announces the item.
     */
    fun preview(entity: DressEntity) {
        EventBus.getDefault().post(EventPreviewMount(entity))
    }

    /**
     * Opens the friend list in the GiveDress choosing mode. The launcher callback above continues
     * the flow with the chosen friend.
     */
    private fun setGiveBtnClick() {
        val fromFriendsActivity = Intent(context, FriendsActivity::class.java).apply {
            putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")
        }
        startFriendsActivityLauncher.launch(fromFriendsActivity)
    }

    /**
     * Renders one price tier and makes it the current selection. The list is passed along so the
     * day popup can offer the other tiers and call back into this method. Each discount is usable
     * only when both the base and the discounted amount are positive.
     */
    fun setPrice(selectedPrice: DressPriceEntity, list: List<DressPriceEntity>) {
        this.selectedPrice = selectedPrice

        val day = selectedPrice.day ?: 0
        val price: Double = selectedPrice.price ?: 0.0
        val discountPrice: Double = selectedPrice.discountPrice ?: 0.0
        val priceDiscountCanUse = price > 0.0 && discountPrice > 0.0

        val crystalPrice: Double = selectedPrice.crystalPrice ?: 0.0
        val discountCrystalPrice: Double = selectedPrice.discountCrystalPrice ?: 0.0
        val crystalDiscountCanUse = crystalPrice > 0.0 && discountCrystalPrice > 0.0

        val goldPrice: Double = selectedPrice.goldPrice ?: 0.0
        val discountGoldPrice: Double = selectedPrice.discountGoldPrice ?: 0.0
        val goldDiscountCanUse = goldPrice > 0.0 && discountGoldPrice > 0.0
        // With one tier there is nothing to switch to, so the day picker is disabled further down.
        val isSingleDay = list.size == 1
        val builder = SpannableStringBuilder()
        // The displayed amount follows the order crystal, diamond, gold, and falls back to 0 when
        // none is usable. With price 100 and discountPrice 80 but no crystal prices, the text is
        // "80". If crystalPrice 60 and discountCrystalPrice 50 are also set, it is "50".
        builder.append(
            StringUtil.subZeroAndDot(if (crystalDiscountCanUse) discountCrystalPrice else if (priceDiscountCanUse) discountPrice else if (goldDiscountCanUse) discountGoldPrice else 0.0)
        )
        // The icon follows the same precedence as the amount: crystal, then diamond, then gold.
        // getIdentifier returns 0 when no resource has that name, and in that case the text has no
        // icon.
        val iconRes = resources.getIdentifier(
            if (crystalDiscountCanUse) {
                "ic_crystal"
            } else {
                // Gold's icon is used only when gold is the sole usable non-crystal discount.
                // Every other case, including no discount at all, shows the diamond icon.
                if (goldDiscountCanUse && !priceDiscountCanUse) {
                    "ic_room_gold"
                } else {
                    "ic_room_diamond"
                }

            },
            "mipmap",
            "com.bribemex.kisslive"
        )
        val priceDrawable = if (iconRes != 0) {
            VerticalImageSpan(context, iconRes).apply {
                setImageSize(22.getDpInt(), 22.getDpInt())
            }
        } else {
            null
        }
        priceDrawable?.let {
            // A space is inserted at index 0 and an image span is set over that one character, so
            // the icon stands before the amount. With no icon the amount appears alone.
            builder.insert(0, " ")
            builder.setSpan(priceDrawable, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView?>(R.id.priceTv)?.text = builder

        // The struck-through original appears only when the discounted diamond price is actually
        // lower. When crystal is the active currency, the crystal base price is shown instead, so
        // with the earlier numbers the text reads 60 next to a discounted 50.
        if (priceDiscountCanUse && discountPrice < price) {
            requireView().findViewById<TextView?>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView?>(R.id.originalPriceTv)?.visible()
            val builder = SpannableStringBuilder()
            builder.append(
                StringUtil.subZeroAndDot(if (crystalDiscountCanUse) crystalPrice else price)
            )
            val priceDrawable = if (iconRes != 0) {
                VerticalImageSpan(context, iconRes).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else {
                null
            }
            priceDrawable?.let {
                builder.insert(0, " ")
                builder.setSpan(priceDrawable, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView?>(R.id.originalPriceTv)?.text = builder
        } else if (goldDiscountCanUse && discountGoldPrice < goldPrice) {
            requireView().findViewById<TextView?>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView?>(R.id.originalPriceTv)?.visible()
            val builder = SpannableStringBuilder()
            builder.append(
                StringUtil.subZeroAndDot(if (crystalDiscountCanUse) crystalPrice else goldPrice)
            )
            val priceDrawable = if (iconRes != 0) {
                VerticalImageSpan(context, iconRes).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else {
                null
            }
            priceDrawable?.let {
                builder.insert(0, " ")
                builder.setSpan(priceDrawable, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView?>(R.id.originalPriceTv)?.text = builder
        } else {
            // No usable discount lower than its base price means there is no original price to
            // strike through.
            requireView().findViewById<AppCompatTextView?>(R.id.originalPriceTv)?.gone()
        }
        // When a crystal discount coexists with a diamond or gold discount and discountPrice is
        // below price, the strike-through and visibility are applied again. The text set above is
        // left unchanged.
        if (crystalDiscountCanUse && (priceDiscountCanUse || goldDiscountCanUse) && discountPrice < price) {
            requireView().findViewById<TextView?>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView?>(R.id.originalPriceTv)?.visible()
        }
        // With day 30 the label is "30" followed by the localized day string. A null day is shown
        // as 0.
        requireView().findViewById<TextView?>(R.id.dayTv)
            ?.apply {
                text = day.toString() + this@HorseDressFragment.context?.getString(R.string.day)
            }
        if (isSingleDay) {
            requireView().findViewById<TouchDownImageView?>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout?>(R.id.dayGroup)
                ?.setOnClickListener(null)
        } else {
            requireView().findViewById<TouchDownImageView?>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout?>(R.id.dayGroup)?.setOnClickListener {
                // The guard skips quick repeat taps, a detached fragment and an empty tier list.
                if (TouchUtil.isFastClick() || context == null || CollectionUtil.isEmpty(list)) {
                    return@setOnClickListener
                }
                // The tier list and the current priceId are stored under these keys before the
                // popup is constructed.
                NativeDataHolder.saveData("dress_price_list", list)
                NativeDataHolder.saveData("dress_price_default", selectedPrice.priceId)

                val dressDaySelectPop = DressDaySelectPop(requireActivity())
                dressDaySelectPop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                    override fun onItemSelected(entity: DressPriceEntity) {
                        // Choosing a tier re-renders through this same method with the same list,
                        // which also re-attaches this click listener.
                        this@HorseDressFragment.setPrice(entity, list)
                    }
                })
                dressDaySelectPop.popupWindow.isFocusable = true
                dressDaySelectPop.popupWindow.setOnDismissListener {
                    requireView().findViewById<TouchDownImageView?>(R.id.dayArrowIv)?.rotation =
                        0f
                }
                // While the popup is open, the arrow points the other way; the dismiss listener
                // above turns it back to 0.
                requireView().findViewById<TouchDownImageView?>(R.id.dayArrowIv)?.rotation =
                    180f
                // The popup is centred horizontally above the day group and shifted 3 dp upward.
                val gravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                val anchor = requireView().findViewById<ConstraintLayout?>(R.id.dayGroup)
                dressDaySelectPop.showBashOfAnchor(
                    anchor,
                    gravity,
                    0,
                    -3.getDp().int()
                )
            }
        }
    }

    /**
     * Picks the purchase dialog by currency. A crystal discount without a diamond discount always
     * uses crystal. With both, crystal is used if the user's crystal balance covers
     * discountCrystalPrice; for example, 50 needed against a balance of 40 falls back to diamond.
     * Without crystal, diamond comes before gold, and with no discount nothing opens.
     */
    private fun showBuy() {
        if (selectedPrice == null) {
            return
        }
        val hasNormalDiscount = selectedPrice!!.discountPrice > 0.0
        val hasCrystalDiscount = selectedPrice!!.discountCrystalPrice > 0.0
        val hasGoldDiscount = selectedPrice!!.discountGoldPrice > 0.0
        if (hasCrystalDiscount) {
            if (!hasNormalDiscount) { //没有钻石折扣，只能展示水晶折扣弹窗
                showCrystalBuy()
            } else {
                if (selectedPrice!!.discountCrystalPrice <= UserAccountProvider.instance().crystal
                ) {
                    showCrystalBuy()
                } else {
                    showDiamondBuy()
                }
            }
        } else {
            if (hasNormalDiscount) {
                showDiamondBuy()
            } else if (hasGoldDiscount) {
                showGoldBuy()
            }
        }
    }

    /**
     * Replaces the grid contents, sorts items into the currency lists and builds the filter bar.
     */
    fun setData(list: List<DressEntity>) {
        this.data = list
        adapter?.resetNewData(list)

        list.forEach {
            // Only the first tier is inspected. An item whose cheapest-listed tier has no discount
            // in any currency appears only under "whole".
            it.priceList?.firstOrNull()?.run {
               if (discountPrice > 0){
                   diamondData.add(it)
               }else if (discountGoldPrice>0){
                   goldData.add(it)
               }else if (discountCrystalPrice>0){
                   crystalData.add(it)
               }
            }
        }

        // "whole" is always first, and each currency label is added only when its list is
        // non-empty. The item list [diamond, crystal] yields the labels whole, diamond, crystal.
        val filterData = listOf(context?.getString(R.string.whole),
            if (diamondData.isNotEmpty()) context?.getString(R.string.diamond) else null,
            if (goldData.isNotEmpty()) context?.getString(R.string.gold) else null,
            if (crystalData.isNotEmpty()) context?.getString(R.string.crystal) else null).filterNotNull()

        requireView().findViewById<RecyclerView>(R.id.filterRecycler)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context,
                LinearLayoutManager.HORIZONTAL,
                false)
            val disposableFilter = filterData
            val filterAdapter = DressFilterAdapter(disposableFilter)
            filterAdapter.setOnItemClickListener { _, _, position ->
                val typeName = disposableFilter[position]
                // The tapped label is matched against the localized strings to choose which list
                // to show. Every branch also records a behaviour event for the mount tab with the
                // chosen filter.
                when (typeName) {
                    recyclerView.context?.getString(R.string.whole) -> {
                        resetFilterData(data!!)
                        behavior("个性装扮页面",true,"坐骑","全部")
                    }
                    recyclerView.context?.getString(R.string.diamond) -> {
                        resetFilterData(diamondData)
                        behavior("个性装扮页面",true,"坐骑","钻石")
                    }
                    recyclerView.context?.getString(R.string.gold) -> {
                        resetFilterData(goldData)
                        behavior("个性装扮页面",true,"坐骑","金币")
                    }
                    recyclerView.context?.getString(R.string.crystal) -> {
                        resetFilterData(crystalData)
                        behavior("个性装扮页面",true,"坐骑","水晶")
                    }
                }
                // The filter adapter's highlighted position moves only after the grid has been
                // reloaded.
                filterAdapter.select(position)
            }
            recyclerView.adapter = filterAdapter
        }
    }
    /**
     * Clears the grid selection with position -1 before swapping the data, so no stale selection
     * points into the new list, and hides the price bar that belonged to it.
     */
    fun resetFilterData(headList: List<DressEntity>){
        adapter?.notifySingle(-1)
        adapter?.resetNewData(headList)
        requireView().findViewById<ConstraintLayout?>(R.id.operateLayout)
            ?.gone()
    }
    /**
     * The prompt shows discountCrystalPrice in place of ${crystal}. Unlike the diamond and gold
     * dialogs, confirming here calls buy with no local balance check.
     */
    private fun showCrystalBuy() {
        val buyPropsTips = context?.getString(R.string.crystal_prop_buy)
        val buyPropsText = buyPropsTips?.replace(
            "\${crystal}",
            StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice)
        )
        val confirmTips = context?.getString(R.string.ensure)
        val dialog = DialogProvider.showCommonDialog(
            buyPropsText,
            confirmTips,
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }
        )
        // The dialog cannot be dismissed by back or by an outside touch, so the user must pick
        // confirm or cancel.
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "crystalBuy", activity)
    }

    private fun showDiamondBuy() {
        val buyPropsDayTips = context?.getString(R.string.prop_buy)
        // ${diamond}, ${name} and ${day} are filled in from the current tier and selectedName. If
        // the string has no such placeholder, it is left unchanged.
        val buyPropsDayText = buyPropsDayTips?.replace(
            "\${diamond}",
            StringUtil.subZeroAndDot(selectedPrice!!.discountPrice)
        )?.replace("\${name}", selectedName
        )?.replace("\${day}", selectedPrice!!.day.toString())
        val confirmTips = context?.getString(R.string.ensure)
        val dialog = DialogProvider.showCommonDialog(
            buyPropsDayText,
            confirmTips,
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The diamond balance is checked only at confirm time. When it is short, the
                    // insufficient-balance dialog is shown and no request is sent.
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                        DialogProvider.showInsufficientBalance(context)
                    } else {
                            buy(selectedPrice!!.priceId)
                    }
                }
            }
        )
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "diamondBuy", activity)
    }

    /**
     * Same flow as the diamond dialog, with ${gold} filled in and the gold balance compared on
     * confirm.
     */
    private fun showGoldBuy() {
        val buyPropsDayTips = context?.getString(R.string.gold_prop_buy)
        val buyPropsDayText = buyPropsDayTips
            ?.replace(
                "\${gold}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice)
            )
            ?.replace("\${name}", selectedName
            )?.replace("\${day}", selectedPrice!!.day.toString())
        val confirmTips = context?.getString(R.string.ensure)
        val dialog = DialogProvider.showCommonDialog(
            buyPropsDayText,
            confirmTips,
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Buys only when the gold balance covers discountGoldPrice. Otherwise the
                    // insufficient-gold dialog replaces the request.
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context)
                    } else {
                            buy(selectedPrice!!.priceId)
                    }
                }
            }
        )
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Sends the purchase for the given tier. The subscription is tied to this fragment's lifecycle
     * through AutoDispose, so a callback cannot arrive after the matching teardown event. Each of
     * the three outcomes dismisses the loading dialog shown first.
     */
    private fun buy(priceId: String?) {
        showLoadingDialog()
        UserApi.purchaseDress(priceId, true)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity>() {
                override fun onSuccess(entity: DressEntity?) {
                    R.string.successfully.toastNow()
                    if (entity != null) {
                        adapter?.run {
                            // The adapter's current list may be a filtered one, so only items it
                            // currently holds are marked as owned and redrawn.
                            val list = data as? List<DressEntity>?
                            list?.forEach {
                                // Every entry with the purchased dressId is matched, so duplicates
                                // are all updated.
                                if (it.dressId == entity.dressId) {
                                    it.isOwn = "1"
                                    val index = list.indexOf(it)
                                    adapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                    dismissLoadingDialog()
                }

                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    msg.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

            })
        // The consume event is tracked as soon as the request is subscribed, before any result
        // arrives.
        track("consume_dress")
    }

    /**
     * Asks the user to confirm gifting the selected tier to the chosen friend. The sender's gold
     * balance is checked against discountGoldPrice before the gift request is sent.
     */
    private fun giveDressDialog(giveUserId: String, giveUserName: String) {
        val titleTips = getString(R.string.title_store_give_away)
        val giveDressTips = getString(R.string.store_give_away)
        // "XXXX" in the template is replaced case-insensitively with the friend's name after
        // parseNick.
        val name = giveDressTips.replace("XXXX", giveUserName.parseNick(), true)
        val dialog: BaseDialogFragment = DialogProvider.showCommonDialog(titleTips,
            name,
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context)
                    } else {

                            // The gift request is disposed on ON_DESTROY and is sent with the
                            // Type1 present-goods kind.
                            UserApi.presentGoods(selectedPrice!!.priceId,
                                giveUserId,
                                Constants.PresentGoodsType.Type1.value)
                                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@HorseDressFragment, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                                    override fun onSuccess(entity: BaseResponseEntity?) {
                                        R.string.successfully.toastNow()
                                        dismissLoadingDialog()
                                    }

                                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                                        msg.toastNow()
                                        dismissLoadingDialog()
                                    }

                                    override fun onNetError(message: String?) {
                                        R.string.net_error.toastNow()
                                        dismissLoadingDialog()
                                    }
                                })

                    }
                }
            },
            object : CommonDialog.CancelCallback {
                override fun onCancel() {

                }
            })
        // Shown through the activity's fragment manager rather than the child manager used by the
        // purchase dialogs.
        dialog.show(activity?.supportFragmentManager, "GiveDressDialog", activity)
    }

}
