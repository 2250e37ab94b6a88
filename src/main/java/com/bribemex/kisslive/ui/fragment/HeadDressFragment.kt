/*
 * Shows a two-column grid of head dress items that the user can filter by currency, select, buy
 * for themselves, or give to a friend. setData fills the grid and sorts items into diamond, gold
 * and crystal lists by their first price; those lists feed a horizontal filter bar, and
 * resetFilterData swaps the grid contents. Selecting an item runs onSelect, which picks the action
 * views by dressType; for type "2" it calls setPrice, which stores selectedPrice and draws the
 * price, the struck original price and the day selector. The buy button goes through showBuy to a
 * currency-specific confirm dialog and then to buy, which marks the owned item in the grid. The
 * give button opens a friend picker, and its result opens giveDressDialog. setData and the
 * selection handlers work through the adapter and views that initView creates.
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
import androidx.activity.result.ActivityResult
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
import com.bribemex.kisslive.ui.adapter.HeadDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.floatToInt
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment state is shared by the selection handler, setPrice, the buy and give dialogs and the
 * filter bar; all of it lives only in memory.
 */
@Layout(R.layout.fragment_dress_up)
class HeadDressFragment : BaseFragment() {

    /**
     * Created in initView and null before then, so calls made through it earlier do nothing.
     */
    var adapter: HeadDressAdapter? = null
    /**
     * The full list from the last setData call; the "whole" filter restores the grid from it.
     */
    private var data: List<DressEntity>? = null
    /**
     * Written only by setPrice and read by showBuy, the three buy dialogs and giveDressDialog.
     * onUnSelect and resetFilterData do not clear it, so it keeps the last price option shown.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * The name of the selected type "2" item, inserted into the diamond and gold confirm texts.
     */
    private var selectedName: String = ""
    /**
     * Filter lists filled by setData. Each item goes into at most one list, chosen by the first
     * discounted currency in its first price option, in the order diamond, gold, crystal.
     */
    private var diamondData: ArrayList<DressEntity> = arrayListOf()
    private var goldData: ArrayList<DressEntity> = arrayListOf()
    private var crystalData: ArrayList<DressEntity> = arrayListOf()

    /**
     * Registered when the fragment is constructed, because the Activity Result API needs
     * registration before the fragment is started. The friend picker returns userId and userName
     * extras, which lead to the give dialog.
     */
    private val startFriendsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_OK) {
            // Any result other than RESULT_OK, such as backing out of the picker, ends here with
            // no dialog.
            return@registerForActivityResult
        } else {
            val userId = result.data?.getStringExtra("userId") ?: ""
            val name = result.data?.getStringExtra("userName") ?: ""
            result.data?.getStringExtra("userHead")
            // Both the id and the name are required; if either is blank, no give dialog opens.
            if (userId.isBlank() || name.isBlank()) {
                return@registerForActivityResult
            }
            giveDressDialog(userId, name)
        }
    }

    /**
     * Shows the loading dialog and asks the server to buy the given price option. The subscription
     * is tied to this fragment's lifecycle through AutoDispose, so it is disposed with the
     * matching lifecycle event. Every outcome branch dismisses the loading dialog.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseDress(priceId, true).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity>() {
                override fun onApiError(errorCode: Int, errorMsg: String?, reqTag: Any?) {
                    errorMsg.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(reqTag: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(result: DressEntity?) {
                    R.string.successfully.toastNow()
                    // The result identifies the bought dress by dressId. Every grid row with that
                    // id is marked isOwn "1" and redrawn, so the row shows as owned without a
                    // reload.
                    result?.let {
                        adapter?.data?.forEach {
                            if (it.dressId == result.dressId) {
                                it.isOwn = "1"
                                // The row position is looked up by object in the adapter's current
                                // list; if the adapter is gone, that row is skipped.
                                val index = adapter?.data?.indexOf(it) ?: return@forEach
                                adapter?.notifyItemChanged(index)
                            }
                        }
                    }
                    dismissLoadingDialog()
                }
            })

        // Runs right after the request is subscribed, not in a callback, so the event is tracked
        // whether or not the purchase succeeds.
        track("consume_dress")
    }

    /**
     * Asks for confirmation before giving the selected price option to the picked friend; the nick
     * replaces XXXX in the text, ignoring case. On confirm, only the discounted gold price is
     * checked against the gold balance, whatever currency the option uses. The gift is then sent
     * as type Type1, with the same toast and loading-dialog handling as buy.
     */
    private fun giveDressDialog(userId: String, nick: String) {
        DialogProvider.showCommonDialog(
            getString(R.string.title_store_give_away),
            getString(R.string.store_give_away)?.replace("XXXX", nick.parseNick(), true),
            getString(R.string.confirm),
            getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    selectedPrice ?: return
                    // For example, a discounted gold price of 50 against a balance of 30 shows the
                    // insufficient-gold dialog and sends nothing. A missing price counts as 0.0
                    // and always passes.
                    if ((selectedPrice?.discountGoldPrice ?: 0.0) > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(context)
                        return
                    }
                    selectedPrice?.let {
                        UserApi.presentGoods(it.priceId, userId, Constants.PresentGoodsType.Type1.value)
                            .subscribe(object : DefaultSubscriber<BaseResponseEntity>() {
                                override fun onApiError(errorCode: Int, errorMsg: String?, reqTag: Any?) {
                                    errorMsg.toastNow()
                                    dismissLoadingDialog()
                                }

                                override fun onNetError(reqTag: String?) {
                                    R.string.net_error.toastNow()
                                    dismissLoadingDialog()
                                }

                                override fun onSuccess(result: BaseResponseEntity?) {
                                    R.string.successfully.toastNow()
                                    dismissLoadingDialog()
                                }
                            })
                    }
                }
            },
            object : CommonDialog.CancelCallback {
                // Cancelling only closes the dialog; it is shown on the activity's fragment
                // manager, not the child one.
                override fun onCancel() {
                }
            }).show(activity?.supportFragmentManager, "GiveDressDialog", activity)
    }

    /**
     * Opens the friends screen in choose mode; the pick comes back through
     * startFriendsActivityLauncher.
     */
    private fun setGiveBtnClick() {
        val intent = Intent(context, FriendsActivity::class.java)
        intent.putExtra("JUMP_FRIENDS_CHOOSE", "GiveDress")
        startFriendsActivityLauncher.launch(intent)
    }

    /**
     * Makes priceEntity the selected option and redraws the price area. A currency counts as
     * discounted only when both its list price and its discount price are above 0. Example:
     * diamond 100/80 with no crystal or gold gives "80" with a diamond icon and a struck "100".
     * With crystal 10/8 added, the shown price becomes "8" with the crystal icon, and the struck
     * text becomes crystalPrice "10" inside the diamond branch.
     */
    internal fun setPrice(priceEntity: DressPriceEntity, priceList: List<DressPriceEntity>) {
        selectedPrice = priceEntity
        val day = priceEntity.day
        val diamondPrice = priceEntity.price
        val discountDiamondPrice = priceEntity.discountPrice
        val hasDiscountDiamond = (diamondPrice > 0.0) && (discountDiamondPrice > 0.0)

        val crystalPrice = priceEntity.crystalPrice
        val discountCrystalPrice = priceEntity.discountCrystalPrice
        val hasDiscountCrystal = (crystalPrice > 0.0) && (discountCrystalPrice > 0.0)

        val goldPrice = priceEntity.goldPrice
        val discountGoldPrice = priceEntity.discountGoldPrice
        val hasDiscountGold = (goldPrice > 0.0) && (discountGoldPrice > 0.0)

        // With a single price option the day selector is shown without an arrow and cannot be
        // clicked.
        val isOnlyOne = priceList.size == 1

        val currencyStr = SpannableStringBuilder()
        // The shown number follows the order crystal, then diamond, then gold, with 0.0 when no
        // currency has a discount, formatted by StringUtil.subZeroAndDot.
        currencyStr.append(StringUtil.subZeroAndDot(if (hasDiscountCrystal) discountCrystalPrice else if (hasDiscountDiamond) discountDiamondPrice else if (hasDiscountGold) discountGoldPrice else 0.0).toString())
        // The icon follows the shown price: crystal, then diamond, then gold. getIdentifier
        // returns 0 for an unknown name, and in that case no icon span is built.
        val icId = when {
            hasDiscountCrystal -> resources.getIdentifier("ic_crystal", "mipmap", "com.bribemex.kisslive")
            hasDiscountGold && !hasDiscountDiamond -> resources.getIdentifier("ic_room_gold", "mipmap", "com.bribemex.kisslive")
            else -> resources.getIdentifier("ic_room_diamond", "mipmap", "com.bribemex.kisslive")
        }
        val diamondSpan = if (icId != 0) {
            VerticalImageSpan(context, icId).also {
                it.setImageSize(22.dpInt, 22.dpInt)
            }
        } else null
        diamondSpan?.let {
            // A space is inserted at index 0 and the icon span covers just that character, so the
            // icon is drawn in front of the number.
            currencyStr.insert(0, " ")
            currencyStr.setSpan(it, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<AppCompatTextView>(R.id.priceTv)?.text = currencyStr

        // The struck original price appears only when a discount is really lower than its list
        // price, with diamond checked before gold. Setting paint flags replaces the TextView's
        // whole flag set with the strike-through flag.
        if (hasDiscountDiamond && discountDiamondPrice < diamondPrice) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()

            val originalCurrencyStr = SpannableStringBuilder()
            originalCurrencyStr.append(StringUtil.subZeroAndDot(if (hasDiscountCrystal) crystalPrice else diamondPrice).toString())
            val originalDiamondSpan = if (icId != 0) {
                VerticalImageSpan(context, icId).also {
                    it.setImageSize(16.dpInt, 16.dpInt)
                }
            } else null
            originalDiamondSpan?.let {
                originalCurrencyStr.insert(0, " ")
                originalCurrencyStr.setSpan(it, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.text = originalCurrencyStr
        } else if (hasDiscountGold && discountGoldPrice < goldPrice) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()

            val originalCurrencyStr = SpannableStringBuilder()
            originalCurrencyStr.append(StringUtil.subZeroAndDot(if (hasDiscountCrystal) crystalPrice else goldPrice).toString())
            val originalDiamondSpan = if (icId != 0) {
                VerticalImageSpan(context, icId).also {
                    it.setImageSize(16.dpInt, 16.dpInt)
                }
            } else null
            originalDiamondSpan?.let {
                originalCurrencyStr.insert(0, " ")
                originalCurrencyStr.setSpan(it, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.text = originalCurrencyStr
        } else {
            // When there is no lower discount, the original price view is hidden, and its text
            // from an earlier selection stays but is not shown.
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.gone()
        }

        // When crystal has a discount alongside diamond or gold, and the diamond discount is below
        // the diamond list price, the struck view is forced visible again after the branches
        // above.
        if (hasDiscountCrystal && (hasDiscountDiamond || hasDiscountGold) && discountDiamondPrice < diamondPrice) {
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<AppCompatTextView>(R.id.originalPriceTv)?.visible()
        }

        // For example, a day of 7 shows "7" followed by the localized day string.
        requireView().findViewById<AppCompatTextView>(R.id.dayTv)?.text = "$day${context?.getString(R.string.day)}"

        if (isOnlyOne) {
            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener(null)
        } else {
            requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.visible()
            // Tapping the day group opens the day picker, after ignoring fast repeat taps, a
            // detached fragment or an empty list.
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener {
                if (TouchUtil.isFastClick()) return@setOnClickListener
                if (context == null) return@setOnClickListener
                if (CollectionUtil.isEmpty(priceList)) return@setOnClickListener

                // The price list and the current priceId are stored in NativeDataHolder under
                // these keys before the pop is built.
                NativeDataHolder.saveData("dress_price_list", priceList)
                NativeDataHolder.saveData("dress_price_default", priceEntity.priceId)

                val pop = DressDaySelectPop(requireActivity())
                // Choosing a day runs setPrice again with the same list, which redraws the price
                // and installs this click listener again.
                pop.setListener(object: DressDaySelectPop.OnItemSelectedListener {
                    override fun onItemSelected(entity: DressPriceEntity) {
                        setPrice(entity, priceList)
                    }
                })
                // The arrow points up (180°) while the pop is open, and the dismiss listener turns
                // it back to 0.
                pop.popupWindow.isFocusable = true
                pop.popupWindow.setOnDismissListener {
                    requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.rotation = 0f
                }
                requireView().findViewById<TouchDownImageView>(R.id.dayArrowIv)?.rotation = 180f
                // The pop is centered horizontally above the day group and shifted up by 3dp.
                val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                pop.showBashOfAnchor(requireView().findViewById<ConstraintLayout>(R.id.dayGroup),
                    layoutGravity, 0, -3.dp.floatToInt())
            }
        }

    }

    /**
     * Picks the confirm dialog for the selected option. Unlike setPrice, these flags check only
     * discount prices above 0. Crystal wins when there is no diamond discount, or when the crystal
     * balance covers the price; otherwise the diamond dialog opens. Example: crystal 8, diamond 80
     * and a crystal balance of 5 open the diamond dialog. With no discount in any currency,
     * nothing opens.
     */
    private fun showBuy() {
        selectedPrice ?: return
        val hasDiscountDiamond = (selectedPrice?.discountPrice ?: 0.0) > 0.0
        val hasDiscountCrystal = (selectedPrice?.discountCrystalPrice ?: 0.0) > 0.0
        val hasDiscountGold = (selectedPrice?.discountGoldPrice ?: 0.0) > 0.0

        if (hasDiscountCrystal) {
            if (!hasDiscountDiamond) {
                showCrystalBuy()
                return
            }
            if ((selectedPrice?.discountCrystalPrice ?: 0.0) <= UserAccountProvider.instance().crystal) {
                showCrystalBuy()
            } else {
                showDiamondBuy()
            }
        } else {
            if (hasDiscountDiamond) {
                showDiamondBuy()
            } else if (hasDiscountGold) {
                showGoldBuy()
            }
        }
    }

    /**
     * The discounted crystal price replaces ${crystal} in the text. On confirm, buy runs with no
     * balance check at this step. selectedPrice!! holds because showBuy returns first when it is
     * null.
     */
    private fun showCrystalBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.crystal_prop_buy)?.replace("\${crystal}",
                StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice), false),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }).also {
            // Both flags are off, so the dialog closes only through its buttons, not by back or an
            // outside tap.
            it.mCancelable = false
            it.mCanceledOnTouchOutside = false
            it.show(childFragmentManager, "crystalBuy", activity)
        }
    }

    /**
     * The template gets the discounted diamond price, the item name and the day count. On confirm
     * the diamond balance is checked, and buy runs only when the balance is at least the price.
     */
    private fun showDiamondBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.prop_buy)
                ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice), false)
                ?.replace("\${name}", selectedName, false)
                ?.replace("\${day}", "${selectedPrice!!.day}", false),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountPrice <= UserAccountProvider.instance().diamond) {
                        buy(selectedPrice!!.priceId)
                    } else {
                        DialogProvider.showInsufficientBalance(context)
                    }
                }
            }).also {
            it.mCancelable = false
            it.mCanceledOnTouchOutside = false
            it.show(childFragmentManager, "diamondBuy", activity)
        }
    }

    /**
     * Same flow as the diamond dialog, but priced and checked in gold, with the insufficient-gold
     * dialog on a short balance.
     */
    private fun showGoldBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.gold_prop_buy)
                ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice), false)
                ?.replace("\${name}", selectedName, false)
                ?.replace("\${day}", "${selectedPrice!!.day}", false),
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice <= UserAccountProvider.instance().gold) {
                        buy(selectedPrice!!.priceId)
                    } else {
                        DialogProvider.showInsufficientGold(context)
                    }
                }
            }).also {
            it.mCancelable = false
            it.mCanceledOnTouchOutside = false
            it.show(childFragmentManager, "crystalBuy", activity)
        }
    }

    /**
     * No setup here; the data comes from outside through setData.
     */
    override fun initData() {
    }

    /**
     * Registers for EventBus events and builds the grid. The isRegistered guard matters because
     * EventBus throws when the same subscriber is registered twice. A tap on an item goes to the
     * adapter's notifySingle, and the adapter reports the selection back through OnSelectListener.
     */
    override fun initView(view: View?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            GridLayoutManager(context, 2,
                GridLayoutManager.VERTICAL, false)
        adapter = HeadDressAdapter(arrayListOf()).also {
            it.setOnItemClickListener { _, _, position ->
                adapter?.notifySingle(position)
            }
        }
        adapter?.listener = object: HeadDressAdapter.OnSelectListener {
            override fun onSelect(entity: DressEntity) {
                // Each dressType shows its own action views; any value other than "1", "2" or "3"
                // leaves the views as they are.
                when (entity.dressType) {
                    "1" -> {
                        // Type "1" is obtained elsewhere. With no activity URL and no room, all
                        // action views are hidden. With a room, the acquire button posts
                        // EventJoinRoom for that room.
                        if (entity.activityUrl.isNullOrBlank()) {
                            if (entity.roomId.isNullOrBlank()) {
                                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                                requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                            } else {
                                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.VISIBLE
                                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.setOnClickListener {
                                    EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
                                }
                                requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            }
                        } else {
                            // An activity URL takes priority over the room; the page opens full
                            // screen only when fullScreen is "1".
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.VISIBLE
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.setOnClickListener {
                                if (entity?.fullScreen != "1") {
                                    Navigator.navToHtml(context, entity?.activityUrl, null)
                                } else {
                                    Navigator.navToHtmlFullScreen(context, entity?.activityUrl, null)
                                }
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                        }
                    }
                    "2" -> {
                        // Type "2" is bought with price options; an empty or null price list hides
                        // every action view.
                        if (entity.priceList.isNullOrEmpty()) {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        } else {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.visible()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            // Any exception while wiring the give button or in setPrice is
                            // swallowed, so the buy listener below is still installed; the first
                            // price option is shown by default.
                            try {
                                requireView().findViewById<TouchDownTextView>(R.id.giveTv)?.setOnClickListener {
                                    setGiveBtnClick()
                                }

                                selectedName = entity.name
                                setPrice(entity.priceList[0], entity.priceList)
                            } catch (ignore: Exception) {
                            }
                            // Buying requires a selected price; fast repeat taps are dropped.
                            requireView().findViewById<AppCompatTextView>(R.id.buyTv)?.setOnClickListener {
                                if (TouchUtil.isFastClick()) return@setOnClickListener
                                selectedPrice ?: return@setOnClickListener
                                showBuy()
                            }
                        }
                    }
                    "3" -> {
                        // channel comparison
                        if ((CommonInfoProvider.isJoinFirstRecharge == "1") && "UME_GOOGLE" != "UME_HUAWEI" && AppUtil.isChuanYin().not()) {
                            // The first-recharge frame shows an acquire button that opens the
                            // first-pay flow with source "dress". A browse behavior is uploaded
                            // when it is shown, and a click behavior when it is tapped.
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.visible()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.setOnClickListener {
                                Navigator.navToFirstPay(context, "dress")
                                AppApi.uploadBehavior("我的页面", "", "点击", "Decoration装扮", "首充头像框获取按钮")
                            }
                            AppApi.uploadBehavior("我的页面", "", "浏览", "Decoration装扮", "首充头像框获取按钮")
                        } else {
                            requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                        }
                    }
                }
            }

            // Hides all action views; selectedPrice keeps its last value.
            override fun onUnSelect() {
                requireView().findViewById<TouchDownTextView>(R.id.acquireTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        // The 8dp spacing is converted to pixels once. The left column (even positions) gets the
        // full gap on both sides, and the right column gets it only on its right edge. Every item
        // gets half the gap top and bottom, except the last item, which gets 88dp below. For
        // example, with 5 items only position 4 gets the large bottom gap.
        val convertDIP2PX = ViewUtil.convertDIP2PX(context, 8)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position: Int = parent.getChildAdapterPosition(view)
                val column = position % 2
                if (column == 0) {
                    outRect.set(convertDIP2PX, convertDIP2PX/2, convertDIP2PX, if (position == (adapter?.data?.size ?: 0) - 1) 88.dp.floatToInt() else convertDIP2PX/2)
                } else {
                    outRect.set(0, convertDIP2PX/2, convertDIP2PX, if (position == (adapter?.data?.size ?: 0) - 1) 88.dp.floatToInt() else convertDIP2PX/2)
                }
            }
        })
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
    }

    /**
     * Matches the registration in initView, so events stop arriving once the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        super.onDetach()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Hides the acquire button once a first payment is used up; view? avoids a crash when the view
     * no longer exists.
     */
    @Subscribe
    fun onEvent(event: EventFirstPayConsume) {
        view?.findViewById<TouchDownTextView>(R.id.acquireTv)?.visibility = View.GONE
    }

    /**
     * Clears the grid selection with position -1, replaces the grid contents, and hides the buy
     * and give controls.
     */
    fun resetFilterData(headList: List<DressEntity>) {
        adapter?.notifySingle(-1)
        adapter?.resetNewData(headList)
        requireView().findViewById<ConstraintLayout>(R.id.operateLayout)?.gone()
    }

    /**
     * Fills the grid and sorts items into the filter lists. Items with no price option are skipped
     * by the sort but still appear in the grid. Example: a first price with discountPrice 0 and
     * discountGoldPrice 50 puts the item in goldData.
     */
    fun setData(headList: List<DressEntity>) {
        data = headList
        adapter?.resetNewData(headList)
        data?.forEach {
            val entity = it.priceList?.firstOrNull() ?: return@forEach
            if (entity.discountPrice > 0.0) {
                diamondData.add(it)
            }
            else if (entity.discountGoldPrice > 0.0) {
                goldData.add(it)
            }
            else if (entity.discountCrystalPrice > 0.0) {
                crystalData.add(it)
            }
        }

        // "whole" always appears, and each currency label appears only when its list has items.
        // Nulls are removed, so a position in list matches only the labels shown.
        val list = listOf(
            context?.getString(R.string.whole),
            if (diamondData.isNotEmpty()) context?.getString(R.string.diamond) else null,
            if (goldData.isNotEmpty()) context?.getString(R.string.gold) else null,
            if (crystalData.isNotEmpty()) context?.getString(R.string.crystal) else null
        ).filterNotNull()

        requireView().findViewById<RecyclerView>(R.id.filterRecycler)?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(recycler.context,
                LinearLayoutManager.HORIZONTAL, false)
            val minutePanelListAdapter = DressFilterAdapter(list)
            minutePanelListAdapter.setOnItemClickListener { _, _, position ->
                when (list[position]) {
                    recycler.context?.getString(R.string.whole) -> {
                        resetFilterData(data!!)
                        behavior("个性装扮页面", true, "头像框", "全部")
                    }
                    recycler.context?.getString(R.string.diamond) -> {
                        resetFilterData(diamondData)
                        behavior("个性装扮页面", true, "头像框", "钻石")
                    }
                    recycler.context?.getString(R.string.gold) -> {
                        resetFilterData(goldData)
                        behavior("个性装扮页面", true, "头像框", "金币")
                    }
                    recycler.context?.getString(R.string.crystal) -> {
                        resetFilterData(crystalData)
                        behavior("个性装扮页面", true, "头像框", "水晶")
                    }
                }
                // The filter's own highlight moves after the grid is swapped, whichever label was
                // tapped.
                minutePanelListAdapter.select(position)
            }
            recycler.adapter = minutePanelListAdapter
        }
    }
}
