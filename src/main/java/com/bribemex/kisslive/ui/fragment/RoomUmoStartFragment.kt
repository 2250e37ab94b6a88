/*
 * Builds the launch panel for a paid "umo" game. On view creation it shows a loading indicator and
 * fetches the room config. On success it replaces the default gold gears and stores the reward
 * map, then wires the player-count picker, the gear list and the start button in that order.
 * Player count (3 or 6) and gear are saved to MMKV and restored on the next visit, and every
 * change to either refreshes the start button and the shown reward. Starting compares the account
 * gold with the chosen gear and either hands the game parameters to the room controller or opens
 * the top-up prompt.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.setSudGameRule
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

@Layout(R.layout.dialog_room_umo_start)
class RoomUmoStartFragment : BaseFragment() {
    /**
     * Replaced by a new adapter on every setGearList call.
     */
    private var goldListAdapter: LudoGoldListAdapter? = null
    /**
     * Defaults used until the config returns a non-empty list; entries are parsed with toInt when
     * starting, so they must be numeric strings.
     */
    private val goldGear = mutableListOf("200", "500", "5000")
    /**
     * 0 means no player count has been chosen yet, which keeps checkStart false; clickPerson sets
     * it to 3 or 6.
     */
    private var playPersonMode = 0
    /**
     * Stays null until setGoldClick runs after a successful config load.
     */
    private var goldGearSelected: String? = null
    /**
     * Keys have the form "umo_<players>_<gear>", built in setRewardLayout.
     */
    private var goldGearReward: Map<String, RewardGoldEntity> = mutableMapOf()

    /**
     * Only fetches the config and logs the page view; the picker, gear list and start button are
     * wired later, from the network result.
     */
    override fun initView(view: View?) {
        //获取配置
        getConfig()
        //页面
        behavior(
            "聊天室页面",
            false,
            "umo",
            "付费场发起页面",
        )
    }

    companion object {
        // MMKV keys for the last chosen player count and gold gear
        @JvmStatic
        val cachePerson = "cacheUmoPerson"
        @JvmStatic
        val cacheGoldGear = "cacheUmoGoldGear"
    }

    /**
     * The loading indicator is hidden on every outcome (API error, network error or success), and
     * the subscription is tied to this fragment's lifecycle through AutoDispose.
     */
    private fun getConfig() {
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.getDominoRoomConfig("umo")
            .`as`(AutoDispose.autoDisposable<RespDominoConfig>(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDominoConfig>() {
                override fun onApiError(errorCode: Int, errorMessage: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    errorMessage.toast()
                }

                override fun onNetError(errorMessage: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }

                override fun onSuccess(data: RespDominoConfig?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    // When the config's gold list is empty, the picker, gear list and start button
                    // are never wired, and only the game rule is applied.
                    if (data != null) {
                        //金额档位
                        if (data.configGoldList.isNotEmpty()) {
                            // The list is cleared and refilled in place because this same list
                            // object is later handed to the adapter.
                            this@RoomUmoStartFragment.goldGear.clear()
                            // Order matters: setPersonLayout runs while goldGearSelected is still
                            // null, so its setStartClick disables the button; the final
                            // setStartClick re-checks it once setGoldClick has chosen a gear.
                            this@RoomUmoStartFragment.goldGear.addAll(data.configGoldList)
                            //金额奖励
                            goldGearReward = data.configRewardGoldMap
                            //人数
                            setPersonLayout()
                            //选择金额档位
                            setGoldClick()
                            //检测开始按钮
                            setStartClick()
                        }
                        // A missing rule is passed as an empty string.
                        setSudGameRule("umo", data.gameRule ?: "")
                    }
                }
            })
    }

    private fun setGoldClick() {
        // With nothing cached, the first gear is used. For example, with gears
        // ["200","500","5000"], a cached "500" selects "500" at position 1, while a cached "1000"
        // selects "200" at position 0.
        val goldGearCache = MMKVUtil.instance.decodePrimitive(cacheGoldGear, String::class.java) as? String ?: goldGear[0]
        var position = 0
        if (goldGearCache.isNotBlank()) {
            if (this.goldGear.contains(goldGearCache)) {
                goldGearSelected = goldGearCache
                position = goldGear.indexOf(goldGearCache)
            } else {
                goldGearSelected = goldGear[0]
            }
        } else {
            goldGearSelected = goldGear[0]
        }
        setGearList(goldGear, position)
        setRewardLayout(goldGearSelected ?: "")
    }

    /**
     * 奖励金额
     */
    fun setRewardLayout(goldGear: String) {
        // For example, 6 players with gear "500" gives the key "umo_6_500".
        val mapKey = "umo_${playPersonMode}_$goldGear"
        if (goldGearReward.isNotEmpty() && goldGearReward.containsKey(mapKey)) {
            val rewardGoldEntity = goldGearReward[mapKey]
            // With no entry, or a blank reward string, the reward views keep whatever they showed
            // before.
            if (rewardGoldEntity != null && rewardGoldEntity.rewardGoldsJson.isNullOrBlank().not()) {
                val rewardGoldJson = rewardGoldEntity.rewardGoldsJson!!
                // A comma-separated value fills both slots: "300,100" shows "300" and "100", and
                // any parts after the second are ignored.
                if (rewardGoldJson.contains(",")) {
                    //二个奖励
                    view!!.findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout1)?.visible()
                    view!!.findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout2)?.visible()
                    val split = rewardGoldJson.split(",")
                    val tv1 = view!!.findViewById<AppCompatTextView?>(R.id.gameRewardGold1)
                    tv1?.text = split[0]
                    val tv2 = view!!.findViewById<AppCompatTextView?>(R.id.gameRewardGold2)
                    tv2?.text = split[1]
                } else {
                    //一个奖励
                    view!!.findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout1)?.visible()
                    view!!.findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout2)?.gone()
                    val tv1 = view!!.findViewById<AppCompatTextView?>(R.id.gameRewardGold1)
                    tv1?.text = rewardGoldJson
                }
            }
        }
    }

    /**
     * 开始按钮
     */
    private fun setStartClick() {
        // Called after every player or gear change; each enabled call installs a fresh click
        // listener on the button.
        val start = view!!.findViewById<TouchDownButton?>(R.id.ludoStart)
        if (start != null) {
            if (checkStart()) {
                start.setClickable(true)
                start.setEnabled(true)
                start.setSelected(true)
                start.setOnClickListener {
                    // Example: 400 gold with gear "500" fails this check, which logs "余额不足" and
                    // opens the top-up prompt.
                    val gold =  UserAccountProvider.instance().getGold()
                    if (gold >= (goldGearSelected ?: goldGear[0]).toInt()) {
                        behavior(
                            "聊天室页面",
                            true,
                            "umo",
                            "付费场发起页面",
                            "点击开始",
                            "成功开始",
                        )
                        //开始游戏
                        RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                            (goldGearSelected ?: goldGear[0]).toInt(),
                            playPersonMode,
                            1,
                            false,
                            RoomDataCenter.instance.roomId.toString(),
                            "umo",
                            0,
                            2,
                            0
                        )
                    } else {
                        behavior(
                            "聊天室页面",
                            true,
                            "umo",
                            "付费场发起页面",
                            "点击开始",
                            "余额不足",
                        )
                        RoomDataCenter.instance.controller.showPayGold("1")
                    }
                }
            } else {
                start.setClickable(false)
                start.setEnabled(false)
                start.setSelected(false)
            }
        }
    }

    /**
     * 人数
     */
    private fun setPersonLayout() {
        // These two layouts stand for 3 and 6 players, whatever their ids say.
        view!!.findViewById<ConstraintLayout?>(R.id.ludoStartPersonTwoLayout)?.setOnClickListener {
            behavior(
                "聊天室页面",
                true,
                "umo",
                "付费场发起页面",
                "3人"
            )
            clickPerson(3)
        }
        view!!.findViewById<ConstraintLayout?>(R.id.ludoStartPersonFourLayout)?.setOnClickListener {
            behavior(
                "聊天室页面",
                true,
                "umo",
                "付费场发起页面",
                "6人"
            )
            clickPerson(6)
        }
        // A missing cached value, or any value other than 3 or 6, falls back to 3.
        val persons = MMKVUtil.instance.decodePrimitive(cachePerson, Int::class.java) as? Int ?: 3
        when (persons) {
            3 -> clickPerson(3)
            6 -> clickPerson(6)
            else -> clickPerson(3)
        }
    }

    private fun clickPerson(value: Int) {
        playPersonMode = value
        // Saved right away, including during the restore at setup.
        MMKVUtil.instance.encodePrimitive(cachePerson, playPersonMode)
        view!!.findViewById<TouchDownImageView?>(R.id.ludoStartPersonTwoPick)?.setVisibility(
            if (value == 3) View.VISIBLE else View.INVISIBLE
        )
        view!!.findViewById<TouchDownImageView?>(R.id.ludoStartPersonFourPick)?.setVisibility(
            if (value == 6) View.VISIBLE else View.INVISIBLE
        )
        // Refreshes both the start button and the reward for the new player count.
        setStartClick()
        setRewardLayout(goldGearSelected ?: "")
    }

    /**
     * 检测参数正确
     */
    private fun checkStart(): Boolean {
        if (playPersonMode == 0) {
            return false
        }
        // A selected gear is required as well.
        return !goldGearSelected.isNullOrBlank()
    }

    /**
     * 金额列表
     */
    fun setGearList(data: MutableList<String>, position: Int) {
        // The click lambda's position shadows the parameter, which only sets the first highlighted
        // item. A tap updates the highlight, the selection, the start button, the cache, the
        // reward and the log, in that order.
        goldListAdapter = LudoGoldListAdapter(data).also {
            it.selectedPosition = position
            it.setOnItemClickListener { adapter, view, position ->
                it.notifySingle(position)
                goldGearSelected = it.data[position]
                setStartClick()
                MMKVUtil.instance.encodePrimitive(cacheGoldGear, goldGearSelected)
                setRewardLayout(it.data[position])
                behavior(
                    "聊天室页面",
                    true,
                    "umo",
                    "付费场发起页面",
                    "切换金额",
                    goldGearSelected ?: ""
                )
            }
        }

        // A horizontal list; ViewUtil.setNoFlash is applied to it after the adapter is attached.
        view!!.findViewById<RecyclerView?>(R.id.gameRewardGoldList)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = goldListAdapter
            ViewUtil.setNoFlash(this)
        }
    }
}
