/*
 * Lists the user's dress-up items in a two-column grid and, for the selected item, shows either an
 * acquire button or a price panel with a purchase flow. Picking an item goes through the adapter's
 * OnSelectListener, which records selectedIndex and calls showSubmit. showSubmit chooses what to
 * show from the expiry flag and dressType, and for priced items calls setPrice with the first
 * price option. setPrice stores selectedPrice, which showBuy and the confirm dialogs read later.
 * buy sends the purchase, writes the returned entity back into the adapter at selectedIndex and
 * runs showSubmit again.
 */
package com.bribemex.kisslive.ui.fragment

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
import com.bribemex.kisslive.ui.adapter.MyPropDressAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.DressDaySelectPop
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import kotlinx.android.synthetic.main.fragment_my_dress_up.*

import org.greenrobot.eventbus.EventBus

@Layout(R.layout.fragment_my_dress_up)
class MyPropDressFragment: BaseFragment() {

    /**
     * Created in initView; until then setData's adapter call does nothing.
     */
    private var adapter: MyPropDressAdapter? = null
    /**
     * Adapter position of the selected entity, or -1 when nothing is selected; buy overwrites the
     * row at this position with the purchased entity.
     */
    private var selectedIndex = -1

    /**
     * Price option shown in the price panel. Only setPrice assigns it; showBuy and the three
     * dialogs read it with !!, so they rely on setPrice having run first.
     */
    private var selectedPrice: DressPriceEntity? = null

    /**
     * Item name put into the renewal dialog messages; showSubmit sets it just before calling
     * setPrice.
     */
    private var selectedName = ""

    override fun initView(view: View?) {
        recyclerView?.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        adapter = MyPropDressAdapter(arrayListOf()).apply {
            // A tap only forwards the position to notifySingle; selection changes come back
            // through the listener assigned below.
            setOnItemClickListener { _, _, position ->
                adapter?.notifySingle(position)
            }
        }
        adapter?.listener = object : MyPropDressAdapter.OnSelectListener{
            override fun onSelect(entity: DressEntity) {
                // indexOf matches by equals, so an entity missing from the data gives -1.
                selectedIndex = adapter?.data?.indexOf(entity)?:-1
                showSubmit(entity)
            }
            // Clearing the selection hides the acquire button, the price panel and its shadow
            // together.
            override fun onUnSelect() {
                selectedIndex = -1
                submitTv?.gone()
                priceGroup?.gone()
                priceShadowIv?.gone()
            }
        }
        recyclerView?.adapter = adapter
        // 8dp converted to pixels once and captured by the decoration below.
        val margin = ViewUtil.convertDIP2PX(context, 8)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // A view not bound to an adapter position yields -1, which fails the even test
                // below and falls to the else branch.
                val itemPosition = parent.getChildAdapterPosition(view)
                // the last item gets extra bottom space
                if(itemPosition%2==0){
                    // Even positions form the left column and get the margin on both sides, while
                    // odd positions get no left margin, so the gap between columns is one margin.
                    // Top and bottom use half a margin, so rows are one margin apart. When the
                    // position is the last index, the bottom offset is 88dp instead of half a
                    // margin.
                    outRect.set(margin, margin / 2, margin, if(itemPosition == (adapter?.data?.size?:0) -1) 88.dp.int() else margin / 2)
                }else{
                    outRect.set(0, margin / 2, margin, if(itemPosition == (adapter?.data?.size?:0) -1) 88.dp.int() else margin / 2)
                }
            }
        })
        ViewUtil.setNoFlash(recyclerView)
    }

    /**
     * A null or empty list shows the empty state and leaves the adapter's current rows as they
     * are.
     */
    fun setData(list: List<DressEntity>?){
        if(!list.isNullOrEmpty()){
            emptyLay?.visibility = View.GONE
            adapter?.resetNewData(list)
        }else{
            showEmpty()
        }
    }

    /**
     * Only makes the empty layout visible; setData hides it again when a non-empty list arrives.
     */
    fun showEmpty() {
        emptyLay?.visibility = View.VISIBLE
        emptyTv?.text = context?.resources?.getString(R.string.dress_prop_empty)
    }

    /**
     * Any exception, including a null context or a host that is not a BaseActivity, is swallowed,
     * so the call then does nothing.
     */
    fun showLoading(){
        try {
            (context as BaseActivity).showLoadingDialog()
        }catch (_: Exception){}
    }

    fun hideLoading(){
        try {
            (context as BaseActivity).dismissLoadingDialog()
        }catch (_: Exception){}
    }

    /**
     * Picks a currency from the discount prices only. Crystal comes first, but when a diamond
     * price also exists, crystal is used only if the crystal balance covers it. For example, with
     * a crystal price of 50, a diamond price of 100 and a balance of 30 crystals, the diamond
     * dialog opens. Gold is used only when neither other price is positive. If none is positive,
     * nothing happens.
     */
    private fun showBuy(){
        val price = selectedPrice?:return
        val hasDiamondPrice = price.discountPrice > 0
        val hasCrystalPrice = price.discountCrystalPrice > 0.0
        val hasGoldPrice = price.discountGoldPrice > 0.0
        if(hasCrystalPrice){
            if(hasDiamondPrice){
                if(selectedPrice!!.discountCrystalPrice <= UserAccountProvider.instance().crystal){
                    showCrystalBuy()
                }else{
                    showDiamondBuy()
                }
            }else{
                showCrystalBuy()
            }
        }else if(hasDiamondPrice){
            showDiamondBuy()
        }else if(hasGoldPrice){
            showGoldBuy()
        }
    }

    /**
     * Replaces the ${crystal} placeholder in the string resource with the formatted crystal price.
     * Unlike the diamond and gold dialogs, confirming here calls buy without comparing against a
     * balance.
     */
    private fun showCrystalBuy(){
        val message = context?.getString(R.string.crystal_prop_buy)?.replace("\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice))
        val commonDialogFragment = DialogProvider.showCommonDialog(message,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            })
        // Both flags are set to false before the dialog is shown.
        commonDialogFragment.mCancelable = false
        commonDialogFragment.mCanceledOnTouchOutside = false
        commonDialogFragment.show(childFragmentManager, "crystalBuy", activity)
    }

    private fun showDiamondBuy(){
        // Fills the ${diamond}, ${name} and ${day} placeholders from selectedPrice and
        // selectedName.
        val message = context?.getString(R.string.prop_renewal)?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))?.replace("\${name}", selectedName)?.replace("\${day}", selectedPrice!!.day.toString())

        val commonDialogFragment = DialogProvider.showCommonDialog(message,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // The balance is read when the user confirms, not when the dialog opens; a
                    // shortfall opens the insufficient-balance dialog and no purchase is sent.
                    if(selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond){
                        DialogProvider.showInsufficientBalance(context)
                        return
                    }
                    buy(selectedPrice!!.priceId)
                }
            })
        commonDialogFragment.mCancelable = false
        commonDialogFragment.mCanceledOnTouchOutside = false
        commonDialogFragment.show(childFragmentManager, "diamondBuy", activity)
    }

    private fun showGoldBuy(){
        // Same as the diamond message, with a ${gold} placeholder and the gold discount price.
        val message = context?.getString(R.string.gold_prop_renewal)?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))?.replace("\${name}", selectedName)?.replace("\${day}", selectedPrice!!.day.toString())

        val commonDialogFragment = DialogProvider.showCommonDialog(message,
            context?.getString(R.string.ensure),
            context?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    // Compared against the gold balance at confirm time; a shortfall shows the
                    // insufficient-gold dialog instead of buying.
                    if(selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold){
                        DialogProvider.showInsufficientGold(context)
                        return
                    }
                    buy(selectedPrice!!.priceId)
                }
            })
        commonDialogFragment.mCancelable = false
        commonDialogFragment.mCanceledOnTouchOutside = false
        commonDialogFragment.show(childFragmentManager, "crystalBuy", activity)
    }

    /**
     * Renders one price option and wires the day picker. A currency counts only when both its list
     * price and its discount price are above zero. The main line shows crystal first, then
     * diamond, then gold. A second line appears only when crystal is the main currency and diamond
     * or gold also exists. Every line turns red and shows a struck-through list price when its
     * discount is lower than its list price.
     */
    private fun setPrice(selectedPrice: DressPriceEntity, list: List<DressPriceEntity>){
        this.selectedPrice = selectedPrice
        val price = selectedPrice.price
        val discountPrice = selectedPrice.discountPrice
        val day = selectedPrice.day
        var hasDiamondDiscountPrice = false
        if(price>0 && discountPrice>0){
            hasDiamondDiscountPrice = true
        }
        val goldPrice = selectedPrice.goldPrice
        val discountGoldPrice = selectedPrice.discountGoldPrice
        var hasGoldDiscountPrice = false
        if(goldPrice>0 && discountGoldPrice>0){
            hasGoldDiscountPrice = true
        }
        val crystalPrice = selectedPrice.crystalPrice
        // Declared var because, when crystal does not count, it is reused to hold whichever price
        // the main line shows.
        var discountCrystalPrice = selectedPrice.discountCrystalPrice
        var hasCrystalDiscountPrice = false
        if(crystalPrice>0 && discountCrystalPrice>0){
            hasCrystalDiscountPrice = true
        }
        // With only one option there is nothing to pick, so the picker is turned off below.
        val shouldHide = list.size == 1
        val spannable = SpannableStringBuilder()
        if(hasCrystalDiscountPrice){
            spannable.append(StringUtil.subZeroAndDot(discountCrystalPrice))
        }else{
            // For example, with no crystal price, price 100 and discountPrice 80, the main line
            // shows 80 with the diamond icon. When no currency counts, it shows 0.
            discountCrystalPrice = if(hasDiamondDiscountPrice){
                discountPrice
            }else if(hasGoldDiscountPrice){
                discountGoldPrice
            }else{
                0.0
            }
            spannable.append(StringUtil.subZeroAndDot(discountCrystalPrice))
        }
        // The diamond icon is also the fallback when no currency counts; gold is chosen only when
        // diamond does not count.
        val iconName = if(hasCrystalDiscountPrice) "ic_crystal" else if(!hasDiamondDiscountPrice && hasGoldDiscountPrice) "ic_room_gold" else "ic_room_diamond"
        // getIdentifier returns 0 when the resource is not found, and then the price is shown
        // without an icon.
        val iconDrawableId = resources.getIdentifier(iconName,"mipmap","com.bribemex.kisslive")
        val imageSpan = if (iconDrawableId != 0) {
            VerticalImageSpan(context, iconDrawableId).apply {
                setImageSize(16.dpInt, 16.dpInt)
            }
        } else {
            null
        }
        if(imageSpan != null){
            // The appended space is the one character the ImageSpan covers, so the icon sits right
            // after the number.
            spannable.append(" ")
            spannable.setSpan(imageSpan, spannable.length - 1, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        priceTv?.text = spannable
        // Covers a crystal main line, or a diamond main line when crystal does not count; a gold
        // main line is handled by the next branch.
        if((hasCrystalDiscountPrice && discountCrystalPrice<crystalPrice) || (!hasCrystalDiscountPrice && hasDiamondDiscountPrice && discountPrice<price)){
            // 有优惠
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            val spannable1 = SpannableStringBuilder()
            // The struck-through list price matches the currency of the main line.
            spannable1.append(StringUtil.subZeroAndDot(if(!hasCrystalDiscountPrice) price else crystalPrice))
            val imageSpan1 = if (iconDrawableId != 0) {
                VerticalImageSpan(context, iconDrawableId).apply {
                    setImageSize(16.dpInt, 16.dpInt)
                }
            } else {
                null
            }
            if(imageSpan1 != null){
                spannable1.append(" ")
                spannable1.setSpan(imageSpan1, spannable1.length - 1, spannable1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            originalPriceTv?.text = spannable1
            priceTv?.setTextColor(Color.parseColor("#FF4250"))
        }else if(!hasCrystalDiscountPrice && !hasDiamondDiscountPrice && hasGoldDiscountPrice && discountGoldPrice<goldPrice){
            // 有优惠
            originalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceTv?.visible()
            val spannable1 = SpannableStringBuilder()
            spannable1.append(StringUtil.subZeroAndDot(goldPrice))
            val imageSpan1 = if (iconDrawableId != 0) {
                VerticalImageSpan(context, iconDrawableId).apply {
                    setImageSize(16.dpInt, 16.dpInt)
                }
            } else {
                null
            }
            if(imageSpan1 != null){
                spannable1.append(" ")
                spannable1.setSpan(imageSpan1, spannable1.length - 1, spannable1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            originalPriceTv?.text = spannable1
            priceTv?.setTextColor(Color.parseColor("#FF4250"))
        }else{
            originalPriceTv?.gone()
            // Without a context the color falls back to 0.
            priceTv?.setTextColor(context?.resources?.getColor(R.color.colorSecondary)?: 0)
        }
        // Diamond is preferred over gold for the second line when both exist.
        if(hasCrystalDiscountPrice && (hasDiamondDiscountPrice || hasGoldDiscountPrice)){
            // 有水晶，显示其他币种
            div?.visible()
            secondPriceTv?.visible()
            secondOriginalPriceTv?.visible()
            secondOriginalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            val spannable2 = SpannableStringBuilder()
            // This line shows the other currency's discount price, using its own icon looked up
            // below.
            spannable2.append(StringUtil.subZeroAndDot(if(hasDiamondDiscountPrice) discountPrice else discountGoldPrice))
            val iconName1 = if(hasDiamondDiscountPrice) "ic_room_diamond" else "ic_room_gold"
            val iconDrawableId1 = resources.getIdentifier(iconName1,"mipmap","com.bribemex.kisslive")
            val imageSpan2 = if (iconDrawableId1 != 0) {
                VerticalImageSpan(context, iconDrawableId1).apply {
                    setImageSize(16.dpInt, 16.dpInt)
                }
            } else {
                null
            }
            if(imageSpan2 != null){
                spannable2.append(" ")
                spannable2.setSpan(imageSpan2, spannable2.length - 1, spannable2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            secondPriceTv?.text = spannable2
            // Compares discount and list price for the same currency the second line shows.
            if(if(hasDiamondDiscountPrice) discountPrice<price else discountGoldPrice<goldPrice){
                // 有过原价
                secondOriginalPriceTv?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                secondOriginalPriceTv?.visible()
                val spannable1 = SpannableStringBuilder()
                spannable1.append(StringUtil.subZeroAndDot(if(hasDiamondDiscountPrice) price else goldPrice))
                val imageSpan1 = if (iconDrawableId1 != 0) {
                    VerticalImageSpan(context, iconDrawableId1).apply {
                        setImageSize(16.dpInt, 16.dpInt)
                    }
                } else {
                    null
                }
                if(imageSpan1 != null){
                    spannable1.append(" ")
                    spannable1.setSpan(imageSpan1, spannable1.length - 1, spannable1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                secondOriginalPriceTv?.text = spannable1
                secondPriceTv?.setTextColor(Color.parseColor("#FF4250"))
            }else{
                secondOriginalPriceTv?.gone()
                secondPriceTv?.setTextColor(context?.resources?.getColor(R.color.colorSecondary)?: 0)
            }
        }else{
            div?.gone()
            secondPriceTv?.gone()
            secondOriginalPriceTv?.gone()
        }
        // Shows the option's day count followed by the localized day label.
        dayTv?.text = day.toString() + "${context?.getString(R.string.day)}"
        if(shouldHide){
            dayArrowIv?.gone()
            dayGroup?.setOnClickListener(null)
        }else{
            dayArrowIv?.visible()
            dayGroup?.setOnClickListener {
                // Repeated taps within the fast-click window are ignored.
                if(TouchUtil.isFastClick())return@setOnClickListener
                if(context == null || CollectionUtil.isEmpty(list))return@setOnClickListener
                // The option list and the current priceId are saved under these keys before the
                // popup is built.
                NativeDataHolder.saveData("dress_price_list", list)
                NativeDataHolder.saveData("dress_price_default", selectedPrice.priceId)
                val pop = DressDaySelectPop(requireActivity())
                pop.setListener(object : DressDaySelectPop.OnItemSelectedListener{
                    // Picking an entry runs setPrice again with the same list, which updates
                    // selectedPrice and keeps the picker wired.
                    override fun onItemSelected(entity: DressPriceEntity) {
                        setPrice(entity, list)
                    }
                })
                // The arrow points up while the popup is open and returns to normal when it is
                // dismissed.
                pop.popupWindow.apply {
                    isFocusable = true
                    setOnDismissListener {
                        dayArrowIv?.rotation = 0f
                    }
                }
                dayArrowIv?.rotation = 180f
                // Places the popup centered horizontally above dayGroup, 3dp higher than the
                // anchor edge.
                val position = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                pop.showBashOfAnchor(dayGroup, position,0, -3.dp.int())
            }
        }
    }

    /**
     * Only an entity whose isDressExpire is the string "1" gets any action. Type "1" gets an
     * acquire button that opens its activityUrl or joins its roomId. Type "2" with a non-empty
     * price list gets the price panel. Every other case hides the button, the price group and the
     * shadow.
     */
    fun showSubmit(entity: DressEntity) {
        if(entity.isDressExpire == "1") {
            if (entity.dressType == "1") {
                // 活动|房间
                if (!entity.activityUrl.isNullOrBlank()) {
                    // 活动
                    submitTv?.visibility = View.VISIBLE
                    submitTv?.text = context?.resources?.getString(R.string.acquire)
                    submitTv?.setOnClickListener {
                        // Any fullScreen value other than "1" opens the ordinary web page.
                        if (entity.fullScreen != "1") {
                            Navigator.navToHtml(context, entity.activityUrl, null)
                        } else {
                            Navigator.navToHtmlFullScreen(context, entity.activityUrl, null)
                        }
                    }
                    priceShadowIv?.visible()
                } else if (!entity.roomId.isNullOrBlank()) {
                    // 房间
                    submitTv?.visibility = View.VISIBLE
                    submitTv?.text = context?.resources?.getString(R.string.acquire)
                    submitTv?.setOnClickListener {
                        // The fragment only posts the room id on the default EventBus, with an
                        // empty second argument; the room is joined by whatever subscriber handles
                        // EventJoinRoom.
                        EventBus.getDefault().post(
                            EventJoinRoom(
                                entity.roomId,
                                ""
                            )
                        )
                    }
                    priceGroup?.gone()
                    priceShadowIv?.visible()
                } else {
                    // 不是可以跳转的道具
                    submitTv?.gone()
                    priceGroup?.gone()
                    priceShadowIv?.gone()
                }
            } else if (entity.dressType == "2") {
                if (entity.priceList.isNullOrEmpty()) {
                    // 不能购买
                    submitTv?.gone()
                    priceGroup?.gone()
                    priceShadowIv?.gone()
                } else {
                    // 可以购买
                    submitTv?.gone()
                    priceGroup?.visible()
                    priceShadowIv?.visible()
                    // Any exception from setPrice is swallowed, so the panel may keep showing the
                    // previous option's values.
                    try {
                        selectedName = entity.name
                        setPrice(entity.priceList[0], entity.priceList)
                    } catch (_: Exception) {
                    }
                    buyTv?.setOnClickListener {
                        if (TouchUtil.isFastClick()) return@setOnClickListener
                        // Guards the !! reads in showBuy and the dialogs against a price that was
                        // never set.
                        if (selectedPrice == null) return@setOnClickListener
                        showBuy()
                    }
                }
            } else {
                // 不是可以跳转的道具
                submitTv?.gone()
                priceGroup?.gone()
                priceShadowIv?.gone()
            }
        }else{
            submitTv?.gone()
            priceGroup?.gone()
            priceShadowIv?.gone()
        }
    }

    /**
     * The request is bound to this fragment's lifecycle through AutoDispose, so it is disposed
     * with the fragment. Every outcome dismisses the loading dialog.
     */
    private fun buy(priceId:String) {
        showLoadingDialog()
        UserApi.purchaseProps(priceId, false).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<DressEntity>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    // Shows the server's message as a toast.
                    message.toastNow()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onSuccess(entity: DressEntity?) {
                    // A successful response without a body is handled like a network error.
                    entity?:run {
                        onNetError(null)
                        return
                    }
                    R.string.successfully.toastNow()
                    dismissLoadingDialog()
                    try {
                        // If selectedIndex is -1 or out of range, set throws and the catch skips
                        // the row update, but showSubmit below still refreshes the panel.
                        adapter?.data?.set(selectedIndex, entity)
                        adapter?.notifyItemChanged(selectedIndex)
                    }catch (_: Exception){}
                    // Shows the panel again for the returned entity, so a dress that is no longer
                    // expired hides all purchase controls.
                    showSubmit(entity)
                }

            })
    }

    /**
     * Nothing is loaded here; the list comes in only through setData.
     */
    override fun initData() {

    }

}
