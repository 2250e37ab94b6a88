/*
 * Shows the room's emoji picker as a bottom dialog: one RoomEmojiFragment page per expression type
 * in an RtlViewPager, plus a horizontal RecyclerView of tabs kept in step with the pages. On init
 * the cached RespExpressionList for the current room id is read on an IO thread. If it is under
 * ten minutes old and has types, the pages are built from it. Otherwise loadEmojiFromServer
 * fetches the list, builds the pages and rewrites the cache with a fresh insertTime. While the
 * cache is fresh, an outside tap only hides the dialog so showEmojiDialog can show it again;
 * otherwise it dismisses, and onDismiss tears down the tab list and the page list.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.ExpressionEntity
import com.bribemex.kisslive.model.ExpressionTypeEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespExpressionList
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomEmojiFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.RoomEmojiTabAdapter
import com.bribemex.kisslive.ui.fragment.RoomEmojiFragment
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.ludoBehaviorState
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable
import java.util.ArrayList

@Layout(R.layout.dialog_chat_room_emoji)
class RoomEmojiDialog : BaseBottomAnimTransparentDialog() {
    /**
     * One page per expression type, filled by setEmojiList in the same order as the tabs and
     * handed to the pager adapter; emptied again in onDismiss.
     */
    private var fragmentList = arrayListOf<RoomEmojiFragment>()
    private var tabAdapter: RoomEmojiTabAdapter? = null

    override fun init() {
        // Tapping the root area decides between hiding and dismissing by re-reading the same cache
        // entry that init uses.
        view?.findViewById<ConstraintLayout>(R.id.emojiRoot)?.setOnClickListener {
            val resp =
                InfoCacheUtil.infoCacheRead(
                    RespExpressionList::class.java,
                    RoomDataCenter.getInstance().roomId
                ) as RespExpressionList?
            if (resp != null && resp.insertTime > System.currentTimeMillis() - (10 * 60 * 1000)) {
                // Hiding keeps the built pages alive so the dialog can come back through
                // showEmojiDialog; a stale or missing cache dismisses it instead, so a later open
                // has to rebuild.
                dialog?.hide()
            } else {
                dismissAllowingStateLoss()
            }
        }
        // The cache read runs on the IO scheduler. A missing or stale entry is sent as an empty
        // RespExpressionList because RxJava 2 does not allow null in onNext.
        Observable.create { emitter: ObservableEmitter<Any?> ->
            val resp =
                InfoCacheUtil.infoCacheRead(
                    RespExpressionList::class.java,
                    RoomDataCenter.getInstance().roomId
                ) as RespExpressionList?
            if (resp != null && resp.insertTime > System.currentTimeMillis() - (10 * 60 * 1000)) {
                emitter.onNext(resp)
            } else {
                emitter.onNext(RespExpressionList())
            }
            emitter.onComplete()
        }
            .subscribeOn(RxSchedulersHelper.schedulersIO())
            .observeOn(RxSchedulersHelper.schedulersAndroidMain())
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this.lifecycle)
                )
            )
            .subscribe(
                { data: Any? ->
                    if (data is RespExpressionList) {
                        // Both the empty placeholder and a fresh entry whose type list is empty
                        // fall through to the server request.
                        if (!CollectionUtil.isEmpty(data.expressionInfoList)) {
                            log("emoji from cache")
                            setEmojiList(data)
                            return@subscribe
                        }
                    }
                    log("emoji from server")
                    loadEmojiFromServer()
                }
            ) { _: Throwable ->
                // a failed cache read falls back to the server request
                loadEmojiFromServer()
            }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the tab list's adapter and layout manager and removes the RecyclerView from its
        // parent, so the view no longer holds tabAdapter or its click listener.
        view?.findViewById<RecyclerView>(R.id.rv)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.rv)?.layoutManager = null
        if (view?.findViewById<RecyclerView>(R.id.rv)?.parent != null && view?.findViewById<RecyclerView>(R.id.rv)?.parent is ViewGroup) {
            (view?.findViewById<RecyclerView>(R.id.rv)?.parent as ViewGroup).removeView(
                view?.findViewById(R.id.rv)
            )
        }
        // Emptied here because setEmojiList only appends; a later build therefore starts from no
        // pages.
        fragmentList.clear()
        tabAdapter = null
    }

    private fun loadEmojiFromServer() {
        // The loading animation stays up until onSuccess, onNetError or onApiError hides it.
        showLoading()
        ChatRoomApi.getExpressionList()
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this.lifecycle)
                )
            )
            .subscribe(object : DefaultSubscriber<RespExpressionList>() {
                override fun onSuccess(data: RespExpressionList) {
                    setEmojiList(data)
                    hideLoading()
                    // The timestamp is set just before the write, so the ten-minute check in init
                    // and on the root tap measures from when the server answered.
                    data.insertTime = System.currentTimeMillis()
                    InfoCacheUtil.infoCacheWrite(data, RoomDataCenter.getInstance().roomId)
                }

                // Any failure ends the dialog after a toast; there is no retry and nothing is
                // cached.
                override fun onNetError(msg: String) {
                    hideLoading()
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }

                override fun onApiError(code: Int, msg: String, data: Any?) {
                    hideLoading()
                    toast(msg)
                    dismissAllowingStateLoss()
                }
            })
    }

    /**
     * For each expression type, its expressionInfo list is passed to a new fragment under the key
     * "data". Fragment i and tab i come from the same list index, which is what lets the tab and
     * page listeners share positions.
     */
    private fun setEmojiList(data: RespExpressionList) {
        if (data.expressionInfoList != null && data.expressionInfoList.isNotEmpty()) {
            data.expressionInfoList.forEach { info: ExpressionTypeEntity ->
                val fragment = RoomEmojiFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList(
                    "data",
                    info.expressionInfo as ArrayList<ExpressionEntity>
                )
                fragment.arguments = bundle
                fragment.sendListener = (object : RoomEmojiFragment.SendListener {
                    override fun onSend() {
                        // Inside this object, arguments are the dialog's own arguments, not the
                        // fragment's. A "from" value of "ludo" records a behavior event with the
                        // room id on every send.
                        val fromLudo = arguments?.getString("from") == "ludo"
                        if (fromLudo) {
                            behavior(
                                ludoBehaviorTitle,
                                true,
                                "发送表情",
                                ludoBehaviorState,
                                RoomDataCenter.getInstance().roomId
                            )
                        }
                        // With autoDismiss set to true, the dialog hides after each send. If it is
                        // unset, the default false keeps it open for more picks.
                        if (arguments?.getBoolean("autoDismiss", false) == true) {
                            dialog?.hide()
                        }
                    }
                })
                fragmentList.add(fragment)
            }
        }
        view?.findViewById<RecyclerView>(R.id.rv)?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tabAdapter = RoomEmojiTabAdapter(data.expressionInfoList)
        // A tab tap moves the pager to the same index and reports the position, as a string,
        // through AppApi.uploadBehavior.
        tabAdapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            view?.findViewById<RtlViewPager>(R.id.emojiViewPager)?.currentItem = position
            AppApi.uploadBehavior(
                "聊天室页面",
                "",
                "点击",
                "表情",
                "切换分页",
                position.toString(),
                RoomDataCenter.getInstance().roomId
            )
        }
        view?.findViewById<RecyclerView>(R.id.rv)?.adapter = tabAdapter
        ViewUtil.setNoFlash(view?.findViewById<RecyclerView>(R.id.rv))
        // Keeps the tabs following the pager: selecting a page highlights its tab and scrolls the
        // tab list to it. Together with the tab click listener, this syncs both ways.
        view?.findViewById<RtlViewPager>(R.id.emojiViewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                tabAdapter?.notifySingle(position)
                view?.findViewById<RecyclerView>(R.id.rv)?.smoothScrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        view?.findViewById<RtlViewPager>(R.id.emojiViewPager)
            ?.adapter = RoomEmojiFragmentPagerAdapter(childFragmentManager, fragmentList)
        // Setting the limit to the page count keeps every page alive; with four types, all four
        // fragments stay built while swiping. ViewPager raises a count of zero to one.
        view?.findViewById<RtlViewPager>(R.id.emojiViewPager)
            ?.offscreenPageLimit = fragmentList.size
        // onPageSelected does not fire for the initial page 0, so its tab is highlighted by hand.
        tabAdapter?.notifySingle(0)
    }

    private fun showLoading() {
        // The context comes from the room controller, not the dialog. If it returns null, no
        // animation is shown, but the request still goes out.
        val context = RoomDataCenter.getInstance().controller.mContext?.get()
        if (context != null) {
            val drawable =
                WebPDrawable(AssetStreamLoader(context, "loading.webp"))
            view?.findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
            view?.findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    private fun hideLoading() {
        // The image is cleared before the view is hidden, so the next showLoading starts with a
        // new drawable.
        view?.findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        view?.findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    override fun onStart() {
        super.onStart()
        // Asks for a full-screen window; if setLayout throws, it retries with wrap-content height.
        try {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } catch (e: Exception) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Re-shows a dialog previously hidden rather than dismissed. It returns early if the activity
     * is destroyed, and any exception from show is swallowed.
     */
    fun showEmojiDialog() {
        if (AppUtil.checkActivityDestroy(activity)) {
            return
        }
        try {
            dialog?.show()
        } catch (e: Exception) {
        }
    }

    /**
     * True only when the dialog exists and is not showing; a null dialog gives false.
     */
    fun isDialogHidden(): Boolean {
        return dialog?.isShowing == false
    }
}
