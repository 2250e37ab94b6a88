/*
 * Builds a one-to-one gift panel that shows tabbed pages of gifts and props, a send-count selector
 * and diamond, crystal and gold balances. Construction inflates the layout, registers on EventBus
 * and calls setupData. setupData reuses a cached gift list from MMKV if it is under ten minutes
 * old, and otherwise loadFromServer fetches the list and rewrites the cache. Item clicks inside
 * the page fragments write the shared selection state (isGift, giftId, amId, isCrystal, isGold)
 * and switch footers, and send() reads that state to pick the gift or prop request. Balance labels
 * refresh through EventBus events, including the events that send() itself posts.
 */
package com.bribemex.kisslive.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventCrystalUpdate
import com.bribemex.kisslive.eventbus.EventDiamondUpdate
import com.bribemex.kisslive.eventbus.EventDynamicSendGiftSuccess
import com.bribemex.kisslive.eventbus.EventGiftInnerViewPagerChanged
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.eventbus.EventSendPropSuccess
import com.bribemex.kisslive.model.PropInfoEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.GiftInfoEntity
import com.bribemex.kisslive.net.bean.resp.GiftTitleEntity
import com.bribemex.kisslive.net.bean.resp.RespGiftListData
import com.bribemex.kisslive.net.bean.resp.RespGiftListEntity
import com.bribemex.kisslive.net.bean.resp.RespSendGift
import com.bribemex.kisslive.net.bean.resp.RespSendProp
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomGiftFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.RoomGiftTabAdapter
import com.bribemex.kisslive.ui.fragment.RoomGiftFragment
import com.bribemex.kisslive.ui.fragment.RoomPropFragment
import com.bribemex.kisslive.ui.widget.dialog.RoomGiftDialogLoadingListener
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.RoomGiftAmountPop
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.DateUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import kotlinx.android.synthetic.main.view_p2p_gift.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

class P2PGiftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RoomGiftDialogLoadingListener {

    private var isSelectedAll = false
    private var tabAdapter: RoomGiftTabAdapter? = null
    private var viewPagerAdapter: RoomGiftFragmentPagerAdapter? = null
    /**
     * One fragment per tab, in the same order as the tab list and pager pages, so one index
     * addresses all three; initPages only appends, so callers clear it first.
     */
    private val fragments = ArrayList<RoomGiftFragment>()
    /**
     * Count sent with each request; starts at 1 and is replaced by the first entry of
     * sendGiftNumberConfig when a list arrives.
     */
    private var amount = 1
    private var amountList: List<Int>? = null
    private var isCrystal = false
    private var isGold = false
    private var crystalPrice = 0
    private var goldPrice = 0
    /**
     * Recipient id for both send requests and the behavior report; empty until setToUserId is
     * called.
     */
    private var toUserId = ""
    /**
     * Used by initPages if set; otherwise initPages casts the context to BaseActivity and uses its
     * supportFragmentManager.
     */
    var fragmentManager: FragmentManager? = null

    /**
     * Chooses the branch in send(): true uses giftId and sendGifts, false uses amId and sendProps.
     */
    private var isGift = true
    private var giftId = ""    // 选择的礼物id
    private var amId = ""      // 选择的道具id

    /**
     * Cache key prefix; the app language is appended so each language keeps its own cached list,
     * and the bare prefix is also given to every RoomGiftFragment as its cache tag.
     */
    private val SAVE_GIFT_KEY = "P2P_GIFT"

    init {
        init(defStyleAttr)
    }

    /**
     * The layout is inflated first so the synthetic view references used below resolve;
     * registration comes before setupData so events posted while pages load are received.
     */
    private fun init(defStyleAttr: Int) {
        inflate(context, R.layout.view_p2p_gift, this)

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        setupData()

        rechargeLay?.setOnClickListener {
            Navigator.navToWallet(context)
        }
        goldRechargeLay?.setOnClickListener {
            Navigator.navToWallet(context)
        }

        sendIv?.setOnClickListener { send() }
        sendNumLay?.setOnClickListener { showAmount() }

        // Seeds all three labels from UserAccountProvider; later changes arrive through the
        // onEvent handlers.
        updateBalance()
        updateCrystal()
        updateGold()
    }

    private fun updateBalance() {
        // Diamonds are shown as the raw number, while crystal and gold go through convertThousand.
        balanceTv?.text = UserAccountProvider.instance().diamond.toString()
    }
    private fun updateCrystal() {
        crystalTv?.text = StringUtil.convertThousand(UserAccountProvider.instance().crystal)
    }
    private fun updateGold() {
        goldTv?.text = StringUtil.convertThousand(UserAccountProvider.instance().gold)
    }

    /**
     * Called by setupData when the cache is missing, empty or stale; on success it builds the
     * pages and writes the response content back under the language-specific key.
     */
    private fun loadFromServer() {

        showLoading()

        ChatRoomApi.getGiftListData("3", "")
            .subscribe(object : DefaultSubscriber<RespGiftListData>() {

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    toast(message)
                    hideLoading()
                    // Only the API-error path disposes the subscriber; both error paths hide the
                    // loading view.
                    dispose()
                }

                override fun onNetError(message: String?) {
                    toast(R.string.net_error)
                    hideLoading()
                }

                override fun onSuccess(data: RespGiftListData?) {
                    try {
                        if (data != null) {
                            if (!CollectionUtil.isEmpty(data.content?.sendGiftNumberConfig)) {
                                amountList = data.content?.sendGiftNumberConfig
                                // The first configured count becomes the default, e.g. a config of
                                // [5, 10, 99] starts amount at 5.
                                amount = amountList?.get(0) ?: 1
                                sendNumTv?.text = amount.toString()
                            }
                            if (!CollectionUtil.isEmpty(data.content?.giftTypeList)) {
                                initPages(data.content?.giftTypeList ?: ArrayList())
                                // The timestamp is set before toJson on the next line so the
                                // cached record carries it, and setupData compares it against its
                                // ten-minute cutoff.
                                data.content?.insertTime = System.currentTimeMillis()
                            }
                            // The write runs whenever data is non-null, even if no tabs were
                            // built; any exception in this block is swallowed and hideLoading
                            // still runs.
                            MMKVUtil.getInstance().encodePrimitive(SAVE_GIFT_KEY + AppUtil.getAppLanguage(), data.content.toJson())
                        } else {
                            toast(R.string.net_error)
                        }
                    } catch (e: Exception) {

                    }

                    hideLoading()
                }
            })
    }

    /**
     * Returns early with a toast when nothing is selected on the current mode, so neither request
     * nor the click tracking happens in that case.
     */
    private fun send() {
        if (isGift) {
            if (TextUtils.isEmpty(giftId)) {
                toast(resources.getString(R.string.unselected_gift))
                return
            }
            ChatRoomApi.sendGifts("1", giftId, toUserId, amount, 1)
                .subscribe(object : DefaultSubscriber<RespSendGift>() {
                    override fun onSuccess(gift: RespSendGift?) {
                        if (gift != null) {
                            // The response carries the new diamond and crystal balances; storing
                            // them and posting the events refreshes this view's labels through its
                            // own onEvent handlers and any other subscribers.
                            UserAccountProvider.instance().diamond = gift.diamond
                            UserAccountProvider.instance().crystal = gift.crystal
                            EventBus.getDefault().post(EventDiamondUpdate())
                            EventBus.getDefault().post(EventCrystalUpdate())
                            EventBus.getDefault().post(EventDynamicSendGiftSuccess())
                            // isCrystal still holds the flag from the last gift click, so it picks
                            // the tracking event for this send.
                            if (isCrystal) {
                                track("consume_crystal")
                            } else {
                                track("consume_gift_suc")
                            }
                        }
                    }

                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        toast(message)
                    }

                    override fun onNetError(message: String?) {
                        toast(R.string.net_error)
                    }
                })
        } else {
            if (TextUtils.isEmpty(amId)) {
                toast(resources.getString(R.string.unselected_gift))
                return
            }
            ChatRoomApi.sendProps("1", amId, toUserId, amount, 1)
                .subscribe(object : DefaultSubscriber<RespSendProp>() {
                    override fun onSuccess(prop: RespSendProp?) {
                        if (prop != null) {
                            // Passes the prop id and count from the response to subscribers.
                            EventBus.getDefault().post(EventSendPropSuccess(prop.amId, prop.propNum))
                        }
                    }

                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        toast(message)
                    }

                    override fun onNetError(message: String?) {
                        toast(R.string.net_error)
                    }
                })
        }
        // Runs as soon as either request is issued, before its result is known.
        track("send_gift_click")
    }

    private fun showAmount() {
        // Ignores rapid repeated taps so the popup is not opened twice.
        if (TouchUtil.isFastClick()) {
            return
        }
        if (context != null && !CollectionUtil.isEmpty(amountList)) {
            // The current list and amount are stored in NativeDataHolder under fixed keys before
            // the popup is created.
            NativeDataHolder.saveData("roomGiftAmount_amountList", amountList)
            NativeDataHolder.saveData("roomGiftAmount_amount", amount)
            val pop: RoomGiftAmountPop = RoomGiftAmountPop(context!!)
            pop.listener = (object : RoomGiftAmountPop.OnItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    // Whatever value the popup passes to onItemSelected becomes the send count and
                    // the label text.
                    amount = position
                    sendNumTv?.text = amount.toString()
                }
            })
            // Anchors the popup horizontally centered and above the count button.
            pop.showBashOfAnchor(sendNumLay, CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.CENTER_HORI or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0)
        }
    }

    /**
     * Builds one fragment per title entity, wires the shared click listeners, then sets up the
     * pager, the tab strip and the initially selected page; any exception is swallowed.
     */
    private fun initPages(list: List<GiftTitleEntity>) {
        try {
            // One listener instance is shared by every prop page; it switches the view into prop
            // mode and hides the three gift-side footers.
            val propClickListener = object : RoomPropFragment.OnItemClickListener {
                override fun onItemClick(entity: PropInfoEntity?) {
                    isGift = false
                    amId = entity?.amId ?: ""
                    isGift = false
                    giftFooter?.visibility = View.GONE
                    crystalFooter?.visibility = View.GONE
                    goldFooter?.visibility = View.GONE
                    // The prop footer shows only when isExpire is "1", with the expiry time
                    // formatted as date and time.
                    if (entity != null && TextUtils.equals("1", entity.isExpire)) {
                        propFooter?.visibility = View.VISIBLE
                        expirationDataTv?.text = DateUtil.formatTime(entity.expireTime, "yyyy-MM-dd HH:mm:ss")
                    } else {
                        propFooter?.visibility = View.GONE
                    }
                }
            }
            // One listener shared by every gift page; it switches to gift mode and shows exactly
            // one footer chosen by currency.
            val giftClickListener = object : RoomGiftFragment.OnItemClickListener {
                override fun onItemClick(entity: GiftInfoEntity?, position: Int) {
                    if (entity?.isCrystal == "1") {
                        isCrystal = true
                        crystalPrice = entity?.crystalPrice ?: 0
                    } else {
                        isCrystal = false
                    }
                    isGift = true
                    giftId = entity?.id ?: ""
                    propFooter?.visibility = View.GONE
                    if (entity != null) {
                        // Crystal is checked before gold, so an entity with isCrystal "1" and
                        // isGold "1" shows the crystal footer and sets isGold false.
                        if (entity.isCrystal == "1") {
                            isCrystal = true
                            isGold = false
                            crystalPrice = entity.crystalPrice ?: 0
                            giftFooter?.visibility = View.GONE
                            crystalFooter?.visibility = View.VISIBLE
                            goldFooter?.visibility = View.GONE
                        } else if(entity.isGold == "1") {
                            isCrystal = false
                            isGold = true
                            goldPrice = entity.goldPrice ?: 0
                            giftFooter?.visibility = View.GONE
                            crystalFooter?.visibility = View.GONE
                            goldFooter?.visibility = View.VISIBLE
                        } else {
                            isCrystal = false
                            isGold = false
                            giftFooter?.visibility = View.VISIBLE
                            crystalFooter?.visibility = View.GONE
                            goldFooter?.visibility = View.GONE
                        }
                    } else {
                        // A null entity leaves giftId empty and hides all three footers, so send()
                        // will refuse until another item is picked.
                        giftFooter?.visibility = View.GONE
                        crystalFooter?.visibility = View.GONE
                        goldFooter?.visibility = View.GONE
                    }
                }
            }
            for (entity in list) {
                // A tab whose typeId is "10" gets a RoomPropFragment; every other tab gets a
                // RoomGiftFragment carrying the cache tag and this view as loading listener.
                if (TextUtils.equals(entity.typeId, "10")) {
                    val propFragment = RoomPropFragment()
                    propFragment.forP2P = (true)
                    propFragment.propClickListener = (propClickListener)
                    val propBundle = Bundle()
                    propBundle.putString("typeId", entity.typeId)
                    propFragment.setArguments(propBundle)
                    fragments.add(propFragment)
                } else {
                    val fragment = RoomGiftFragment()
                    fragment.forP2P = (true)
                    fragment.giftClickListener = (giftClickListener)
                    fragment.setCacheTag(SAVE_GIFT_KEY)
                    fragment.setRoomGiftDialogLoadingListener(this)
                    val bundle = Bundle()
                    bundle.putString("typeId", entity.typeId)
                    fragment.setArguments(bundle)
                    fragments.add(fragment)
                }
            }

            viewPagerAdapter = RoomGiftFragmentPagerAdapter(
                fragmentManager ?: (context as BaseActivity).supportFragmentManager,
                fragments
            )
            viewPager?.adapter = viewPagerAdapter
            // Stops the pager from saving and restoring its own state, so the page set is always
            // the one built here.
            viewPager?.isSaveEnabled = false
            // Keeps every page alive so switching tabs does not recreate fragments or lose their
            // lists.
            viewPager?.offscreenPageLimit = fragments.size

            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
                // Clearing both ids means a selection made on the previous page can never be sent
                // from the new one.
                override fun onPageSelected(position: Int) {
                    amId = ""
                    giftId = ""
                    fragments[position].resetDefault()
                    changeTabPosition(position)
                    tabRecycler?.smoothScrollToPosition(position)
                }
            })

            tabRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            tabAdapter = RoomGiftTabAdapter(list)
            // Tab clicks only move the pager; the resulting onPageSelected does the reset and tab
            // highlight.
            tabAdapter?.setOnItemClickListener { adapter, view, position ->
                viewPager?.currentItem = position
            }
            tabRecycler?.adapter = tabAdapter
            ViewUtil.setNoFlash(tabRecycler)

            // Opens on the second tab when there is more than one, e.g. three tabs start on index
            // 1 and a single tab on index 0.
            val selectGroupPosition = if (fragments.size > 1) 1 else 0
            viewPager?.currentItem = selectGroupPosition

            changeTabPosition(selectGroupPosition)
            // With an empty list this index throws and the surrounding catch swallows it, but both
            // callers pass only non-empty lists.
            fragments[selectGroupPosition].initDefault()
        } catch (e: Exception) {

        }
    }

    /**
     * Drops references held by the view; EventBus unregistration happens separately in
     * onDetachedFromWindow.
     */
    fun destroy() {
        fragments.clear()
        tabAdapter = null
        amountList = null
        fragmentManager = null
    }

    override fun hideLoading() {
        // Clears the loading image before hiding the view.
        loadingView?.let { clear(it) }
        loadingView?.let { gone(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in init so the detached view no longer receives events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: EventDiamondUpdate) {
        updateBalance()
    }

    /**
     * Android also calls this when an ancestor's visibility changes, so a report is sent each time
     * the panel becomes visible through any ancestor.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            // Reports a behavior event with fixed labels and the current recipient id.
            AppApi.uploadBehavior("消息", null,
                "点击", "一对一消息", "礼物", "",
                toUserId
            )
        }
    }

    fun setToUserId(toUserId: String) {
        this.toUserId = toUserId
    }

    // 优先读缓存，10分钟内不对服务器发起请求
    @SuppressLint("CheckResult")
    fun setupData() {
        // Cleared first because initPages appends to the list.
        fragments.clear()
        // The cache is read and parsed on the IO scheduler, and the result is handled on the main
        // thread; errors are ignored.
        Observable.create<Any> { emitter ->
            val json = MMKVUtil.getInstance().decodePrimitive(SAVE_GIFT_KEY + AppUtil.getAppLanguage(), String::class.java)
            var dataStr = json as? String
            if (dataStr == null) {
                dataStr = ""
            }
            // A missing key becomes an empty string, which Gson parses to null, so the fallback
            // yields an empty entity that later triggers a server load.
            val data = GsonManager.getDefaultGson().fromJson<RespGiftListEntity>(dataStr, object : TypeToken<RespGiftListEntity?>() {}.type) ?: RespGiftListEntity()
            // Cutoff example: at now = 1,000,000,000 ms the cutoff is 999,400,000, so a record
            // with insertTime 999,500,000 (about eight minutes old) is reused.
            val time = System.currentTimeMillis() - 10 * 60 * 1000
            if (data.insertTime > time) {
                emitter.onNext(data)
            } else {
                // A stale record is replaced by an empty entity, which the subscriber treats the
                // same as a missing cache.
                emitter.onNext(RespGiftListEntity())
            }
            emitter.onComplete()
        }.subscribeOn(RxSchedulersHelper.schedulersIO())
            .observeOn(RxSchedulersHelper.schedulersAndroidMain())
            .subscribe({ data ->
                if (data is RespGiftListEntity && !CollectionUtil.isEmpty(data.giftTypeList)) {
                    initPages(data.giftTypeList ?: ArrayList())
                    if (!CollectionUtil.isEmpty(data.sendGiftNumberConfig)) {
                        amountList = data.sendGiftNumberConfig
                        amount = amountList?.get(0) ?: 1
                        sendNumTv?.text = amount.toString()
                    }
                } else {
                    // Reached when the entity has no tabs, whether the cache was absent, stale or
                    // empty.
                    loadFromServer()
                }
            }, {

            })
    }

    override fun showLoading() {
        // A new animated WebP drawable is decoded from assets on every call.
        val drawable = WebPDrawable(AssetStreamLoader(context, "loading.webp"))
        loadingView?.setImageDrawable(drawable)
        loadingView?.let { visible(it) }
    }

    @Subscribe
    fun onEvent(event: EventCrystalUpdate) {
        updateCrystal()
    }

    @Subscribe
    fun onEvent(event: EventGoldUpdate) {
        updateGold()
    }

    @Subscribe
    fun onEvent(event: EventGiftInnerViewPagerChanged) {
        // Clears both selections when an inner pager changes page, and hides the prop footer that
        // only made sense for the old selection.
        amId = ""
        giftId = ""
        propFooter?.visibility = View.GONE
    }

    private fun changeTabPosition(position: Int) {
        // The null check lets this run safely before initPages has created the adapter.
        if (tabAdapter != null) {
            tabAdapter?.notifySingle(position)
        }
    }
}
