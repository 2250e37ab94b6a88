/*
 * Shows dress items in a two-column grid and, for the item the adapter reports as selected, drives
 * a bottom panel. For dressType "1" items that panel is an acquire button that opens an activity
 * page or joins a room; for dressType "2" items with prices it is a price and duration panel with
 * buy and give buttons. setData keeps the full list, sorts each entry into diamond, gold or
 * crystal lists, and builds filter tabs that swap the grid contents through resetFilterData.
 * setPrice records selectedPrice, which the buy flow (showBuy, a currency dialog, then buy) and
 * the give flow (friend picker, then giveDressDialog) both read.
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
import androidx.activity.result.ActivityResultLauncher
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
import com.bribemex.kisslive.ui.adapter.PopDressAdapter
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
import com.bribemex.kisslive.util.floatToInt
import com.bribemex.kisslive.util.getDp
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

//个人装扮
@Layout(R.layout.fragment_dress_up)
class PopDressFragment: BaseFragment() {

    /**
     * The last list passed to setData. The "whole" tab resets the grid to it with a non-null
     * assertion, which holds because the tabs are only built inside setData after this is
     * assigned.
     */
    private var data: List<DressEntity>? = null
    /**
     * Set only by setPrice. The buy button returns early while this is null, but the dialogs and
     * the gift confirmation dereference it with !!.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Assigned just before setPrice in onSelect and substituted for ${name} in the gold and
     * diamond purchase messages.
     */
    private var selectedName: String = ""

    /**
     * Entities whose first price has a positive discountPrice. Diamond is checked first, so an
     * item priced in both diamond and crystal lands here and not in crystalData.
     */
    private val diamondData = arrayListOf<DressEntity>()

    /**
     * Entities whose first price has no positive diamond discount but a positive gold discount.
     */
    private val goldData = arrayListOf<DressEntity>()

    /**
     * Entities reach this list only when neither the diamond nor the gold discount of their first
     * price is positive.
     */
    private val crystalData = arrayListOf<DressEntity>()

    /**
     * Null until initView runs, so earlier setData or resetFilterData calls skip their adapter
     * updates through the safe calls.
     */
    var adapter: PopDressAdapter? = null

    /**
     * Wires the grid, the selection callbacks and the spacing decoration. EventBus registration is
     * guarded because registering the same subscriber twice throws.
     */
    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Two columns; the item decoration below relies on this count through position % 2.
        val layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        recyclerView?.also {
            it.layoutManager = layoutManager
        }
        adapter = PopDressAdapter(arrayListOf())
        // A tap only hands the position to notifySingle. Showing or hiding the bottom panel is
        // left to the listener set next.
        adapter?.setOnItemClickListener { _, _, position ->
                adapter?.notifySingle(position)
        }
        adapter?.listener = object : PopDressAdapter.OnSelectListener{
            // For dressType "1", activityUrl takes priority over roomId. When neither is set, all
            // three panel views are hidden.
            override fun onSelect(entity: DressEntity) {
                if (entity.dressType == "1") {
                    if (!entity.activityUrl.isNullOrBlank()) {
                        // The click handler is replaced on every selection, so the button always
                        // acts on the most recently selected entity.
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.also {
                                    it.visibility = View.VISIBLE
                                }
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    // Only the value "1" opens the full-screen page. Any other
                                    // value, including null, opens the normal one.
                                    if (entity.fullScreen != "1") {
                                        Navigator.navToHtml(context, entity.activityUrl, null)
                                    } else {
                                        Navigator.navToHtmlFullScreen(context, entity.activityUrl, null)
                                    }
                                }
                        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.also {
                            visible(it)
                        }
                    } else if (!entity.roomId.isNullOrBlank()) {
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.also {
                                    it.visibility = View.VISIBLE
                                }
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)
                                ?.setOnClickListener {
                                    // The room id goes out as an EventJoinRoom with an empty
                                    // second argument. This fragment does not subscribe to that
                                    // event itself.
                                    EventBus.getDefault()
                                            .post(EventJoinRoom(entity.roomId, ""))
                                }
                        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.also {
                            visible(it)
                        }
                    } else {
                        //默认隐藏
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.also {
                            gone(it)
                        }
                    }
                } else if (entity.dressType == "2") {
                    val list = entity.priceList
                    // A null or empty price list hides the acquire button, the operation panel and
                    // the shadow, just as onUnSelect does.
                    if (list.isNullOrEmpty()) {
                        //默认隐藏
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.also {
                            gone(it)
                        }
                    } else {
                        requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.also {
                            gone(it)
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
                            visible(it)
                        }
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.also {
                            visible(it)
                        }
                        // Exceptions from the give-button setup or from setPrice are caught and
                        // dropped, so the buy listener below is still attached afterwards.
                        try {
                            requireView().findViewById<TouchDownTextView>(R.id.giveTv)?.also {
                                it.setOnClickListener {
                                    setGiveBtnClick()
                                }
                            }
                            selectedName = entity.name
                            // The first price entry is the default shown. The list is known to be
                            // non-empty here, so index 0 exists.
                            setPrice(list[0], list)
                        } catch (e: Exception) {
                        }

                        requireView().findViewById<AppCompatTextView>(R.id.buyTv)?.also {
                            it.setOnClickListener {
                                // Repeated fast taps are ignored, and nothing opens until setPrice
                                // has chosen a price.
                                if (TouchUtil.isFastClick()) {
                                    return@setOnClickListener
                                }
                                if (selectedPrice == null) {
                                    return@setOnClickListener
                                }
                                showBuy()
                            }
                        }
                    }
                }
                // Sends a behavior record with the entity's currencyType on every selection,
                // including the types that changed nothing above.
                behavior("个性装扮页面", true, "聊天气泡", entity.currencyType)
            }

            // Hides all three panel views whatever the type of the item that was deselected.
            override fun onUnSelect() {
                //默认隐藏
                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.also {
                    gone(it)
                }
                requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
                    gone(it)
                }
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.also {
                    gone(it)
                }
            }

        }
        recyclerView?.also {
            it.adapter = adapter
        }
        // Eight dp converted to pixels. It is the gutter used by every item offset below.
        val diff = ViewUtil.convertDIP2PX(context, 8)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Left-column items get a left inset of diff, right-column items none, and every
                // item gets a right inset of diff. At 24px, for example, that gives 24px outer
                // edges and a 24px middle gap, with 12px above and below each item.
                val position = parent.getChildAdapterPosition(view)
                val column = position % 2
                val left = if (column == 0) diff else 0
                outRect.set(
                    left,
                    diff / 2,
                    diff,
                    if (position == (adapter?.data?.size ?: 0) - 1) floatToInt(getDp(88)) else diff / 2
                )
            }
        })
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * Unregistering here pairs with the registration in initView, so EventFirstPayConsume is not
     * delivered after detach.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun initData() {
    }

    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        // Uses view?, not requireView, so the event does nothing when the view does not exist.
        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.also {
            it.visibility = View.GONE
        }
    }

    /**
     * Passes -1 to notifySingle before swapping the data, then hides only the operation panel. The
     * acquire button and the price shadow keep their state.
     */
    fun resetFilterData(headList: List<DressEntity>) {
        adapter?.notifySingle(-1)
        adapter?.resetNewData(headList)
        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.also {
            gone(it)
        }
    }

    /**
     * Shows the full list and rebuilds the currency buckets and the filter tabs from it.
     */
    fun setData(list: List<DressEntity>) {
        data = list
        adapter?.resetNewData(list)

        data?.forEach { entity ->
            entity.priceList?.also {
                // Only the first price entry decides the bucket. For example, discountPrice 0,
                // discountGoldPrice 50 and discountCrystalPrice 10 go to goldData. Entities with
                // no prices, or with no positive discount, appear only under the "whole" tab.
                val priceEntity = it.firstOrNull() ?: return@also
                if (priceEntity.discountPrice > 0.0) {
                    diamondData.add(entity)
                } else if (priceEntity.discountGoldPrice > 0.0) {
                    goldData.add(entity)
                } else if (priceEntity.discountCrystalPrice > 0.0) {
                    crystalData.add(entity)
                }
            }
        }

        // Only currency types that have entries get a filter tab
        val typeData = arrayListOf(
            context?.getString(R.string.whole),
            if (diamondData.isNotEmpty()) context?.getString(R.string.diamond) else null,
            if (goldData.isNotEmpty()) context?.getString(R.string.gold) else null,
            if (crystalData.isNotEmpty()) context?.getString(R.string.crystal) else null
        ).filterNotNull()

        requireView().findViewById<RecyclerView>(R.id.filterRecycler)?.also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            val filterAdapter = DressFilterAdapter(typeData)
            filterAdapter.setOnItemClickListener { adapter, view, position ->
                val item = typeData[position]
                when (item) {
                    recyclerView.context?.getString(R.string.whole) -> {
                        // data was assigned at the start of this same setData call.
                        resetFilterData(data!!)
                        behavior("个性装扮页面", true, "道具", "全部")
                    }
                    recyclerView.context?.getString(R.string.diamond) -> {
                        resetFilterData(diamondData)
                        behavior("个性装扮页面", true, "道具", "钻石")
                    }
                    recyclerView.context?.getString(R.string.gold) -> {
                        resetFilterData(goldData)
                        behavior("个性装扮页面", true, "道具", "金币")
                    }
                    recyclerView.context?.getString(R.string.crystal) -> {
                        resetFilterData(crystalData)
                        behavior("个性装扮页面", true, "道具", "水晶")
                    }
                }
                // The tapped tab is highlighted after the grid contents are replaced.
                filterAdapter.select(position)
            }
            recyclerView.adapter = filterAdapter
        }
    }


    /**
     * Picks the dialog by currency. Crystal alone opens the crystal dialog, and so does crystal
     * with gold but no diamond. With crystal and diamond, the crystal dialog opens when the user's
     * crystal balance covers discountCrystalPrice, otherwise the diamond one. Otherwise diamond
     * comes before gold, and no positive discount opens nothing. Example: crystal 30, diamond 100
     * and a balance of 20 crystal open the diamond dialog. Unlike setPrice, validity here checks
     * only the discounted prices.
     */
    private fun showBuy() {
        if (this.selectedPrice == null) {
            return
        }
        val diamondValid = selectedPrice!!.discountPrice > 0.0
        val crystalValid = selectedPrice!!.discountCrystalPrice > 0.0
        val goldValid = selectedPrice!!.discountGoldPrice > 0.0

        if (crystalValid) {
            if (!diamondValid) {
                showCrystalBuy()
            } else {
                //有水晶
                if (selectedPrice!!.discountCrystalPrice <= UserAccountProvider.instance().crystal) {
                    //通过比较当前用户的crystal和discountCrystalPrice，得出是否展示水晶还是钻石
                    showCrystalBuy()
                } else {
                    showDiamondBuy()
                }
            }
        } else if (diamondValid) {
            showDiamondBuy()
        } else if (goldValid) {
            showGoldBuy()
        }
    }

    //金币购买
    private fun showGoldBuy() {
        // Fills the ${gold}, ${name} and ${day} placeholders of the localized message. The gold
        // amount is formatted by StringUtil.subZeroAndDot.
        val msg = context?.getString(R.string.gold_prop_buy)
            ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))
            ?.replace("\${name}", selectedName)
            ?.replace("\${day}", selectedPrice!!.day.toString())
        val confirm = context?.getString(R.string.ensure)
        val cancel = context?.getString(R.string.cancel)
        val commonDialog = DialogProvider.showCommonDialog(msg, confirm, cancel, object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                // The gold balance is checked only when the user confirms. A shortfall opens the
                // insufficient-gold dialog instead of calling buy.
                if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                    DialogProvider.showInsufficientGold(context)
                } else {
                    buy(selectedPrice!!.priceId)
                }
            }
        })
        commonDialog.mCancelable = false
        commonDialog.mCanceledOnTouchOutside = false
        commonDialog.show(childFragmentManager, "crystalBuy", activity)
    }


    //水晶购买
    private fun showCrystalBuy() {
        // Only ${crystal} is filled here. Confirm calls buy with no balance check, because showBuy
        // compares the crystal balance only when a diamond price also exists.
        val msg = context?.getString(R.string.crystal_prop_buy)
                ?.replace("\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice))
        val confirm = context?.getString(R.string.ensure)
        val cancel = context?.getString(R.string.cancel)
        val commonDialog = DialogProvider.showCommonDialog(msg, confirm, cancel, object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                buy(selectedPrice!!.priceId)
            }
        })
        commonDialog.mCancelable = false
        commonDialog.mCanceledOnTouchOutside = false
        commonDialog.show(childFragmentManager, "crystalBuy", activity)
    }

    //钻石购买
    private fun showDiamondBuy() {
        // Fills the ${diamond}, ${name} and ${day} placeholders, as the gold message does.
        val msg = context?.getString(R.string.prop_buy)
                ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString())
        val confirm = context?.getString(R.string.ensure)
        val cancel = context?.getString(R.string.cancel)
        val commonDialog = DialogProvider.showCommonDialog(msg, confirm, cancel, object : CommonDialog.ConfirmCallback {
            override fun onConfirm() {
                // Compares the diamond balance with the discounted price, not the list price.
                if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                    DialogProvider.showInsufficientBalance(context)
                } else {
                    buy(selectedPrice!!.priceId)
                }
            }
        })
        commonDialog.mCancelable = false
        commonDialog.mCanceledOnTouchOutside = false
        commonDialog.show(childFragmentManager, "diamondBuy", activity)
    }


    /**
     * 购买道具
     */
    private fun buy(priceId: String) {
        // The loading dialog is shown before the request. Each callback below dismisses it.
        showLoadingDialog()
        // AutoDispose ties the subscription to this fragment's lifecycle, so callbacks stop once
        // the matching end event disposes it.
        UserApi.purchaseDress(priceId, true)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(object : DefaultSubscriber<DressEntity?>() {
                    public override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toastNow()
                        dismissLoadingDialog()
                    }

                    public override fun onNetError(msg: String?) {
                        R.string.net_error.toastNow()
                        dismissLoadingDialog()
                    }

                    // Rows whose dressId matches the returned entity are marked isOwn "1" and
                    // refreshed one by one. A null entity only shows the toast.
                    public override fun onSuccess(entity: DressEntity?) {
                        R.string.successfully.toastNow()
                        entity?.also {
                            adapter?.let { adapter ->
                                adapter.data.forEach {
                                    if (it.dressId == entity.dressId) {
                                        it.isOwn = "1"
                                        val index = adapter.data.indexOf(it)
                                        adapter.notifyItemChanged(index)
                                    }
                                }
                            }
                        }
                        dismissLoadingDialog()
                    }
                })
    }


    /**
     * Created as a property initializer, so the registration happens before the fragment is
     * created, as the Activity Result API requires.
     */
    private val startFriendsActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Each extra falls back to "" when the result has no data intent. The gift dialog
                // opens only when both id and name are non-blank; a canceled result does nothing.
                val chooseId = if (result.data != null) result.data!!.getStringExtra("userId") else ""
                val chooseName = if (result.data != null) result.data!!.getStringExtra("userName") else ""
                val chooseHead = if (result.data != null) result.data!!.getStringExtra("userHead") else ""
                if (chooseId?.isNotBlank() == true && chooseName?.isNotBlank() == true) {
                    giveDressDialog(chooseId!!, chooseName!!)
                }
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
            }
        }

    /**
     * Opens the friend picker in "GiveDress" mode. Its result comes back to
     * startFriendsActivityLauncher above.
     */
    private fun setGiveBtnClick() {
        val startIntent = Intent(context, FriendsActivity::class.java)
        startIntent.putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")
        startFriendsActivityLauncher.launch(startIntent)
    }

    private fun giveDressDialog(chooseId: String, chooseName: String) {
        val title = getString(R.string.title_store_give_away)
        // The "XXXX" placeholder is replaced ignoring case, using parseNick on the chosen name.
        val content = getString(R.string.store_give_away)
                .replace("XXXX", chooseName.parseNick(), true)
        val confirm = getString(R.string.confirm)
        val cancel = getString(R.string.cancel)
        DialogProvider
                .showCommonDialog(title, content, confirm, cancel,
                        object : CommonDialog.ConfirmCallback {
                            override fun onConfirm() {
                                //调用赠送接口
                                if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                                    DialogProvider.showInsufficientGold(context)
                                } else {
                                    // Sends the gift with Type1 as the present type. Each callback
                                    // dismisses the loading dialog and shows a toast.
                                    UserApi.presentGoods(selectedPrice!!.priceId, chooseId, Constants.PresentGoodsType.Type1.value)
                                            .subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                                                public override fun onApiError(code: Int, msg: String?, data: Any?) {
                                                    msg.toastNow()
                                                    dismissLoadingDialog()
                                                }

                                                public override fun onNetError(msg: String?) {
                                                    R.string.net_error.toastNow()
                                                    dismissLoadingDialog()
                                                }

                                                public override fun onSuccess(entity: BaseResponseEntity?) {
                                                    R.string.successfully.toastNow()
                                                    dismissLoadingDialog()
                                                }
                                            })
                                }
                            }
                        }, object : CommonDialog.CancelCallback {
                    override fun onCancel() {
                    }
                }).show(activity?.supportFragmentManager, "GiveDressDialog", activity)
    }

    /**
     * Updates selectedPrice and redraws the price, strike-through original, day label and duration
     * picker. A currency counts as valid only when both its list price and its discounted price
     * are positive. The shown price prefers crystal, then diamond, then gold, then 0. Example: no
     * crystal price and diamond 120/100 show 100 with the diamond icon and a struck 120.
     */
    fun setPrice(selectedPrice: DressPriceEntity, list: List<DressPriceEntity>) {
        this.selectedPrice = selectedPrice
        val day = selectedPrice.day
        val diamond = selectedPrice.price
        val discountDiamond = selectedPrice.discountPrice
        val diamondValid = diamond > 0 && discountDiamond > 0
        val crystalPrice = selectedPrice.crystalPrice
        val discountCrystalPrice = selectedPrice.discountCrystalPrice
        val crystalValid = crystalPrice > 0 && discountCrystalPrice > 0
        val goldPrice = selectedPrice.goldPrice
        val discountGoldPrice = selectedPrice.discountGoldPrice
        val goldValid = goldPrice > 0 && discountGoldPrice > 0
        val isSingleDay = list.size == 1

        val price = SpannableStringBuilder()
        var showPrice = discountCrystalPrice
        if (!crystalValid) {
            showPrice = if (diamondValid) {
                discountDiamond
            } else if (goldValid) {
                discountGoldPrice
            } else {
                0.0
            }
        }
        price.append(StringUtil.subZeroAndDot(showPrice))
        // The icon follows the same order as the price above (crystal, then diamond, then gold).
        // getIdentifier returns 0 when the name is not found, and the price is then shown
        // as plain text with no icon.
        val priceMipmapId = resources.getIdentifier(if (crystalValid) "ic_crystal" else if (!diamondValid && goldValid) "ic_room_gold" else "ic_room_diamond", "mipmap", "com.bribemex.kisslive")
        if (priceMipmapId != 0) {
            val valignCenter = VerticalImageSpan(context, priceMipmapId)
            valignCenter.setImageSize(getDpInt(22), getDpInt(22))
            // The leading space is the character the image span replaces, drawn at 22dp.
            price.insert(0, " ")
            price.setSpan(valignCenter, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<AppCompatTextView>(R.id.priceTv)?.also {
            it.text = price
        }
        // A discounted diamond price shows the struck original. Its text is crystalPrice when
        // crystal is valid, else the diamond list price. For example, crystal 50/40 with diamond
        // 120/100 shows 40 and a struck 50, both with the crystal icon.
        if (diamondValid && discountDiamond < diamond) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.also {
                it.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.also { textView ->
                visible(textView)
            }
            val originalPrice = SpannableStringBuilder()
            originalPrice.append(StringUtil.subZeroAndDot(if (crystalValid) crystalPrice else diamond))
            if (priceMipmapId != 0) {
                val valignCenter = VerticalImageSpan(context, priceMipmapId)
                valignCenter.setImageSize(getDpInt(16), getDpInt(16))
                originalPrice.insert(0, " ")
                originalPrice.setSpan(valignCenter, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.also {
                it.text = originalPrice
            }
        } else if (goldValid && discountGoldPrice < goldPrice) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.also {
                it.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.also { textView ->
                visible(textView)
            }
            val originalPrice = SpannableStringBuilder()
            originalPrice.append(StringUtil.subZeroAndDot(goldPrice))
            if (priceMipmapId != 0) {
                val valignCenter = VerticalImageSpan(context, priceMipmapId)
                valignCenter.setImageSize(getDpInt(16), getDpInt(16))
                originalPrice.insert(0, " ")
                originalPrice.setSpan(valignCenter, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.also {
                it.text = originalPrice
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.also { textView ->
                gone(textView)
            }
        }

        // Sets only the strike flag and the visibility. The text of originalPriceTv is left as the
        // earlier branches set it.
        if (crystalValid && (diamondValid || goldValid) && discountDiamond < diamond) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.also {
                it.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.also { textView ->
                visible(textView)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.dayTv)?.also {
            // Shows the duration number followed by the localized day unit, for example 30 and
            // then that word.
            it.text = "$day${context?.getString(R.string.day)}"
        }

        val dayArrowIv = requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)
        val dayGroup = requireView().findViewById<ConstraintLayout>(R.id.dayGroup)
        // With one price entry there is no choice to make, so the arrow is hidden, any earlier
        // click handler is removed, and the method returns.
        if (isSingleDay) {
            dayArrowIv?.also {
                gone(it)
            }
            dayGroup?.setOnClickListener(null)
            return
        } else {
            dayArrowIv?.also {
                visible(it)
            }
            dayGroup?.setOnClickListener {
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                if (context != null && !CollectionUtil.isEmpty(list)) {
                    // The price list and the current priceId are stored in NativeDataHolder under
                    // these keys before the pop is built.
                    NativeDataHolder.saveData("dress_price_list", list)
                    NativeDataHolder.saveData("dress_price_default", selectedPrice.priceId)
                    val pop = DressDaySelectPop(requireActivity())
                    pop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                        override fun onItemSelected(entity: DressPriceEntity) {
                            // A pick calls setPrice again with the same list. This updates
                            // selectedPrice and re-binds this click handler.
                            setPrice(entity, list)
                        }
                    })
                    val popupWindow = pop.getPopupWindow()
                    popupWindow.isFocusable = true
                    // The arrow points up (180°) while the pop is open and is reset to 0 when it
                    // is dismissed.
                    popupWindow.setOnDismissListener {
                        requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.also {
                            it.rotation = 0f
                        }
                    }
                    requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.also {
                        it.rotation = 180f
                    }
                    val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                    // Shown above dayGroup and centered horizontally, with a y offset of minus
                    // 3dp.
                    pop.showBashOfAnchor(requireView().findViewById<ConstraintLayout>(R.id.dayGroup), layoutGravity, 0, -floatToInt(getDp(3)))
                }
            }
        }
    }
}
