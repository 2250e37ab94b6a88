/*
 * Runs a store screen that shows dress items in a two-column grid, with currency filter chips
 * above it and a price and purchase panel below. setData loads the grid and sorts priced entries
 * into diamond, gold and crystal buckets, and those buckets back the chips that swap the grid
 * contents through resetFilterData. Selecting an item reaches the adapter's OnSelectListener,
 * which shows either an acquire link, the price panel or nothing. The price panel is drawn by
 * setPrice, which records selectedPrice and selectedType; showBuy and the give-away dialog both
 * read these, so setPrice must run before either. Buying ends in purchaseProps and giving ends in
 * presentGoods, the second after a friend is picked in FriendsActivity.
 */
package com.bribemex.kisslive.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.eventbus.EventJoinRoom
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
import com.bribemex.kisslive.ui.adapter.PropDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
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
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.fragment_dress_up)
class PropDressFragment : BaseFragment() {
    /**
     * Starts empty in initView and is refilled by setData and resetFilterData; the item decoration
     * reads its data size to find the last cell.
     */
    var adapter: PropDressAdapter? = null
    /**
     * The full unfiltered list from the last setData call, used again when the first filter chip
     * is tapped.
     */
    private var data: List<DressEntity>? = null
    /**
     * The price option currently shown in the panel, set only by setPrice; buy, give and dialog
     * texts all dereference it with !!.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Currency key of the selected item ("diamond", "gold" or "crystal"), which chooses the dialog
     * in showBuy; an empty or other value makes showBuy do nothing.
     */
    private var selectedType = ""
    /**
     * Item name substituted into the diamond and gold purchase dialog texts, set just before
     * setPrice in onSelect.
     */
    private var selectedName = ""

    /**
     * Per-currency buckets rebuilt by setData; each holds only entries that have both a currency
     * and at least one price.
     */
    private val diamondData = ArrayList<DressEntity>()
    private val goldData = ArrayList<DressEntity>()
    private val crystalData = ArrayList<DressEntity>()

    override fun initData() {

    }

    /**
     * Registering is guarded because initView can run again on the same instance, and EventBus
     * rejects a second registration of the same subscriber.
     */
    override fun initView(rootView: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        // The adapter is created with an empty list so the grid exists before setData delivers
        // items.
        adapter = PropDressAdapter(arrayListOf())
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.notifySingle(position)
        }
        // Drives the bottom area from the selected entry: acquireTv, operateLayout (price and buy
        // controls) and priceShadowIv are shown or hidden together, depending on the dressType,
        // the link or room fields and the prices.
        adapter?.listener = object : PropDressAdapter.OnSelectListener {
            override fun onSelect(dressEntity: DressEntity) {
                // For dressType "1" the item is not bought here: a non-blank activityUrl opens a
                // web page, otherwise a non-blank roomId joins a room, and with neither field set
                // the bottom area is hidden.
                if (dressEntity.dressType == "1") {
                    if (!dressEntity.activityUrl.isNullOrBlank()) {
                        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                // fullScreen equal to "1" picks the full-screen web page; any
                                // other value, null included, opens the normal one.
                                if (dressEntity.fullScreen != "1") Navigator.navToHtml(
                                    this@PropDressFragment.context, dressEntity.activityUrl, null
                                ) else Navigator.navToHtmlFullScreen(
                                    this@PropDressFragment.context,
                                    dressEntity.activityUrl,
                                    null
                                )
                            }
                        }
                        view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                        view?.findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    } else {
                        if (!dressEntity.roomId.isNullOrBlank()) {
                            view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.apply {
                                visibility = View.VISIBLE
                                setOnClickListener {
                                    // The room join is posted on the EventBus instead of
                                    // navigating from here, so whichever subscriber handles
                                    // EventJoinRoom performs it.
                                    EventBus.getDefault().post(EventJoinRoom(dressEntity.roomId, ""))
                                }
                            }
                            view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            view?.findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                        } else {
                            view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            view?.findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        }
                    }

                } else if (dressEntity.dressType == "2") {
                    if (dressEntity.priceList.isNullOrEmpty()) {
                        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                        view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                        view?.findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                    } else {
                        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                        view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.visible()
                        view?.findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                        // An exception thrown while wiring the give button or drawing the price is
                        // caught and ignored, so the buy button below is still wired.
                        try {
                            view?.findViewById<TouchDownTextView>(R.id.giveTv)?.apply {
                                setOnClickListener {
                                    setGiveBtnClick()
                                }
                            }
                            selectedName = dressEntity.name
                            setPrice(
                                dressEntity.currencyTypeNew ?: "",
                                dressEntity.priceList[0],
                                dressEntity.priceList
                            )

                        } catch (e: Exception) {
                        }
                        view?.findViewById<AppCompatTextView>(R.id.buyTv)?.apply {
                            setOnClickListener {
                                // Ignores rapid repeated taps and stays inert until setPrice has
                                // stored a price.
                                if (TouchUtil.isFastClick()) return@setOnClickListener
                                if (selectedPrice == null) return@setOnClickListener
                                showBuy()
                            }
                        }
                    }
                }
            }

            // On deselection all three bottom views are hidden, the same state as an entry that
            // has neither a link nor prices.
            override fun onUnSelect() {
                view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                view?.findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        // Spacing between grid cells, converted once from 8 dp to pixels.
        val itemPadding = ViewUtil.convertDIP2PX(context, 8)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Even positions sit in the left column and odd positions in the right, because
                // the grid has two spans.
                val spaceCount = position % 2
                if (spaceCount == 0) {
                    // Indexed assignment calls Rect.set(left, top, right, bottom), so left cells
                    // get full padding on both sides and right cells only on the right, which
                    // keeps the middle gap at one padding. The last position gets an 88 dp bottom
                    // in place of half padding, presumably leaving room for the panel; with 5
                    // items only position 4 (left) gets it, and with 6 items only position 5
                    // (right).
                    outRect[itemPadding, itemPadding / 2, itemPadding] =
                        if (position == (adapter?.data?.size
                                ?: 0) - 1) getDp(88).int() else itemPadding / 2
                } else {
                    outRect[0, itemPadding / 2, itemPadding] =
                        if (position == (adapter?.data?.size
                                ?: 0) - 1) getDp(88).int() else itemPadding / 2
                }
            }
        })
        ViewUtil.setNoFlash(view?.findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Unregisters in onDetach, matching the registration made in initView, so no events reach a
     * detached fragment.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Opens the friend picker with the "GiveDress" extra; the chosen friend comes back through
     * startFriendsActivityLauncher.
     */
    private fun setGiveBtnClick() {
        val intent = Intent(context, FriendsActivity::class.java).apply {
            putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")
        }
        startFriendsActivityLauncher.launch(intent)
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val startFriendsActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val userId = data?.getStringExtra("userId") ?: ""
                val userName = data?.getStringExtra("userName") ?: ""
                val userHead = data?.getStringExtra("userHead")
                // A result missing either userId or userName is dropped without showing any
                // dialog.
                if (userId.isBlank() || userName.isBlank()) return@registerForActivityResult
                giveDressDialog(userId, userName)
            }
        }

    /**
     * Asks for confirmation with the friend's nickname put in place of "XXXX" in the text, matched
     * without regard to case, then sends the gift with the selected price. Requires selectedPrice
     * to be set.
     */
    private fun giveDressDialog(userId: String?, userName: String?) {
        DialogProvider.showCommonDialog(
            getString(R.string.title_store_give_away),
            getString(R.string.store_give_away).replace("XXXX", userName.parseNick(), true),
            getString(R.string.confirm), getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The balance check compares discountGoldPrice with the gold balance whatever
                    // the item's currency, and shows the insufficient-gold dialog when it falls
                    // short.
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context)
                    } else {
                        // Only the priceId, the recipient and a fixed present type are sent; each
                        // callback path toasts and then dismisses the loading dialog.
                        UserApi.presentGoods(
                            selectedPrice!!.priceId,
                            userId,
                            Constants.PresentGoodsType.Type3.value
                        )
                            .subscribe(object :
                                DefaultSubscriber<BaseResponseEntity>() {
                                override fun onApiError(
                                    code: Int, message: String?,
                                    body: Any?
                                ) {
                                    message.toastNow()
                                    dismissLoadingDialog()
                                }

                                override fun onNetError(e: String?) {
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
     * Reacts to EventFirstPayConsume by hiding the acquire link; the panel and shadow keep their
     * state.
     */
    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.GONE
    }

    /**
     * Called from outside with a fresh list. It replaces the grid contents, rebuilds the three
     * buckets and recreates the filter row on every call.
     */
    fun setData(list: List<DressEntity>) {
        data = list
        adapter?.resetNewData(list)
        // The buckets are cleared first so repeated setData calls do not pile up entries from
        // earlier lists.
        diamondData.clear()
        goldData.clear()
        crystalData.clear()
        data?.forEach {
            // only entries that have a first price are sorted into the currency filters
            if (it.currencyTypeNew == null || it.priceList?.firstOrNull() == null) return@forEach
            // Any currency value other than these three is skipped, so such entries appear only
            // under the first filter.
            when (it.currencyTypeNew) {
                "diamond" -> {
                    diamondData.add(it)

                }
                "gold" -> {
                    goldData.add(it)

                }
                "crystal" -> {
                    crystalData.add(it)

                }
            }
        }
        // Builds the chip labels: the first label is always present and the other three only when
        // their bucket has entries. For example 3 gold entries, no diamond and 1 crystal give
        // [whole, gold, crystal]; filterNotNull drops the missing ones and any label whose context
        // lookup returned null.
        val filterData =
            mutableListOf(
                this@PropDressFragment.context?.getString(R.string.whole),
                if (diamondData.isNotEmpty()) this@PropDressFragment.context?.getString(R.string.diamond) else null,
                if (goldData.isNotEmpty()) this@PropDressFragment.context?.getString(R.string.gold) else null,
                if (crystalData.isNotEmpty()) this@PropDressFragment.context?.getString(R.string.crystal) else null
            ).filterNotNull()
        view?.findViewById<RecyclerView>(R.id.filterRecycler)?.apply {
            this.layoutManager =
                LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
            val filterAdapter = DressFilterAdapter(filterData)
            // The click handler matches the tapped label text, not its position, so it stays right
            // however many chips were dropped.
            filterAdapter.setOnItemClickListener { _, _, position ->
                when (filterData[position]) {
                    this.context?.getString(R.string.whole) -> {
                        // The first chip restores the full list saved in data, and each tap is
                        // reported through behavior with the chip's name.
                        resetFilterData(data!!)
                        behavior("个性装扮页面", true, "道具", "全部")
                    }
                    this.context?.getString(R.string.diamond) -> {
                        resetFilterData(diamondData)
                        behavior("个性装扮页面", true, "道具", "钻石")
                    }
                    this.context?.getString(R.string.gold) -> {
                        resetFilterData(goldData)
                        behavior("个性装扮页面", true, "道具", "金币")
                    }
                    this.context?.getString(R.string.crystal) -> {
                        resetFilterData(crystalData)
                        behavior("个性装扮页面", true, "道具", "水晶")
                    }
                }
                // The chip highlight is moved after the grid content has been swapped.
                filterAdapter.select(position)
            }
            adapter = filterAdapter
        }
    }

    /**
     * Chooses the purchase dialog from selectedType, using the price that setPrice recorded.
     */
    private fun showBuy() {
        if (selectedPrice == null) return
        when (selectedType) {
            "diamond" -> {
                showDiamondBuy()
            }
            "crystal" -> {
                // Crystal items fall back to the diamond dialog only when they have a positive
                // diamond discountPrice and the crystal balance cannot cover discountCrystalPrice.
                // For example discountPrice 50, discountCrystalPrice 200 and a balance of 150
                // crystals give the diamond dialog; a discountPrice of 0 always gives the crystal
                // dialog.
                if (selectedPrice!!.discountPrice <= 0) {
                    showCrystalBuy()
                } else {
                    if (selectedPrice!!.discountCrystalPrice <= UserAccountProvider.instance().crystal) {
                        showCrystalBuy()
                    } else {
                        showDiamondBuy()
                    }
                }
            }
            "gold" -> {
                showGoldBuy()
            }
        }

    }

    /**
     * Buys the given price option with the second argument true, showing a loading dialog first.
     * AutoDispose ends the subscription with the fragment's lifecycle, so a late reply does not
     * touch a destroyed view.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseProps(priceId, true)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity>() {
                override fun onApiError(code: Int, message: String?, body: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(e: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                // On success every grid entry whose dressId matches the returned entity is marked
                // owned ("1") and its row is redrawn; a null body only toasts.
                override fun onSuccess(t: DressEntity?) {
                    R.string.successfully.toastNow()
                    if (t != null) {
                        adapter?.data?.let { items ->
                            items.forEach {
                                if (it.dressId == t.dressId) {
                                    it.isOwn = "1"
                                    val index = items.indexOf(it)
                                    adapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Swaps the grid to a filtered list and hides operateLayout, so a price panel from the
     * previous selection does not remain over a list that may not contain that item.
     */
    fun resetFilterData(headList: List<DressEntity>) {
        adapter?.notifySingle(-1)
        adapter?.resetNewData(headList)
        view?.findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
    }

    /**
     * Confirms a crystal purchase by showing discountCrystalPrice. Unlike the diamond and gold
     * dialogs, confirming here buys without a balance check.
     */
    private fun showCrystalBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.crystal_prop_buy)?.replace(
                "\${crystal}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice)
            ),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }).also {
            // The purchase dialogs can be closed only through their buttons, not with back or an
            // outside tap.
            it.mCancelable = false
            it.mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Fills the diamond purchase text with the discounted price, name and day count. On confirm, a
     * discountPrice larger than the diamond balance shows the insufficient-balance dialog instead
     * of buying.
     */
    private fun showDiamondBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.prop_buy)
                ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                        DialogProvider.showInsufficientBalance(context)
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }).also {
            it.mCancelable = false
            it.mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "diamondBuy", activity)
    }

    /**
     * Gold version of the diamond dialog: it checks discountGoldPrice against the gold balance and
     * shows the insufficient-gold dialog when the balance is short.
     */
    private fun showGoldBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.gold_prop_buy)
                ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context)
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }).also {
            it.mCancelable = false
            it.mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Draws the panel for one price option and stores it as the current selection. It is called
     * again from the day picker, with the same type and list, whenever the user chooses another
     * duration.
     */
    fun setPrice(
        type: String,
        price: DressPriceEntity,
        list: List<DressPriceEntity>
    ) {
        selectedPrice = price
        selectedType = type
        // With a single price option there is nothing to choose, so the day picker is disabled
        // further down.
        val hasOnly = list.size == 1
        val crystal = type == "crystal"
        val diamond = type == "diamond"
        val gold = type == "gold"

        val spannableBuilder = SpannableStringBuilder()
        // The shown amount follows the currency: the crystal, diamond or gold discounted price,
        // and 0.0 for any other type.
        spannableBuilder.append(
            StringUtil.subZeroAndDot(if (crystal) {
                price.discountCrystalPrice
            } else {
                if (diamond) {
                    price.discountPrice
                } else {
                    if (gold) {
                        price.discountGoldPrice
                    } else {
                        0.0
                    }
                }
            }).toString()
        )

        // getIdentifier returns 0 when no mipmap has that name; crystal and gold have their own
        // icons and every other type uses the diamond icon.
        val drawableId =
            resources.getIdentifier(
                if (crystal) {
                    "ic_crystal"
                } else if (gold) {
                    "ic_room_gold"
                } else {
                    "ic_room_diamond"
                },
                "mipmap",
                "com.bribemex.kisslive"
            )
        val span: VerticalImageSpan? = if (drawableId != 0) {
            VerticalImageSpan(context, drawableId).apply {
                this.setImageSize(getDpInt(22), getDpInt(22))
            }
        } else {
            null
        }
        // A space is put at index 0 and covered by the 22 dp icon span, so the icon shows in front
        // of the amount; without an icon the text is just the number.
        if (span != null) {
            spannableBuilder.insert(0, " ")
            spannableBuilder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view?.findViewById<AppCompatTextView>(R.id.priceTv)?.text = spannableBuilder

        // A struck-through original price is shown only when the discount is lower than the list
        // price. For example a diamond item with discountPrice 80 and price 100 shows the icon and
        // 80, with a 16 dp icon and 100 struck through beside it.
        if (diamond && price.discountPrice < price.price) {
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append(
                StringUtil.subZeroAndDot(if (crystal) {
                    price.crystalPrice
                } else {
                    price.price
                }).toString()
            )

            val span: VerticalImageSpan? = if (drawableId != 0) {
                VerticalImageSpan(context, drawableId).apply {
                    this.setImageSize(getDpInt(16), getDpInt(16))
                }
            } else {
                null
            }
            if (span != null) {
                spannableBuilder.insert(0, " ")
                spannableBuilder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.text = spannableBuilder
        } else if (gold && price.discountGoldPrice < price.goldPrice) {
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append(
                StringUtil.subZeroAndDot(price.goldPrice).toString()
            )

            val span: VerticalImageSpan? = if (drawableId != 0) {
                VerticalImageSpan(context, drawableId).apply {
                    this.setImageSize(getDpInt(16), getDpInt(16))
                }
            } else {
                null
            }
            if (span != null) {
                spannableBuilder.insert(0, " ")
                spannableBuilder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.text = spannableBuilder
        } else {
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.gone()
        }
        if (crystal && (diamond || gold) && price.discountPrice < price.price) {
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            view?.findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
        }
        // Shows the day count followed by the localized day unit.
        view?.findViewById<AppCompatTextView>(R.id.dayTv)?.text =
            price.day.toString() + this.context?.getString(R.string.day)
        if (hasOnly) {
            view?.findViewById<TouchDownImageView>(R.id.dayArrowIv)?.gone()
            view?.findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener(null)
        } else {
            view?.findViewById<TouchDownImageView>(R.id.dayArrowIv)?.visible()
            view?.findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener {
                if (TouchUtil.isFastClick()) return@setOnClickListener
                if (context == null || CollectionUtil.isEmpty(list)) return@setOnClickListener

                // The price list and the current priceId are saved under these keys before the
                // popup is built.
                NativeDataHolder.saveData("dress_price_list", list)
                NativeDataHolder.saveData("dress_price_default", price.priceId)
                val dressDaySelectPop = DressDaySelectPop(requireActivity())
                dressDaySelectPop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                    override fun onItemSelected(entity: DressPriceEntity) {
                        // Choosing a duration calls setPrice again, which redraws the panel and
                        // rewires this click listener with the new default.
                        this@PropDressFragment.setPrice(type, entity, list)
                    }
                })
                // The arrow is flipped to 180 degrees while the popup is open and turned back to 0
                // when it closes, whether closed by a choice or by an outside tap.
                dressDaySelectPop.popupWindow.isFocusable = true
                dressDaySelectPop.popupWindow.setOnDismissListener {
                    view?.findViewById<TouchDownImageView>(R.id.dayArrowIv)?.rotation = 0F
                }
                view?.findViewById<TouchDownImageView>(R.id.dayArrowIv)?.rotation = 180F
                // The popup opens centered above dayGroup and is moved 3 dp further up.
                dressDaySelectPop.showBashOfAnchor(
                    view?.findViewById<ConstraintLayout>(R.id.dayGroup),
                    CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                    0,
                    -getDp(3).int()
                )
            }
        }
    }
}
