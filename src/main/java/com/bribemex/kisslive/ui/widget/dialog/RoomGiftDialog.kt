/*
 * Runs the room gift panel: the user picks a gift or a backpack prop, picks recipients among the
 * seat users, picks a quantity, and sends. init() registers for EventBus events, reads the
 * tap-batching interval and calls setupData(). setupData() works out the target user from the
 * arguments, then loads the gift catalogue from a 10-minute MMKV cache on an IO thread, or from
 * the server on a miss. initPages() builds one page fragment per gift type. The click listeners of
 * those pages set the price, currency and mode flags that send() reads, and start the per-gift
 * crown lookup. Selected recipient ids live in the shared list
 * CommonInfoProvider.cacheSelectedSeatUserIds, which init() replaces and the dismiss and destroy
 * paths clear.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.dranovel.other.utils.OtherTools
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventAttentionStatus
import com.bribemex.kisslive.eventbus.EventBagNewProp
import com.bribemex.kisslive.eventbus.EventCrystalUpdate
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.eventbus.EventFirstPayConsume
import com.bribemex.kisslive.eventbus.EventFirstPayDismiss
import com.bribemex.kisslive.eventbus.EventGiftInnerViewPagerChanged
import com.bribemex.kisslive.eventbus.EventGiftSend
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.eventbus.EventPayDismiss
import com.bribemex.kisslive.eventbus.EventRoomSeatSelected
import com.bribemex.kisslive.eventbus.EventVipInfoUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.CurrencyType
import com.bribemex.kisslive.model.LocationData
import com.bribemex.kisslive.model.PropInfoEntity
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.apis.RoomApi
import com.bribemex.kisslive.net.bean.resp.GiftInfoEntity
import com.bribemex.kisslive.net.bean.resp.GiftTitleEntity
import com.bribemex.kisslive.net.bean.resp.RespGiftListData
import com.bribemex.kisslive.net.bean.resp.RespGiftListEntity
import com.bribemex.kisslive.net.bean.resp.RespPoolGiftEntity
import com.bribemex.kisslive.net.bean.resp.RespUserEntity
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.data.RoomMemberCache
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.ui.adapter.RoomGiftFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.RoomGiftOnSeatUsersAdapter
import com.bribemex.kisslive.ui.adapter.RoomGiftTabAdapter
import com.bribemex.kisslive.ui.adapter.VCRPoolGiftAdapter
import com.bribemex.kisslive.ui.fragment.RoomGiftFragment
import com.bribemex.kisslive.ui.fragment.RoomPropFragment
import com.bribemex.kisslive.ui.view.VipView
import com.bribemex.kisslive.ui.view.autofit.AutoFitTextView
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.ContentTipPop
import com.bribemex.kisslive.ui.widget.pop.RoomGiftAmountPop
import com.bribemex.kisslive.ui.widget.pop.RoomGiftUsersPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.DateUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.convert
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.getLuckyBoxConfig
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.languageValue
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.withUrl
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

import com.app.hubert.guide.core.Controller

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

import java.util.concurrent.CopyOnWriteArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import com.bribemex.kisslive.util.inVisible as invisible
import com.bribemex.kisslive.util.visible

/**
 * Implements RoomGiftDialogLoadingListener so that each RoomGiftFragment page can toggle this
 * dialog's loading animation; almost every method looks views up through requireView(), so they
 * may only run while the dialog's view exists.
 */
@Layout(R.layout.dialog_room_gift)
class RoomGiftDialog : BaseBottomAnimTransparentDialog() , RoomGiftDialogLoadingListener {

    /**
     * When true, onDestroyView leaves RoomDataCenter.giftDialogVisibility untouched; outside code
     * sets it through setNoResetGiftDialogVisibilityMark.
     */
    private var noResetGiftDialogVisibilityMark : Boolean = false
    /**
     * Bound to the main looper, so the tap-batching runnable and its send() calls run on the UI
     * thread, where they may touch views.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Unit price of the selected crystal gift; send() multiplies it by amount and by the number of
     * recipients.
     */
    private var crystalPrice: Int = 0
    /**
     * Unit price of the selected gold gift; also used as the burst amount and as the price shown
     * in the pool-gift title.
     */
    private var goldPrice: Int = 0
    /**
     * Unit price of a diamond gift, taken from the gift's crystalPrice field in the default branch
     * of the gift click listener.
     */
    private var price: Int = 0

    /**
     * Flushes the taps that sendIv has counted while isNeedDelayed is set: it sends them as one
     * batch and resets the counter. If isNeedDelayed is still true it posts itself again after
     * clickInterval ms. For example, with clickInterval 500 and three taps inside one window, a
     * single send(..., amount, 3) goes out.
     */
    private val runnable: Runnable = object : Runnable {
        @SuppressLint("SuspiciousIndentation")
        override fun run() {
            // isRunning means the loop has already rescheduled itself at least once, so this
            // branch only keeps the loop going.
            if (isRunning) {
                if (clickCount > 0) {
                    send(CommonInfoProvider.cacheSelectedSeatUserIds ?: arrayListOf(), amount, clickCount)
                }
                clickCount = 0
                if (isNeedDelayed) {
                    handler.postDelayed(this, clickInterval)
                }
            } else {
                // A first run or a forced run, such as after a switch to a different continuous
                // gift: flush, then mark the loop as running if it is to continue.
                if (clickCount > 0) {
                    send(CommonInfoProvider.cacheSelectedSeatUserIds ?: arrayListOf(), amount, clickCount)
                }
                clickCount = 0
                if (isNeedDelayed) {
                    // Marking isRunning here keeps a later forced run (isRunning set false by the
                    // gift listener) apart from a normal periodic run.
                    isRunning = true
                    handler.postDelayed(this, clickInterval)
                }
            }
        }
    }

    /**
     * Taps not yet sent. sendIv raises it in counting mode; the runnable, a change of gift and a
     * page change send it and reset it to 0.
     */
    private var clickCount: Int = 0

    /**
     * True once the flush loop has rescheduled itself; the gift listener sets it false before
     * forcing a run.
     */
    private var isRunning: Boolean = false

    /**
     * Counting mode: true while the selected gift has isContinue "1". While false, the runnable
     * flushes once and stops, and sendIv sends each tap at once.
     */
    private var isNeedDelayed:Boolean = false

    /**
     * Milliseconds between flushes, read in init() from the MMKV key "gift_request_interval"; 0
     * when the key is absent.
     */
    private var clickInterval:Long = 0

    /**
     * One page per gift type, indexed like the ViewPager and the tab list. RoomPropFragment pages
     * are stored here too, so that type is a RoomGiftFragment subtype.
     */
    private var fragments: java.util.ArrayList<RoomGiftFragment> =
        arrayListOf()
    /** 总共数量,非礼物，比如加上便捷选择数量... */
    var amount: Int = 1

    /**
     * isCrystal and isGold pick the currency in send(); when both are false the gift is paid in
     * diamonds.
     */
    private var isCrystal = false
    private var isGold = false
    /** 对谁 */
    private var toUserId: String = ""
    /**
     * Name and avatar of the target user, used to build a RoomUser row when the target is not on a
     * seat.
     */
    private var toUserName: String = ""
    private var toHeadImg: String = ""

    /**
     * Internal so that code elsewhere in the module can assign it; hideTip() dismisses its popup
     * on each send tap.
     */
    internal var giftTipPop: ContentTipPop? = null
    /**
     * Recipient chooser popup; releaseToUserInfo() drops the reference.
     */
    private var userPop: RoomGiftUsersPop? = null

    /**
     * Pager adapter and tab adapter, both rebuilt by initPages() and released in onDestroyView.
     */
    private var viewPagerAdapter: RoomGiftFragmentPagerAdapter? = null

    private var tabAdapter: RoomGiftTabAdapter? = null

    /**
     * Quantity presets. After setAmount() the list is never empty, and a server-supplied list
     * contains 0, which makes the amount popup open the free-input dialog.
     */
    private var amountList: List<Int>? =
        null

    /**
     * Quantity popup anchored above sendNumLay; showAmount() creates a new one on each open.
     */
    private var amountPop: RoomGiftAmountPop? = null
    /** 选中全部*/
    private var isSelectedAll: Boolean = false
    /**  是否是 (礼物：true 或 资源道具：false) */
    private var isGift: Boolean = true
    /** 是否为幸运礼物 **/
    private var isBurst: Boolean = false
    /**
     * Image of the selected lucky-box gold gift, handed to the burst dialog as the gift image.
     */
    private var burstGiftImg: String = ""
    /** 礼物id */
    var giftId: String = ""
    private var isContinue: String = "0"
    /** 资源或道具id */
    private var amId: String = ""
    /** 金币礼物图片*/
    private var goldGiftImage: String = ""
    private var guideController:Controller? = null

    /**
     * Asks the server to stop showing the banner for this gift; the call is bound to the activity
     * lifecycle through AutoDispose and its result goes to CloseBannerShowSubscriber.
     */
    private fun closeBannerShow(giftId: String) {
        RoomApi.closeGiftBanner(giftId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(CloseBannerShowSubscriber())
    }

    /**
     * Builds a pulsing 1 → 0.8 → 1 scale on both axes, 800 ms per cycle. A repeatCount of -1 makes
     * it repeat without end, so the caller must start it and cancel it.
     */
    private fun getHandAnim(view: View): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1f).apply {
                repeatCount = -1
                duration = 800
            },
            ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1f).apply {
                repeatCount = -1
                duration = 800
            },
        )
        return animatorSet
    }

    /**
     * Builds the pages and the tabs from the gift type list and wires both click listeners. It
     * then picks the first page to show and hides the loading animation. Both callers, the cache
     * path and the server path, run it on the main thread.
     */
    private fun initPages(
        giftTitleList: List<GiftTitleEntity>,
        selectedGiftTypeId: String,
        commonList: List<GiftInfoEntity>,
    ) {
        DebugLog.e("", "initPages --> ")
        // Backpack-prop selection: switches to prop mode (isGift and isBurst false), hides the
        // currency footers and the crown, and shows the VIP and quantity areas so that send()
        // takes the sendProp path.
        val onItemClickPackListener = object : RoomPropFragment.OnItemClickListener {
            override fun onItemClick(prop: PropInfoEntity?) {
                DebugLog.e("", "_")
                DebugLog.e("", "initPages --> onItemClick --> prop.amId = " + prop?.amId)
                try {
                    // The click only counts when the current page is itself a prop page, which
                    // drops clicks from pages the user has already swiped away from. A missing
                    // pager falls back to page 0, and any exception, such as a detached view, is
                    // swallowed.
                    val currentFragment = fragments[requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem ?: 0]
                    if (currentFragment is RoomPropFragment) {
                        this@RoomGiftDialog.isGift = false
                        this@RoomGiftDialog.isBurst = false
                        requireView().findViewById<Group>(R.id.giftFooter)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.crystalFooter)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.goldFooter)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.crownLay)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.vipLay)?.visible()
                        requireView().findViewById<ConstraintLayout>(R.id.sendNumLay)?.visible()
                        requireView().findViewById<View>(R.id.sendNumLayClick)?.visible()
                        this@RoomGiftDialog.amId = prop?.amId ?: ""
                        if (!this@RoomGiftDialog.isGift) {
                            // The expiry footer appears only for props marked isExpire "1", with
                            // the time formatted as yyyy-MM-dd HH:mm:ss.
                            if (prop != null && TextUtils.equals("1", prop.isExpire)) {
                                requireView().findViewById<Group>(R.id.propFooter)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.expirationDataTv)?.text =
                                    DateUtil.formatTime(prop.expireTime, "yyyy-MM-dd HH:mm:ss")
                            } else {
                                requireView().findViewById<Group>(R.id.propFooter)?.visibility = View.GONE
                            }
                        }
                        // Props pass an empty giftId and hasShown false, so no SVGA banner is
                        // shown; only the text description and its route, which still depend on
                        // CommonInfoProvider.isShowRoomGiftTip.
                        this@RoomGiftDialog.showDesc(
                            "",
                            "",
                            false,
                            prop?.giftDesc?.languageValue?.toString(),
                            prop?.giftDescRoute
                        )
                    }
                } catch (e: Exception) {

                }
            }
        }
        // Gift selection on non-prop pages: sets the currency flags, unit price and footers,
        // controls the continuous-send loop, stores the new giftId and starts the crown lookup.
        val onItemClickListener = object : RoomGiftFragment.OnItemClickListener {
            override fun onItemClick(gift: GiftInfoEntity?, position: Int) {
                try {
                    val currentFragment = fragments[requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem ?: 0]
                    if (currentFragment !is RoomPropFragment) {
                        // Taps counted for the previous gift go out first. send() still reads the
                        // old this.giftId here, because giftId is replaced only further down.
                        if (clickCount > 0 && gift?.id != giftId) {
                            send(CommonInfoProvider.cacheSelectedSeatUserIds ?: arrayListOf(), amount, clickCount)
                            clickCount = 0
                        }
                        this@RoomGiftDialog.isGift = true
                        requireView().findViewById<Group>(R.id.propFooter)?.gone()
                        // A null gift, meaning nothing is selected, hides all three price footers
                        // but leaves the mode flags as they were.
                        if (gift == null) {
                            requireView().findViewById<Group>(R.id.giftFooter)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.crystalFooter)?.gone()
                            requireView().findViewById<ConstraintLayout>(R.id.goldFooter)?.gone()
                        } else {
                            when {
                                // Crystal gift: shows the crystal footer. send() runs no balance
                                // check for crystals.
                                gift.isCrystal == "1" -> {
                                    this@RoomGiftDialog.isCrystal = true
                                    this@RoomGiftDialog.isGold = false
                                    crystalPrice = gift.crystalPrice?.toInt() ?: 0
                                    requireView().findViewById<Group>(R.id.giftFooter)?.gone()
                                    requireView().findViewById<ConstraintLayout>(R.id.crystalFooter)
                                        ?.visible()
                                    requireView().findViewById<ConstraintLayout>(R.id.goldFooter)?.gone()
                                    requireView().findViewById<ConstraintLayout>(R.id.sendNumLay)
                                        ?.visible()
                                    requireView().findViewById<View>(R.id.sendNumLayClick)?.visible()
                                    AppApi.uploadBehavior("", null, "", "", "", position.toString())
                                }
                                // Gold gift. The gold price and image are kept for the burst
                                // dialog and the pool-gift title.
                                gift.isGold == "1" -> {
                                    this@RoomGiftDialog.isCrystal = false
                                    this@RoomGiftDialog.isGold = true
                                    goldPrice = gift.goldPrice?.toInt() ?: 0
                                    goldGiftImage = gift.image ?: ""
                                    // A lucky-box gold gift sets isBurst and clears isGift, so
                                    // send() opens RoomBurstDialog instead of sending directly.
                                    // isBurst is not cleared for other gifts, but send() checks
                                    // isGift first, so later normal gifts still take the gift
                                    // path.
                                    if (gift.isGoldLuckyBox == "1") {
                                        requireView().findViewById<ConstraintLayout>(R.id.sendNumLay)
                                            ?.visible()
                                        requireView().findViewById<View>(R.id.sendNumLayClick)?.visible()
                                        this@RoomGiftDialog.isBurst = true
                                        this@RoomGiftDialog.isGift = false
                                        this@RoomGiftDialog.burstGiftImg = gift.image ?: ""
                                    } else {
                                        requireView().findViewById<ConstraintLayout>(R.id.vipLay)
                                            ?.visible()
                                        requireView().findViewById<ConstraintLayout>(R.id.sendNumLay)
                                            ?.visible()
                                        requireView().findViewById<View>(R.id.sendNumLayClick)?.visible()
                                    }

                                    requireView().findViewById<Group>(R.id.giftFooter)?.gone()
                                    requireView().findViewById<ConstraintLayout>(R.id.crystalFooter)
                                        ?.gone()
                                    requireView().findViewById<ConstraintLayout>(R.id.goldFooter)
                                        ?.visible()
                                    AppApi.uploadBehavior("", null, "", "", "", position.toString())
                                }
                                else -> {
                                    this@RoomGiftDialog.isCrystal = false
                                    this@RoomGiftDialog.isGold = false
                                    // Diamond gift: the price comes from the crystalPrice field,
                                    // and send() checks it against the diamond balance.
                                    price = gift.crystalPrice?.toInt() ?: 0
                                    requireView().findViewById<Group>(R.id.giftFooter)?.visible()
                                    requireView().findViewById<ConstraintLayout>(R.id.crystalFooter)
                                        ?.gone()
                                    requireView().findViewById<ConstraintLayout>(R.id.goldFooter)
                                        ?.gone()
                                    requireView().findViewById<ConstraintLayout>(R.id.sendNumLay)
                                        ?.visible()
                                    requireView().findViewById<View>(R.id.sendNumLayClick)?.visible()
                                }
                            }
                        }
                        /**
                         * 连点gift
                         */
                        if (gift?.isContinue == "1") {
                            // Continuous gift. With no earlier selection, the first flush is
                            // scheduled after clickInterval. A different earlier gift forces an
                            // immediate run with isRunning false, which restarts the loop; picking
                            // the same gift again leaves the running loop alone.
                            isNeedDelayed = true
                            if (giftId.isNotEmpty()) {
                                if (giftId != gift.id) {

                                    isRunning = false
                                    runnable.run()
                                }
                            }else{
                                handler.postDelayed(runnable, clickInterval)
                            }
                        } else {
                            // Non-continuous gift: one forced run flushes any leftover taps. With
                            // isNeedDelayed false the runnable does not reschedule, and any run
                            // already posted flushes once and stops.
                            isNeedDelayed = false
                            isRunning = false
                            runnable.run()
                        }
                        // Updated only after the flushes above, so those sends used the previous
                        // gift id.
                        this@RoomGiftDialog.giftId = gift?.id ?: ""
                        this@RoomGiftDialog.isContinue = gift?.isContinue ?: "0"
                        loadCrown(gift?.id)
                    }

                } catch (e: Exception) {}
            }
        }
        // Index of the tab whose typeId matches selectedGiftTypeId, or 1 (the second page) when
        // none matches. For example, for types ["10","1","2"], selected "2" gives 2 and selected
        // "99" gives 1.
        var selectedIndex = giftTitleList.indexOfFirst { it.typeId == selectedGiftTypeId }
        if (selectedIndex == -1) {
            selectedIndex = 1
        }
        // typeId "10" makes a backpack RoomPropFragment; every other type makes a RoomGiftFragment
        // with the room id as cache tag. Only the page of the selected type gets commonList as
        // "typeData", cast to java.util.ArrayList because putSerializable needs a Serializable.
        giftTitleList.forEach { if (TextUtils.equals(it.typeId, "10")) {
            val propFragment = RoomPropFragment()
            propFragment.propClickListener = (onItemClickPackListener)
            val bundle = Bundle()
            bundle.putString("typeId",it.typeId)
            propFragment.arguments = bundle
            fragments.add(propFragment)
        } else{
            val bagFragment = RoomGiftFragment()
            bagFragment.giftClickListener = (onItemClickListener)
            bagFragment.setCacheTag(RoomDataCenter.instance.roomId ?:"")
            bagFragment.setRoomGiftDialogLoadingListener(this)
            val bundle = Bundle()
            bundle.putString("typeId",it.typeId)
            if (it.typeId == selectedGiftTypeId) {
                bundle.putSerializable("typeData", commonList as java.util.ArrayList<GiftInfoEntity>)
            }
            bagFragment.arguments = bundle
            fragments.add(bagFragment)
        }}
        // Setting offscreenPageLimit to the page count keeps every page alive, so swiping never
        // recreates a fragment and loses its selection.
        viewPagerAdapter = RoomGiftFragmentPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter = viewPagerAdapter
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.offscreenPageLimit = fragments.size

        // On a page change: flush pending taps, clear both selection ids so send() refuses until a
        // new pick, reset the new page, sync the tab highlight and scroll, and load backpack data
        // on the prop page.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {}
            override fun onPageSelected(position: Int) {
                if (clickCount > 0) {
                    send(CommonInfoProvider.cacheSelectedSeatUserIds ?: arrayListOf(), amount, clickCount)
                    clickCount = 0
                }
                this@RoomGiftDialog.amId = ""
                giftId = ""
                fragments[position].resetDefault()
                changeTabPosition(position)
                requireView().findViewById<RecyclerView>(R.id.tabRecycler)?.smoothScrollToPosition(position)
                if (fragments[position] is RoomPropFragment) {
                    (fragments[position] as RoomPropFragment).loadPackData()
                }
            }

        })
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.tabRecycler)?.layoutManager = layoutManager
        // A tab click goes through initPagesOnTabClick, which moves the pager; onPageSelected
        // above then does the rest.
        tabAdapter = RoomGiftTabAdapter(giftTitleList).apply {
            setOnItemClickListener { _, _, position ->
                initPagesOnTabClick(giftTitleList, position)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.tabRecycler)?.adapter = tabAdapter
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.tabRecycler))
        // Starting page: 0 when giftDialogShowBag is set. When AppUtil.isChuanYin() and
        // lotteryGuide are both true, it is 0 for a user with no "sendedGift"+userId record and
        // selectedIndex otherwise; in all other cases it is selectedIndex.
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.apply {
            if (RoomDataCenter.instance.giftDialogShowBag) {
                currentItem = 0
            } else if (AppUtil.isChuanYin() && RoomDataCenter.instance.lotteryGuide) {
                val sendedGift =
                    (MMKVUtil.getInstance().decodePrimitive("sendedGift" + UserAccountProvider.instance().userId, String::class.java) as String?)
                        ?.ifBlank { null }
                currentItem = if (sendedGift == null) 0 else selectedIndex
            } else {
                currentItem = selectedIndex
            }
        }
        // The same three-way choice is made again for the tab highlight and for initDefault below;
        // all three must agree, or the highlighted tab and the initialised page would differ from
        // the visible page.
        changeTabPosition(if (RoomDataCenter.instance.giftDialogShowBag) 0 else if (AppUtil.isChuanYin() && RoomDataCenter.instance.lotteryGuide) {
            val sendedGift =
                (MMKVUtil.getInstance().decodePrimitive("sendedGift" + UserAccountProvider.instance().userId, String::class.java) as String?)
                    ?.ifBlank { null }
            if (sendedGift == null) 0 else selectedIndex
        } else {
            selectedIndex
        })
        fragments[if (RoomDataCenter.instance.giftDialogShowBag) 0 else if (AppUtil.isChuanYin() && RoomDataCenter.instance.lotteryGuide) {
            val sendedGift =
                (MMKVUtil.getInstance().decodePrimitive("sendedGift" + UserAccountProvider.instance().userId, String::class.java) as String?)
                    ?.ifBlank { null }
            if (sendedGift == null) 0 else selectedIndex
        } else {
            selectedIndex
        }].initDefault()
        // showRoomGiftTip forces page 0 and shows the tip; showTip() clears the flag, so this
        // happens once.
        if (CommonInfoProvider.showRoomGiftTip) {
            requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem = 0
            changeTabPosition(0)
            showTip()
        }
        // Ends the loading animation started by loadFromServer().
        hideLoading()
        // Both branches cast fragments[0] to RoomPropFragment, which assumes the first gift type
        // is the backpack type "10".
        if (RoomDataCenter.instance.giftDialogShowBag) {
            (fragments[0] as RoomPropFragment).loadPackData()
        } else if (AppUtil.isChuanYin() && RoomDataCenter.instance.lotteryGuide) {
            val sendedGift =
                (MMKVUtil.getInstance().decodePrimitive("sendedGift" + UserAccountProvider.instance().userId, String::class.java) as String?)
                    ?.ifBlank { null }
            if (sendedGift == null) {
                (fragments[0] as RoomPropFragment).loadPackData()
                showGiftGuide()
                // Writing "1" under "sendedGift"+userId makes later opens start on selectedIndex
                // instead of the backpack.
                MMKVUtil.getInstance()
                    .encodePrimitive("sendedGift" + UserAccountProvider.instance().userId, "1")
            }
        }
        // One-shot flag: reset so the next open starts on the usual page.
        RoomDataCenter.instance.giftDialogShowBag = false
    }

    /**
     * Moves the pager, which fires onPageSelected, then calls AppApi.uploadBehavior. Tabs 0 and 1
     * pass no type id; later tabs pass their own typeId, and an out-of-range index is swallowed.
     */
    private fun initPagesOnTabClick(giftTitleList: List<GiftTitleEntity>, position: Int) {
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.currentItem = position
        when (position) {
            0 -> {
               AppApi.uploadBehavior(
                    "",
                    null,
                    "",
                    "",
                    "",
                    null,
                    RoomDataCenter.instance.roomInfo?.roomId
                )
            }
            1 -> {
               AppApi.uploadBehavior(
                    "",
                    null,
                    "",
                    "",
                    "",
                    null,
                    RoomDataCenter.instance.roomInfo?.roomId
                )
            }
            else -> {
                try {
                    AppApi.uploadBehavior(
                        "",
                        null,
                        "",
                        "",
                        giftTitleList[position].typeId,
                        null,
                        RoomDataCenter.instance.roomInfo?.roomId
                    )
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Synchronized on this dialog. The cache key is roomId + app language + "giftKing" + giftId,
     * so each room, language and gift has its own entry. The read runs on the IO scheduler, the
     * result is handled on the main thread, and the chain is disposed with the lifecycle.
     */
    @Synchronized
    private fun loadCrown(giftId: String?) {
        DebugLog.e("", "_")
        DebugLog.e("", "_")
        DebugLog.e("", "RoomGiftDialog : loadCrown : giftId(入参)  --> $giftId , this.giftId(当前) --> ${this.giftId}")
        // A blank id only logs; the crown area keeps whatever it last showed.
        if (giftId.isNullOrBlank()) {
            DebugLog.e("", "入参异常了！！！")
        } else {
            val dataKey = RoomDataCenter.instance.roomId + AppUtil.getAppLanguage() + "giftKing" + giftId
            DebugLog.e("", "$dataKey")
            Observable.create<Any> { emitter -> loadCrownEmit(dataKey, emitter) }
                .subscribeOn(RxSchedulersHelper.schedulersIO())
                .observeOn(RxSchedulersHelper.schedulersAndroidMain())
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            lifecycle
                        )
                    )
                )
                .subscribe({ respUserEntity ->
                    loadCrownResult(
                        giftId,
                        dataKey,
                        respUserEntity
                    )
                }, { throwable -> DebugLog.e("", "loadCrown : throwable --> " + throwable.message) })
        }
    }

    /**
     * Emits exactly one value and then completes. The value is the cached RespUserEntity when its
     * insertTime is inside the last 10 minutes (600,000 ms), and an empty RespUserEntity when the
     * cache is stale or missing. For example, an entry cached at 12:00 is used at 12:09 and
     * replaced by an empty entity at 12:11.
     */
    private fun loadCrownEmit(dataKey: String, emitter: ObservableEmitter<Any>) {
        var respUserEntity: RespUserEntity? = null
        val cacheStr = MMKVUtil.getInstance().decodePrimitive(dataKey, String::class.java)
        val jsonStr = if (cacheStr is String) {
            cacheStr
        } else {
            null
        } ?: ""
        if (jsonStr.isNotBlank()) {
            DebugLog.e("", jsonStr)
            respUserEntity =
                GsonManager.getDefaultGson().fromJson(jsonStr, object : TypeToken<RespUserEntity?>() {}.type)
            if (respUserEntity == null) {
                respUserEntity = RespUserEntity()
            }
            val timeThreshold = System.currentTimeMillis() - (10 * 60 * 1000)
            if (respUserEntity.insertTime > timeThreshold) {
                DebugLog.e("", "本地缓存 未过期 --> ")
                emitter.onNext(respUserEntity)
            } else {
                DebugLog.e("", "本地缓存 已过期 --> " + OtherTools.formatUTC(respUserEntity.insertTime))
                emitter.onNext(RespUserEntity())
            }
        } else {
            DebugLog.e("", "没有本地缓存 --> ")
            emitter.onNext(RespUserEntity())
        }
        emitter.onComplete()
    }

    /**
     * The description and the crown are two separate updates. The description is applied only
     * while this.giftId still equals the requested id, because the user may have picked another
     * gift meanwhile. The SVGA banner is shown when closeGiftBanner is "0" and bannerImg is not
     * blank.
     */
    private fun loadCrownResult(giftId: String?, dataKey: String, respUserEntity: Any) {
        if (DebugLog.logIsOpen) {
            DebugLog.e("", "_")
            DebugLog.e("", "subscribe  --> respUserEntity = ${respUserEntity.toJson()}")
        }
        if (respUserEntity is RespUserEntity && this.giftId == giftId) {
            DebugLog.e("","this.giftId == giftId --> ")
            this@RoomGiftDialog.showDesc(
                "点击一个礼物（非背包）缓存数据",
                giftId ?: "",
                respUserEntity.closeGiftBanner == "0" && !(respUserEntity.giftDescRoute?.bannerImg.isNullOrBlank()),
                respUserEntity.giftDesc,
                respUserEntity.giftDescRoute,
                respUserEntity.randomPoolGiftInfoList,
                respUserEntity.bannerActivity
            )
        }
        // A userInfo with a user id shows the crown holder, again only for the current gift. A
        // userInfo without an id shows the empty crown. A missing userInfo, as in an empty entity
        // from a stale or missing cache, triggers the network request.
        if (respUserEntity is RespUserEntity && respUserEntity.userInfo != null) {
            if (!respUserEntity.userInfo?.userId.isNullOrBlank()) {
                if (this.giftId == giftId) {
                    this.showCrown(respUserEntity.userInfo, giftId ?: "")
                }
            } else {
                this.showEmptyCrown(giftId ?: "")
            }
        } else {
            this.requestGetGiftCrown(giftId ?: "", dataKey)
        }
    }

    /**
     * Fetches the gift catalogue with a loading animation. On success, giftTypeList must be
     * non-empty for initPages to run and for the content to be cached with insertTime set to now.
     * It is cached under roomId + language, the key that setupDataEmit reads. The loading
     * animation is hidden only inside initPages.
     */
    private fun loadFromServer() {
        DebugLog.e("", "_")
        DebugLog.e("", "loadFromServer --> ")
        DebugLog.e("", "")
        showLoading()
        ChatRoomApi.getGiftListData("2", "").`as`(
            AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(
                    lifecycle
                )
            )
        ).subscribe(object : DefaultSubscriber<RespGiftListData?>() {
                // An API error shows the message and disposes this subscriber while the dialog
                // stays open; a network error or empty content closes the dialog.
                override fun onApiError(status: Int, message: String?, data: Any?) {
                    DebugLog.e("","" + status + " , message = " + message)
                    toast(message)
                   dispose()
                }

                override fun onNetError(t: String?) {
                    DebugLog.e("","" + t)
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }

                override fun onSuccess(data: RespGiftListData?) {
                    DebugLog.e("", "")
                    if (data?.content != null) {
                        // setAmount runs before initPages here, while the cache path runs it
                        // after; either way amountList is set before the user can open the
                        // quantity popup.
                        setAmount(data.content.sendGiftNumberConfig)
                        if (!CollectionUtil.isEmpty(data.content.giftTypeList)) {
                            val selectedGiftTypeId = data.content.selectedGiftTypeId ?: ""
                            initPages(data.content.giftTypeList ?: arrayListOf(), selectedGiftTypeId, data.content.giftInfoList ?: arrayListOf())
                            data.content.insertTime = System.currentTimeMillis()
                            MMKVUtil.getInstance().encodePrimitive(RoomDataCenter.instance.roomId + AppUtil.getAppLanguage(), data.content.toJson())
                        }
                    } else {
                        toast(R.string.net_error)
                        dismissAllowingStateLoss()
                    }
                }
            })
    }

    /**
     * Adds or removes one recipient in the shared selection, then recomputes select-all as "every
     * user in toUserList is selected". For example, with 3 listed users all present in the
     * selection, sendAllIv turns on. Ids outside toUserList do not count.
     */
    private fun operateToUser(isSelected: Boolean, userId: String, toUserList: List<RoomUser>) {
        if (isSelected) {
            (CommonInfoProvider.cacheSelectedSeatUserIds ?: arrayListOf()).add(userId)
            val selectedBooleanList = ArrayList<Boolean>()
            if (toUserList.isNotEmpty() && !CommonInfoProvider.cacheSelectedSeatUserIds.isNullOrEmpty()) {
                toUserList.forEach { user ->
                    if (CommonInfoProvider.cacheSelectedSeatUserIds?.contains(user.userId) == true) {
                        selectedBooleanList.add(true)
                    }
                }
                isSelectedAll = selectedBooleanList.size == toUserList.size
                requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected = isSelectedAll
            }
            requireView().findViewById<AppCompatTextView>(R.id.selectedTv)?.text =
                (CommonInfoProvider.cacheSelectedSeatUserIds
                    ?: arrayListOf()).size.toString()
        } else {
            CommonInfoProvider.cacheSelectedSeatUserIds?.remove(userId)
            isSelectedAll = false
            requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected = isSelectedAll
            requireView().findViewById<AppCompatTextView>(R.id.selectedTv)?.text =
                (CommonInfoProvider.cacheSelectedSeatUserIds
                    ?: arrayListOf()).size.toString()
        }
        // Rebuilds the seat row so the item flags match the shared selection, and posts
        // EventRoomSeatSelected.
        refreshToUserInfo(CommonInfoProvider.cacheSelectedSeatUserIds, toUserList)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshToUserInfo(selectedList: List<String>, seatList: List<RoomUser>) {
        requireView().findViewById<AppCompatTextView>(R.id.onSeatUsersTv)?.text = seatList.size.toString()
        requireView().findViewById<AppCompatTextView>(R.id.selectedTv)?.text = selectedList.size.toString()
        setOnSeatUsersRv(selectedList, seatList)
        selectedList.forEach {
            RoomDataCenter.instance.controller.loadAttentionState(it)
        }
        EventBus.getDefault().post(
            EventRoomSeatSelected()
        )
        val selectedBooleanList = ArrayList<Boolean>()
        if (seatList.isNotEmpty() && selectedList.isNotEmpty()) {
            seatList.forEach { user ->
                if (selectedList.contains(user.userId)) {
                    selectedBooleanList.add(true)
                }
            }
            isSelectedAll = (selectedBooleanList.size == seatList.size)
            requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected = isSelectedAll
        }
    }

    /**
     * Clears the shared selection and every seat item's selected flag, then re-adds the target
     * user, if one is set, not seated and not the room manager, at the top of both lists. The
     * count text is written before that re-add, and the row is rebuilt with no item marked.
     */
    private fun releaseToUserInfo() {
        CommonInfoProvider.cacheSelectedSeatUserIds?.clear()
        requireView().findViewById<AppCompatTextView>(R.id.selectedTv)?.text =
            (CommonInfoProvider.cacheSelectedSeatUserIds
                ?: arrayListOf()).size.toString()
        val currentSeatUserList =
            RoomDataCenter.instance.controller.getSeatList(true).toMutableList()
        currentSeatUserList.forEach {
            it.sendGiftSelected = false
        }
        // 赠送的指定用户没有上麦时显示，上麦显示在麦上用户列表中
        if (toUserId.isNotBlank()) {
            if (RoomDataCenter.instance.mOnSeatUsers.isEmpty() ||
                !RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }
            ) {
                if (toUserId != RoomDataCenter.instance.roomInfo?.managerUserId) {
                    CommonInfoProvider.cacheSelectedSeatUserIds.add(0, toUserId)
                    val roomUser = RoomUser()
                    roomUser.userId = toUserId
                    roomUser.nickName = toUserName
                    roomUser.headImg = toHeadImg
                    currentSeatUserList.add(0, roomUser)
                }
            }
        }
        setOnSeatUsersRv(arrayListOf(), currentSeatUserList)
        userPop = null
    }

    /**
     * Returns without a request when the dialog is not attached to an activity.
     * GetGiftCrownSubscriber receives dataKey and this dialog so it can cache the answer and call
     * back into showCrown/showEmptyCrown/showDesc.
     */
    private fun requestGetGiftCrown(giftId: String, dataKey: String) {
        if (activity == null) return
        DebugLog.e("", "_")
        DebugLog.e("", "requestGetGiftCrown --> giftId = $giftId , dataKey = $dataKey")
        DebugLog.e("", "本地缓存数据无效，请求 【gift/header】接口 --> begin")
        RoomApi.getGiftCrown(giftId)
            .`as`(AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(activity)
            )).subscribe(GetGiftCrownSubscriber(dataKey, this, giftId))
    }
    /**
     * @param amount 数量（数字）
     * @param clickCount 连点数量
     */
    private fun send(toUserIds: List<String>, amount: Int, clickCount: Int) {
        // An empty recipient list sends to the room manager. One branch runs, chosen in order:
        // isGift (direct gift), isBurst (lucky-box dialog), otherwise a backpack prop.
        var to: List<String> = toUserIds
        if (to.isEmpty()) {
            to = listOf(RoomDataCenter.instance.roomInfo?.managerUserId ?: "")
        }
        if (isGift) {
            if (TextUtils.isEmpty(this@RoomGiftDialog.giftId)) {
                toast(resources.getString(R.string.unselected_gift))
                return
            }
            // Total cost = unit price × amount × recipient count; for example, 10 × 5 × 3 = 150. A
            // total below zero, as from Int overflow, or above the balance counts as unaffordable.
            val toPay: Int
            if (isCrystal) {
                toPay = crystalPrice * amount * to.size
            } else if (isGold) {
                toPay = goldPrice * amount * to.size
                if (toPay < 0 || toPay > UserAccountProvider.instance().gold) {
                    DebugLog.e("","RoomGiftDialog : send : isGold  -->")
                    DebugLog.e("", "")
                    // Unaffordable: the dialog is hidden rather than dismissed, with
                    // giftDialogVisibility and needDismissGiftDialog cleared, and the pay screen
                    // is opened; the pay-dismiss events can show this dialog again.
                    dialog?.hide()
                    RoomDataCenter.instance.giftDialogVisibility = false
                    RoomDataCenter.instance.needDismissGiftDialog = false
                    RoomDataCenter.instance.controller.showPayGold()
                    return
                }
            } else {
                toPay = price * amount * to.size
                if (toPay < 0 || toPay > UserAccountProvider.instance().diamond) {
                    DebugLog.e("","RoomGiftDialog : send : !isGold && !isGold  -->")
                    DebugLog.e("", "")
                    dialog?.hide()
                    RoomDataCenter.instance.giftDialogVisibility = false
                    RoomDataCenter.instance.needDismissGiftDialog = false
                    RoomDataCenter.instance.controller.showPayDiamond()
                    return
                }
            }
            // The currency type follows the same isCrystal/isGold order used to pick toPay;
            // clickCount tells the controller how many taps this batch stands for.
            RoomDataCenter.instance.controller.sendGift(
                to, this@RoomGiftDialog.giftId, amount,
                if (isCrystal) CurrencyType.CRYSTAL else {
                    if (isGold) CurrencyType.GOLD else CurrencyType.DIAMOND
                },
                toPay, clickCount
            )
            AppApi.uploadBehavior("", null, "", "", "", this@RoomGiftDialog.giftId)
        } else if (isBurst) {
            // The burst path needs the controller's fragment manager; without one it does nothing,
            // and track() below still runs.
            val fragmentManager =
                RoomDataCenter.instance.controller.fragmentManager
            if (fragmentManager != null) {
                val entity = RoomBurstDialog.burstGiftEntity
                val giftId = this.giftId
                val imgEntity =
                    burstGiftImg
                val amountEntity =
                    goldPrice.toLong()
                val toUserIdsEntity = to.toMutableList()
                // One call id per recipient, "burst" + index + "&" + current millis; for example,
                // two recipients give burst0&t and burst1&t.
                val callIdsEntity: ArrayList<String> = java.util.ArrayList()
                if (to.isNotEmpty()) {
                    to.forEachIndexed { index, _ ->
                        callIdsEntity.add("burst${index}&${System.currentTimeMillis()}")
                    }
                }
                val headImgSelected: ArrayList<String> = java.util.ArrayList()
                // With select-all, the burst shows the avatars of every seat user plus the
                // unseated target; otherwise only the target's avatar, which is empty when no
                // target was passed.
                if (isSelectedAll) {
                    val seatUsers =
                        RoomDataCenter.instance.controller.getSeatList(true).toMutableList()
                    if (toUserId.isNotBlank()) {
                        if (RoomDataCenter.instance.mOnSeatUsers.isEmpty() ||
                            !RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }
                        ) {
                            if (toUserId != RoomDataCenter.instance.roomInfo?.managerUserId) {
                                val roomUser = RoomUser()
                                roomUser.userId = toUserId
                                roomUser.nickName = toUserName
                                roomUser.headImg = toHeadImg
                                seatUsers.add(0, roomUser)
                            }
                        }
                    }
                    if (!CollectionUtil.isEmpty(seatUsers)) {
                        seatUsers.forEach { user ->
                            headImgSelected.add(user.headImg ?: "")
                        }
                    }
                } else {
                    headImgSelected.add(toHeadImg)
                }
                val countEntity = amount
                // The burst data goes through NativeDataHolder under
                // RoomBurstDialog.burstGiftEntity, and the burst dialog reads it from there;
                // amountEntity is the gold unit price and countEntity the quantity.
                NativeDataHolder.saveData(
                    entity,
                    BurstGiftEntity(
                        giftId,
                        imgEntity,
                        amountEntity,
                        toUserIdsEntity,
                        callIdsEntity,
                        headImgSelected,
                        countEntity
                    )
                )
                // Dismisses this dialog before RoomBurstDialog is shown. The countdown and the tap
                // cool-down come from getLuckyBoxConfig(), defaulting to 5000 and 2000, and are
                // passed as strings.
                dismissAllowingStateLoss()
                RoomBurstDialog().run {
                    arguments = Bundle().apply {
                        putString(
                            RoomBurstDialog.countdownFlag,
                            (getLuckyBoxConfig()?.continueTime ?: 5000).toString()
                        )
                        putString(
                            RoomBurstDialog.clickFrequencyControlTime,
                            (getLuckyBoxConfig()?.callCoolDownTime ?: 2000).toString()
                        )
                    }
                    show(
                        fragmentManager,
                        "RoomBurstDialog",
                        RoomDataCenter.instance.controller.mContext?.get()
                    )
                }
            }

        } else {
            // The prop path needs a selected amId; it uses toastNow where the gift path uses
            // toast.
            if (TextUtils.isEmpty(amId)) {
                toastNow(resources.getString(R.string.unselected_gift))
                return
            }
            RoomDataCenter.instance.controller.sendProp(to, amId, amount, clickCount)
           AppApi.uploadBehavior("", null, "", "", "", this@RoomGiftDialog.amId)
        }
        // Reached only by the paths that did not return early.
        track("send_gift_click")
    }

    /**
     * A null or empty config becomes [1]. Otherwise 0 is appended to the caller's list when
     * missing, so that list is changed in place. amount becomes the first entry when it is
     * positive, else 1. For example, [1,10,99] becomes [1,10,99,0] with amount 1, and [0,5] gives
     * amount 1.
     */
    private fun setAmount(sendGiftNumberConfig: MutableList<Int>?) {
        amountList = if (sendGiftNumberConfig.isNullOrEmpty()) {
            // 如果服务器数据空，需要设置默认值，所以其始终不为空
            listOf(1)
        } else {
            // 最后的数值限定为0， 客户端约定：0 意为显示弹框让用户自己输入
            if (!sendGiftNumberConfig.contains(0)) {
                sendGiftNumberConfig.add(0)
            }
            sendGiftNumberConfig
        }
        amount = amountList?.get(0)?.takeIf { it > 0 } ?: 1
        requireView().findViewById<AutoFitTextView>(R.id.sendNumTv)?.text = amount.toString()
    }

    /**
     * Creates a new layout manager and adapter on each call and marks each seat user whose id is
     * in selectedList. Clicks toggle by membership in selectedList, which is the shared selection
     * when called from refreshToUserInfo, and operateToUser then rebuilds this row.
     */
    private fun setOnSeatUsersRv(selectedList: List<String>, seatList: List<RoomUser>) {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.onSeatUsersRv)?.layoutManager = layoutManager
        if (selectedList.isNotEmpty() && seatList.isNotEmpty()) {
            seatList.forEachIndexed { index, user ->
                selectedList.forEach {
                    if (user.userId == it) {
                        seatList[index].sendGiftSelected = true
                    }
                }
            }
        }
        val adapter = RoomGiftOnSeatUsersAdapter(seatList).apply {
            setOnItemClickListener { _, _, position ->
                val userId = this.data[position].userId
                if (selectedList.isNotEmpty() && selectedList.contains(userId)) {
                    this.data[position].sendGiftSelected = false
                    this.notifyItemChanged(position)
                    operateToUser(false, userId, seatList)
                } else {
                    this.data[position].sendGiftSelected = true
                    this.notifyItemChanged(position)
                    operateToUser(true, userId, seatList)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.onSeatUsersRv)?.adapter = adapter
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.onSeatUsersRv))
    }

    /**
     * Builds the recipient row from the seat list and the target-user arguments, then loads the
     * catalogue. The row is ready before the pages, which arrive asynchronously.
     */
    private fun setupData() {
        updateVipInfo()
        /** 当前座位用户列表 */
        val currentSeatUserList =
            RoomDataCenter.instance.controller.getSeatList(true).toMutableList()
        /** 当前座位列表全部设为未选中状态 */
        currentSeatUserList.forEach {
            it.sendGiftSelected = false
        }
        // A target that is not seated and is not the room manager is put at the top of the
        // selection and the row. return@run leaves only the arguments block, so refreshToUserInfo
        // below still runs.
        arguments?.run {
            toUserId = getString("USER_ID", "")
            toUserName = getString("NICK_NAME", "")
            toHeadImg = getString("HEAD_IMG", "")
            /** 如果赠送的指定用户是麦上用户就显示在麦上用户列表中，如果没有上麦就需要显示在列表顶部 */
            if (toUserId.isNotBlank()) {
                if (RoomDataCenter.instance.mOnSeatUsers.isEmpty() ||
                    !RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }
                ) {
                    if (toUserId != RoomDataCenter.instance.roomInfo?.managerUserId) {
                        CommonInfoProvider.cacheSelectedSeatUserIds.add(0, toUserId)
                        val roomUser = RoomUser().apply {
                            userId = toUserId
                            nickName = toUserName
                            headImg = toHeadImg
                        }
                        currentSeatUserList.add(0, roomUser)
                        return@run
                    }
                }
                /**
                 * 如果不屏蔽 ！=房主 ,点击被列入名单
                 */
                CommonInfoProvider.cacheSelectedSeatUserIds.add(0, toUserId)
                /** 在列表内找到被赠送的指定用户的选中状态设为选中状态 */
                if (RoomDataCenter.instance.mOnSeatUsers.isNotEmpty() && RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }) {
                    currentSeatUserList.forEach {
                        it.sendGiftSelected = (it.userId == toUserId)
                    }
                }
            }
        }
        refreshToUserInfo(CommonInfoProvider.cacheSelectedSeatUserIds, currentSeatUserList)
        // Cleared so that initPages does not append to pages left over from an earlier build.
        fragments.clear()
        // The cache read runs off the main thread; errors are dropped by the empty consumer, which
        // leaves the dialog without pages.
        Observable.create<Any> { emitter -> setupDataEmit(emitter) }
            .subscribeOn(RxSchedulersHelper.schedulersIO())
            .observeOn(RxSchedulersHelper.schedulersAndroidMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe(Consumer { respGiftListEntity ->
                setupDataResult(respGiftListEntity)
            }, Consumer { })
    }

    /**
     * Reads the catalogue cached under roomId + app language. An absent or empty value parses to
     * null and is replaced by a default entity. An entry older than 10 minutes is swapped for an
     * empty RespGiftListEntity, which setupDataResult treats as a cache miss.
     */
    private fun setupDataEmit(emitter: ObservableEmitter<Any>) {
        val cacheStr =
            MMKVUtil.getInstance().decodePrimitive(RoomDataCenter.instance.roomId + AppUtil.getAppLanguage(), String::class.java)
        val jsonStr = when (cacheStr) {
            is String -> cacheStr
            else -> ""
        }
        var json = jsonStr
        var respGiftListEntity: RespGiftListEntity? = GsonManager.getDefaultGson().fromJson(json, object : TypeToken<RespGiftListEntity?>() {}.type)
        if (respGiftListEntity == null) {
            respGiftListEntity = RespGiftListEntity()
        }
        val timeThreshold = System.currentTimeMillis() - (10 * 60 * 1000)
        if (respGiftListEntity.insertTime > timeThreshold) {
            emitter.onNext(respGiftListEntity)
        } else { // 过期缓存的视为无效 加载默认值
            emitter.onNext(RespGiftListEntity())
        }
        emitter.onComplete()
    }

    private fun setupDataResult(respGiftListEntity: Any?) {
        // A non-entity value or an empty giftTypeList falls back to the server; otherwise the
        // pages come from the cache with no loading animation.
        if (respGiftListEntity == null || respGiftListEntity !is RespGiftListEntity || CollectionUtil.isEmpty(respGiftListEntity.giftTypeList)) {
            loadFromServer()
        } else {
            val typeIdEndTabInGift = respGiftListEntity.selectedGiftTypeId ?: ""
            val giftTypeList = respGiftListEntity.giftTypeList ?: CopyOnWriteArrayList()
            val commonList = respGiftListEntity.giftInfoList ?: CopyOnWriteArrayList()
            initPages(giftTypeList, typeIdEndTabInGift, commonList)
            setAmount(respGiftListEntity.sendGiftNumberConfig)
        }
    }

    /** 可输入的数量弹框 */
    private fun showAmount() {
        // Debounced through TouchUtil, and skipped when detached or when no presets are loaded.
        // The presets and the current amount reach RoomGiftAmountPop through NativeDataHolder
        // keys.
        if (TouchUtil.isFastClick()) {
            return
        }
        if (context == null || CollectionUtil.isEmpty(amountList)) {
            return
        }
        NativeDataHolder.saveData("roomGiftAmount_amountList", amountList)
        NativeDataHolder.saveData("roomGiftAmount_amount", amount)
        amountPop = RoomGiftAmountPop(context)
        amountPop?.listener = (object : RoomGiftAmountPop.OnItemSelectedListener {
            override fun onItemSelected(value: Int) {
                // A positive preset becomes the amount. The 0 entry opens the input dialog,
                // storing the second-to-last preset as "roomGiftMaxSize"; for example, [1,10,99,0]
                // stores 99. The typed value comes back through SendAmountSubmitListener.
                if (value > 0) {
                    amount = value
                    requireView().findViewById<AutoFitTextView>(R.id.sendNumTv)?.text = amount.toString()
                } else {
                    if (!amountList.isNullOrEmpty() && amountList!!.size > 0) {
                        MMKVUtil.getInstance()
                            .encodePrimitive("roomGiftMaxSize", amountList!![amountList!!.size - 2])
                    }
                    val dialog = RoomGiftAmountInputDialog()
                    dialog.listener = (SendAmountSubmitListener(this@RoomGiftDialog))
                    dialog.show(childFragmentManager, "amount", activity)
                }
            }
        })
        val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE)
        amountPop?.showBashOfAnchor(requireView().findViewById<ConstraintLayout>(R.id.sendNumLay), layoutGravity, 0, 0)
    }

    /**
     * Shows the crown holder's avatar with a 1 dp stroke and padding; tapping it opens the ranking
     * for this gift. A null user shows the empty crown instead.
     */
    internal fun showCrown(userEntity: UserEntity?, giftId: String) {
        if (userEntity != null) {
            requireView().findViewById<ConstraintLayout>(R.id.crownLay)?.visible()
            requireView().findViewById<AppCompatImageView>(R.id.crownEmptyAvatar)?.gone()
            requireView().findViewById<ShapeableImageView>(R.id.crownAvatar)?.let { shapeableImageView ->
                shapeableImageView.visible()
                shapeableImageView.strokeWidth = 1.dpInt.toFloat()
                1.dpInt.also { padding ->
                    shapeableImageView.setPadding(padding, padding, padding, padding)
                }
                shapeableImageView.withUrl(StringUtil.getImageUrl(userEntity.headImg, ""))

                shapeableImageView.setOnClickListener {
                    RoomDataCenter.instance.controller.showGiftRanking(giftId)
                }
            }
        } else {
            showEmptyCrown(giftId)
        }
    }

    /**
     * Starts by hiding the banner and its detail popup. With no text, no banner entity and no pool
     * list, it hides everything and returns. hasShown picks the SVGA banner over the text block.
     * The random-pool section is set up independently at the end.
     */
    internal fun showDesc(
        from: String,
        giftId: String,
        hasShown: Boolean,
        desc: String?,
        customizeDescEntity: BannerEntity?,
        randomPoolGiftInfoList: List<RespPoolGiftEntity>? = null,
        locationDataList: List<LocationData>? = null
    ) {
        DebugLog.e("", "_")
        DebugLog.e("", "_")
        DebugLog.e("", "showDesc --> from = $from")
        requireView().findViewById<Group>(R.id.banner_group)?.gone()
        requireView().findViewById<Group>(R.id.gift_banner_desc_group)?.invisible()
        val displayRanPoolGiftList = randomPoolGiftInfoList?.toList()
        if (desc.isNullOrEmpty() && customizeDescEntity == null && (displayRanPoolGiftList == null || displayRanPoolGiftList.isEmpty())) {
            DebugLog.e("", "")
            requireView().findViewById<ConstraintLayout>(R.id.descLay)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.poolGiftRecyclerView)?.adapter = null
            return
        }
        if (hasShown) {
            // Banner mode: the text block is hidden, and the banner's detail, close and tap
            // handlers use this BannerEntity and giftId.
            customizeDescEntity?.run {
                requireView().findViewById<ConstraintLayout>(R.id.descLay)?.gone()
                requireView().findViewById<Group>(R.id.banner_group)?.visible()
                if (!bannerImg.startsWith("")) {
                    val url: String = StringUtil.getImageUrl(this.bannerImg, "")
                    val banner = requireView().findViewById<SVGAImageView>(R.id.banner_svga)
                    banner?.load(url)
                } else {
                    SimpleSVGAManage.decodeFromURL(
                        bannerImg,
                        BannerSvgaCompletion(locationDataList, this@RoomGiftDialog)
                    )
                }
                requireView().findViewById<AppCompatImageView>(R.id.show_gift_desc)?.setOnClickListener {
                    showGiftDescBanner(this)
                }
                requireView().findViewById<AppCompatImageView>(R.id.close_desc_icon)?.setOnClickListener {
                    requireView().findViewById<Group>(R.id.gift_banner_desc_group)?.invisible()
                }
                requireView().findViewById<AppCompatImageView>(R.id.close_gift_banner)?.setOnClickListener {
                    closeGiftBanner(giftId)
                }
                requireView().findViewById<SVGAImageView>(R.id.banner_svga)?.setOnClickListener {
                    navBanner(this)
                }
            }
        } else {
            // When the user has closed the gift description, which is stored globally in
            // CommonInfoProvider, this returns early and also skips the pool section.
            if (!CommonInfoProvider.isShowRoomGiftTip) {
                DebugLog.e("", "用户已经关闭礼物说明，直接返回！！！")
                requireView().findViewById<ConstraintLayout>(R.id.descLay)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.poolGiftRecyclerView)?.adapter = null
                return
            }
            requireView().findViewById<Group>(R.id.banner_group)?.gone()
            requireView().findViewById<Group>(R.id.gift_banner_desc_group)?.invisible()
           AppApi.uploadBehavior(
                "",
                null,
                "",
                "",
                "礼物说明说明",
                "",
                RoomDataCenter.instance.roomId
            )
            requireView().findViewById<ConstraintLayout>(R.id.descLay)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.descTv)?.text = desc
            requireView().findViewById<TouchDownImageView>(R.id.descCloseIv)?.setOnClickListener {
               AppApi.uploadBehavior("", null, "", "", "关闭礼物说明", "", RoomDataCenter.instance.roomId)
                // Closing sets the global flag, so later gifts skip their text description until
                // something sets it back.
                CommonInfoProvider.isShowRoomGiftTip = false
                requireView().findViewById<ConstraintLayout>(R.id.descLay)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.poolGiftRecyclerView)?.adapter = null
            }
            // The route arrow appears only when a BannerEntity exists; tapping it navigates and
            // dismisses the dialog.
            customizeDescEntity?.let {
                requireView().findViewById<TouchDownImageView>(R.id.descRouteIv)?.setOnClickListener {
                  AppApi.uploadBehavior("", null, "", "", "点击礼物说明跳转", "", RoomDataCenter.instance.roomId)
                    NavUtil.nav(it.context, customizeDescEntity)
                    dismissAllowingStateLoss()
                }
                requireView().findViewById<TouchDownImageView>(R.id.descRouteIv)?.visibility = View.VISIBLE
            } ?: run {
                requireView().findViewById<TouchDownImageView>(R.id.descRouteIv)?.visibility = View.GONE
            }
        }
        // The pool title shows goldPrice and goldGiftImage, which hold the last gold gift
        // selected. The panel starts collapsed, with the arrow pointing down, and lists the pool
        // in 3 equal columns.
        if (!displayRanPoolGiftList.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.poolGiftTitlePriceTxt)?.text = this.goldPrice.toString()
            val poolGiftTitleIcon = requireView().findViewById<ShapeableImageView>(R.id.poolGiftTitleIcon)
            poolGiftTitleIcon?.loadUrlWithNoPlaceHolder(this.goldGiftImage, "")
            val poolGiftBtn = requireView().findViewById<TouchDownImageView>(R.id.poolGiftIv)
            poolGiftBtn?.let {
                it.visibility = View.VISIBLE
                it.setImageResource(R.mipmap.icon_gift_arrows_down)
                it.setOnClickListener { v -> togglePoolGift(it) }
            }
            poolGiftBtn?.setImageResource(R.mipmap.icon_gift_arrows_down)
            poolGiftBtn?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.visibility = View.GONE
            val poolGiftRecyclerView = requireView().findViewById<RecyclerView>(R.id.poolGiftRecyclerView)
            poolGiftRecyclerView?.let {
                val layoutManager = GridLayoutManager(context, 3)
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return 1 // 每个项所占的宽度相等
                    }
                }
                it.layoutManager = layoutManager
                it.adapter = VCRPoolGiftAdapter(displayRanPoolGiftList)
            }
        } else {
            requireView().findViewById<TouchDownImageView>(R.id.poolGiftIv)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.poolGiftRecyclerView)?.adapter = null
        }

    }

    private fun showGiftDescBanner(customizeDescEntity: BannerEntity) {
        requireView().findViewById<Group>(R.id.gift_banner_desc_group)?.visible()
        requireView().findViewById<TextView>(R.id.gift_desc_text)?.text = customizeDescEntity.bannerImgDesc
    }

    /**
     * Hides the banner, tells the server, and deletes this gift's cached crown entry, so the next
     * loadCrown for it goes to the network.
     */
    private fun closeGiftBanner(giftId: String) {
        requireView().findViewById<Group>(R.id.banner_group)?.gone()
        requireView().findViewById<Group>(R.id.gift_banner_desc_group)?.invisible()
        closeBannerShow(giftId)
        val dataKey: String = RoomDataCenter.instance.roomId + AppUtil.getAppLanguage() + "giftKing" + giftId
        MMKVUtil.getInstance().remove(dataKey)
    }

    /**
     * Navigates through the banner's route and then dismisses the dialog.
     */
    private fun navBanner(customizeDescEntity: BannerEntity) {
       AppApi.uploadBehavior("", null, "", "", "点击礼物说明跳转", "", RoomDataCenter.instance.roomId)
        requireView().findViewById<Group>(R.id.banner_group)?.gone()
        requireView().findViewById<Group>(R.id.gift_banner_desc_group)?.invisible()
        NavUtil.nav(context, customizeDescEntity)
        dismissAllowingStateLoss()
    }

    /**
     * Debounced. Toggles the pool panel and flips the arrow icon, picking the panel background by
     * layout direction. The final click listener closes the panel when the panel itself is tapped.
     */
    private fun togglePoolGift(poolGifBtn: TouchDownImageView) {
        if (SimpleFastDoubleClick.isFastDoubleClick()) {
            return
        }
        requireView().findViewById<RelativeLayout>(R.id.poolGiftLayout)?.apply {
            setOnClickListener {} // 防止事件冒泡
            requireView().findViewById<RelativeLayout>(R.id.poolGiftBodyLayout)?.apply {
                if (this@RoomGiftDialog.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    setBackgroundResource(R.mipmap.gift_show_bg)
                } else {
                    setBackgroundResource(R.mipmap.gift_show_bg_rtl)
                }
            }
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
                poolGifBtn.setImageResource(R.mipmap.icon_gift_arrows_down)
            } else {
                visibility = View.VISIBLE
                poolGifBtn.setImageResource(R.mipmap.icon_gift_arrows_up)
            }
            setOnClickListener {
                if (!SimpleFastDoubleClick.isFastDoubleClick()) {
                    visibility = View.GONE
                    poolGifBtn.setImageResource(R.mipmap.icon_gift_arrows_down)
                }
            }
        }
    }

    /**
     * Shows the empty crown slot; tapping it still opens this gift's ranking.
     */
    internal fun showEmptyCrown(giftId: String) {
        requireView().findViewById<ConstraintLayout>(R.id.crownLay)?.visible()
        requireView().findViewById<AppCompatImageView>(R.id.crownEmptyAvatar)?.let {
            it.visible()
            it.setOnClickListener {
                RoomDataCenter.instance.controller.showGiftRanking(giftId)
            }
        }
        requireView().findViewById<ShapeableImageView>(R.id.crownAvatar)?.gone()
    }

    /**
     * Opens the recipient popup when the list has users. The seat list plus any unseated target is
     * marked from the shared selection and handed to the popup through NativeDataHolder, and the
     * popup's callbacks update the selection through operateToUser with that same list.
     */
    private fun showSendUsers(v: View) {
        if (TouchUtil.isFastClick()) {
            return
        }
        if (context == null) {
            return
        }
        val roomDataCenter = RoomDataCenter.instance
        val controller = roomDataCenter.controller
        var users = controller.getSeatList(true).toMutableList()
        if (toUserId.isNotBlank()) {
            if (roomDataCenter.mOnSeatUsers.isEmpty() || !roomDataCenter.mOnSeatUsers.any { it.key == toUserId }) {
                if (toUserId != RoomDataCenter.instance.roomInfo?.managerUserId) {
                    val roomUser = RoomUser().apply {
                        userId = toUserId
                        nickName = toUserName
                        headImg = toHeadImg
                    }
                    (users as MutableList<RoomUser>).add(0, roomUser)
                }
            }
        }
        if (!CollectionUtil.isEmpty(users)) {
            if (!CommonInfoProvider.cacheSelectedSeatUserIds.isNullOrEmpty()) {
                if (users.isNotEmpty()) {
                    users.forEachIndexed { index, user ->
                        CommonInfoProvider.cacheSelectedSeatUserIds?.forEach {
                            if (user.userId == it) {
                                users[index].sendGiftSelected = true
                            }
                        }
                    }
                }
            }
            NativeDataHolder.saveData("roomGiftUser_userIds", users)
            userPop = RoomGiftUsersPop(context)
            userPop?.listener = (object : RoomGiftUsersPop.OnItemSelectedListener {
                override fun onItemSelected(user: RoomUser) {
                    operateToUser(true, user.userId, users)
                }
                override fun onItemUnSelected(user: RoomUser) {
                    operateToUser(false, user.userId, users)
                }
            })
            val layoutGravity = CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_BOTTOM)
            userPop?.showBashOfAnchor(v, layoutGravity, 0, 0)
        }
    }

    @SuppressLint("InflateParams")
    private fun showTip() {
        // Cleared first so the tip shows once. The tip waits for the sendIv layout pass so its
        // position is known; the listener removes itself to run once, then starts
        // RoomGiftDialogShowTipCoroutine on IO in the room context's lifecycleScope, and nothing
        // happens when that context is gone.
        CommonInfoProvider.showRoomGiftTip = false
        requireView().findViewById<TouchDownTextView>(R.id.sendIv)?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    requireView().findViewById<TouchDownTextView>(R.id.sendIv)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val mContext = RoomDataCenter.instance.controller.mContext
                    val lifecycleOwner = mContext?.get()
                    val lifecycle = lifecycleOwner?.lifecycleScope
                    if (lifecycle != null) {
                        CoroutinesUtil.launchIO(lifecycle, RoomGiftDialogShowTipCoroutine(this@RoomGiftDialog))
                    }
                }
            }
        )
    }

    /**
     * Toggles select-all and starts from an empty selection. On: every seat user, plus the
     * unseated non-manager target at the top, is marked and selected. Off: releaseToUserInfo()
     * resets the row.
     */
    private fun switchSendAll() {
        requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected =
            !(requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected ?: false)
        isSelectedAll = requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected ?: false
        CommonInfoProvider.cacheSelectedSeatUserIds.clear()
        var currentSeatList: MutableList<RoomUser>
        if (isSelectedAll) {
            val seatList =
                RoomDataCenter.instance.controller.getSeatList(true)
            currentSeatList = seatList.toMutableList()
            if (toUserId.isNotBlank()) {
                if (RoomDataCenter.instance.mOnSeatUsers.isEmpty() ||
                    !RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }
                ) {
                    if (toUserId != RoomDataCenter.instance.roomInfo?.managerUserId) {
                        val roomUser = RoomUser()
                        roomUser.userId = toUserId
                        roomUser.nickName = toUserName
                        roomUser.headImg = toHeadImg
                        currentSeatList.add(0, roomUser)
                    }
                }
            }
            if (currentSeatList.isNotEmpty()) {
                currentSeatList.forEach {
                    it.sendGiftSelected = true
                    CommonInfoProvider.cacheSelectedSeatUserIds.add(it.userId)
                }
            }
            refreshToUserInfo(CommonInfoProvider.cacheSelectedSeatUserIds, currentSeatList)
        } else {
            releaseToUserInfo()
        }
        EventBus.getDefault().post(
            EventRoomSeatSelected()
        )
    }

    /**
     * Diamond balance with thousands grouping; also refreshed on EventDiamondUpdate.
     */
    private fun updateBalance() {
        requireView().findViewById<TextView>(R.id.balanceTv)?.text = StringUtil.convertThousand(UserAccountProvider.instance().diamond)
    }

    /**
     * With no VIP info: VIP0, next level 1, empty progress bar. Below max level, the bar width is
     * newExp/newExpNext with a floor of Float.MIN_VALUE; for example, 300/1200 fills 25%. At max
     * level the bar is full and only the experience is shown.
     */
    private fun updateVipInfo() {
        requireView().findViewById<ConstraintLayout>(R.id.vipLay)?.visible()
        val vipInfo = UserAccountProvider.instance().vipInfo
        if (vipInfo == null) {
            requireView().findViewById<TextView>(R.id.vipTv)?.text = "VIP0"
            requireView().findViewById<VipView>(R.id.nextVipView)?.setVipLevel(1)
            requireView().findViewById<AppCompatTextView>(R.id.expTv)?.text = ""
            requireView().findViewById<View>(R.id.lvProgress)?.layoutParams =
                (requireView().findViewById<View>(R.id.lvProgress)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    try {
                        matchConstraintPercentWidth = 0f
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        } else {
            UserAccountProvider.instance().vipInfo?.let { info ->
                requireView().findViewById<TextView>(R.id.vipTv)?.text = "VIP${info.vipLevel}"
                if (info.vipLevel < info.vipMaxLevel) {
                    requireView().findViewById<VipView>(R.id.nextVipView)?.setVipLevel(info.vipLevel + 1)
                    requireView().findViewById<AppCompatTextView>(R.id.expTv)?.text =
                        "${info.newExp.convert()}/${info.newExpNext.convert()}"
                    requireView().findViewById<View>(R.id.lvProgress)?.layoutParams =
                        (requireView().findViewById<View>(R.id.lvProgress)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                            try {
                                matchConstraintPercentWidth =
                                    Math.max(info.newExp.toFloat() / info.newExpNext.toFloat(), Float.MIN_VALUE)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                } else {
                    // 已满级的情况
                    requireView().findViewById<VipView>(R.id.nextVipView)?.setVipLevel(info.vipMaxLevel)
                    requireView().findViewById<AppCompatTextView>(R.id.expTv)?.text = "${info.newExp.convert()}"
                    requireView().findViewById<View>(R.id.lvProgress)?.layoutParams =
                        (requireView().findViewById<View>(R.id.lvProgress)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                            try {
                                matchConstraintPercentWidth = 1f
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                }
                requireView().findViewById<TouchDownImageView>(R.id.vipArrow)?.setOnClickListener {
                     // Opens the VIP page from CommonInfoProvider.vipUrl full screen and records a
                     // behavior event with the user id.
                     Navigator.navToHtmlFullScreen(context, CommonInfoProvider.vipUrl, null)
                     behavior("", true, "", UserAccountProvider.instance().userId)
                }
            }
        }

    }

    override fun init() {
        DebugLog.e("","RoomGiftDialog : init  -->")
        // A new list on each init, so a selection never carries over from an earlier dialog
        // instance.
        CommonInfoProvider.cacheSelectedSeatUserIds = ArrayList()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Counting-mode flush interval; a missing or non-Long value gives 0.
        clickInterval = MMKVUtil.getInstance().decodePrimitive("gift_request_interval",
            Long::class.java) as? Long ?:0
        setupData()
        updateBalance()
        updateCrystal()
        updateGold()
        // Tapping outside the panel hides the dialog, keeping it for a fast reopen, when the
        // cached catalogue is still under 10 minutes old; otherwise it dismisses it so the next
        // open reloads. Either way the selection is dropped.
        requireView().findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            DebugLog.e("","RoomGiftDialog : root : OnClickListener  -->")
            val cacheStr =
                MMKVUtil.getInstance().decodePrimitive(RoomDataCenter.instance.roomId + AppUtil.getAppLanguage(), String::class.java)
            val jsonStr = when (cacheStr) {
                is String -> cacheStr
                else -> ""
            }
            var json = jsonStr
            var respGiftListEntity: RespGiftListEntity? = GsonManager.getDefaultGson().fromJson(json, object : TypeToken<RespGiftListEntity?>() {}.type)
            if (respGiftListEntity == null) {
                respGiftListEntity = RespGiftListEntity()
            }
            val timeThreshold = System.currentTimeMillis() - (10 * 60 * 1000)
            if (respGiftListEntity.insertTime > timeThreshold) {
                DebugLog.e("","" )
                CommonInfoProvider.cacheSelectedSeatUserIds.clear()
                EventBus.getDefault().post(
                    EventRoomSeatSelected()
                )
                dialog?.hide()
                RoomDataCenter.instance.giftDialogVisibility = false
            } else {
                DebugLog.e("","" )
                dismissAllowingStateLoss()
            }

        }
        // Recharge hides the dialog instead of dismissing it, so the pay flow's dismiss events can
        // bring it back.
        requireView().findViewById<TouchDownConstraintLayout>(R.id.rechargeLay)?.setOnClickListener {
            DebugLog.e("","RoomGiftDialog : rechargeLay : OnClickListener  -->")
            DebugLog.e("", "" )
           AppApi.uploadBehavior("", null, "", "", "", null, RoomDataCenter.instance.roomInfo?.roomId)
            dialog?.hide()
            RoomDataCenter.instance.giftDialogVisibility = false
            RoomDataCenter.instance.needDismissGiftDialog = false
            RoomDataCenter.instance.controller.showPayDiamond()
        }
        requireView().findViewById<ConstraintLayout>(R.id.goldFooter)?.setOnClickListener {
            DebugLog.e("","RoomGiftDialog : goldFooter : OnClickListener  -->")
            DebugLog.e("", "")
            dialog?.hide()
            RoomDataCenter.instance.giftDialogVisibility = false
            RoomDataCenter.instance.needDismissGiftDialog = false
            RoomDataCenter.instance.controller.showPayGold()
        }
        // In counting mode a tap only raises clickCount for the runnable to flush; otherwise each
        // tap sends the current amount once.
        requireView().findViewById<TouchDownTextView>(R.id.sendIv)?.setOnClickListener {
            hideTip()
            if (isNeedDelayed) {
                clickCount ++
            } else {
                send(CommonInfoProvider.cacheSelectedSeatUserIds ?: arrayListOf(), amount, 1)
            }

        }
        // Passes every touch on the larger sendIvClick area to sendIv and consumes it, so that
        // area acts like the send button.
        requireView().findViewById<View>(R.id.sendIvClick)?.setOnTouchListener { v, event ->
            requireView().findViewById<TouchDownTextView>(R.id.sendIv)
                ?.onTouchEvent(event)
            true
        }
        requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.setOnClickListener {
            AppApi.uploadBehavior("", null, "", "", "", null, RoomDataCenter.instance.roomInfo?.roomId)
            switchSendAll()
        }
        requireView().findViewById<View>(R.id.sendNumLayClick)?.setOnClickListener {
            showAmount()
        }
        // The first-recharge icon appears only when the user has joined first recharge, an icon
        // exists for the current app language, and AppUtil.isChuanYin() is false.
        if (CommonInfoProvider.isJoinFirstRecharge == "1" && !CommonInfoProvider.firstRechargeChatRoomIcon.isNullOrEmpty() && CommonInfoProvider.firstRechargeChatRoomIcon.containsKey(AppUtil.getAppLanguageString()) && "UME_GOOGLE" != "" && !AppUtil.isChuanYin()) {
            try {
                context?.let { it1 ->
                    Glide.with(requireContext())
                        .load(StringUtil.getImageUrl(CommonInfoProvider.firstRechargeChatRoomIcon[AppUtil.getAppLanguageString()], ""))
                        .listener(object : RequestListener<Drawable> {
                            // Returning false from both callbacks lets Glide finish its default
                            // handling; the icon and its click target appear only once the image
                            // has loaded, within the 60 s timeout.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                requireView().findViewById<ImageView>(R.id.firstPayIv)?.gone()
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                requireView().findViewById<ImageView>(R.id.firstPayIv)?.visible()
                                requireView().findViewById<ImageView>(R.id.firstPayIv)?.setOnClickListener {
                                    DebugLog.e("", "RoomGiftDialog : firstPayIv : OnClickListener  -->")
                                    DebugLog.e("", "")
                                    // Hides the dialog rather than dismissing it;
                                    // EventFirstPayDismiss shows it again later.
                                    dialog?.hide()
                                    RoomDataCenter.instance.giftDialogVisibility = false
                                    Navigator.navToFirstPay(context, "room")
                                    AppApi.uploadBehavior("", "", "", "")
                                }
                                AppApi.uploadBehavior("", "", "", "")
                                return false
                            }
                        })
                        .timeout(60000).into(requireView().findViewById<ImageView>(R.id.firstPayIv))
                } ?: run {
                    requireView().findViewById<ImageView>(R.id.firstPayIv)?.gone()
                }
            } catch (e: Exception) {
                requireView().findViewById<ImageView>(R.id.firstPayIv)?.gone()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.firstPayIv)?.gone()
        }
        requireView().findViewById<TouchDownConstraintLayout>(R.id.onSeatUsersLay)?.setOnClickListener { v ->
            showSendUsers(v)
        }
        // 设置文字渐变色
        requireView().findViewById<TextView>(R.id.poolGiftDialogTitleTxt)?.apply {
            // Vertical white-to-yellow gradient over the text height, clamped beyond it.
            val textWidth = paint.measureText(text.toString())
            val textHeight = textSize
            val linearGradient = LinearGradient(0f, 0f, 0f, textHeight, intArrayOf(
                Color.WHITE,
                Color.YELLOW,
            ), null, Shader.TileMode.CLAMP)
            paint.setShader(linearGradient)
        }
    }

    /**
     * Unregistered here instead of in onDestroyView, so events can still arrive between view
     * teardown and destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DebugLog.e("", "RoomGiftDialog : onDestroyView --> hashCode = ${this.hashCode()} , noResetGiftDialogVisibilityMark = $noResetGiftDialogVisibilityMark")
        // Clearing isNeedDelayed stops the flush loop after its next posted run.
        isNeedDelayed = false
        fragments.clear()
        viewPagerAdapter = null;
        tabAdapter = null;
        amountList = null;
        // The target is removed from the shared selection and its fields are cleared before
        // releaseToUserInfo, so that call does not add it back.
        if (toUserId.isNotEmpty() && CommonInfoProvider.cacheSelectedSeatUserIds.contains(toUserId)) {
            CommonInfoProvider.cacheSelectedSeatUserIds.remove(toUserId)
        }
        toUserId = "";
        toUserName = ""
        toHeadImg = "";
        if (!noResetGiftDialogVisibilityMark) {
            DebugLog.e("","设置 giftDialogVisibility 为 false")
            RoomDataCenter.instance.giftDialogVisibility = false
        }
        releaseToUserInfo()
    }

    /**
     * A dismiss also resets select-all and the recipient row, and tells listeners through
     * EventRoomSeatSelected.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isSelectedAll = false
        releaseToUserInfo()
        EventBus.getDefault().post(
                EventRoomSeatSelected()
        )
    }

    @Subscribe
    public fun onEvent(event: EventGiftInnerViewPagerChanged) {
        // A page change inside a fragment drops both selections and the prop expiry footer; send()
        // then refuses until something new is picked.
        this.amId = ""
        this@RoomGiftDialog.giftId = ""
        requireView().findViewById<Group>(R.id.propFooter)?.visibility = View.GONE
    }

    /**
     * Sizes the window to full screen on each start; if that throws, it falls back to full width
     * and wrapped height.
     */
    override fun onStart() {
        super.onStart()
        try {
            val dialog = dialog
            // 获取dialog的window对象，如果为空则直接返回
            val window = dialog?.window
            // 给dialog的尺寸赋值为全屏
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } catch (e: Exception) {
            val dialog = dialog
            val window = dialog?.window
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Shows a hidden dialog again with amount 1, refreshed VIP info and a new recipient row. The
     * target-user rules are the same as in setupData, except that the unseated-target branch
     * refreshes the row and returns at once.
     */
    fun showGiftDialog() {
        requireView().findViewById<TouchDownImageView>(R.id.sendAllIv)?.isSelected = false
        if (!AppUtil.checkActivityDestroy(activity)) {
            dialog?.show()
        }
        amount = 1
        requireView().findViewById<AutoFitTextView>(R.id.sendNumTv)?.text = amount.toString()
        updateVipInfo()
        val currentSeatUserList =
            RoomDataCenter.instance.controller.getSeatList(true).toMutableList()
        currentSeatUserList.forEach {
            it.sendGiftSelected = false
        }
        arguments?.run {
            toUserId = getString("USER_ID", "")
            toUserName = getString("NICK_NAME", "")
            toHeadImg = getString("HEAD_IMG", "")
            if (toUserId.isNotBlank()) {
                if (RoomDataCenter.instance.mOnSeatUsers.isEmpty() ||
                    !RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }
                ) {
                    if (toUserId != RoomDataCenter.instance.roomInfo?.managerUserId) {
                        CommonInfoProvider.cacheSelectedSeatUserIds.add(0, toUserId)
                        val roomUser = RoomUser().apply {
                            userId = toUserId
                            nickName = toUserName
                            headImg = toHeadImg
                        }
                        currentSeatUserList.add(0, roomUser)
                        refreshToUserInfo(CommonInfoProvider.cacheSelectedSeatUserIds, currentSeatUserList)
                        return
                    }
                }
                CommonInfoProvider.cacheSelectedSeatUserIds.add(0, toUserId)
                if (RoomDataCenter.instance.mOnSeatUsers.isNotEmpty() && RoomDataCenter.instance.mOnSeatUsers.any { it.key == toUserId }) {
                    currentSeatUserList.forEach {
                        it.sendGiftSelected = (it.userId == toUserId)
                    }
                }
            }
        }
        refreshToUserInfo(CommonInfoProvider.cacheSelectedSeatUserIds, currentSeatUserList)
    }

    /**
     * Plays the animated WebP "loading.webp" from assets; it needs the room controller's context,
     * and without one nothing is shown.
     */
    override fun showLoading() {
        RoomDataCenter.instance.controller.mContext?.get()?.let {
            val loader = AssetStreamLoader(it, "loading.webp")
            val animatedDrawable: Drawable? = WebPDrawable(loader)
            // 获取带有屏幕内容内的View，并设置加载动画
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(animatedDrawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    override fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        updateBalance()
    }

    @Subscribe
    fun onEvent(event: EventCrystalUpdate) {
        updateCrystal()
    }

    @Subscribe
    fun onEvent(event: EventGoldUpdate) {
        updateGold()
    }

    /**
     * Copies the new follow state into the room member cache and into the seated user's entry, if
     * that user is seated.
     */
    @Subscribe
    fun onEvent(event: EventAttentionStatus) {
        RoomMemberCache.getInstance()
                .getMember(RoomDataCenter.instance.roomId, event.userId)?.isAttention = event.isAttention
        RoomDataCenter.instance.mOnSeatUsers[event.userId]?.let {
            (it as RoomUser).isAttention = event.isAttention
        }
    }

    /**
     * Reloads the first prop page's backpack only while in non-gift mode; the return inside
     * forEach leaves onEvent after the first prop page.
     */
    @Subscribe
    public fun onEvent(event: EventFirstPayConsume) {
        requireView().findViewById<ImageView>(R.id.firstPayIv)?.visibility = View.GONE
        run {
            fragments.forEach {
                if (it.isProp) {
                    (it as RoomPropFragment).apply {
                        if (!this@RoomGiftDialog.isGift) {
                            loadPackData()
                        }
                    }
                    return
                }
            }
        }
    }

    @Subscribe
    public fun onEvent(event: EventBagNewProp) {
        run {
            fragments.forEach {
                if (it.isProp) {
                    (it as RoomPropFragment).apply {
                        if (!this@RoomGiftDialog.isGift) {
                            loadPackData()
                        }
                    }
                    return
                }
            }
        }
    }

    @Subscribe
    @Suppress("UNUSED_PARAMETER")
    public fun onEvent(event: EventFirstPayDismiss) {
        if (!AppUtil.checkActivityDestroy(activity)) {
            dialog?.show()
        }
    }

    /**
     * Follows the pay screen's outcome: show the hidden dialog again or dismiss it, unless the
     * activity is destroyed.
     */
    @Subscribe
    public fun onEvent(event: EventPayDismiss) {
        if (!AppUtil.checkActivityDestroy(activity)) {
            if (event.show) {
                dialog?.show()
            } else {
                dialog?.dismiss()
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventVipInfoUpdate) {
        updateVipInfo()
    }

    @Subscribe
    public fun onEvent(event: EventGiftSend) {
        // Acts only when the event names the selected gift. It sends one batch to the room
        // manager, using the current currency flags and price.
        if (event.giftId == this@RoomGiftDialog.giftId) {
            send(
                listOf(RoomDataCenter.instance.roomInfo?.managerUserId ?: ""),
                event.amount,
                1
            )
        }
    }

    private fun changeTabPosition(position: Int) {
        // Only updates the tab adapter's highlight; moving the pager is done by the callers.
        tabAdapter?.notifySingle(position)
    }

    private fun hideTip() {
        giftTipPop?.popupWindow?.dismiss()
    }

    private fun showGiftGuide() {
    }

    private fun updateCrystal() {
        requireView().findViewById<AppCompatTextView>(R.id.crystalTv)?.text =
            StringUtil.convertThousand(UserAccountProvider.instance().crystal)
    }

    private fun updateGold() {
        requireView().findViewById<AppCompatTextView>(R.id.goldTv)?.text =
            StringUtil.convertThousand(UserAccountProvider.instance().gold)
    }

    /**true 代表没显示 fasle代表显示了！！！**/
    fun isDialogHidden(): Boolean {
        // A missing Dialog gives false.
        return dialog?.isShowing?.not() ?: false
    }

    fun getNoResetGiftDialogVisibilityMark(): Boolean {
        return noResetGiftDialogVisibilityMark
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * Read by onDestroyView to decide whether to reset RoomDataCenter.giftDialogVisibility.
     */
    fun setNoResetGiftDialogVisibilityMark(noResetGiftDialogVisibilityMark:Boolean){
        this.noResetGiftDialogVisibilityMark = noResetGiftDialogVisibilityMark
    }

}
