/*
 * Shows the room's cross-room PK invite lists in two pager tabs, plus a switch for the allow-hear
 * setting. initData fetches the list for the current room id. setData then builds one
 * PkInviteListFragment per mode, binds the indicator, picks the opening tab from the intent extra,
 * saves isAllowHear and isInvite under keys suffixed with the user id, and clears invite red
 * points. setAllowHearSwitch reads the saved allow-hear value back, so it must run after that
 * save. The activity stays registered on EventBus from initView to onDestroy so that a
 * match-success event can close it.
 */
package com.bribemex.kisslive.ui.activity

import androidx.viewpager.widget.ViewPager
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventDismissPKInviteRedPoint
import com.bribemex.kisslive.eventbus.EventPkMatchSucceed
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.RespPkInviteList
import com.bribemex.kisslive.net.bean.resp.RespPkInviteListEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.BaseFragmentPagerAdapter
import com.bribemex.kisslive.ui.fragment.PkInviteListFragment
import com.bribemex.kisslive.util.PkR2RMode
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_pk_invite_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.activity_pk_invite_list)
class PkInviteListActivity : BaseActivity() {

    /**
     * Registration is guarded by isRegistered, so a repeated initView does not register twice;
     * onDestroy removes it with the same guard.
     */
    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setupSystemBar()
        systemBar?.initHeight()
        backIv?.setOnClickListener { finish() }
    }

    /**
     * The loading dialog is dismissed on success, API error and network error alike. If the entity
     * or its content is null, nothing is built and the pager stays empty. AutoDispose drops the
     * subscription with this activity's lifecycle.
     */
    fun getData() {
        showLoadingDialog()
        PkApi.getInviteList(RoomDataCenter.getInstance().roomId ?: "")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespPkInviteListEntity>() {
                override fun onSuccess(entity: RespPkInviteListEntity?) {
                    dismissLoadingDialog()
                    entity?.apply {
                        setData(entity.content ?: return@apply)
                    }
                }

                override fun onApiError(errorCode: Int, msg: String?, request: Any?) {
                    dismissLoadingDialog()
                }

                override fun onNetError(errMsg: String?) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Writes an empty string under the red-point key for the current user before loading; with no
     * user id the key has an empty suffix.
     */
    override fun initData() {
        MMKVUtil.getInstance()
            .encodePrimitive("showPkR2RRedPointTag" + (UserAccountProvider.instance().userId ?: ""), "")
        getData()
    }

    /**
     * 监听pk匹配成功的消息
     */
    @Subscribe
    fun onEvent(event: EventPkMatchSucceed) {
        // Once a match succeeds, the controller is told to show the PK countdown, tagged with this
        // class name, and the list screen closes.
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "收 EventPkMatchSucceed 事件 --> PkInviteListActivity")
        RoomDataCenter.getInstance().controller.showPkCountDown("PkInviteListActivity")
        finishActivity()
    }


    /**
     * Page order is fixed: index 0 holds connectMicrophone with Qualifying, and index 1 holds
     * recreation with Recreation. pickMode depends on these indexes.
     */
    fun setData(data: RespPkInviteList) {
        val fragmentList = mutableListOf<PkInviteListFragment>()

        PkInviteListFragment().apply {
            listData = data.connectMicrophone
            inviteMode = PkR2RMode.Qualifying.value
        }.also { fragmentList.add(it) }

        PkInviteListFragment().apply {
            listData = data.recreation
            inviteMode = PkR2RMode.Recreation.value
        }.also { fragmentList.add(it) }

        viewPager?.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The size check keeps position inside the list; a fragment whose mode matches neither
            // value reports nothing.
            override fun onPageSelected(position: Int) {
                if (fragmentList.isNotEmpty() && fragmentList.size > position) {
                    if (fragmentList[position].inviteMode == PkR2RMode.Qualifying.value) {
                        behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "连麦PK")
                    } else if (fragmentList[position].inviteMode == PkR2RMode.Recreation.value) {
                        behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "娱乐赛")
                    }
                }
            }
        })

        // tab titles, text colours and sizes, and the selector drawable with its size
        indicator?.setTitles(
            arrayOf(
                resources?.getString(R.string.pk_invite_mode_qualifying) ?: "",
                resources?.getString(R.string.pk_invite_mode_recreation) ?: ""
            ),
            resources.getColor(R.color.app_black),
            resources.getColor(R.color.gray3),
            18,
            14,
            true,
            R.drawable.shape_primary_24dp,
            ViewUtil.convertDIP2PX(mContext, 24),
            ViewUtil.convertDIP2PX(mContext, 3),
            true
        )
        indicator?.bindViewPager(viewPager)
        // The page-change listener is already attached here, so when pickMode moves to page 1 the
        // Recreation report comes from onPageSelected.
        pickMode()

        // Both flags are saved per user. setAllowHearSwitch below and PkSettingActivity read
        // pkR2RIsAllowHear back, so this write must come first.
        MMKVUtil.getInstance()
            .encodePrimitive("pkR2RIsAllowHear" + (UserAccountProvider.instance().userId ?: ""), data.isAllowHear)
        MMKVUtil.getInstance()
            .encodePrimitive("pkR2RIsInvite" + (UserAccountProvider.instance().userId ?: ""), data.isInvite)

        setAllowHearSwitch(false)

        // Clears invite red points in three ways: an EventBus event, the showRoomR2RInvite flag
        // set to false, and each registered action-bar listener hiding its interaction dot.
        EventBus.getDefault().post(EventDismissPKInviteRedPoint())

        MMKVUtil.getInstance().encodePrimitive("showRoomR2RInvite", false)
        RoomDataObserver.getInstance().roomActionBarListener.forEach {
            it.setInteractionRedVisibility(false)
        }
    }

    /**
     * Reads the inviteMode extra. Recreation selects page 1; Qualifying, a missing extra or any
     * other value selects page 0 and reports the Qualifying tab directly.
     */
    private fun pickMode() {
        val mode = intent.getStringExtra(Companion.inviteMode) ?: ""

        if (mode == PkR2RMode.Qualifying.value) {
            viewPager?.currentItem = 0
            behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "连麦PK")
        } else if (mode == PkR2RMode.Recreation.value) {
            viewPager?.currentItem = 1
        } else {
            viewPager?.currentItem = 0
            behavior("聊天室页面", true, "跨房间PK", "PK赛邀请列表", "连麦PK")
        }
    }

    /**
     * With true, the switch just flips its current state, which undoes a change. With false, it
     * shows the saved allow-hear value; a missing or non-Int value counts as 1 and so shows as on.
     */
    fun setAllowHearSwitch(isSetting1: Boolean) {
        voiceSwitch?.apply {
            // Dropping the listener first keeps the programmatic isChecked change below from
            // sending another update.
            setOnCheckedChangeListener(null)
            isChecked = if (isSetting1) {
                !isChecked
            } else {
                1 == (MMKVUtil.getInstance().decodePrimitive(
                    "pkR2RIsAllowHear" + (UserAccountProvider.instance().userId ?: ""), Int::class.java
                ) as? Int ?: 1)
            }

            // A user toggle sends the new state through the room controller. The lambda given to
            // it calls setAllowHearSwitch(true), which flips the switch back without firing this
            // listener.
            setOnCheckedChangeListener { _, isChecked ->
                RoomDataCenter.getInstance().controller.updatePkIsAllowHear(isChecked) {
                    setAllowHearSwitch(true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Intent extra key that callers use to choose the opening tab.
     */
    companion object {
        @JvmStatic
        val inviteMode = "inviteMode"
    }
}
