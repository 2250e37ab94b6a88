/*
 * Shows a bottom dialog with a four-column grid of atmosphere sounds for a room admin. On init it
 * reads a cached list on the IO scheduler and uses it only if it is fresh and has a named first
 * entry; otherwise it fetches the list from ChatRoomApi, and each fetched list is written back to
 * the cache with a new insert time. Both paths end in setList, which builds the adapter once and
 * afterwards only swaps its data, or dismisses the dialog when the list is empty. Tapping a sound
 * either plays it, when the user is on a seat, or asks for confirmation before calling
 * sendPushMicLinkNotify.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.bean.resp.RespAtmosphereSound
import com.bribemex.kisslive.net.bean.resp.RespAtmosphereSoundList
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.effect.VCREffectManage
import com.bribemex.kisslive.ui.adapter.RoomAdminAtmosphereSoundAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.InfoCacheUtil
import com.bribemex.kisslive.util.toast
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable

@Layout(R.layout.dialog_admin_atmosphere_sound)
class RoomAdminAtmosphereSoundDialog : BaseBottomAnimDialog() {

    private var rcvAdapter: RoomAdminAtmosphereSoundAdapter? = null
    /**
     * Cutoff for cache freshness, set in init; a cached list whose insertTime is greater than this
     * value is reused instead of refetched.
     */
    var expireTime: Long = 0

    private fun getListData() {
        ChatRoomApi.getAtmosphereSoundList()
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespAtmosphereSoundList>() {
                override fun onSuccess(t: RespAtmosphereSoundList?) {
                    // Stamping the response before caching lets the next init compare it against
                    // expireTime; a null response skips the stamp, and setList(null) then
                    // dismisses the dialog.
                    t?.insertTime = System.currentTimeMillis()
                    InfoCacheUtil.infoCacheWrite(t, "RoomAdminAtmosphereSoundList")
                    setList(t?.content)
                }

                // With no list to show, both API and network failures toast and close the dialog.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    toast(msg)
                    dismissAllowingStateLoss()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    dismissAllowingStateLoss()
                }

            })
    }

    private fun setList(content: MutableList<RespAtmosphereSound>?) {
        if (!content.isNullOrEmpty()) {
            // Once the adapter exists, later lists only replace its data, so the click listener
            // and RecyclerView setup run just on the first non-empty list.
            rcvAdapter?.let {
                it.resetNewData(content)
            } ?: run {
                rcvAdapter = RoomAdminAtmosphereSoundAdapter(content)
                rcvAdapter?.let {
                    // The item is read from the adapter's current data at click time, so clicks
                    // follow whatever list resetNewData last installed.
                    it.setOnItemClickListener { _, _, position ->
                        onClick(position, it.data.get(position))
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                    layoutManager = GridLayoutManager(context, 4)
                    adapter = rcvAdapter
                    ViewUtil.setNoFlash(this)
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun init() {
        // Ten-minute window: if now is 1,000,000 ms, expireTime is 400,000, so a cache stamped at
        // 500,000 is used and one stamped at 300,000 is not.
        expireTime = System.currentTimeMillis() - 600000
        Observable.create<Any> {
            val infoCache = InfoCacheUtil.infoCacheRead(
                RespAtmosphereSoundList::class.java,
                "RoomAdminAtmosphereSoundList"
            )
            // A missing, stale or wrongly typed cache emits an empty list object, which the
            // subscriber below treats as a reason to hit the network.
            if (infoCache != null && infoCache is RespAtmosphereSoundList && infoCache.insertTime > expireTime) {
                it.onNext(infoCache)
            } else {
                it.onNext(RespAtmosphereSoundList())
            }
            it.onComplete()
        }.subscribeOn(RxSchedulersHelper.schedulersIO())
            .observeOn(RxSchedulersHelper.schedulersAndroidMain())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            .subscribe({
                // A cached list is trusted only when it is non-empty and its first entry has a
                // name; anything else triggers getListData.
                if (it is RespAtmosphereSoundList && !it.content.isNullOrEmpty() && it.content?.get(0)?.name != null) {
                    setList(it.content)
                } else {
                    getListData()
                }
            }, {
                // Any error while reading the cache also falls back to the network request.
                getListData()
            })
    }

    /**
     * The grid position is passed to VCREffectManage as the effect index alongside the item's
     * sound URL.
     */
    fun onClick(position: Int, item: RespAtmosphereSound?) {
        if (item == null) {
            return
        }

        if (RoomDataCenter.getInstance().isMeOnSeat) {
            VCREffectManage.playEffect(position, item.ambientSoundEffectsUrl)

        } else {
            // Without a live context from the room controller the tap is ignored, because the
            // confirm dialog needs its resources and fragment manager.
            val mContext = RoomDataCenter.getInstance().controller.mContext?.get() ?: return
            val title = mContext.resources?.getString(R.string.title_in_room_play_bgm)
            val confirm = mContext.resources?.getString(R.string.confirm)
            val cancel = mContext.resources?.getString(R.string.cancel)
            DialogProvider.showCommonDialog(title, confirm, cancel, object :
                CommonDialog.ConfirmCallback {
                override fun onConfirm() {
                    RoomDataCenter.getInstance().controller.sendPushMicLinkNotify(null)
                }
            })
                .show(mContext.supportFragmentManager, "title_in_room_play_bgm", mContext)
        }
    }
}
