/*
 * Shows a paged, pull-to-refresh list of warm-up activities. The type argument decides both the
 * request and the layout: "subscription" and "mine" each have their own list request, and any
 * other type uses the general list filtered by roomId. Only "all" uses the big-image adapter,
 * which can also show a banner row. Each page request is followed by a banner request, and both
 * outcomes end in bindData, which builds the adapter on a first page and appends on later pages.
 * The rowStart offset and isReturnEnd flag are shared paging state sent with every request.
 * Booking, unbooking and cancelling post EventBus events that this and other registered instances
 * handle to patch or reload their lists.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventRefreshWarmUp
import com.bribemex.kisslive.eventbus.EventSubscriptionWarmUp
import com.bribemex.kisslive.eventbus.EventWarmUpCancelWarmUp
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.MultiItemEntity
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.WarmUpActivityApi
import com.bribemex.kisslive.net.bean.resp.BaseResponseEntity
import com.bribemex.kisslive.net.bean.resp.RespOfficialWarmUp
import com.bribemex.kisslive.net.bean.resp.RespWarmUpList
import com.bribemex.kisslive.net.bean.resp.WarmUpEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.ui.adapter.WarmUpListAdapter
import com.bribemex.kisslive.ui.adapter.WarmUpListSmallAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * Every view is looked up by id through requireView(). The helpers that do this must therefore run
 * only while the fragment has a view, or requireView throws.
 */
@Layout(R.layout.fragment_warm_up)
class  WarmUpFragment : BaseFragment() {

    /**
     * These are the argument keys read in initView. Callers store the list type and the room id in
     * the fragment arguments under these names.
     */
    companion object {
        @JvmStatic
        val intentType = "intentType"
        @JvmStatic
        val warmUpFragmentRoomId = "WarmUpFragmentRoomId"
    }

    /**
     * This is the list type from the arguments. When it is absent it stays empty, which selects
     * the general list request and the small adapter.
     */
    private var type: String = ""
    /**
     * This is the room filter for the general list. When it is blank, the big list may show a
     * banner row on its first page.
     */
    private var roomId: String? = ""

    /**
     * At most one of the two adapters is created per instance, and isBigImage() decides which.
     * Both stay null until the first non-empty first page arrives.
     */
    private var adapterBig: WarmUpListAdapter? = null
    private var adapterSmall: WarmUpListSmallAdapter? = null

    /**
     * This is the offset of the next page to request. refreshData resets it to 0 and each returned
     * page advances it by its size, so with rows = 20 a full first page moves it to 20.
     */
    var rowStart: Int = 0
    val rows: Int = 20

    /**
     * The registration is guarded because EventBus throws when the same subscriber registers
     * twice, which could happen if initView runs again for this instance.
     */
    override fun initView(view: View?) {
        if (EventBus.getDefault().isRegistered(this).not()) EventBus.getDefault().register(this)

        type = arguments?.getString(intentType) ?: ""

        roomId = arguments?.getString(warmUpFragmentRoomId) ?: ""

        // setSmartRefresh ends with autoRefresh, which starts the first load. Responses arrive
        // asynchronously, so setRev installs the layout manager before bindData can set an
        // adapter.
        setSmartRefresh()

        setRev()
    }

    /**
     * Loads the next page for the current list type ("subscription", "mine", otherwise all).
     */
    fun loadData() {
        // A load from offset 0 is a fresh reload, so the end flag left by the previous paging run
        // is cleared before the request is sent.
        if (rowStart == 0) {
            isReturnEnd = false
        }

        // The when yields the chosen request, which may be null. It is then bound to this
        // fragment's lifecycle through AutoDispose, so its callbacks stop after disposal.
        when (type) {
            "subscription" -> {
                WarmUpActivityApi.getWarmUpSubscriptionList(rowStart, rows, isReturnEnd)
            }
            "mine" -> {
                WarmUpActivityApi.getWarmUpMineList(rowStart, rows, isReturnEnd)
            }
            else -> {
                WarmUpActivityApi.getWarmUpList(rowStart, rows, roomId?:"", isReturnEnd = isReturnEnd)
            }
        }?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))?.subscribe(object : DefaultSubscriber<RespWarmUpList>() {
            // On an error the indicators are ended and a toast is shown, but the current list is
            // left as it is and no banner request is made.
            override fun onApiError(code: Int, message: String?, data: Any?) {
                stopRefresh()
                message.toastNow()
            }

            override fun onNetError(message: String?) {
                stopRefresh()
                R.string.net_error.toastNow()
            }

            override fun onSuccess(entity: RespWarmUpList?) {
                stopRefresh()

                // isRefresh is computed before rowStart is advanced. As a result the page from
                // offset 0 rebuilds the adapter, and later pages are appended.
                getBanner(entity, rowStart == 0)

                // For example, offset 0 with 20 items returned gives 20, and a later page of 7
                // gives 27. A null list adds 0, so the next load asks for the same offset again.
                rowStart += entity?.activityList?.size ?: 0
            }

        })
    }

    /**
     * This end-of-data flag is sent with every page request. It is only ever set to true from a
     * response, and only cleared when a load starts at offset 0.
     */
    private var isReturnEnd = false

     /**
      * Fetches the official banner once a page has loaded. Success, API error and network error
      * all end in bindData with the same page; the error paths simply bind without a banner.
      */
     private fun getBanner(respValue: RespWarmUpList?, isRefresh: Boolean) {
         AppApi.getOfficialWarmUp()?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
             ?.subscribe(object : DefaultSubscriber<RespOfficialWarmUp>() {
                 override fun onSuccess(respBanner: RespOfficialWarmUp?) {
                     bindData(
                         respValue, isRefresh,
                         if (respBanner?.bannerList.isNullOrEmpty()) {
                             null
                         } else {
                             respBanner?.bannerList
                         }
                     )
                 }

                 override fun onApiError(code: Int, message: String?, data: Any?) {
                     bindData(respValue, isRefresh, null)
                 }

                 override fun onNetError(message: String?) {
                     bindData(respValue, isRefresh, null)
                 }
             })
    }

    /**
     * On a first page with items, this creates the adapter once and afterwards reuses it by
     * resetting its data. An empty first page shows the empty view, later pages are appended, and
     * empty later pages change nothing. A null response shows the empty view whatever the page.
     */
    private fun bindData(entity: RespWarmUpList?, isRefresh: Boolean, banner: List<BannerEntity>?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.finishRefresh()

        if (entity != null) {
            // Only a true value is copied, so a later response without the flag cannot clear it
            // during the same paging run.
            if (entity.isReturnEnd == true){
                isReturnEnd = entity.isReturnEnd
            }
            val activityList = entity.activityList
            if (isRefresh) {
                if(activityList.isNullOrEmpty().not()) {
                    if (isBigImage()){
                        val provideDataList = mutableListOf<MultiItemEntity>()
                        // The banner row goes first, and only when there is no room filter and the
                        // banner list is non-empty. getBanner has already turned an empty banner
                        // list into null.
                        if (roomId.isNullOrBlank()){
                            if (banner.isNullOrEmpty().not()) {
                                // item type 0: banner row
                                provideDataList.add(MultiItemEntity(0, banner))
                            }
                        }
                        // The non-null assertion holds because this branch runs only after the
                        // isNullOrEmpty check above.
                        activityList!!.forEach {
                            // item type 1: activity row
                            provideDataList.add(MultiItemEntity(1, it))
                        }

                        // The listener is attached once, when the adapter is created. Later first
                        // pages go through resetNewData, so the same listener and RecyclerView
                        // binding are kept.
                        if (adapterBig == null) {
                            adapterBig = WarmUpListAdapter(provideDataList).apply {
                                warmUpListListener = object :
                                    WarmUpListAdapter.WarmUpListListener {
                                    override fun doSubscription(
                                        activityId: String,
                                        roomId: String,
                                        userId: String,
                                        status: Boolean
                                    ) {
                                        // A true status is a booking request. It is sent only when
                                        // the activity's owner is not the current user, so trying
                                        // to book one's own activity does nothing. A false status
                                        // goes to operateWarmUp, which shows the cancel or unbook
                                        // dialog.
                                        if (status){
                                            if (userId != UserAccountProvider.instance().userId){
                                                // Records a behaviour event with fixed arguments
                                                // before sending the booking.
                                                AppApi.uploadBehavior("\u6d3b\u52a8\u9884\u544a","","\u70b9\u51fb","\u6d3b\u52a8\u9875\u9762","\u9884\u7ea6\u6309\u94ae")
                                                this@WarmUpFragment.doSubscription(
                                                    UserAccountProvider.instance().userId,
                                                    activityId,
                                                    roomId
                                                )
                                            }
                                        }else{
                                            // Passing the owner's userId lets operateWarmUp choose
                                            // between cancelling one's own activity and removing a
                                            // booking.
                                            operateWarmUp(userId, activityId)
                                        }
                                    }

                                    override fun jumpProfile(userId: String) {
                                        Navigator.navToProfile(this@WarmUpFragment.context, userId)
                                    }
                                }
                            }
                            requireView().findViewById<RecyclerView>(R.id.warmUpRecyclerView)?.adapter =
                                adapterBig
                            adapterBig?.bindToRecyclerView(requireView().findViewById(R.id.warmUpRecyclerView))
                        } else {
                            adapterBig?.resetNewData(provideDataList)
                        }
                    }else{
                        // The small list takes the activity entities directly, with no wrapper
                        // rows and no banner.
                        if (adapterSmall == null) {
                            adapterSmall = WarmUpListSmallAdapter(activityList).apply {
                                warmUpListListener = object :
                                    WarmUpListSmallAdapter.WarmUpListListener {
                                    override fun cancel(
                                        activityId: String,
                                        roomId: String,
                                        userId: String,
                                        reason: String?
                                    ) {
                                        // The small adapter's cancel action also passes the owner
                                        // id, so the same dialog choice applies.
                                        operateWarmUp(userId, activityId)
                                    }

                                    override fun reSend(item: WarmUpEntity) {
                                        reSendWarmUp(item)
                                    }
                                }
                            }
                            requireView().findViewById<RecyclerView>(R.id.warmUpRecyclerView)?.adapter =
                                adapterSmall
                            adapterSmall?.bindToRecyclerView(requireView().findViewById(R.id.warmUpRecyclerView))
                        } else {
                            adapterSmall?.resetNewData(activityList)
                        }
                    }

                    // Load-more is switched back on after every non-empty first page.
                    requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.setEnableLoadMore(true)

                    hideEmpty()
                }else{
                    // An empty first page hides the list but keeps the old adapter data. That data
                    // is replaced on the next non-empty first page.
                    showEmpty()
                }
            } else {
                // Appended pages never carry the banner row. If no adapter exists yet, because the
                // first page was empty, the null-safe calls drop the page.
                if (activityList.isNullOrEmpty().not()) {
                    if (isBigImage()){
                        val provideDataList = mutableListOf<MultiItemEntity>()
                        activityList!!.forEach {
                            provideDataList.add(MultiItemEntity(1, it))
                        }
                        adapterBig?.addData(provideDataList)
                    }else{
                        adapterSmall?.addData(activityList)
                    }
                }
            }
        } else {
            showEmpty()
        }
    }

    /**
     * Only the "all" type uses the big-image adapter. Every other type, including "subscription",
     * "mine" and empty, uses the small one.
     */
    private fun isBigImage(): Boolean {
        return "all" == type
    }

    /**
     * showEmpty and hideEmpty swap visibility between the empty layout and the list; no code here
     * reads which of the two is showing.
     */
    private fun showEmpty() {
        requireView().findViewById<ConstraintLayout>(R.id.warmUpEmptyLay)?.let {
            visible(it)
        }
        requireView().findViewById<RecyclerView>(R.id.warmUpRecyclerView)?.let {
            gone(it)
        }
    }

    private fun hideEmpty() {
        requireView().findViewById<ConstraintLayout>(R.id.warmUpEmptyLay)?.let {
            gone(it)
        }
        requireView().findViewById<RecyclerView>(R.id.warmUpRecyclerView)?.let {
            visible(it)
        }
    }

    /**
     * One listener handles both gestures: pull-to-refresh resets the offset, and load-more
     * continues from rowStart.
     */
    private fun setSmartRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)
            ?.setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshData()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadData()
                }
            })
        // This triggers the refresh listener, which runs the first load through refreshData.
        requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.autoRefresh()
    }

    /**
     * Ends the pull-to-refresh and load-more indicators.
     */
    private fun stopRefresh() {
        // Offset 0 means a reload is in progress, so both indicators are ended; otherwise only
        // load-more is ended. On loadData's success path this runs before rowStart is advanced, so
        // a first page still counts as a reload here.
        if (rowStart == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.finishLoadMore()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.finishLoadMore()
        }
    }

    private fun setRev() {
        requireView().findViewById<RecyclerView>(R.id.warmUpRecyclerView)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        ViewUtil.setNoFlash(requireView().findViewById(R.id.warmUpRecyclerView))
    }

    /**
     * Reloads the list from the first row.
     */
    private fun refreshData() {
        // Resetting the offset first makes loadData clear isReturnEnd and treat the response as a
        // first page.
        rowStart = 0
        loadData()
    }

    /**
     * Books the given activity for the user.
     */
    fun doSubscription(userId: String?, activityId: String?, roomId: String?) {
        // The loading dialog is dismissed on every outcome below.
        showLoadingDialog()
        WarmUpActivityApi.subscriptionWarmUp(userId, activityId, roomId)
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object :
                DefaultSubscriber<BaseResponseEntity>() {
                override fun onSuccess(entity: BaseResponseEntity?) {
                    dismissLoadingDialog()
                    stopRefresh()

                    // This fragment receives its own event too, so subscriptionSuccess marks the
                    // item as booked here. The "1" status also raises the booking count shown in
                    // the big list.
                    EventBus.getDefault()
                        .post(
                            EventSubscriptionWarmUp(
                                getString(R.string.title_wrap_up_subscription),
                                activityId ?: "", "1"
                            )
                        )
                    // Asks instances whose type is "subscription" to reload, so the new booking
                    // appears there.
                    EventBus.getDefault().post(EventRefreshWarmUp("subscription"))
                }

                override fun onApiError(code: Int, message: String?, data: Any?) {
                    dismissLoadingDialog()
                    stopRefresh()
                    message.toastNow()
                }

                override fun onNetError(message: String?) {
                    dismissLoadingDialog()
                    stopRefresh()
                    R.string.net_error.toastNow()
                }
            })
    }

    /**
     * Chooses between two confirmation dialogs by whether userId is the current user: the owner is
     * asked to cancel the activity, and anyone else to remove their booking. Neither dialog can be
     * dismissed by a back press or an outside touch, so one of its two buttons must be pressed.
     */
    private fun operateWarmUp(userId: String?, activityId: String) {
        val isSelf = userId == UserAccountProvider.instance().userId

        if (isSelf) {
            // The owner's dialog is shown only while the host activity has not been destroyed.
            if (AppUtil.checkActivityDestroy(activity).not()) {
                // Behaviour events with fixed arguments are recorded when this dialog opens and
                // when either of its buttons is pressed.
                AppApi.uploadBehavior("\u6d3b\u52a8\u9884\u544a", "", "\u70b9\u51fb", "\u6211\u7684\u9875\u9762", "\u53d6\u6d88\u6d3b\u52a8")
                (DialogProvider.showCommonDialog(
                    getString(R.string.cancel_wrap_up_content),
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            AppApi.uploadBehavior("\u6d3b\u52a8\u9884\u544a", "", "\u70b9\u51fb", "\u6211\u7684\u9875\u9762", "\u53d6\u6d88\u6d3b\u52a8", "\u786e\u8ba4")
                            cancelWarmUp(activityId)
                        }
                    },
                    object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                            AppApi.uploadBehavior("\u6d3b\u52a8\u9884\u544a", "", "\u70b9\u51fb", "\u6211\u7684\u9875\u9762", "\u53d6\u6d88\u6d3b\u52a8", "\u53d6\u6d88")
                        }
                    })
                        .apply {
                            mCancelable = false
                            mCanceledOnTouchOutside = false
                        }).show(activity?.supportFragmentManager, "cancelWarmUp", activity)
            }
        } else {
            (DialogProvider.showCommonDialog(
                getString(R.string.un_booking_wrap_up_content),
                getString(R.string.confirm),
                getString(R.string.cancel),
                object : CommonDialog.ConfirmCallback {
                    // Confirming sends the unbook request. Pressing the other button only closes
                    // the dialog.
                    override fun onConfirm() {
                        unSubscription(activityId)
                    }
                },
                object : CommonDialog.CancelCallback {
                    override fun onCancel() {

                    }
                })
                    .apply {
                        mCancelable = false
                        mCanceledOnTouchOutside = false
                    }).show(activity?.supportFragmentManager, "unSubscriptionWarmUp", activity)
        }
    }

    /**
     * Cancels an activity created by the current user.
     */
    fun cancelWarmUp(activityId: String) {
        // The loading dialog is dismissed on every outcome, and errors leave the list unchanged.
        showLoadingDialog()
        WarmUpActivityApi.cancelWarmUp(activityId)?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    stopRefresh()
                    dismissLoadingDialog()
                    message.toastNow()
                }

                override fun onNetError(message: String?) {
                    stopRefresh()
                    dismissLoadingDialog()
                    R.string.net_error.toastNow()
                }

                override fun onSuccess(entity: BaseResponseEntity?) {
                    stopRefresh()
                    dismissLoadingDialog()
                    // An empty type makes onEvent reload every registered instance, whatever its
                    // list type.
                    EventBus.getDefault().post(EventRefreshWarmUp(""))
                }
            })
    }

    /**
     * Updates the booking status (and, in the big list, the booking count) of the matching item.
     */
    @Subscribe
    fun subscriptionSuccess(e: EventSubscriptionWarmUp) {
        // Updates rows in place rather than reloading. Items are matched by id, and a null event
        // id is compared as an empty string. In the big list the banner row holds no WarmUpEntity,
        // so its id is null and never matches.
        if (isBigImage()){
            if (adapterBig != null && adapterBig!!.data.size > 0){
                adapterBig!!.data?.forEachIndexed { index, any ->
                    if (((any as MultiItemEntity?)?.obj as? WarmUpEntity)?.id == (e.activityId ?: "")) {
                        (any?.obj as? WarmUpEntity)?.status = e.status ?: "1"

                        // For example, a count of "5" with status "1" becomes "6", and with "0"
                        // becomes "4"; any other status sets an empty string. A count that is
                        // missing or not a number maps to -1 and is left as it was.
                        val p =
                            ((any?.obj as? WarmUpEntity)?.reservationCount)?.toIntOrNull() ?: -1
                        if (p >= 0) {
                            val s = when (e.status) {
                                "0" -> {
                                    (p - 1).toString()
                                }
                                "1" -> {
                                    (p + 1).toString()
                                }
                                else -> ""
                            }
                            (any?.obj as? WarmUpEntity)?.reservationCount = s
                        }
                        // Every matching row is notified, so rows sharing an id all update.
                        adapterBig?.notifyItemChanged(index)
                    }
                }
            }
        }else {
            // In the small list only the status changes; no count is touched.
            if (adapterSmall != null && adapterSmall!!.data.size > 0){
                adapterSmall?.data?.forEachIndexed { index, any ->
                    if (any.id == (e.activityId ?: "")) {
                        any.status = e.status ?: "1"
                        adapterSmall?.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    @Subscribe
    fun cancelWarmUpSuccess(e: EventWarmUpCancelWarmUp) {
        // A null or blank id is ignored before any search.
        if (e.activityId.isNullOrBlank()) return

        if (isBigImage()){
            if (adapterBig != null){
                if(adapterBig!!.data.size > 0) {
                    // Only the first matching row is removed for each event.
                    val index = adapterBig!!.data.indexOfFirst { any ->
                        ((any as MultiItemEntity?)?.obj as? WarmUpEntity)?.id == e.activityId
                    }
                    if (index >= 0) {
                        removeWarmUpItem(index)
                    }
                }
            }
        }else{
            if (adapterSmall != null){
                if(adapterSmall!!.data.size > 0) {
                    val index = adapterSmall!!.data.indexOfFirst { any ->
                        any.id == e.activityId
                    }
                    if (index >= 0) {
                        removeWarmUpItem(index)
                    }
                }
            }
        }
    }

    /**
     * Refreshes when the event has no type or targets this list's type.
     */
    @Subscribe
    fun onEvent(e: EventRefreshWarmUp) {
        // Uses view? rather than requireView, so an event that arrives while there is no view does
        // nothing. autoRefresh then runs refreshData, just as a pull gesture would.
        if (e.warmUpType.isNullOrBlank() || type == e.warmUpType) {
            view?.findViewById<SmartRefreshLayout>(R.id.warmUpRefreshLayout)?.autoRefresh()
        }
    }

    /**
     * Removes the current user's booking of the activity.
     */
    fun unSubscription(activityId: String) {
        // Mirrors doSubscription. On success it posts status "0", so matching rows show as
        // unbooked and the big list's count drops by one.
        showLoadingDialog()
        WarmUpActivityApi.unSubscribeWarmUp(activityId)?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            ?.subscribe(object : DefaultSubscriber<BaseResponseEntity?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    stopRefresh()
                    dismissLoadingDialog()
                    message.toastNow()
                }

                override fun onNetError(message: String?) {
                    stopRefresh()
                    dismissLoadingDialog()
                    R.string.net_error.toastNow()
                }

                override fun onSuccess(entity: BaseResponseEntity?) {
                    dismissLoadingDialog()
                    stopRefresh()
                    EventBus.getDefault()
                        .post(
                            EventSubscriptionWarmUp(
                                getString(R.string.cancel),
                                activityId, "0"
                            )
                        )
                    // Asks instances whose type is "subscription" to reload, so the removed
                    // booking disappears from them.
                    EventBus.getDefault().post(EventRefreshWarmUp("subscription"))
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard mirrors the one in initView, so unregistering is skipped when the fragment is
        // not registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


     /**
      * Opens the upload screen prefilled with the given activity.
      */
    private fun reSendWarmUp(warmUp: WarmUpEntity) {
        // Serialises the entity to JSON and passes it to the upload screen through the Navigator.
        Navigator.nav2UploadWrapUp(activity, warmUp.toJson())
    }

    /**
     * Checks the index against the current data before removing the row, and shows the empty view
     * once the data size reaches zero. In the big list, a remaining banner row keeps the size
     * above zero.
     */
    private fun removeWarmUpItem(index: Int) {
        if (isBigImage()){
            if (adapterBig != null){
                if(index < adapterBig!!.data.size) {
                    adapterBig!!.remove(index)
                    if(adapterBig!!.data.size == 0){
                        showEmpty()
                    }
                }
            }
        }else{
            if (adapterSmall != null){
                if(index < adapterSmall!!.data.size) {
                    adapterSmall!!.remove(index)
                    if(adapterSmall!!.data.size == 0){
                        showEmpty()
                    }
                }
            }
        }
    }
}
