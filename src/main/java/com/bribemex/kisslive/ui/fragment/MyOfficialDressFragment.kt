/*
 * Shows the user's dress items in a two-column grid and, for the picked item, fills a bottom bar
 * with an acquire, buy or use/unuse action. An outside caller pushes the list in through setData,
 * and the adapter reports each pick back through OnSelectListener, which calls showSubmit. For
 * buyable items showSubmit calls setPrice, which stores selectedPrice. The buy button then goes
 * through showBuy to one of three confirm dialogs, and each of those ends in buy. The fields
 * selectedIndex, selectedPrice and selectedName carry the current pick between these steps, and
 * buy writes the returned item back at selectedIndex.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.bribemex.kisslive.ui.adapter.MyOfficialDressAdaper
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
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
class MyOfficialDressFragment : BaseFragment() {
    /**
     * Created in initView and null until then, so a setData call before initView can only toggle
     * the empty layout.
     */
    var adapter: MyOfficialDressAdaper? = null
    /**
     * Index in adapter.data of the picked item, or -1 when nothing is picked or indexOf finds no
     * match; buy replaces the item at this index.
     */
    private var selectedIndex = -1
    /**
     * Only setPrice assigns this; onUnSelect leaves it as it was. showBuy, the dialogs and their
     * confirm callbacks all read it.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Assigned in showSubmit just before setPrice and put in place of ${name} in the diamond and
     * gold dialog texts.
     */
    private var selectedName = ""

    /**
     * Nothing loads here; the list arrives from outside through setData.
     */
    override fun initData() {

    }

    override fun initView(view: View?) {
        recyclerView?.layoutManager =
            GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
        adapter = MyOfficialDressAdaper(ArrayList<DressEntity>())
        // A tap only forwards the position to notifySingle; what was picked comes back through the
        // listener below.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter?.notifySingle(position)
        }
        adapter?.listener = object : MyOfficialDressAdaper.OnSelectListener {
            override fun onSelect(entity: DressEntity, isUse: Boolean) {
                // indexOf compares with equals, so the index belongs to the first equal entry in
                // the list.
                selectedIndex = adapter?.data?.indexOf(entity) ?: -1
                showSubmit(entity, isUse)
            }

            override fun onUnSelect() {
                selectedIndex = -1
                submitTv?.gone()
                priceGroup?.gone()
                priceShadowIv?.gone()
            }
        }
        recyclerView?.adapter = adapter
        // An 8dp gap in pixels, halved on the inner sides so the two columns sum to one full gap
        // between them.
        val space = ViewUtil.convertDIP2PX(context, 8).toInt()
        // two-column spacing; the last item gets extra bottom space
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // getChildAdapterPosition can give -1 for a view being removed; in Kotlin -1 % 2
                // is -1, so that view falls to the else branch.
                val position = parent.getChildAdapterPosition(view)
                // Even positions sit in the left column. With space 8 and three items, position 0
                // gets left 8, right 4 and bottom 4, while position 2 is the last index and gets a
                // bottom of 88dp. Only the last index gets 88dp: with four items, position 2 keeps
                // space/2.
                if (position % 2 == 0) {
                    outRect.set(
                        space,
                        space / 2,
                        space / 2,
                        if (position == (adapter?.data?.size
                                ?: 0) - 1
                        ) 88.getDp().int() else space / 2
                    )
                } else {
                    outRect.set(
                        space / 2,
                        space / 2,
                        space,
                        if (position == (adapter?.data?.size
                                ?: 0) - 1
                        ) 88.getDp().int() else space / 2
                    )
                }
            }
        })
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * A null or empty list only shows the empty layout; the adapter keeps whatever list it had
     * before.
     */
    fun setData(
        it: List<DressEntity>?,
        userNowUseId: String?
    ) {
        if (it.isNullOrEmpty()) {
            showEmpty()
        } else {
            emptyLay?.visibility = View.GONE
            // Reset first so that a list with no matching dressId leaves no stale used index.
            adapter?.usedPosition = -1
            if (!userNowUseId.isNullOrBlank()) {
                // The loop does not stop at a match, so when several entries carry the id, the
                // index from the last one is kept.
                it.forEach { assetsEntity ->
                    if (assetsEntity?.dressId == userNowUseId) {
                        adapter?.usedPosition = it.indexOf(assetsEntity)
                    }
                }
            }
            // usedPosition is set before the new list is handed over.
            adapter?.resetNewData(it)
        }
    }

    fun showEmpty() {
        emptyLay?.visibility = View.VISIBLE
        emptyTv?.text = context?.resources?.getString(R.string.cars_empty)
    }

    /**
     * Picks the bottom action for an item. When isDressExpire is "1", dressType "1" offers acquire
     * through activityUrl or else roomId, dressType "2" shows the price block if priceList is
     * non-empty, and any other case hides everything. Otherwise isUse selects a use or an unuse
     * button. In every branch each of the three views gets an explicit state, so nothing stays
     * over from the previous pick.
     */
    fun showSubmit(entity: DressEntity, isUse: Boolean) {
        if (entity.isDressExpire == "1") {
            if (entity.dressType == "1") {
                if (!entity.activityUrl.isNullOrBlank()) {
                    submitTv?.visibility = View.VISIBLE
                    submitTv?.text = context?.resources?.getString(R.string.acquire)
                    priceGroup?.gone()
                    priceShadowIv?.visible()
                    // setOnClickListener replaces the listener from any earlier call, so only the
                    // latest entity is acted on.
                    submitTv?.setOnClickListener {
                        // A fullScreen value of "1" opens the page in full-screen mode; any other
                        // value, null included, opens the normal page.
                        if (entity.fullScreen != "1") {
                            Navigator.navToHtml(context, entity.activityUrl, null)
                        } else {
                            Navigator.navToHtmlFullScreen(context, entity.activityUrl, null)
                        }
                    }
                } else if (!entity.roomId.isNullOrBlank()) {
                    submitTv?.visibility = View.VISIBLE
                    submitTv?.text = context?.resources?.getString(R.string.acquire)
                    submitTv?.setOnClickListener {
                        // Only posts the event; joining the room is left to whoever subscribes to
                        // EventJoinRoom.
                        EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
                    }
                    priceGroup?.gone()
                    priceShadowIv?.visible()
                } else {
                    submitTv?.gone()
                    priceGroup?.gone()
                    priceShadowIv?.gone()
                }
            } else if (entity.dressType == "2") {
                if (entity.priceList.isNullOrEmpty()) {
                    submitTv?.gone()
                    priceGroup?.gone()
                    priceShadowIv?.gone()
                } else {
                    submitTv?.gone()
                    priceGroup?.visible()
                    priceShadowIv?.visible()
                    // Starts from the first price option. An exception from this block is ignored,
                    // and selectedPrice then keeps its earlier value.
                    try {
                        selectedName = entity.name
                        setPrice(entity.priceList[0], entity.priceList)
                    } catch (e: Exception) {
                    }
                    // A fast repeat tap is dropped, and so is any tap while no price has been set.
                    buyTv?.setOnClickListener {
                        if (TouchUtil.isFastClick()) {
                            return@setOnClickListener
                        }
                        if (selectedPrice == null) {
                            return@setOnClickListener
                        }
                        showBuy()
                    }
                }
            } else {
                submitTv?.gone()
                priceGroup?.gone()
                priceShadowIv?.gone()
            }
        } else if (!isUse) {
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

    /**
     * Shows one price option in up to two price lines and sets up the day picker. A currency
     * counts as offered only when both its list price and its discount are above 0. The main line
     * prefers crystal, then diamond, then gold. The second line shows diamond or gold, and only
     * when crystal holds the main line. Example: crystal 30/20 and diamond 100/80 give a main line
     * of 20 crystal with 30 struck through, and a second line of 80 diamond with 100 struck
     * through.
     */
    fun setPrice(entity: DressPriceEntity, list: List<DressPriceEntity>) {
        this.selectedPrice = entity
        var price = entity.price
        var act_price = entity.discountPrice
        val day = entity.day
        var isVip = false
        if (price > 0 && act_price > 0) {
            isVip = true
        }
        var crystal = entity.crystalPrice
        var act_crystal = entity.discountCrystalPrice
        var isCrystal = false
        if (crystal > 0 && act_crystal > 0) {
            isCrystal = true
        }
        var gold = entity.goldPrice
        var act_gold = entity.discountGoldPrice
        var isGold = false
        if (gold > 0 && act_gold > 0) {
            isGold = true
        }
        // With a single option there is nothing to pick, so the day picker stays disabled further
        // down.
        val isOnlyDay = list.size == 1
        val spannableString = SpannableStringBuilder()
        val text = if (isCrystal) {
            act_crystal
        } else {
            if (isVip) {
                act_price
            } else {
                if (isGold) {
                    act_gold
                } else {
                    // When no currency qualifies the line reads 0, still with the diamond icon.
                    0.0
                }
            }
        }
        spannableString.append(StringUtil.subZeroAndDot(text).toString())
        // currency icons are looked up by name in mipmap
        val iconId = resources.getIdentifier(
            if (isCrystal) {
                "ic_crystal"
            } else {
                // Gold is chosen only when neither crystal nor diamond qualifies; every other case
                // gets the diamond icon.
                if (!isVip && isGold) {
                    "ic_room_gold"
                } else {
                    "ic_room_diamond"
                }
            }, "mipmap", "com.bribemex.kisslive"
        )
        if (iconId != 0) {
            val icon = VerticalImageSpan(context, iconId)
            icon.setImageSize(
                16.getDpInt(), 16.getDpInt()
            )
            // The appended space is the character the image span covers; the exclusive flags keep
            // the span from growing onto text added next to it.
            spannableString.append(" ")
            spannableString.setSpan(
                icon, spannableString.length - 1, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        priceTv?.text = spannableString
        // Crystal compares the crystal prices; otherwise the diamond prices are compared, and only
        // when diamond qualifies. Gold is compared only in the next branch, when neither of the
        // others qualifies.
        if (if (isCrystal) act_crystal < crystal else isVip && act_price < price) {
            // Assigning the flags replaces every paint flag on the view with strike-through alone.
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            val originalSpannableString = SpannableStringBuilder()
            originalSpannableString.append(StringUtil.subZeroAndDot(if (isCrystal) crystal else price).toString())
            if (iconId != 0) {
                val originalIcon =
                    VerticalImageSpan(
                        context,
                        iconId
                    )
                originalIcon.setImageSize(
                    16.getDpInt(),
                    16.getDpInt()
                )
                originalSpannableString.append(" ")
                originalSpannableString.setSpan(
                    originalIcon,
                    originalSpannableString.length - 1,
                    originalSpannableString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            originalPriceTv?.text = originalSpannableString
            // The main price takes the highlight color only while a struck-through original is
            // shown.
            priceTv?.setTextColor(Color.parseColor("#FF4250"))
        } else if (!isCrystal && !isVip && isGold && act_gold < gold) {
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            val originalSpannableString = SpannableStringBuilder()
            originalSpannableString.append(StringUtil.subZeroAndDot(gold).toString())
            if (iconId != 0) {
                val originalIcon =
                    VerticalImageSpan(
                        context,
                        iconId
                    )
                originalIcon.setImageSize(
                    16.getDpInt(),
                    16.getDpInt()
                )
                originalSpannableString.append(" ")
                originalSpannableString.setSpan(
                    originalIcon,
                    originalSpannableString.length - 1,
                    originalSpannableString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            originalPriceTv?.text = originalSpannableString
            priceTv?.setTextColor(Color.parseColor("#FF4250"))
        } else {
            originalPriceTv?.gone()
            // If context is null, the color falls back to 0.
            priceTv?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
        }
        // The second line needs crystal on the main line plus diamond or gold; diamond wins when
        // both qualify.
        if (isCrystal && (isVip || isGold)) {
            div?.visible()
            secondPriceTv?.visible()
            secondOriginalPriceTv?.visible()
            secondOriginalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            val spannableString = SpannableStringBuilder()
            spannableString.append(StringUtil.subZeroAndDot(if (isVip) act_price else act_gold).toString())
            // This iconId shadows the outer one, so the second line can carry a different currency
            // icon from the main line.
            val iconId = resources.getIdentifier(
                if (isVip) {
                    "ic_room_diamond"
                } else {
                    "ic_room_gold"
                }, "mipmap", "com.bribemex.kisslive"
            )
            if (iconId != 0) {
                val icon = VerticalImageSpan(context, iconId)
                icon.setImageSize(
                    16.getDpInt(), 16.getDpInt()
                )
                spannableString.append(" ")
                spannableString.setSpan(
                    icon,
                    spannableString.length - 1,
                    spannableString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            secondPriceTv?.text = spannableString
            if (if (isVip) act_price < price else act_gold < gold) {
                secondOriginalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                secondOriginalPriceTv?.visible()
                val originalSpannableString = SpannableStringBuilder()
                originalSpannableString.append(StringUtil.subZeroAndDot(if (isVip) price else gold).toString())
                if (iconId != 0) {
                    val originalIcon =
                        VerticalImageSpan(
                            context,
                            iconId
                        )
                    originalIcon.setImageSize(
                        16.getDpInt(),
                        16.getDpInt()
                    )
                    originalSpannableString.append(" ")
                    originalSpannableString.setSpan(
                        originalIcon,
                        originalSpannableString.length - 1,
                        originalSpannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                secondOriginalPriceTv?.text = originalSpannableString
                secondPriceTv?.setTextColor(Color.parseColor("#FF4250"))
            } else {
                secondOriginalPriceTv?.gone()
                secondPriceTv?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
            }
        } else {
            div?.gone()
            secondPriceTv?.gone()
            secondOriginalPriceTv?.gone()
        }
        // Shows the day count of this option, such as 30 followed by the localized day word.
        dayTv?.text = day.toString() + context?.getString(R.string.day)
        // Clearing the listener removes one a previous multi-option call may have set on dayGroup.
        if (isOnlyDay) {
            dayArrowIv?.gone()
            dayGroup?.setOnClickListener(null)
        } else {
            dayArrowIv?.visible()
            dayGroup?.setOnClickListener {
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                context?.let {
                    if (CollectionUtil.isEmpty(list)) {
                        return@setOnClickListener
                    }
                    // The full list and the current priceId are saved under these keys before the
                    // popup is created.
                    NativeDataHolder.saveData("dress_price_list", list)
                    NativeDataHolder.saveData("dress_price_default", entity.priceId)
                    val dayPop = DressDaySelectPop(requireActivity())
                    dayPop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                        // A chosen option goes back into setPrice with the same list, which
                        // updates selectedPrice and every price line.
                        override fun onItemSelected(entity: DressPriceEntity) {
                            setPrice(entity, list)
                        }
                    })
                    dayPop.popupWindow.isFocusable = true
                    dayPop.popupWindow.setOnDismissListener {
                        dayArrowIv?.rotation = 0f
                    }
                    // The arrow points up while the popup is open, and the dismiss listener above
                    // turns it back.
                    dayArrowIv?.rotation = 180f
                    // Centers the popup horizontally above dayGroup, shifted by -3dp on the y
                    // axis.
                    val gravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                    dayPop.showBashOfAnchor(
                        dayGroup,
                        gravity,
                        0,
                        -3.getDp().int()
                    )
                }
            }
        }
    }

    /**
     * The flags here test only discount > 0, not the list price that setPrice also checks. Crystal
     * is used when diamond is not offered. When both are offered, crystal is used if the user's
     * crystal balance covers the crystal discount, and diamond otherwise. Example: a crystal
     * discount of 20 with a balance of 15 and a diamond discount of 80 opens the diamond dialog.
     * If no discount is above 0, nothing opens.
     */
    private fun showBuy() {
        if (selectedPrice == null) {
            return
        }
        val isVip = selectedPrice!!.discountPrice > 0
        val isGold = selectedPrice!!.discountGoldPrice > 0
        val isCrystal = selectedPrice!!.discountCrystalPrice > 0
        if (isCrystal) {
            if (!isVip) {
                showCrystalBuy()
            } else {
                if (selectedPrice!!.discountCrystalPrice <= UserAccountProvider.instance()
                        .crystal
                ) {
                    showCrystalBuy()
                } else {
                    showDiamondBuy()
                }
            }
        } else if (isVip) {
            showDiamondBuy()
        } else if (isGold) {
            showGoldBuy()
        }
    }

    /**
     * On confirm this calls buy directly; this method makes no balance comparison.
     */
    private fun showCrystalBuy() {
        // The backslash keeps ${crystal} as a literal placeholder instead of a Kotlin string
        // template.
        val crystalBuy = context?.getString(R.string.crystal_prop_buy)?.replace(
            "\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice)
        )
        val dialog = DialogProvider.showCommonDialog(
            crystalBuy,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel)
        ) {
            buy(selectedPrice!!.priceId)
        }
        // The dialog can't be closed with the back key or a tap outside; only its buttons close
        // it.
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "crystalBuy", activity)
    }

    private fun showDiamondBuy() {
        val diamondBuy = context?.getString(R.string.prop_renewal)?.replace(
            "\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice)
        )?.replace(
            "\${name}", selectedName
        )?.replace(
            "\${day}", selectedPrice!!.day.toString()
        )
        val dialog = DialogProvider.showCommonDialog(
            diamondBuy,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel)
        ) {
            // The balance is checked at confirm time, not when the dialog opens. A shortfall shows
            // the insufficient-balance dialog, and no purchase is sent.
            if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                DialogProvider.showInsufficientBalance(context)
            } else {
                buy(selectedPrice!!.priceId)
            }
        }
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "diamondBuy", activity)
    }

    private fun showGoldBuy() {
        val goldBuy = context?.getString(R.string.gold_prop_renewal)?.replace(
            "\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice)
        )?.replace(
            "\${name}", selectedName
        )?.replace(
            "\${day}", selectedPrice!!.day.toString()
        )
        val dialog = DialogProvider.showCommonDialog(
            goldBuy,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel)
        ) {
            // As with diamond, a gold shortfall found at confirm time opens the insufficient-gold
            // dialog instead of calling buy.
            if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                DialogProvider.showInsufficientGold(context)
            } else {
                buy(selectedPrice!!.priceId)
            }
        }
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Turns wearing on or off for the item. AutoDispose ties the request to this fragment's
     * lifecycle, so the subscription is disposed when the lifecycle reaches its matching end
     * event.
     */
    private fun useDress(entity: DressEntity, isUse: Boolean) {
        showLoading()
        UserApi.useDressUp(entity.dressId, isUse).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this)
            )
        ).subscribe(object : DefaultSubscriber<Any?>() {
            override fun onApiError(code: Int, message: String?, tag: Any?) {
                message.toast()
                hideLoading()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toast()
                hideLoading()
            }

            override fun onSuccess(body: Any?) {
                // Calling showSubmit again with the new isUse flips the button between use and
                // unuse.
                showSubmit(entity, isUse)
                if (isUse) {
                    // notifyUsed gets the entity's index when wearing starts and -1 when it stops.
                    adapter?.notifyUsed(adapter!!.data.indexOf(entity))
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
     * The argument is a priceId string. track runs right after subscribing and does not wait for
     * the response.
     */
    private fun buy(entity: String) {
        showLoadingDialog()
        UserApi.purchaseDress(entity, false).`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this)
            )
        ).subscribe(object : DefaultSubscriber<DressEntity?>() {
            override fun onApiError(code: Int, message: String?, tag: Any?) {
                message.toastNow()
                dismissLoadingDialog()
            }

            override fun onNetError(message: String?) {
                R.string.net_error.toastNow()
                dismissLoadingDialog()
            }

            override fun onSuccess(body: DressEntity?) {
                if (body != null) {
                    R.string.successfully.toastNow()
                    dismissLoadingDialog()
                    try {
                        // The bought item replaces the picked one. With selectedIndex at -1, set
                        // throws, the exception is ignored and the grid is left as it was.
                        adapter?.data?.set(selectedIndex, body)
                        adapter?.notifyItemChanged(selectedIndex)
                    } catch (e: Exception) {
                    }
                    // showSubmit is called with isUse false, so unless the returned item has
                    // isDressExpire "1", the bar shows the use button.
                    showSubmit(body, false)
                } else {
                    // A success with no body gets the same toast and dialog dismissal as a network
                    // error.
                    onNetError(null)
                }
            }
        })
        track("consume_dress")
    }

    /**
     * Works only when the host context is a BaseActivity; any other host makes the cast throw, and
     * nothing is shown.
     */
    fun showLoading() {
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }

    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
