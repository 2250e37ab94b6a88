/*
 * Shows a bottom dialog of room games grouped into category tabs, each tab a RoomGameListFragment
 * holding the games allowed for the viewer's room role. init shows a loading animation, then
 * either renders a cached game list for the current app language if it was stored less than ten
 * minutes ago, or requests chatRoom/gameList and renders and caches the reply. setData builds the
 * pager and indicator and hides the loading view. The companion can mark the cached list stale so
 * the next opening fetches from the network.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespRoomGameList
import com.bribemex.kisslive.net.bean.resp.RoomGameClass
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.RoomGameListFragment
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.linkdev.rtlviewpager.views.RtlViewPager
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose
import kotlin.math.ceil
import net.lucode.hackware.magicindicator.MagicIndicator
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_game)
class RoomGameDialogV2 : BaseBottomAnimDialog() {

    companion object {

        /**
         * Key prefix; the app language is appended so each language keeps its own cached list, and
         * both the instance key and the companion's clear path build the same string.
         */
        private const val CACHE_GAME_LIST_KEY = "ROOM_GAME_LIST"

        /**
         * 10分钟失效
         */
        private val expireTime: Long
            get() = System.currentTimeMillis() - (10 * 60) * 1000

        /**
         * Marks the current language's cached list as expired rather than deleting it: a non-empty
         * entry still within the ten-minute window gets insertTime 0 and is written back, so the
         * next init sees insertTime <= expireTime and fetches from the network. Missing, empty or
         * already stale entries are left untouched.
         */
        fun clearGameListLocalCache() {
            val localCacheKey = "${CACHE_GAME_LIST_KEY}${AppUtil.getAppLanguage()}"
            DebugLog.e("NEXZLLNQDZXFVCG", "开始清理掉本地缓存的游戏列表数据 --> localCacheKey = ${localCacheKey}")
            val cacheObject = InfoCacheUtil.infoCacheRead(
                RespRoomGameList::class.java,
                localCacheKey
            ) as RespRoomGameList?
            if (cacheObject != null && !CollectionUtil.isEmpty(cacheObject.content)
                && cacheObject.insertTime > expireTime
            ) {
                DebugLog.e("NEXZLLNQDZXFVCG", "本地有未过期缓存，需要清理 ++++")
                // Zero falls below now minus ten minutes, so this entry counts as stale from here
                // on.
                cacheObject.insertTime = 0
                InfoCacheUtil.infoCacheWrite(cacheObject, localCacheKey)
            } else {
                DebugLog.e("NEXZLLNQDZXFVCG", "本地没未过期缓存，不需要清理 ----")
            }
        }
    }

    private val maxSize: Int = 9

    /**
     * Computed once, when the dialog is constructed, from the app language at that moment.
     */
    private val localCacheKey: String = "${CACHE_GAME_LIST_KEY}${AppUtil.getAppLanguage()}"

    /**
     * Keeps only games whose titleDesc and role are non-blank and, for role types 0, 1 and 2,
     * whose role matches the viewer's role ignoring case; e.g. with roomRoleType 1 an entry with
     * role "Creator" is kept and one with "admin" is dropped. An entry whose checks throw is
     * skipped, and input order is preserved.
     */
    private fun filter(list: List<GameButtonEntity>): List<GameButtonEntity> {
        val result = ArrayList<GameButtonEntity>()
        for (entity in list) {
            try {
                if (entity.titleDesc.isNullOrBlank() || entity.role.isNullOrBlank()) {
                    continue
                }
                // 0 = normal, 1 = creator, 2 = admin; other role types keep every entry
                when (RoomDataCenter.getInstance().roomRoleType) {
                    0 -> {
                        if (!entity.role.equals("normal", true)) {
                            continue
                        }
                    }
                    1 -> {
                        if (!entity.role.equals("creator", true)) {
                            continue
                        }
                    }
                    2 -> {
                        if (!entity.role.equals("admin", true)) {
                            continue
                        }
                    }
                }
                result.add(entity)
            } catch (_: Exception) {
            }
        }
        return result
    }

    /**
     * Requests the game list for the current room, sending an empty id when roomId is null;
     * AutoDispose ties the subscription to this dialog's lifecycle, so it is disposed with the
     * dialog instead of delivering to it.
     */
    private fun getData() {
        DebugLog.e("NEXZLLNQDZXFVCG", "_")
        DebugLog.e("NEXZLLNQDZXFVCG", "开始请求【chatRoom/gameList】接口 --> begin")
        val roomId = RoomDataCenter.getInstance().roomId ?: ""
        ChatRoomApi.getRoomGameList(roomId)
            .`as`(
                AutoDispose.autoDisposable<RespRoomGameList>(
                    AndroidLifecycleScopeProvider.from(
                        getLifecycle()
                    )
                )
            ).subscribe(object : DefaultSubscriber<RespRoomGameList>() {
                // API and network errors are only logged here.
                override fun onApiError(code: Int, message: String?, obj: Any?) {
                    DebugLog.e("NEXZLLNQDZXFVCG", "_")
                    DebugLog.e("NEXZLLNQDZXFVCG", "开始请求【chatRoom/gameList】接口 --> onApiError : code = $code , message = $message")
                }

                override fun onNetError(message: String?) {
                    DebugLog.e("NEXZLLNQDZXFVCG", "_")
                    DebugLog.e("NEXZLLNQDZXFVCG", "开始请求【chatRoom/gameList】接口 --> onNetError : message = $message")
                }

                override fun onSuccess(t: RespRoomGameList?) {
                    DebugLog.e("NEXZLLNQDZXFVCG", "_")
                    DebugLog.e("NEXZLLNQDZXFVCG", "开始请求【chatRoom/gameList】接口 --> onSuccess")
                    // Renders first, then stamps insertTime with the current time before caching,
                    // so the ten-minute window starts at this reply; an empty content list is
                    // rendered but not written, which leaves any earlier cache entry as it was.
                    if (t != null) {
                        setData(t)
                        t.insertTime = System.currentTimeMillis()
                        val list = t.content
                        if (!list.isNullOrEmpty()) {
                            InfoCacheUtil.infoCacheWrite(
                                t,
                                localCacheKey
                            )
                        }
                    }
                }
            })
    }

    /**
     * Builds one tab per category that has a non-blank name and a non-empty gameList; titles and
     * fragments are added together so the indicator's title at index i labels pager page i. A null
     * reply or null content skips to hideLoading, and an empty content list hides the loading view
     * and returns. A category whose games are all removed by filter still gets a tab.
     */
    private fun setData(respRoomGameList: RespRoomGameList?) {
        respRoomGameList?.content?.let { content ->
            if (content.isEmpty()) {
                hideLoading()
                return
            }
            val titles = ArrayList<String>()
            val fragments = ArrayList<Fragment>()
            for (roomGameClass: RoomGameClass in content) {
                if (roomGameClass.gameCategoryName.isNullOrBlank()) {
                    continue
                }
                if (roomGameClass.gameList.isNullOrEmpty()) {
                    continue
                }
                val title = roomGameClass.gameCategoryName ?: ""
                titles.add(title)
                // Dismissing from inside a game list closes the whole dialog, allowing state loss
                // so it also works after the state has been saved.
                val fragment = RoomGameListFragment(filter(roomGameClass.gameList ?: ArrayList()))
                fragment.callback = (object : RoomGameListFragment.Callback {
                    override fun onDismiss() {
                        this@RoomGameDialogV2.dismissAllowingStateLoss()
                    }
                })
                fragments.add(fragment)
            }

            // Pages are added through the child fragment manager, so they belong to this dialog.
            requireView().findViewById<RtlViewPager>(R.id.viewPager)?.adapter =
                BaseFragmentPagerAdapter(childFragmentManager, fragments)
            requireView().findViewById<MagicIndicator>(R.id.indicator)?.setTitles(
                titles.toTypedArray(),
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#8E9197"),
                18,
                14,
                true,
                R.drawable.shape_indicator_2896ee,
                5.dpInt,
                5.dpInt,
                true
            )
            requireView().findViewById<MagicIndicator>(R.id.indicator)
                ?.bindViewPager(requireView().findViewById<RtlViewPager>(R.id.viewPager))
            // The limit equals the page count, so every category fragment stays alive while the
            // user swipes between tabs.
            requireView().findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit =
                fragments.size

            // A one-shot request: when the flag is set and there are at least two tabs, the pager
            // jumps without animation to the second tab and the flag is cleared so later openings
            // start on the first; with a single tab the flag stays set.
            if (Constants.roomNeedShowGameDialog && 1 < fragments.size) {
                requireView().findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(
                    1,
                    false
                )
                Constants.roomNeedShowGameDialog = false
            }
        }
        hideLoading()
    }

    private fun split(list: List<GameButtonEntity>): ArrayList<ArrayList<GameButtonEntity>> {
        if (list.isEmpty()) {
            dismissAllowingStateLoss()
        }

        val result = ArrayList<ArrayList<GameButtonEntity>>()
        val pageCount =
            if (list.size / maxSize == 0) {
                1
            } else {
                ceil(list.size.toDouble() / maxSize).toInt()
            }
        for (i in 0 until pageCount) {
            val startIndex = i * maxSize
            val endIndex =
                if (startIndex + maxSize >= list.size) {
                    list.size
                } else {
                    startIndex + maxSize
                }
            result.add(ArrayList(list.subList(startIndex, endIndex)))
        }
        return result
    }

    /**
     * Reads the cache first: a non-empty entry whose insertTime is later than now minus ten
     * minutes is shown directly, otherwise the network is used. For example, an entry stored five
     * minutes ago logs (insertTime - expireTime) / 1000 = 300 seconds left and is shown; one
     * stored eleven minutes ago is fetched again.
     */
    override fun init() {
        DebugLog.e("NEXZLLNQDZXFVCG", "_")
        DebugLog.e("NEXZLLNQDZXFVCG", "RoomGameDialogV2 : init --> localCacheKey = ${localCacheKey}")
        // The loading view stays visible until setData or onStop hides it.
        showLoading()
        val cacheObject =
            InfoCacheUtil.infoCacheRead(RespRoomGameList::class.java, localCacheKey) as RespRoomGameList?
        if (cacheObject == null || CollectionUtil.isEmpty(cacheObject.content)) {
            DebugLog.e("NEXZLLNQDZXFVCG", "本地没未过期缓存，需要去网络拉取后展示 -->")
            getData()
        } else {
            val insertTime = cacheObject.insertTime
            if (insertTime > expireTime) {
                DebugLog.e("NEXZLLNQDZXFVCG", "本地有未过期缓存，直接展示 --> 过期剩余时间 = ${(cacheObject.insertTime - expireTime) / 1000} 秒")
                setData(cacheObject)
            } else {
                DebugLog.e("NEXZLLNQDZXFVCG", "本地没未过期缓存，需要去网络拉取后展示 -->")
                getData()
            }
        }
    }

    /**
     * Hides the loading animation when the dialog stops, including when no reply reached setData.
     */
    override fun onStop() {
        super.onStop()
        hideLoading()
    }

    /**
     * Plays the animated loading.webp asset in loadingView; the asset is loaded with the context
     * held by the room controller, and if that reference is null or cleared nothing is shown.
     */
    fun showLoading() {
        RoomDataCenter.getInstance().controller.mContext?.get()?.let {
            val asset = AssetStreamLoader(it, "loading.webp")
            val drawable = WebPDrawable(asset)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)
                ?.setImageDrawable(drawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    /**
     * Called from setData's exit paths and from onStop, so it can run more than once per opening.
     */
    fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }
}
