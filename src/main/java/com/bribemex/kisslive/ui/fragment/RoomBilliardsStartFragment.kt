/*
 * Lets the user pick a gold stake for a paid billiards game and start it. initView requests the
 * room config through SudGameApi. On success, the server's gold list replaces the default stakes,
 * the previously cached choice is restored, and the horizontal stake list, reward labels and start
 * button are set up. goldGearSelected is the shared state: the restore step and item clicks write
 * it, and the reward lookup, start check and start handler read it. The loading indicator is shown
 * before the request and hidden in each of the three callbacks.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.entity.RewardGoldEntity
import com.bribemex.kisslive.net.bean.resp.RespDominoConfig
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.LudoGoldListAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.setSudGameRule
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

@Layout(R.layout.dialog_room_start_billiards)
class RoomBilliardsStartFragment : BaseFragment() {

    /**
     * Nothing in this class changes it, so it stays 2. It is embedded in reward keys and passed to
     * the table check on start.
     */
    private var playPersonMode: Int = 2

    /**
     * These defaults stay in place unless the server returns a non-empty list, which replaces them
     * wholesale. Entries are later converted with toInt, so they are expected to be numeric
     * strings.
     */
    private val goldGear = mutableListOf("200", "500", "5000")
    private var goldGearSelected: String? = null
    /**
     * Keys take the form "billiards_<playPersonMode>_<gear>". The lookup is in setRewardLayout.
     */
    private var goldGearReward: MutableMap<String, RewardGoldEntity> = mutableMapOf()
    private var goldListAdapter: LudoGoldListAdapter? = null

    companion object {
        /**
         * MMKV key under which the last stake the user tapped is persisted, so the next opening
         * restores it.
         */
        @JvmStatic
        val cacheGoldGear = "cacheBilliardsGoldGear"
    }

    private fun getConfig() {
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi
            .getDominoRoomConfig("billiards")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDominoConfig>() {
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    msg.toast()
                }

                override fun onNetError(msg: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }

                override fun onSuccess(result: RespDominoConfig?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    if (result != null) {
                        // An empty list keeps the defaults but builds neither the stake list nor
                        // the start listener, so the button keeps its layout state. The game rule
                        // below is still applied.
                        if(result.configGoldList.isNotEmpty()) {
                            goldGear.clear()
                            goldGear.addAll(result.configGoldList)
                            goldGearReward = result.configRewardGoldMap
                            setGoldClick()
                            setStartClick()
                        }
                        // A null rule is passed on as an empty string.
                        setSudGameRule("billiards", result.gameRule ?: "")
                    }
                }

            })
    }

    private fun setGoldClick() {
        // Restore the last chosen gear from cache, falling back to the first one
        val cacheGoldGear = MMKVUtil.instance.decodePrimitive(cacheGoldGear, String::class.java) as? String ?: goldGear[0]
        // Example with gears [200, 500, 5000]: a cached "5000" gives position 2. A cached "1000"
        // gives position 0 and selects "200". Nothing cached falls back to goldGear[0] through the
        // safe cast.
        var selectPosition = 0
        if (cacheGoldGear.isNotBlank()) {
            if(goldGear.contains(cacheGoldGear)) {
                selectPosition = goldGear.indexOf(cacheGoldGear)
                goldGearSelected = cacheGoldGear
            } else {
                goldGearSelected = goldGear[0]
            }
        } else {
            goldGearSelected = goldGear[0]
        }
        setGearList(goldGear, selectPosition)
        setRewardLayout(goldGearSelected ?: "")
    }

    private fun setStartClick() {
        // This runs again after every stake change. Each call replaces the click listener instead
        // of adding another one.
        val btnStart = requireView().findViewById<TouchDownButton>(R.id.ludoStart)
        btnStart?.apply {
            if (checkStart()) {
                this.isClickable = true
                this.isEnabled = true
                this.isSelected = true
                this.setOnClickListener {
                    // The balance is checked against the selected stake at click time. If it is
                    // short, the pay-gold screen opens instead of a game starting.
                    if (UserAccountProvider.instance().gold >= (goldGearSelected ?: goldGear[0]).toInt()) {
                        behavior("聊天室页面", true, "billiards", "付费场发起页面", "点击开始", "成功开始")
                        RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(goldGearSelected?.toInt() ?: goldGear[0].toInt(), playPersonMode, 1, false, RoomDataCenter.instance.roomId.toString(), "billiards", 1, 4, 0)
                    } else {
                        behavior("聊天室页面", true, "billiards", "付费场发起页面", "点击开始", "余额不足")
                        RoomDataCenter.instance.controller.showPayGold("1")
                    }
                }
            } else {
                this.isClickable = false
                this.isEnabled = false
                this.isSelected = false
            }
        }
    }

    override fun initView(view: View?) {
        getConfig()
        behavior("聊天室页面", false, "billiards", "付费场发起页面")
    }

    fun setGearList(data: List<String>, selectPosition: Int) {
        // A fresh adapter is built on each call, with the restored position pre-highlighted.
        goldListAdapter = LudoGoldListAdapter(data).apply {
            this.selectedPosition = selectPosition
            this.setOnItemClickListener { _, view, position ->
                notifySingle(position)
                goldGearSelected = this.data[position]
                setStartClick()
                MMKVUtil.instance.encodePrimitive(cacheGoldGear, goldGearSelected)
                setRewardLayout(this.data[position])
                behavior("聊天室页面", true, "billiards", "付费场发起页面", "切换金额", goldGearSelected ?: "")
            }
        }
        requireView().findViewById<RecyclerView>(R.id.gameRewardGoldList)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = goldListAdapter
            ViewUtil.setNoFlash(this)
        }
    }

    fun setRewardLayout(goldGear: String) {
        // Example: mode 2 with gear "500" gives the key "billiards_2_500".
        val key = "billiards" + "_" + playPersonMode + "_" + goldGear
        // A missing key, or a null or blank reward string, leaves the reward views as they were
        // from the previous stake or the layout.
        if (goldGearReward.isNotEmpty() && goldGearReward.containsKey(key)) {
            goldGearReward[key]?.rewardGoldsJson?.let {
                if(!it.isNullOrBlank()) {
                    // "300,100" shows both rows with "300" and "100", and only the first two parts
                    // are used. "300" shows only the first row.
                    if(it.contains(",")) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.visible()
                        val reward = it.split(",")
                        requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.text = reward[0]
                        requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold2)?.text = reward[1]
                    } else {
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                        requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.text = it
                    }
                }
            }
        }
    }

    private fun checkStart(): Boolean {
        // Because playPersonMode is fixed at 2, this amounts to requiring a non-blank selected
        // stake.
        return playPersonMode != 0 && !(goldGearSelected.isNullOrBlank())
    }
}
