/*
 * Shows a tabbed emoji panel, loading its expression groups from a per-room cache or, failing
 * that, from the server. Construction starts an async cache read, and whichever source supplies
 * the list feeds setEmojiList. setEmojiList builds one fragment per group, a horizontal tab list
 * and a pager, and keeps the tabs and pager in step. fragmentManager and account are read only
 * when the list arrives, not at construction, and destory clears both.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventP2PEmojiSend
import com.bribemex.kisslive.model.ExpressionEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespExpressionList
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.RoomEmojiFragmentPagerAdapter
import com.bribemex.kisslive.ui.adapter.RoomEmojiTabAdapter
import com.bribemex.kisslive.ui.fragment.RoomEmojiFragment
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

class P2PEmojiView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var tabAdapter: RoomEmojiTabAdapter? = null
    /**
     * One fragment per expression group, in the same order as the tabs and pager pages.
     */
    private val fragmentList: ArrayList<RoomEmojiFragment> = ArrayList()
    /**
     * Used for the pager adapter when set; otherwise the context's supportFragmentManager is used.
     */
    var fragmentManager: FragmentManager? = null

    init {
        inflate(context, R.layout.dialog_chat_room_emoji, this)
        try {
            Observable.create<Any> {
                // The cache entry is keyed by the current room id, so each room keeps its own
                // copy.
                val respExpressionList = InfoCacheUtil.infoCacheRead(RespExpressionList::class.java, RoomDataCenter.getInstance().roomId) as RespExpressionList?
                // 缓存30分钟内有效
                val tempTime = System.currentTimeMillis() - 30 * 60_000
                if (respExpressionList == null || respExpressionList.insertTime <= tempTime) it.onNext(RespExpressionList())
                else it.onNext(respExpressionList)
                it.onComplete()
            }.subscribeOn(RxSchedulersHelper.schedulersIO()).observeOn(RxSchedulersHelper.schedulersAndroidMain()).subscribe({
                // An empty group list loads from the server, and so does an error in the cache
                // read.
                if (it is RespExpressionList && !CollectionUtil.isEmpty(it.expressionInfoList)) {
                    log("emoji from cache")
                    setEmojiList(it)
                } else {
                    log("emoji from server")
                    loadEmojiFromServer()
                }
            }, {
                it.printStackTrace()
                loadEmojiFromServer()

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 隐藏加载中...
     */
    private fun hideLoading() {
        findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    private fun loadEmojiFromServer() {
        showLoading()
        ChatRoomApi.getExpressionList().subscribe(object : DefaultSubscriber<RespExpressionList>() {
            // Both error paths stop the loading animation and show a toast, leaving the panel
            // without tabs.
            override fun onApiError(code: Int, message: String, data: Any?) {
                hideLoading()
                message.toast()
            }

            override fun onNetError(message: String) {
                hideLoading()
                R.string.net_error.toast()
            }

            override fun onSuccess(data: RespExpressionList) {
                setEmojiList(data)
                //加载成功则隐藏
                hideLoading()
                // insertTime is stamped just before the write so the 30-minute check in init can
                // judge this copy later.
                data.insertTime = System.currentTimeMillis()
                InfoCacheUtil.infoCacheWrite(data, RoomDataCenter.getInstance().roomId);
            }
        })
    }


    private fun setEmojiList(data: RespExpressionList) {
        // Each group becomes a fragment carrying its expressions under "data" and the current
        // account under "p2pAccount"; the cast requires expressionInfo to be a java ArrayList.
        data.expressionInfoList.forEach { it ->
            fragmentList.add(RoomEmojiFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("data", it.expressionInfo as java.util.ArrayList<ExpressionEntity>)
                    putString("p2pAccount", account)
                }
                // A send in any page posts EventP2PEmojiSend on the default EventBus.
                sendListener = (object : RoomEmojiFragment.SendListener {
                    override fun onSend() {
                        EventBus.getDefault().post(EventP2PEmojiSend())
                    }

                })
            })
        }

        findViewById<RecyclerView>(R.id.rv)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        tabAdapter = RoomEmojiTabAdapter(data.expressionInfoList)
        // Tapping tab n moves the pager to page n and reports the switch through
        // AppApi.uploadBehavior, with the position as text and the room id.
        tabAdapter?.setOnItemClickListener { adapter, view, position ->
            findViewById<RtlViewPager>(R.id.emojiViewPager)?.setCurrentItem(position)
            AppApi.uploadBehavior("聊天室页面", "", "点击", "表情", "切换分页", position.toString(), RoomDataCenter.getInstance().roomId)
        }
        findViewById<RecyclerView>(R.id.rv)?.adapter = tabAdapter
        ViewUtil.setNoFlash(findViewById<RecyclerView>(R.id.rv))
        findViewById<RtlViewPager>(R.id.emojiViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Paging keeps the tabs in step: the selected tab is refreshed and scrolled into view.
            override fun onPageSelected(position: Int) {
                tabAdapter?.notifySingle(position)
                findViewById<RecyclerView>(R.id.rv)?.smoothScrollToPosition(position)
            }

        })
        findViewById<RtlViewPager>(R.id.emojiViewPager)?.adapter = RoomEmojiFragmentPagerAdapter(
            fragmentManager
                ?: (context as BaseActivity).supportFragmentManager, fragmentList
        )

        // With saving disabled, the pager does not restore its own state. An offscreenPageLimit
        // equal to the fragment count, such as 4 for four groups, keeps every page alive once
        // created.
        findViewById<RtlViewPager>(R.id.emojiViewPager)?.isSaveEnabled = false
        findViewById<RtlViewPager>(R.id.emojiViewPager)?.offscreenPageLimit = fragmentList.size

        tabAdapter?.notifySingle(0)
    }

    /**
     * 显示加载中...
     */
    private fun showLoading() {
        // Plays the animated loading.webp from assets; hideLoading clears this drawable before
        // hiding the view.
        val webpWorker = AssetStreamLoader(context, "loading.webp")
        val drawable = WebPDrawable(webpWorker)
        findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
        findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
    }

    fun destory() {
        // Drops the held FragmentManager and account; fragments already built are left as they
        // are.
        fragmentManager = null
        account = null
    }

    /**
     * Passed to each emoji fragment as "p2pAccount" when setEmojiList runs.
     */
    var account: String? = null
}
