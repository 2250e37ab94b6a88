/*
 * Shows the user's props in a four-column grid inside the room gift panel, loads them from the
 * server, tracks each item's animation download and keeps the selection in sync through EventBus.
 * initView reads typeId and calls loadPackData, whose success handler stores propList and calls
 * refreshView to build the adapter. clickData checks the item's roomLevel against the room,
 * notifies listeners, posts EventPropTypeSingleClick and calls checkNeedDownload. The fragment
 * registers with EventBus in createView and unregisters in onDetach, where it also drops the
 * adapter and list.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventDownloadAnimationSuccess
import com.bribemex.kisslive.eventbus.EventPropTypeSingleClick
import com.bribemex.kisslive.eventbus.EventSendPropSuccess
import com.bribemex.kisslive.model.PropInfoEntity
import com.bribemex.kisslive.net.apis.UserExtendApi
import com.bribemex.kisslive.net.bean.resp.RespPropList
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomPropAdapter
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

class RoomPropFragment : RoomGiftFragment() {

    /**
     * Public so that the root fragment's onEvent can clear selection on sibling pages; null until
     * refreshView runs and again after onDetach.
     */
    var adapter: RoomPropAdapter? = null
    var propClickListener: OnItemClickListener? = null
    private var fragmentList: ArrayList<RoomPropFragment>? = null
    override var defaultIndex = 0
    private var propList: List<PropInfoEntity>? = null
    /**
     * Used as the grid's span count in refreshView, so it sets the number of columns.
     */
    private val pageGiftSize = 4
    override var isProp = true

    /**
     * Returns early when the item has no animation name or URL, when
     * AnimationDownloader.checkDownloadMerge reports the animation already present, or when the
     * item is already downloading or done.
     */
    private fun checkNeedDownload(i: Int) {
        val adp = adapter ?: return
        val item = adp.data[i] as PropInfoEntity
        if (item.animationName.isNotBlank() && item.animationUrl.isNotBlank()) {
            if (AnimationDownloader.checkDownloadMerge(item.animationName)) {
                return
            }
            // 2 = download in progress, 1 = download finished
            if (item.downloadState == 2 || item.downloadState == 1) {
                return
            }
            // The state is set to 2 before queueing, so a second click during the download returns
            // at the check above instead of queueing it twice.
            item.downloadState = 2
            adapter?.notifyItemChanged(i)
            val animationDownloader = AnimationDownloader.getInstance()
            animationDownloader.addToDownLoadListWithCallback(
                item.animationName,
                item.animationUrl,
                object : AnimationDownloader.DownloadCallback {
                    override fun onProgress(progress: Int) {
                        item.progress = progress
                        // Each progress tick repaints only row i, posted through
                        // CoroutinesUtil.launchMain in lifecycleScope rather than done directly
                        // inside the callback.
                        CoroutinesUtil.launchMain(lifecycleScope) {
                            adapter?.notifyItemChanged(i)
                        }

                    }

                    override fun onCompleted() {
                        item.downloadState = 1
                        // Progress is forced to 100 so the row shows as complete even if the last
                        // onProgress value was lower.
                        item.progress = 100
                        CoroutinesUtil.launchMain(lifecycleScope) {
                            adapter?.notifyItemChanged(i)
                        }

                    }

                    // Resetting the state to 0 lets the next click on this item queue the download
                    // again; the row is repainted to drop the progress.
                    override fun onError(err: String?, errCode: Int) {
                        item.progress = 0
                        item.downloadState = 0
                        CoroutinesUtil.launchMain(lifecycleScope) {
                            adapter?.notifyItemChanged(i)
                        }
                    }

                    override fun onPause() = Unit
                })
        }
    }


    /**
     * Requires propList to be non-null; it is only called from loadPackData's success path after
     * propList is set. A pagePosition of -1 becomes 0, so the default item is selected below.
     */
    private fun refreshView() {
        if (pagePosition == -1) {
            pagePosition = 0
        }
        requireView().findViewById<RtlViewPager>(R.id.viewPager)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
        var spanCount = pageGiftSize
        var gridLayoutManager =
            GridLayoutManager(this.context, spanCount)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            gridLayoutManager
        // A new adapter is built on each call; item clicks go through clickData so level checks
        // and downloads apply to taps too.
        adapter = RoomPropAdapter(propList!!)
        adapter?.setOnItemClickListener { _, _, position ->
            clickData(position)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        ViewUtil.setNoFlash(requireView().findViewById(R.id.recyclerView))
        // Only the first page selects defaultIndex automatically.
        if (pagePosition == 0) {
            clickData(defaultIndex)
        }
    }

    /**
     * Ignores calls when there is no adapter or i is past the end. Example: with an item of
     * roomLevel 5 and a room level of 3 the item is locked, so the listener gets null, -1 is
     * posted as the position and the unlock message is shown with 5 in it.
     */
    override fun clickData(i: Int) {
        if (adapter == null || i >= adapter!!.data.size) {
            return
        }
        if (adapter!!.data[i] != null) {
            val entity = adapter!!.data[i] as PropInfoEntity
            if (entity.roomLevel <= RoomDataCenter.instance.roomLevel) {
                propClickListener?.onItemClick(entity)
                adapter?.notifySingle(i)
                EventBus.getDefault()
                    .post(EventPropTypeSingleClick(typeId, pagePosition))
            } else {
                giftClickListener?.onItemClick(null, pagePosition)
                EventBus.getDefault().post(
                    EventPropTypeSingleClick(
                        typeId,
                        -1
                    )
                )

                (context?.resources?.getString(R.string.room_level_unblock)
                    ?.replace("\${level}", entity.roomLevel.toString())).toastNow()
            }
            // Runs in both branches, so a locked item still starts its animation download.
            checkNeedDownload(i)
        }
    }


    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        // The isRegistered check keeps a second createView from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(
            R.layout.fragment_room_prop,
            container,
            false
        )
    }

    interface OnItemClickListener {
        fun onItemClick(propInfo: PropInfoEntity?)
    }

    override fun initView(rootView: View?) {
        rootView?.run {
            // Nothing loads if rootView is null, because the whole block is skipped.
            typeId = arguments?.getString("typeId")
            loadPackData()
        }

    }



    /**
     * The loading view is shown first and hidden on every outcome: API error, network error and
     * success. A null response or an empty propList shows the empty layout instead of the grid.
     * AutoDispose ties the request to the fragment's lifecycle.
     */
    fun loadPackData() {
        showLoading()
        UserExtendApi.getPropList("2")
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        lifecycle
                    )
                )
            )
            .subscribe(object : DefaultSubscriber<RespPropList?>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    hideLoading()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    hideLoading()
                }

                override fun onSuccess(respBody: RespPropList?) {
                    if (respBody == null || CollectionUtil.isEmpty(respBody.propList)) {
                        showEmpty()
                    } else {
                        propList = respBody.propList!!
                        hideEmpty()
                        refreshView()
                    }
                    hideLoading()

                }
            })
    }


    /**
     * Unregisters from EventBus before releasing the adapter, so no event handler runs against a
     * released adapter.
     */
    override fun onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        propClickListener = null
        fragmentList?.clear()
        fragmentList = null
        propList = null

        adapter?.release()
        adapter = null
        super.onDetach()
    }

    /**
     * Only the root fragment reacts, and only for its own typeId; it clears the selection on every
     * child page whose pagePosition differs from the event's. Example: a click on page 2 posts
     * inPosition 2, so pages 0, 1 and 3 are cleared.
     */
    @Subscribe
    fun onEvent(event: EventPropTypeSingleClick) {
        if (isRoot) {
            if (event.typeId != this.typeId) {
                return
            }
            if (!fragmentList.isNullOrEmpty()) {
                for (fragment in fragmentList!!) {
                    if (fragment.pagePosition != event.inPosition) {
                        fragment.adapter?.notifySingle(-1)
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownload(event: EventDownloadAnimationSuccess) {
        // Repaints the first row whose animationName matches, so a download finished elsewhere
        // shows up in this grid.
        if (event.animationName != null) {
            if (adapter != null) {
                var i = adapter!!.data.indexOfFirst {
                    event.animationName == (it as PropInfoEntity).animationName
                }
                if (i >= 0) {
                    adapter?.notifyItemChanged(i)
                }
            }
        }

    }

    @Subscribe
    fun onEventMainThread(event: EventSendPropSuccess) {
        // The adapter gets the prop's amId and the count converted to Int.
        adapter?.refresh(event.amId,event.propNum.toInt())
    }

    /**
     * Selects the default item, on the first page when the pager is shown.
     */
    override fun resetDefault() {
         var viewPager=requireView().findViewById<RtlViewPager>(R.id.viewPager)
        if ( viewPager!=null&& viewPager.isVisible) {
            viewPager.currentItem=0
            fragmentList?.let {
                it[0]?.clickData(defaultIndex)
            }
        } else if (!CollectionUtil.isEmpty(propList)) {
            clickData(defaultIndex)
        }

    }
    /**
     * Plays the animated loading.webp from assets in the loading view; requireView means it must
     * run while the view exists.
     */
    fun showLoading(){
        val webp=AssetStreamLoader(activity, "loading.webp")
        val drawable = WebPDrawable(webp)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
    }
    fun hideLoading(){
        // The drawable is cleared before the view is hidden.
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }
    fun showEmpty(){
        // Shown when the server returns no props; hideEmpty reverses it before the grid is built.
        requireView().findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility=View.VISIBLE
    }
    fun hideEmpty(){
       requireView().findViewById<ConstraintLayout>(R.id.emptyLay)?.visibility=View.GONE
    }
}
