/*
 * Shows a list of dress items in a two-column grid and drives the action views below it, which
 * offer acquiring, buying, using or removing the selected item. The host fills the grid through
 * setData, and the adapter's select callback passes the chosen entity to showSubmit, which picks a
 * mode for the action bar. For a buyable item, showSubmit hands its first price option to
 * setPrice, which renders the prices and records selectedPrice. showBuy reads selectedPrice to
 * open a crystal, diamond or gold confirmation that ends in buy, while use and removal go through
 * useDress. Both requests finish by calling showSubmit again with the new state.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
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
import com.bribemex.kisslive.ui.adapter.MyHeadDressAdapter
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
import com.bribemex.kisslive.util.dp
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.int
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus

/**
 * The fields below carry the current selection between the select callback, the price views, the
 * buy dialogs and the purchase response, so they always describe the last item the user picked.
 */
@Layout(R.layout.fragment_my_dress_up)
class MyHeadDressFragment : BaseFragment() {
    /**
     * Created in initView and null before it, so every later access goes through a safe call, and
     * calls made before initView leave the grid untouched.
     */
    private var adapter // 适配器
            : MyHeadDressAdapter? = null
    /**
     * Set only by setPrice and kept after deselection; showBuy and the three dialogs read it, and
     * the dialogs assume it is non-null.
     */
    private var selectedPrice: DressPriceEntity? = null
    /**
     * Position of the selected entity in the adapter data, or -1 when nothing is selected or the
     * entity isn't found; buy uses it to replace that row with the purchased entity.
     */
    private var selectedIndex = -1
    /**
     * Filled only on the buyable-item path just before setPrice, and substituted for the ${name}
     * placeholder in the diamond and gold confirmation texts.
     */
    private var selectedName: String = ""

    /**
     * Looks every view up through requireView() and ignores the view parameter, so it only works
     * once the fragment's view exists. The select and unselect callbacks installed here are the
     * only path into showSubmit from the grid.
     */
    override fun initView(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            ?.setLayoutManager(GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false))
        adapter = MyHeadDressAdapter(ArrayList())
        // A tap only passes the position to the adapter; the action bar changes only when the
        // adapter reports back through the OnSelectListener set below.
        adapter!!.setOnItemClickListener { _, _, position ->
            // 选中
            adapter?.notifySingle(position)
        }
        adapter?.listener = object : MyHeadDressAdapter.OnSelectListener {
            override fun onSelect(entity: DressEntity, isUsed: Boolean) {
                // indexOf relies on DressEntity equality and yields -1 if the entity is not in the
                // list; without an adapter the elvis also gives -1.
                selectedIndex = adapter?.data?.indexOf(entity) ?: -1
                showSubmit(entity, isUsed)
            }

            // Hides all three action views and clears the index. A purchase that completes after
            // this then calls set with -1, which throws and is caught in buy.
            override fun onUnSelect() {
                selectedIndex = -1
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(adapter)
        // Horizontal gutter in pixels; each cell gets half of it above and half below, so rows sit
        // one full gutter apart.
        val padding: Int = ViewUtil.convertDIP2PX(getContext(), 8)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // For a view being removed this can be RecyclerView.NO_POSITION (-1), and in
                    // Kotlin -1 % 2 is -1, so such a view takes the right-column branch.
                    val position: Int = parent.getChildAdapterPosition(view)
                    val column = position % 2
                    val top = padding / 2
                    val bottom: Int
                    // Only the very last item gets the tall 88dp bottom, not the whole last row.
                    // With 5 items, position 4 gets it; with 6, position 5 gets it while position
                    // 4 keeps padding / 2.
                    bottom = if (position == (adapter?.data?.size ?: 0) - 1) {
                        88.dp.int()
                    } else {
                        padding / 2
                    }
                    // The left column pads both sides and the right column pads only its right
                    // side, so with 8dp the outer edges and the gap between columns are all 8dp:
                    // the left cell's 8 on the right plus the right cell's 0 on the left.
                    if (column == 0) {
                        outRect.set(
                            padding, top,
                            padding, bottom
                        )
                    } else {
                        outRect.set(
                            0, top,
                            padding, bottom
                        )
                    }
                }
            })
        ViewUtil.setNoFlash(requireView().findViewById(R.id.recyclerView))
    }

    /**
     * Marks which row is in use before handing the list to the adapter, so the adapter already
     * knows the used position when it rebinds. Null or empty data shows the empty state instead
     * and leaves the adapter's old data in place.
     */
    fun setData(data: List<DressEntity?>?, activeDressId: String?) {
        if (!data.isNullOrEmpty()) {
            // With a blank activeDressId, usedPosition is not touched and keeps whatever value the
            // adapter already had.
            if (!activeDressId.isNullOrBlank()) {
                // The loop does not stop at the first match, so if several entries share the id,
                // the last match decides. indexOf then returns the first element equal to that
                // entry. Null entries never match, because their dressId reads as null.
                for (entity in data) {
                    if (entity?.dressId == activeDressId) {
                        adapter?.usedPosition = data.indexOf(entity)
                    }
                }
            }
            // The empty layout is only hidden here and shown by showEmpty, so both methods must
            // stay in step on visibility.
            requireView().findViewById<LinearLayout>(R.id.emptyLay)?.gone()
            adapter?.resetNewData(data)
        } else {
            showEmpty()
        }
    }

    /**
     * Changes only the empty-state views and does not clear the grid, so any rows already shown
     * stay behind the message.
     */
    fun showEmpty() {
        requireView().findViewById<LinearLayout>(R.id.emptyLay)?.setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.emptyTv)
            ?.setText(getContext()?.getResources()?.getString(R.string.frames_empty))
    }

    /**
     * Picks one of several bar modes. An expired item (isDressExpire "1") ignores isUsed and goes
     * by dressType. Type "1" shows an acquire button when it has an activity link or a room, type
     * "2" shows the price group when it has price options, and anything else hides the bar. An
     * item that hasn't expired gets a use or unuse button, chosen by isUsed. Every branch sets all
     * three views, so no state leaks from the previous selection.
     */
    fun showSubmit(entity: DressEntity, isUsed: Boolean) {
        val isExpire = entity.isDressExpire == "1"
        if (isExpire) {
            // The activity link is checked before the room, so an item with both opens the link.
            if (entity.dressType == "1") {
                // 事件
                if (!entity.activityUrl.isNullOrBlank()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setVisibility(View.VISIBLE)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setText(getContext()?.getResources()?.getString(R.string.acquire))
                    // Each call sets a new click listener, so the button always acts on the entity
                    // passed in most recently.
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                        // fullScreen must be exactly "1" for the full-screen page; any other
                        // value, null included, opens the normal one.
                        if (entity.fullScreen != "1") Navigator.navToHtml(
                            getContext(),
                            entity.activityUrl,
                            null
                        ) else Navigator.navToHtmlFullScreen(
                            getContext(),
                            entity.activityUrl,
                            null
                        )
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                } else if (!entity.roomId.isNullOrBlank()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setVisibility(View.VISIBLE)
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setText(getContext()?.getResources()?.getString(R.string.acquire))
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                        ?.setOnClickListener {
                            // Joining the room is left to whatever subscribes to EventJoinRoom on
                            // the default EventBus; the second argument is always an empty string
                            // here.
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
                // A buyable item with no price options shows nothing at all, because there is
                // nothing for setPrice to render.
                if (entity.priceList.isNullOrEmpty()) {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
                } else {
                    requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                    requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.visible()
                    requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
                    // priceList[0] is safe after the emptiness check. Any exception from setPrice
                    // is ignored, leaving the price views as the previous render left them, while
                    // the group stays visible.
                    try {
                        selectedName = entity.name
                        setPrice(entity.priceList[0], entity.priceList)
                    } catch (e: Exception) {
                    }
                    // The buy listener is re-bound on each selection but reads selectedPrice only
                    // when clicked, so it follows any day chosen later in the popup. isFastClick
                    // drops rapid repeat taps.
                    requireView().findViewById<TextView>(R.id.buyTv)
                        ?.setOnClickListener(View.OnClickListener {
                            if (!TouchUtil.isFastClick() && selectedPrice != null) {
                                showBuy()
                            }
                        })
                }
            } else {
                requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
                requireView().findViewById<ImageView>(R.id.priceShadowIv)?.gone()
            }
        } else if (!isUsed) {
            // An owned item that is valid but not in use gets a use button that calls useDress
            // with true.
            requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                ?.setVisibility(View.VISIBLE)
            requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
            requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                ?.setText(getContext()?.getResources()?.getString(R.string.use))
            requireView().findViewById<TouchDownTextView>(R.id.submitTv)?.setOnClickListener {
                useDress(entity, true)
            }
        } else {
            // The item in use gets the unuse button, which calls useDress with false so it can be
            // taken off.
            requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                ?.setVisibility(View.VISIBLE)
            requireView().findViewById<ConstraintLayout>(R.id.priceGroup)?.gone()
            requireView().findViewById<ImageView>(R.id.priceShadowIv)?.visible()
            requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                ?.setText(getContext()?.getResources()?.getString(R.string.unUse))
            requireView().findViewById<TouchDownTextView>(R.id.submitTv)
                ?.setOnClickListener {
                    useDress(entity, false)
                }
        }
    }

    override fun initData() {}
    /**
     * Each currency has a list and a discounted price, and it counts as available only when both
     * are above 0. The headline shows one discounted price, with crystal first, then diamond, then
     * gold. A second row appears when crystal leads and another currency also exists. The day
     * selector lets the user switch options, which re-enters this method. Also records the shown
     * option as selectedPrice for showBuy.
     */
    private fun setPrice(entity: DressPriceEntity, list: List<DressPriceEntity>) {
        selectedPrice = entity
        val diaPrice: Double = entity.price
        val dis: Double = entity.discountPrice
        val day: Int = entity.day
        val hasDis = diaPrice > 0 && dis > 0
        val crysPrice: Double = entity.crystalPrice
        var crysDis: Double = entity.discountCrystalPrice
        val hasCrys = crysPrice > 0 && crysDis > 0
        val goldPrice: Double = entity.goldPrice
        val goldDis: Double = entity.discountGoldPrice
        val hasGold = goldPrice > 0 && goldDis > 0
        // With only one option there is nothing to choose, so the day arrow and its click are
        // removed further down.
        val singlePrice = list.size == 1
        val priceBuilder = SpannableStringBuilder()
        // crysDis is reused as the headline value. For example, with no crystal, price 100 and
        // discountPrice 80, it becomes 80; when no currency is available it becomes 0.
        if (!hasCrys) {
            if (hasDis) {
                crysDis = dis
            } else if (hasGold) {
                crysDis = goldDis
            } else {
                crysDis = 0.0
            }
        }
        priceBuilder.append(StringUtil.subZeroAndDot(crysDis).toString())
        var icName = "ic_room_gold"
        // The icon is picked by the price's priority, crystal before diamond before gold. It is
        // resolved by name at runtime, and a name that isn't found yields 0, which leaves the price
        // without an icon.
        if (hasCrys) {
            icName = "ic_crystal"
        } else if (hasGold && !hasDis) {
            icName = "ic_room_gold"
        } else {
            // Also reached when no currency has both prices, so a headline of 0 carries the
            // diamond icon.
            icName = "ic_room_diamond"
        }
        val res: Int = getResources()
            .getIdentifier(icName, "mipmap", "com.bribemex.kisslive")
        var imageSpan: VerticalImageSpan? = null
        if (res != 0) {
            imageSpan = VerticalImageSpan(getContext(), res)
            imageSpan.setImageSize(16.dpInt, 16.dpInt)
        }
        // A trailing space is appended and the icon span covers just that character. For example,
        // "80" becomes "80 " with the span on index 2 to 3, so the icon sits right after the
        // number.
        if (imageSpan != null) {
            priceBuilder.append(" ")
            priceBuilder.setSpan(imageSpan, priceBuilder.length - 1, priceBuilder.length, 33)
        }
        requireView().findViewById<TextView>(R.id.priceTv)?.setText(priceBuilder)
        // The headline turns red with a struck-through original price when the shown pair's
        // discount is below its list price: crystal first, then diamond, then gold.
        if (if (hasCrys) crysDis < crysPrice else hasDis && dis < diaPrice) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.getPaint()
                ?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()
            val priceOriginalBuilder = SpannableStringBuilder()
            priceOriginalBuilder.append(
                StringUtil.subZeroAndDot(if (hasCrys) crysPrice else diaPrice).toString()
            )
            var imageOriginal: VerticalImageSpan? = null
            if (res != 0) {
                imageOriginal = VerticalImageSpan(getContext(), res)
                imageOriginal.setImageSize(16.dpInt, 16.dpInt)
            }
            if (imageOriginal != null) {
                priceOriginalBuilder.append(" ")
                priceOriginalBuilder.setSpan(
                    imageOriginal,
                    priceOriginalBuilder.length - 1,
                    priceOriginalBuilder.length,
                    33
                )
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)
                ?.setText(priceOriginalBuilder)
            requireView().findViewById<TextView>(R.id.priceTv)
                ?.setTextColor(Color.parseColor("#FF4250"))
        } else if (!hasCrys && !hasDis && hasGold && goldDis < goldPrice) {
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.getPaint()
                ?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.visible()
            val priceOriginalBuilder = SpannableStringBuilder()
            priceOriginalBuilder.append(
                StringUtil.subZeroAndDot(goldPrice).toString()
            )
            var imageOriginal: VerticalImageSpan? = null
            if (res != 0) {
                imageOriginal = VerticalImageSpan(getContext(), res)
                imageOriginal.setImageSize(16.dpInt, 16.dpInt)
            }
            if (imageOriginal != null) {
                priceOriginalBuilder.append(" ")
                priceOriginalBuilder.setSpan(
                    imageOriginal,
                    priceOriginalBuilder.length - 1,
                    priceOriginalBuilder.length,
                    33
                )
            }
            requireView().findViewById<TextView>(R.id.originalPriceTv)
                ?.setText(priceOriginalBuilder)
            requireView().findViewById<TextView>(R.id.priceTv)
                ?.setTextColor(Color.parseColor("#FF4250"))
        } else {
            // The original price is hidden and the headline uses the normal secondary color. A
            // null context yields color 0.
            requireView().findViewById<TextView>(R.id.originalPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.priceTv)
                ?.setTextColor(getContext()?.getResources()?.getColor(R.color.colorSecondary) ?: 0)
        }
        // Example: crystal 50/40 with diamond 100/80 shows 40 with the crystal icon as the
        // headline, and 80 with the diamond icon in this row, struck 100 beside it. Diamond takes
        // this row over gold whenever both exist.
        if (hasCrys && (hasDis || hasGold)) {
            requireView().findViewById<TextView>(R.id.div)?.visible()
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.visible()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.getPaint()
                ?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            val priceOriginalBuilder = SpannableStringBuilder()
            priceOriginalBuilder.append(
                StringUtil.subZeroAndDot(if (hasDis) dis else goldDis).toString()
            )
            val myRes: Int = getResources()
                .getIdentifier(
                    if (hasDis) "ic_room_diamond" else "ic_room_gold",
                    "mipmap",
                    "com.bribemex.kisslive"
                )
            var imageOriginal: VerticalImageSpan? = null
            if (myRes != 0) {
                imageOriginal = VerticalImageSpan(getContext(), myRes)
                imageOriginal.setImageSize(16.dpInt, 16.dpInt)
            }
            if (imageOriginal != null) {
                priceOriginalBuilder.append(" ")
                priceOriginalBuilder.setSpan(
                    imageOriginal,
                    priceOriginalBuilder.length - 1,
                    priceOriginalBuilder.length,
                    33
                )
            }
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.setText(priceOriginalBuilder)
            // This row turns red with a struck list price only when its own discount is below its
            // list price; otherwise the struck text is hidden.
            if (if (hasDis) dis < diaPrice else goldDis < goldPrice) {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.getPaint()
                    ?.setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.visible()
                val priceOriginalBuilderO = SpannableStringBuilder()
                priceOriginalBuilderO.append(
                    StringUtil.subZeroAndDot(if (hasDis) diaPrice else goldPrice).toString()
                )
                var oriIc: VerticalImageSpan? = null
                if (myRes != 0) {
                    oriIc = VerticalImageSpan(getContext(), myRes)
                    oriIc.setImageSize(16.dpInt, 16.dpInt)
                }
                if (oriIc != null) {
                    priceOriginalBuilderO.append(" ")
                    priceOriginalBuilderO.setSpan(
                        oriIc,
                        priceOriginalBuilderO.length - 1,
                        priceOriginalBuilderO.length,
                        33
                    )
                }
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)
                    ?.setText(priceOriginalBuilderO)
                requireView().findViewById<TextView>(R.id.secondPriceTv)
                    ?.setTextColor(Color.parseColor("#FF4250"))
            } else {
                requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
                requireView().findViewById<TextView>(R.id.secondPriceTv)
                    ?.setTextColor(getContext()?.getResources()?.getColor(R.color.colorSecondary) ?: 0)
            }
        } else {
            requireView().findViewById<TextView>(R.id.div)?.gone()
            requireView().findViewById<TextView>(R.id.secondPriceTv)?.gone()
            requireView().findViewById<TextView>(R.id.secondOriginalPriceTv)?.gone()
        }
        // The day count comes straight from the option. For example, day 30 shows as "30" followed
        // by the localized day word.
        requireView().findViewById<TextView>(R.id.dayTv)
            ?.setText("$day${getContext()?.getString(R.string.day)}")
        if (singlePrice) {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.gone()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)
                ?.setOnClickListener(null as View.OnClickListener?)
        } else {
            requireView().findViewById<ImageView>(R.id.dayArrowIv)?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.dayGroup)
                ?.setOnClickListener {
                    if (TouchUtil.isFastClick()) {
                        return@setOnClickListener
                    }
                    // The option list and the current priceId are handed to the popup through
                    // NativeDataHolder under these two keys, not through its constructor, so the
                    // keys must match what DressDaySelectPop reads.
                    if (getContext() != null && !CollectionUtil.isEmpty(list)) {
                        NativeDataHolder.saveData("dress_price_list", list)
                        NativeDataHolder.saveData(
                            "dress_price_default",
                            entity.priceId
                        )
                        val pop = DressDaySelectPop(requireActivity())
                        // The chosen option re-enters setPrice with the same list, which updates
                        // selectedPrice, redraws every price view and re-binds this click
                        // listener. The parameter shadows the outer entity.
                        pop.setListener(object : DressDaySelectPop.OnItemSelectedListener {
                            override fun onItemSelected(entity: DressPriceEntity) {
                                setPrice(entity, list)
                            }
                        })
                        // The arrow flips to 180 degrees while the popup is open and goes back to
                        // 0 on dismiss.
                        pop.getPopupWindow().setFocusable(true)
                        pop.getPopupWindow().setOnDismissListener {
                            requireView().findViewById<ImageView>(R.id.dayArrowIv)
                                ?.setRotation(0f)
                        }
                        requireView().findViewById<ImageView>(R.id.dayArrowIv)
                            ?.setRotation(180f)
                        // The popup is anchored to dayGroup with gravity flags CENTER_HORI and
                        // TO_ABOVE, and shifted 3dp up.
                        val gravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
                        pop.showBashOfAnchor(requireView().findViewById(R.id.dayGroup), gravity, 0, -3.dp.int())
                    }
                }
        }
    }

    /**
     * Chooses the currency from the discount fields alone, each needing only to be above 0,
     * whereas setPrice also needs the list price. Crystal wins unless a diamond discount also
     * exists and the crystal balance can't cover it. For example, crystal 40, diamond 80 and a
     * balance of 30 crystal fails 40 <= 30, so the diamond dialog opens. When no discount is above
     * 0, nothing happens.
     */
    private fun showBuy() {
        if (selectedPrice == null) {
            return
        }
        val hasDis = selectedPrice!!.discountPrice > 0
        val hasCrys = selectedPrice!!.discountCrystalPrice > 0
        val hasGold = selectedPrice!!.discountGoldPrice > 0
        if (hasCrys) {
            if (!hasDis) {
                showCrystalBuy()
            } else if (selectedPrice!!.discountCrystalPrice <= UserAccountProvider.instance().crystal) {
                showCrystalBuy()
            } else {
                showDiamondBuy()
            }
        } else if (hasDis) {
            showDiamondBuy()
        } else if (hasGold) {
            showGoldBuy()
        }
    }

    /**
     * Fills the ${crystal} placeholder, and confirming calls buy directly. Unlike the diamond and
     * gold dialogs, it makes no local balance comparison before the request.
     */
    private fun showCrystalBuy() {
        val crystalTip = getContext()?.getString(R.string.crystal_prop_buy)
            ?.replace("\${crystal}", StringUtil.subZeroAndDot(selectedPrice!!.discountCrystalPrice))
        val confirmBuyDialog: CommonDialog = DialogProvider.showCommonDialog(
            crystalTip,
            getContext()?.getString(R.string.ensure),
            getContext()?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    buy(selectedPrice!!.priceId)
                }
            }
        )
        // Both flags are cleared before show, so the dialog closes only through its own buttons.
        confirmBuyDialog.mCancelable = false
        confirmBuyDialog.mCanceledOnTouchOutside = false
        confirmBuyDialog.show(getChildFragmentManager(), "crystalBuy", getActivity())
    }

    /**
     * Fills ${diamond}, ${name} and ${day} from the selected option. The balance is checked only
     * on confirm: with a discountPrice of 80 and a diamond balance of 50, the insufficient-balance
     * dialog opens and no request is sent.
     */
    private fun showDiamondBuy() {
        val diamondTip = getContext()?.getString(R.string.prop_renewal)
            ?.replace("\${diamond}", StringUtil.subZeroAndDot(selectedPrice!!.discountPrice))
            ?.replace("\${name}", selectedName)
            ?.replace("\${day}", selectedPrice!!.day.toString())
        val confirmBuyDialog: CommonDialog = DialogProvider.showCommonDialog(
            diamondTip,
            getContext()?.getString(R.string.ensure),
            getContext()?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountPrice > UserAccountProvider.instance().diamond) {
                        DialogProvider.showInsufficientBalance(getContext())
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }
        )
        confirmBuyDialog.mCancelable = false
        confirmBuyDialog.mCanceledOnTouchOutside = false
        confirmBuyDialog.show(getChildFragmentManager(), "diamondBuy", getActivity())
    }

    /**
     * Same flow as the diamond dialog, using the discounted gold price against the user's gold
     * balance, and showInsufficientGold when the balance is short.
     */
    private fun showGoldBuy() {
        val diamondTip = getContext()?.getString(R.string.gold_prop_renewal)
            ?.replace("\${gold}", StringUtil.subZeroAndDot(selectedPrice!!.discountGoldPrice))
            ?.replace("\${name}", selectedName)
            ?.replace("\${day}", selectedPrice!!.day.toString())
        val confirmBuyDialog: CommonDialog = DialogProvider.showCommonDialog(
            diamondTip,
            getContext()?.getString(R.string.ensure),
            getContext()?.getString(R.string.cancel),
            object : CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (selectedPrice!!.discountGoldPrice > UserAccountProvider.instance().gold) {
                        DialogProvider.showInsufficientGold(getContext())
                    } else {
                        buy(selectedPrice!!.priceId)
                    }
                }
            }
        )
        confirmBuyDialog.mCancelable = false
        confirmBuyDialog.mCanceledOnTouchOutside = false
        confirmBuyDialog.show(getChildFragmentManager(), "crystalBuy", getActivity())
    }

    /**
     * Sends the purchase for the chosen price option, with the subscription tied to this
     * fragment's lifecycle through AutoDispose. A non-null response replaces the selected row and
     * rebuilds the bar as not in use. A null response is treated like a network error. The loading
     * dialog used here is the fragment's own, not the one behind showLoading.
     */
    private fun buy(priceId: String) {
        showLoadingDialog()
        UserApi.purchaseDress(priceId, false)
            .`as`(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                this
            )
        ))
            .subscribe(object : DefaultSubscriber<DressEntity?>() {
                override fun onSuccess(entity: DressEntity?) {
                    if (entity != null) {
                        R.string.successfully.toastNow()
                        dismissLoadingDialog()
                        try {
                            // selectedIndex may be -1 or stale after deselection or a data change;
                            // the resulting exception is ignored, and the bar is still rebuilt
                            // below.
                            adapter?.data?.set(selectedIndex, entity)
                            adapter?.notifyItemChanged(selectedIndex)
                        } catch (e: Exception) {
                        }
                        showSubmit(entity, false)
                    } else {
                        onNetError(null)
                    }
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toastNow()
                    dismissLoadingDialog()
                }

                override fun onApiError(code: Int, msg: String?, error: Any?) {
                    msg.toastNow()
                    dismissLoadingDialog()
                }
            })
        // Tracked as soon as the request is started, whatever its outcome.
        track("consume_dress")
    }

    /**
     * Toggles whether the item is in use. On success the bar is rebuilt with the new state, so use
     * flips to unuse and back. The used row is then moved to the entity's index, or cleared with
     * -1 on removal. Errors leave the bar and the grid unchanged.
     */
    private fun useDress(entity: DressEntity, isUse: Boolean) {
        showLoading()
        UserApi.useDressUp(entity.dressId, isUse)
            .`as`(AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                this
            )
        ))
            .subscribe(object : DefaultSubscriber<Any?>() {
                override fun onSuccess(data: Any?) {
                    showSubmit(entity, isUse)
                    if (isUse) {
                        if (adapter != null) {
                            // indexOf yields -1 if the entity is no longer in the list, which
                            // clears the used mark just as removal does.
                            adapter!!.notifyUsed(adapter!!.data.indexOf(entity))
                        }
                        R.string.use_success.toastNow()
                    } else {
                        adapter?.notifyUsed(-1)
                        R.string.cancel_success.toastNow()
                    }
                    hideLoading()
                }

                override fun onNetError(msg: String?) {
                    R.string.net_error.toast()
                    hideLoading()
                }

                override fun onApiError(code: Int, msg: String?, error: Any?) {
                    msg.toast()
                    hideLoading()
                }
            })
    }

    /**
     * Goes through the host activity rather than the fragment. A null context or a host that isn't
     * a BaseActivity makes the cast throw, which is caught, so no dialog appears.
     */
    fun showLoading() {
        try {
            (getContext() as BaseActivity).showLoadingDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * The mirror of showLoading, with the same cast and the same silent failure when the context
     * is null or isn't a BaseActivity.
     */
    fun hideLoading() {
        try {
            (getContext() as BaseActivity).dismissLoadingDialog()
        } catch (e: Exception) {
        }
    }
}
