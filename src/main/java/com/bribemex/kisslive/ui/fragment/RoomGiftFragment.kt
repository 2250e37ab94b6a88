/*
 * Shows one page of gifts in a four-column grid and reports which gift the user picked. initView
 * reads a type id and a gift list from the arguments and passes the list to loadListData. A
 * non-empty list is cached and shown at once. An empty list makes the code read the cache, then
 * ask the server if the cache is empty or older than ten minutes. setListData builds the adapter,
 * and each tap goes through clickData. clickData checks the room level, VIP level and nobility
 * level, tells giftClickListener about the pick, and starts the gift's animation download;
 * download callbacks and EventBus events then refresh the row.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.GiftInfoEntity
import com.bribemex.kisslive.net.bean.resp.RespGiftListData
import com.bribemex.kisslive.net.bean.resp.RespGiftListEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomGiftAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseDelayFragment
import com.bribemex.kisslive.ui.widget.dialog.RoomGiftDialogLoadingListener
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that subclasses can change defaultIndex and isProp and override clickData and
 * resetDefault.
 */
open class RoomGiftFragment : BaseDelayFragment() {
    private var adapter: RoomGiftAdapter? = null
    var typeId: String? = null
    var giftClickListener: OnItemClickListener? = null
    /**
     * Position that resetDefault passes to clickData.
     */
    open var defaultIndex = 0      //默认送出的下标 默认0
    private val pageGiftSize = 4
    /**
     * Passed as parentIndex in every listener callback; setListData turns -1 into 0 but keeps any
     * value assigned before it.
     */
    var pagePosition = -1
    open var isProp = false
    var isRoot = true
    /**
     * Picks the first argument of the gift list request: "3" when true, "2" otherwise.
     */
    var forP2P = false
    /**
     * Prefix of the MMKV key, which is cacheTag + app language + typeId; for example, tag "p2p",
     * language "en" and typeId "5" give "p2pen5", and a null typeId adds the text "null".
     */
    private var cacheTag = ""
    /**
     * Holds a position clicked before the adapter existed; setListData replays it once and then
     * clears it.
     */
    private var cacheDefaultPosition: Int? = null
    private var roomGiftDialogLoadingListener: RoomGiftDialogLoadingListener? = null

    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.fragment_room_gift, root, false)
    }

    override fun initView(rootView: View?) {
        rootView?.apply {
            // Read before loadListData because both the cache key and the server request use
            // typeId.
            typeId = arguments?.getString("typeId")
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val typeDatas = arguments?.getSerializable("typeData") as ArrayList<GiftInfoEntity>? ?: ArrayList()
            loadListData(typeDatas)
        }
        // The check stops a second initView from registering twice, which EventBus rejects;
        // onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    fun loadListData(giftInfoList: ArrayList<GiftInfoEntity>) {
        roomGiftDialogLoadingListener?.showLoading()
        if (giftInfoList.isNotEmpty()) {
            // Stamps the argument list with the current time so that later loads with empty
            // arguments can reuse it for ten minutes.
            MMKVUtil.instance.encodePrimitive(cacheTag + AppUtil.getAppLanguage() + typeId, RespGiftListEntity(giftInfoList, insertTime = System.currentTimeMillis()).toJson())
            setListData(giftInfoList)
        } else {
            // Reads the cache on the IO scheduler and handles the result on the main thread;
            // AutoDispose ties the subscription to the lifecycle.
            Observable.create<Any> {
                val result = MMKVUtil.instance.decodePrimitive(cacheTag + AppUtil.getAppLanguage() + typeId, String::class.java)
                val json = result as? String ?: ""
                // Missing or unparsable JSON gives a default-constructed entity instead of an
                // exception.
                val giftCacheEntity = runCatching { GsonManager.getDefaultGson().fromJson<RespGiftListEntity>(json, object : TypeToken<RespGiftListEntity>() {}.type) }.getOrNull() ?: RespGiftListEntity()
                // 缓存有效期10分钟
                val cacheResult = System.currentTimeMillis() - 10 * 60 * 1000
                // Strict comparison: with now = 1,000,000 ms the cutoff is 400,000, so an entry
                // stored at 500,000 is used and one stored at 400,000 is not.
                if (giftCacheEntity.insertTime > cacheResult) {
                    it.onNext(giftCacheEntity)
                } else {
                    // A stale entry is replaced by a default entity instead of being shown.
                    it.onNext(RespGiftListEntity())
                }
                it.onComplete()
            }.subscribeOn(RxSchedulersHelper.schedulersIO())
                    .observeOn(RxSchedulersHelper.schedulersAndroidMain())
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                    .subscribe({
                        val giftInfoEntities = (it as? RespGiftListEntity)?.giftInfoList
                        // A null or empty cached list falls through to the server request.
                        if (giftInfoEntities.isNullOrEmpty()) {
                            loadFromServer()
                        } else {
                            setListData(giftInfoEntities)
                        }
                    }, {})
        }

    }

    fun loadFromServer() {
        // The call is disposed with the fragment lifecycle, like the cache read.
        ChatRoomApi.getGiftListData(if (forP2P) "3" else "2", typeId)
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
                .subscribe(object : DefaultSubscriber<RespGiftListData?>() {
                    override fun onSuccess(data: RespGiftListData?) {
                        // A null response or an explicitly empty list hides the grid; if content
                        // is null the check is false, so the else branch shows an empty list.
                        if (data == null || data.content?.giftInfoList?.isEmpty() == true) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.gone()
                        } else {
                            setListData(data.content?.giftInfoList ?: arrayListOf())
                            // The timestamp is set after display, then the whole content object is
                            // written under the same key that loadListData reads.
                            data.content?.insertTime = System.currentTimeMillis()
                            MMKVUtil.instance.encodePrimitive(cacheTag + AppUtil.getAppLanguage() + typeId, data.content.toJson())
                        }
                        roomGiftDialogLoadingListener?.hideLoading()
                    }

                    // Network failure: shows a toast, hides the loading state, and leaves the grid
                    // unchanged.
                    override fun onNetError(msg: String?) {
                        R.string.net_error.toast()
                        roomGiftDialogLoadingListener?.hideLoading()
                    }

                    // Server-reported error: shows the server's message instead of a fixed string.
                    override fun onApiError(code: Int, msg: String?, data: Any?) {
                        msg.toast()
                        roomGiftDialogLoadingListener?.hideLoading()
                    }
                })
    }

    override fun initData() {
    }

    /**
     * Each call replaces the layout manager and the adapter, so earlier selection highlights are
     * dropped.
     */
    private fun setListData(typeDatas: List<GiftInfoEntity>) {
        if (pagePosition == -1) {
            pagePosition = 0
        }
        val layoutManager = GridLayoutManager(context, pageGiftSize)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        adapter = RoomGiftAdapter(typeDatas)
        // Logs a behavior event with the gift id and the room id (an empty string when the room id
        // is null) before selecting.
        adapter?.setOnItemClickListener { _, _, position ->
            val giftInfoEntity = adapter?.data?.get(position)
            behavior("聊天室页面", true,"礼物",giftInfoEntity?.id.toString(),"", RoomDataCenter.instance.roomId ?: "")
            clickData(position)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        ViewUtil.setNoFlash(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        // Replays a click that arrived before this adapter existed.
        cacheDefaultPosition?.let {
            clickData(it)
            cacheDefaultPosition = null
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visible()
        roomGiftDialogLoadingListener?.hideLoading()
    }

    /**
     * Checks run in order (room level, then VIP, then nobility); the first that fails sends a null
     * pick plus a toast. For example, a gift with roomLevel 3 in a level-2 room is blocked, while
     * roomLevel 0 or null skips that check.
     */
    open fun clickData(position: Int) {
        if (adapter != null) {
            val giftInfoEntity = adapter!!.data[position] as GiftInfoEntity
            val giftRoomLevel = giftInfoEntity.roomLevel ?: 0
            if (giftRoomLevel > 0 && (giftInfoEntity.roomLevel ?: 0) > RoomDataCenter.instance.roomLevel) {
                giftClickListener?.onItemClick(null, pagePosition)
                (context?.resources?.getString(R.string.room_level_unblock)?.replace("\${level}", "${giftInfoEntity.roomLevel}")).toastNow()
            } else if ((giftInfoEntity.vipLevel ?: 0) > UserAccountProvider.instance().costLevel) {
                giftClickListener?.onItemClick(null, pagePosition)
                "VIP ${giftInfoEntity.vipLevel} ${context?.resources?.getString(R.string.unlock)}".toastNow()
            } else if ((giftInfoEntity.nobilityLevel ?: 0) > UserAccountProvider.instance().nobility) {
                giftClickListener?.onItemClick(null, pagePosition)
                "${StringUtil.getNobilityStr(giftInfoEntity.nobilityLevel ?: 1)} ${context?.resources?.getString(R.string.unlock)}".toastNow()
            } else {
                // Only an unlocked gift is reported and highlighted through notifySingle.
                giftClickListener?.onItemClick(giftInfoEntity, pagePosition)
                adapter?.notifySingle(position)
            }
            // Runs even when the gift is locked, so its animation is still fetched.
            checkNeedDownload(position)
        } else {
            // Stored until setListData builds the adapter.
            cacheDefaultPosition = position
        }
    }

    /**
     * Selects the first gift after checking only the room level; VIP and nobility are not checked
     * here. An empty list makes get(0) throw, and the catch swallows it.
     */
    fun initDefault() {
        try {
            adapter?.data?.get(0)?.apply {
                if ((roomLevel ?: 0) <= RoomDataCenter.instance.roomLevel) {
                    giftClickListener?.onItemClick(this, pagePosition)
                    adapter?.notifySingle(0)
                } else {
                    giftClickListener?.onItemClick(null, pagePosition)
                    // Locked first gift: the listener gets null and notifySingle gets -1.
                    adapter?.notifySingle(-1)
                }
            }
        } catch (e: Exception) {
        }
    }

    open fun resetDefault() {
        // Goes through clickData, so the lock checks and the download check apply.
        clickData(defaultIndex)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears the listener, the adapter and the EventBus registration before the host lets go of
     * the fragment.
     */
    override fun onDetach() {
        giftClickListener = null
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = null
        adapter?.release()
        adapter = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    interface OnItemClickListener {
        fun onItemClick(data: GiftInfoEntity?, parentIndex: Int)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDownloadAnimationSuccess) {
        event.animationName?.apply {
            adapter?.data?.indexOfFirst { it.animationName == this }?.apply {
                adapter?.notifyItemChanged(this)
            }
        }
    }

    /**
     * downloadState as set here: 2 while downloading, 1 when done, 0 after an error. A gift
     * without both an animation name and a URL is ignored.
     */
    private fun checkNeedDownload(position: Int) {
        val giftInfoEntity = adapter?.data?.get(position) ?: return
        if (!giftInfoEntity.animationName.isNullOrEmpty() && !giftInfoEntity.animationUrl.isNullOrEmpty()) {
            // Skips gifts whose file is already present according to checkDownloadMerge, or whose
            // state is 1 or 2.
            if (AnimationDownloader.checkDownloadMerge(giftInfoEntity.animationName) || giftInfoEntity.downloadState == 2 || giftInfoEntity.downloadState == 1) {
                return
            }
            // Marking the gift 2 before the request stops repeated taps from queuing duplicate
            // downloads.
            giftInfoEntity.downloadState = 2
            adapter?.notifyItemChanged(position)
            // The callbacks change the gift entity directly and refresh the position captured when
            // the download started.
            AnimationDownloader.getInstance().addToDownLoadListWithCallback(giftInfoEntity.animationName, giftInfoEntity.animationUrl, object : AnimationDownloader.DownloadCallback {
                override fun onCompleted() {
                    giftInfoEntity.downloadState = 1
                    giftInfoEntity.progress = 100
                    CoroutinesUtil.launchMain(lifecycleScope) { adapter?.notifyItemChanged(position) }
                }

                override fun onPause() {
                }

                // Resetting to state 0 lets the next tap retry the download.
                override fun onError(error: String?, errorCode: Int) {
                    giftInfoEntity.progress = 0
                    giftInfoEntity.downloadState = 0
                    CoroutinesUtil.launchMain(lifecycleScope) { adapter?.notifyItemChanged(position) }
                }

                override fun onProgress(progress: Int) {
                    giftInfoEntity.progress = progress
                    CoroutinesUtil.launchMain(lifecycleScope) { adapter?.notifyItemChanged(position) }

                }
            })
        }
    }

    /**
     * Affects the cache key only if called before loadListData or loadFromServer runs.
     */
    fun setCacheTag(tag: String) {
        this.cacheTag = tag
    }

    /**
     * Must be set before initView for the first showLoading call to reach it.
     */
    fun setRoomGiftDialogLoadingListener(listener: RoomGiftDialogLoadingListener) {
        roomGiftDialogLoadingListener = listener
    }
}
