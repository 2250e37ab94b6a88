/*
 * Shows the user's dress items in a two-column grid and drives a bottom panel for whichever item
 * the adapter reports as selected. Selection callbacks call showSubmit. It either offers a
 * use/unuse toggle through useDress, an acquire button, or a price panel filled by setPrice. The
 * buy button goes through showBuy, then a currency-specific confirm dialog, then buy. A successful
 * purchase replaces the item at selectedIndex and calls showSubmit again. selectedIndex,
 * selectedName and selectedPrice are shared across these steps. initView must run before setData,
 * because the adapter only exists after initView.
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
import com.bribemex.kisslive.ui.adapter.MyRippleDressAdapter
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
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_my_dress_up)
class MyRippleDressFragment : BaseFragment() {
    /**
     * Created in initView. Before that every adapter?. call here is skipped.
     */
    private var adapter: MyRippleDressAdapter? = null
    /**
     * Index of the selected item in the adapter data, or -1 when nothing is selected. buy writes
     * the purchased entity back at this index.
     */
    private var selectedIndex: Int = -1
    /**
     * Filled from the entity in showSubmit's price branch before setPrice runs. Read by the
     * diamond and gold confirm dialogs for their ${name} placeholder.
     */
    private var selectedName = ""

    /**
     * Purchases the given price option. The subscription is bound to this fragment's lifecycle
     * through AutoDispose, so no callback runs once the fragment is destroyed. Every outcome
     * dismisses the loading dialog that is opened here.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseDress(priceId, false)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(entity: DressEntity?) {
                    if (entity != null) {
                        R.string.successfully.toastNow()
                        dismissLoadingDialog()
                        // If selectedIndex is -1 or out of range, set throws and the catch skips
                        // the list update. showSubmit below still runs with the returned entity
                        // either way.
                        try {
                            adapter?.data?.set(selectedIndex, entity)
                            adapter?.notifyItemChanged(selectedIndex)
                        } catch (e: Exception) {
                        }
                        showSubmit(entity, false)
                    } else {
                        // A success with no body is handled the same way as a network failure: the
                        // net_error toast, then the dialog is dismissed.
                        onNetError(null)
                    }
                }
            })
        // Runs right after subscribing, before any result arrives, so every purchase attempt is
        // tracked whatever its outcome.
        track("consume_dress")
    }

    /**
     * The price option currently shown in the panel. showBuy and the three confirm dialogs read
     * it, and the dialogs use !! on it.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Renders one price option. A currency counts as offered only when both its list price and its
     * discount price are above 0. Example: price 100, discountPrice 80, no crystal or gold. The
     * main text is 80 with the diamond icon, 100 is shown struck through, and the main text turns
     * red. selectedPrice is updated first, so a later buy uses this option.
     */
    private fun setPrice(entity: DressPriceEntity, list: List<DressPriceEntity>) {
        selectedPrice = entity
        val price = entity.price
        val discountPrice = entity.discountPrice
        val day = entity.day
        val hasDiamondPrice = price > 0 && discountPrice > 0
        val crystalPrice = entity.crystalPrice
        val discountCrystalPrice = entity.discountCrystalPrice
        val hasCrystalPrice = crystalPrice > 0 && discountCrystalPrice > 0
        val goldPrice = entity.goldPrice
        val discountGoldPrice = entity.discountGoldPrice
        val hasGoldPrice = goldPrice > 0 && discountGoldPrice > 0

        // Decides below whether the day row opens the option picker or is inert.
        val singleDay = list.size == 1
        val sp = SpannableStringBuilder()
        // Icon priority is crystal, then diamond, then gold. With no currency offered, the diamond
        // icon is still used.
        val cashName = when (true) {
            hasCrystalPrice -> "ic_crystal"
            (hasGoldPrice && !hasDiamondPrice) -> "ic_room_gold"
            else -> "ic_room_diamond"
        }
        // The amount uses the same priority as the icon: crystal, then diamond, then gold, and 0.0
        // when no currency is offered.
        sp.append(
            StringUtil.subZeroAndDot(
                when (true) {
                    hasCrystalPrice -> discountCrystalPrice
                    hasDiamondPrice -> discountPrice
                    hasGoldPrice -> discountGoldPrice
                    else -> 0.0
                }
            )
        )
        // getIdentifier returns 0 when no mipmap of that name exists. In that case the number is
        // shown with no icon.
        val cashRes = resources.getIdentifier(cashName, "mipmap", "com.bribemex.kisslive")

        val span = if (cashRes != 0) {
            VerticalImageSpan(context, cashRes).apply {
                setImageSize(16.getDpInt(), 16.getDpInt())
            }
        } else {
            null
        }
        if (span != null) {
            // One space is appended and the image span covers just that character, so the icon is
            // drawn in its place after the number.
            sp.append(" ")
            sp.setSpan(span, sp.length - 1, sp.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.priceTv)?.text = sp

        // The struck-through original price appears only when the primary currency's discount is
        // strictly below its list price. The primary currency is crystal if offered, otherwise
        // diamond. Example: crystal 50/50 is not lower, and the gold branch needs no crystal, so
        // the else branch hides the original price.
        if (if (hasCrystalPrice) discountCrystalPrice < crystalPrice else hasDiamondPrice && discountPrice < price) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()
            val sp0 = SpannableStringBuilder()
            sp0.append(
                StringUtil.subZeroAndDot(
                    when (true) {
                        hasCrystalPrice -> crystalPrice
                        else -> price
                    }
                )
            )
            val span0 = if (cashRes != 0) {
                VerticalImageSpan(context, cashRes).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else {
                null
            }
            if (span0 != null) {
                sp0.append(" ")
                sp0.setSpan(span0, sp0.length - 1, sp0.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.text = sp0
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(Color.parseColor("#FF4250"))
        } else if (!hasCrystalPrice && !hasDiamondPrice && hasGoldPrice && discountGoldPrice < goldPrice) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()
            val sp0 = SpannableStringBuilder()
            sp0.append(StringUtil.subZeroAndDot(goldPrice))
            val span0 = if (cashRes != 0) {
                VerticalImageSpan(context, cashRes).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else {
                null
            }
            if (span0 != null) {
                sp0.append(" ")
                sp0.setSpan(span0, sp0.length - 1, sp0.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.text = sp0
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(Color.parseColor("#FF4250"))
        } else {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.gone()
            // If the context is gone, the colour falls back to 0.
            requireView().findViewById<TextView>(R.id.priceTv)?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
        }

        // A second price row appears only alongside a crystal price. It shows diamond when that is
        // offered, otherwise gold. Example: crystal 30/30 and gold 500/400 give a primary of 30
        // crystal, and a second row of 400 gold with 500 struck through.
        if ((hasCrystalPrice && (hasDiamondPrice || hasGoldPrice))) {
            requireView().findViewById<TextView>(R.id.div)?.visible()
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.visible()
            // Made visible up front. The else branch at the end of this block hides it again when
            // the second currency has no discount.
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.paint?.flags =
                Paint.STRIKE_THRU_TEXT_FLAG
            val sp1 = SpannableStringBuilder()
            sp1.append(
                StringUtil.subZeroAndDot(
                    when (true) {
                        hasDiamondPrice -> discountPrice
                        else -> discountGoldPrice
                    }
                )
            )
            val cashName1 = when (true) {
                hasDiamondPrice -> "ic_room_diamond"
                else -> "ic_room_gold"
            }
            // Resolved separately because the second row's icon differs from the primary icon.
            val cashRes1 = resources.getIdentifier(cashName1, "mipmap", "com.bribemex.kisslive")
            val span1 = if (cashRes1 != 0) {
                VerticalImageSpan(context, cashRes1).apply {
                    setImageSize(16.getDpInt(), 16.getDpInt())
                }
            } else {
                null
            }
            if (span1 != null) {
                sp1.append(" ")
                sp1.setSpan(span1, sp1.length - 1, sp1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.text = sp1
            if (if (hasDiamondPrice) discountPrice < price else discountGoldPrice < goldPrice) {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.paint?.flags =
                    Paint.STRIKE_THRU_TEXT_FLAG
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()
                val sp0 = SpannableStringBuilder()
                sp0.append(
                    StringUtil.subZeroAndDot(
                        when (true) {
                            hasDiamondPrice -> price
                            else -> goldPrice
                        }
                    )
                )
                val span0 = if (cashRes1 != 0) {
                    VerticalImageSpan(context, cashRes1).apply {
                        setImageSize(16.getDpInt(), 16.getDpInt())
                    }
                } else {
                    null
                }
                if (span0 != null) {
                    sp0.append(" ")
                    sp0.setSpan(span0, sp0.length - 1, sp0.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.text = sp0
                requireView().findViewById<TextView>(R.id.secondPriceTv)?.setTextColor(Color.parseColor("#FF4250"))
            } else {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
                requireView().findViewById<TextView>(R.id.secondPriceTv)?.setTextColor(context?.resources?.getColor(R.color.colorSecondary) ?: 0)
            }
        } else {
            requireView().findViewById<TextView>(R.id.div)?.gone()
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
        }

        // Day count followed by the localized day suffix. If the context is null, the suffix
        // becomes the text "null".
        requireView().findViewById<TextView>(R.id.dayTv)?.text = day.toString() + context?.getString(R.string.day)
        // With only one option, the arrow is hidden and the click listener is cleared, so a
        // listener set for an earlier multi-option item does not remain.
        if (singleDay) {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener(null)
        } else {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)?.setOnClickListener {
                // Ignores repeated taps that TouchUtil reports as too fast.
                if (TouchUtil.isFastClick()) {
                    return@setOnClickListener
                }
                if (context != null && !CollectionUtil.isEmpty(list)) {
                    // The whole option list and the current priceId are stored under these keys
                    // before DressDaySelectPop is built.
                    NativeDataHolder.saveData("dress_price_list", list)
                    NativeDataHolder.saveData("dress_price_default", entity.priceId)
                    DressDaySelectPop(requireActivity()).apply {
                        setListener(object : DressDaySelectPop.OnItemSelectedListener {
                            override fun onItemSelected(item: DressPriceEntity) {
                                // Picking an option re-runs setPrice with the same list. That
                                // updates selectedPrice and rebinds this click listener around the
                                // new entity.
                                setPrice(item, list)
                            }
                        })
                        popupWindow.apply {
                            isFocusable = true
                            setOnDismissListener {
                                requireView().findViewById<ImageView>(R.id.dayArrowIv)?.rotation =
                                    0f
                            }
                        }
                        // The arrow points up while the pop is open. The dismiss listener above
                        // turns it back to 0.
                        requireView().findViewById<ImageView>(R.id.dayArrowIv)?.rotation = 180f
                    }.showBashOfAnchor(
                        requireView().findViewById<ConstraintLayout>(R.id.dayGroup),
                        CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE),
                        0,
                        -3.getDp().int()
                    )
                }
            }
        }

    }

    /**
     * Chooses the confirm dialog for selectedPrice. Unlike setPrice, it checks only discount
     * prices here. With crystal alone, it uses crystal. With crystal and diamond, it uses crystal
     * if the user's crystal balance covers discountCrystalPrice, otherwise diamond. Example:
     * crystal 30, diamond 80, balance 20 crystal leads to the diamond dialog. With no crystal, it
     * uses diamond, then gold. With nothing offered, no dialog opens.
     */
    private fun showBuy() {
        val entity = selectedPrice ?: return
        val discountPrice = entity.discountPrice
        val hasDiamondPrice = discountPrice > 0
        val hasCrystalPrice = entity.discountCrystalPrice > 0
        val hasGoldPrice = entity.discountGoldPrice > 0
        if (hasCrystalPrice) {
            if (!hasDiamondPrice) {
                showCrystalBuy()
            } else {
                if (entity.discountCrystalPrice <= UserAccountProvider.instance().crystal) {
                    showCrystalBuy()
                } else {
                    showDiamondBuy()
                }
            }
        } else if (hasDiamondPrice) {
            showDiamondBuy()
        } else if (hasGoldPrice) {
            showGoldBuy()
        }
    }

    /**
     * Fills the ${crystal} placeholder with the crystal discount price. Confirm buys directly,
     * with no balance check of its own; showBuy has already compared the crystal balance only when
     * a diamond price exists too.
     */
    private fun showCrystalBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.crystal_prop_buy)
                ?.replace(
                    "\${crystal}",
                    StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice)
                ), context?.getString(R.string.ensure), context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }).apply {
            // The dialog can only be closed through its ensure or cancel buttons.
            mCancelable = false
            mCanceledOnTouchOutside = false
        }.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Fills the ${diamond}, ${name} and ${day} placeholders. On confirm it compares the diamond
     * balance to the discount price and shows the insufficient-balance dialog instead of buying
     * when the balance is short.
     */
    private fun showDiamondBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.prop_renewal)
                ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure), context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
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
     * Same flow as showDiamondBuy, using the gold price, gold balance and the insufficient-gold
     * dialog.
     */
    private fun showGoldBuy() {
        DialogProvider.showCommonDialog(
            context?.getString(R.string.gold_prop_renewal)
                ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))
                ?.replace("\${name}", selectedName)
                ?.replace("\${day}", selectedPrice!!.day.toString()),
            context?.getString(R.string.ensure), context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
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
     * Equips (isUse true) or unequips (false) the dress on the server. It uses the activity's
     * loading dialog through showLoading and hideLoading, not the fragment dialog that buy uses.
     */
    private fun useDress(entity: DressEntity, isUse: Boolean) {
        showLoading()
        UserApi.useDressUp(entity.dressId, isUse)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<Any>() {
                override fun onSuccess(result: Any?) {
                    // Rebinds the submit button with the new state, so the next tap sends the
                    // opposite isUse.
                    showSubmit(entity, isUse)
                    if (isUse) {
                        adapter?.apply {
                            // indexOf matches by equality and gives -1 if the entity is no longer
                            // in the list. Passing -1 is also how unequipping clears the used
                            // marker below.
                            notifyUsed(data.indexOf(entity))
                        }
                        R.string.use_success.toastNow()
                    } else {
                        adapter?.apply {
                            notifyUsed(-1)
                        }
                        R.string.cancel_success.toastNow()
                    }
                    hideLoading()
                }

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
     * Builds a two-column vertical grid with an initially empty adapter. Item taps are forwarded
     * to the adapter's notifySingle. Selection changes come back through the OnSelectListener,
     * which sets selectedIndex and updates the bottom panel.
     */
    override fun initView(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        adapter = MyRippleDressAdapter(ArrayList()).apply {
            setOnItemClickListener { adapter, view, position ->
                this@MyRippleDressFragment.adapter?.notifySingle(position)
            }
            listener = object : MyRippleDressAdapter.OnSelectListener {
                override fun onSelect(entity: DressEntity, isUsed: Boolean) {
                    // Found by equality in the adapter data, or -1 if the entity is absent or the
                    // adapter is null.
                    selectedIndex = this@MyRippleDressFragment.adapter?.data?.indexOf(entity) ?: -1
                    showSubmit(entity, isUsed)
                }

                // Clearing the selection hides the whole bottom panel: the submit button, the
                // price group and the shadow.
                override fun onUnSelect() {
                    selectedIndex = -1
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // 8dp converted to pixels.
        val spaceValue: Int = ViewUtil.convertDIP2PX(context, 8)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Even positions form the left column and get full spacing on both sides. Odd
                // positions get no left offset, so the gap between columns is one spaceValue.
                // Example with 8dp: left cell 8|8, right cell 0|8, giving 8dp at each edge and
                // between columns. Rows get half on top and half on bottom, 4+4 = 8dp between
                // rows. The last item's bottom offset is 88dp instead. A position of -1 (no
                // adapter position) gives remainder -1 and takes the second branch.
                val remainder = position % 2
                if (remainder == 0) {    //第1列 间距如下
                    outRect.set(
                        spaceValue,
                        spaceValue / 2,
                        spaceValue,
                        if (position == adapter?.data?.size?.minus(1)) 88
                            .getDp().int() else spaceValue / 2
                    )
                } else {    //第2列 间距如下
                    outRect.set(
                        0,
                        spaceValue / 2,
                        spaceValue,
                        if (position == (adapter?.data?.size?.minus(1) ?: -1)) 88
                            .getDp().int() else spaceValue / 2
                    )
                }
            }

        })
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))

    }

    /**
     * Data is supplied from outside through setData, not loaded here.
     */
    override fun initData() {}
    /**
     * 设置数据
     */
    fun setData(data: List<DressEntity>?, usedDressId: String?) {
        // A null or empty list shows the empty view and returns before touching the adapter.
        if (data.isNullOrEmpty()) {
            showEmpty()
            return
        }
        requireView().findViewById<LinearLayout>(R.id.emptyLay)?.visibility = View.GONE
        // usedPosition is set from the entry whose dressId matches. If several entries match, the
        // last one checked wins.
        if (!usedDressId.isNullOrBlank()) {
            data.forEach {
                if (it?.dressId == usedDressId) {
                    adapter?.usedPosition = data.indexOf(it)
                }
            }
        }
        // Runs after usedPosition is set, so the new rows are drawn with the used marker already
        // in place.
        adapter?.resetNewData(data)
    }

    /**
     * 显示空视图
     */
    fun showEmpty() {
        requireView().findViewById<LinearLayout>(R.id.emptyLay)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTv)?.text =
            context?.resources?.getString(R.string.frames_empty)
    }

    /**
     * 显示提交
     */
    fun showSubmit(entity: DressEntity, isUsed: Boolean) {
        // Unless isDressExpire is "1", the item only gets a use/unuse toggle, and the price group
        // stays hidden.
        if (entity.isDressExpire != "1") {
            if (!isUsed) {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                    context?.resources?.getString(R.string.use)
                // The listener captures this entity and action. useDress then calls showSubmit,
                // which replaces the listener with the opposite action.
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                    useDress(entity, true)
                }
            } else {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                    context?.resources?.getString(R.string.unUse)
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                    useDress(entity, false)
                }
            }
        } else {
            // Otherwise dressType picks the panel. Type "1" offers an acquire button, type "2"
            // shows prices, and any other value hides everything.
            when (entity.dressType) {
                "1" -> if (entity.activityUrl.isNullOrBlank()) {
                    // With neither an activity URL nor a room, there is nothing to acquire
                    // through, so the whole panel is hidden.
                    if (entity.roomId.isNullOrBlank()) {
                        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                    } else {
                        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                            context?.resources?.getString(R.string.acquire)
                        requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                            ?.setOnClickListener {
                                // Posts a join request for the entity's room on the default
                                // EventBus, with an empty second argument. Whatever subscribes to
                                // EventJoinRoom does the navigation.
                                EventBus.getDefault().post(
                                    EventJoinRoom(
                                        entity.roomId,
                                        ""
                                    )
                                )
                            }
                        requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                        requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    }
                } else {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.text =
                        context?.resources?.getString(R.string.acquire)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setOnClickListener {
                            // Opens activityUrl in the regular web page unless fullScreen is "1",
                            // which selects the full-screen variant.
                            if (entity.fullScreen != "1") {
                                Navigator.navToHtml(
                                    context,
                                    entity.activityUrl,
                                    null
                                )
                            } else {
                                Navigator.navToHtmlFullScreen(
                                    context,
                                    entity.activityUrl,
                                    null
                                )
                            }
                        }
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                }
                "2" -> if (entity.priceList.isNullOrEmpty()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                } else {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.visible()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    // selectedName must be set before setPrice, because the dialogs opened from
                    // the price panel read it. The first price option is the default. If anything
                    // throws here, selectedPrice keeps whatever value it had before.
                    try {
                        selectedName = entity.name
                        val defPriceEntity = entity.priceList[0]
                        setPrice(defPriceEntity, entity.priceList)
                    } catch (e: Exception) {
                    }
                    requireView().findViewById<TextView>(R.id.buyTv)?.setOnClickListener {
                        // A buy only opens once a price option is set, and fast repeated taps are
                        // ignored.
                        if (!TouchUtil.isFastClick() && selectedPrice != null) {
                            showBuy()
                        }
                    }
                }
                else -> {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                }
            }
        }
    }

    //================================= 加载 ===============================================
    fun showLoading() {
        // Casts the context to BaseActivity. If the fragment is detached or hosted elsewhere, the
        // cast throws and no loading dialog is shown.
        try {
            (context as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * Same cast as showLoading, so it only dismisses a dialog opened through that activity.
     */
    fun hideLoading() {
        try {
            (context as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
