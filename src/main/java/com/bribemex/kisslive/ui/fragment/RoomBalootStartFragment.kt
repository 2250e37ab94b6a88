/*
 * Builds the paid Baloot game-start panel. initView asks SudGameApi for the "baloot" room config
 * and keeps the room controller's loading indicator up until a callback arrives. Only a non-empty
 * gold list replaces the default gears and reward map and wires the gear list, start button and
 * mode buttons; otherwise none of these get listeners. The chosen gear and mode are saved to MMKV
 * under the companion keys and restored next time, and the free variant reads and writes the same
 * mode key. Every gear or mode change re-runs setStartClick, so the start button always reads the
 * current fields; start then either hands the game to the controller or opens the gold top-up.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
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
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.setSudGameRule
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * Baloot 房间创建游戏（按货币进入）
 */
@Layout(R.layout.dialog_room_start_baloot)
class RoomBalootStartFragment : BaseFragment() {

    /**
     * MMKV keys for the last chosen gear and play mode; RoomBalootStartFreeFragment also uses
     * cacheMode, so both panels share one mode choice.
     */
    companion object {
        @JvmStatic
        val cacheGoldGear = "cacheBilliardsGoldGear"
        @JvmStatic
        val cacheMode = "cacheBalootMode"
    }

    /**
     * 1 is the classic-mode button (经典模式) and 0 the quick-mode button (快速模式); it is passed
     * unchanged to checkUserInOtherSudGameTable.
     */
    private var playMode = 0
    /**
     * Default gold gears, replaced wholesale by the config list; index 0 is the fallback whenever
     * no valid selection exists.
     */
    private val goldGear: MutableList<String> = mutableListOf("200", "500" ,"5000")
    private var goldGearSelected: String? = null
    private var goldListAdapter: LudoGoldListAdapter? = null
    /**
     * Keyed as "baloot_<playPersonMode>_<gear>", so with playPersonMode 4 and gear "500" the
     * lookup key is "baloot_4_500".
     */
    private var goldGearReward = mutableMapOf<String, RewardGoldEntity>()
    /**
     * Part of the reward key and the second start argument; checkStart refuses to enable start
     * while it is 0.
     */
    private var playPersonMode = 4

    override fun initView(view: View?) {
        getConfig()
        behavior("聊天室页面", false, "baloot","付费场发起页面")
    }

    //获取配置
    private fun getConfig() {
        // Each of the three callbacks below hides this again, so the indicator is cleared on
        // success, network error and API error alike.
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi
            .getDominoRoomConfig("baloot")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDominoConfig>() {
                override fun onSuccess(config: RespDominoConfig?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    if (config != null) {
                        // setStartClick runs before setModeLayout, but clickMode calls it again,
                        // so the final button state reflects the restored mode.
                        if (config.configGoldList.isNotEmpty()) {
                            goldGear.clear()
                            goldGear.addAll(config.configGoldList)
                            goldGearReward = config.configRewardGoldMap
                            setGoldClick()
                            setStartClick()
                            setModeLayout()
                        }
                        // The rule is applied even when the gold list was empty, with an empty
                        // string when the config has none.
                        val rule = config.gameRule ?: ""
                        setSudGameRule("baloot", rule)
                    }

                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }

                override fun onApiError(code: Int, message: String?,data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    message.toast()
                }

            })
    }

    private fun setGoldClick() {
        // A missing or non-String cached value falls back to the first gear; e.g. cached "500"
        // with gears [200, 500, 5000] gives sel 1 and selects "500".
        val cacheGoldGear = MMKVUtil.instance.decodePrimitive(cacheGoldGear, String::class.java) as? String? ?: goldGear[0]
        var sel = 0
        if (cacheGoldGear.isNotBlank()) {
            if (goldGear.contains(cacheGoldGear)) {
                sel = goldGear.indexOf(cacheGoldGear)
                goldGearSelected = cacheGoldGear
            } else {
                goldGearSelected = goldGear[0]
            }
        }else{
            goldGearSelected = goldGear[0]
        }
        setGearList(goldGear, sel)
        setRewardLayout(goldGearSelected ?: "")
    }

    private fun setModeLayout() {
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeNormal)?.let {
            it.setOnClickListener {
                behavior("聊天室页面", true, "baloot","付费场发起页面", "经典模式")
                clickMode(1)
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeQuick)?.let {
            it.setOnClickListener {
                behavior("聊天室页面", true, "baloot","付费场发起页面", "快速模式")
                clickMode(0)
            }
        }
        // Restores the last mode; a missing value or any value other than 0 or 1 falls back to
        // classic mode 1.
        val playModeCache = MMKVUtil.instance.decodePrimitive(cacheMode, Int::class.java) as? Int? ?: 1
        when (playModeCache) {
            0 -> {
                clickMode(0)
            }

            1 -> {
                clickMode(1)
            }

            else -> {
                clickMode(1)
            }
        }
    }

    private fun clickMode(mode: Int) {
        playMode = mode
        // The mode is saved on every call, including the restore in setModeLayout, which writes
        // the restored value back.
        MMKVUtil.instance.encodePrimitive(cacheMode, playMode)
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeNormal)?.let {
            if (mode == 1) {
                it.setBackgroundResource(R.mipmap.bg_ludo_mode_selected)
                it.setTextColor(Color.parseColor("#9C4444"))
            } else {
                it.background = null
                it.setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeQuick)?.let {
            if (mode == 0) {
                it.setBackgroundResource(R.mipmap.bg_ludo_mode_selected)
                it.setTextColor(Color.parseColor("#9C4444"))
            } else {
                it.background = null
                it.setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
        setStartClick()
    }

    //开始游戏
    private fun setStartClick() {
        // Re-evaluated after every gear or mode change; each enabling pass replaces the click
        // listener, which reads the fields at click time.
        requireView().findViewById<TouchDownButton>(R.id.ludoStart)?.let {
            if (checkStart()) {
                it.isClickable = true
                it.isEnabled = true
                it.isSelected = true
                it.setOnClickListener {
                    // Gear strings are parsed with toInt, so config gears must be integer strings.
                    // A balance equal to the gear is enough to start.
                    if (UserAccountProvider.instance().gold >= (goldGearSelected ?: goldGear[0]).toInt()) {
                        behavior("聊天室页面", true, "baloot","付费场发起页面", "点击开始","成功开始")
                        // The first argument is the gear's gold amount; the free panel passes 0
                        // here and adds its two match flags.
                        RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                            (goldGearSelected ?: goldGear[0]).toInt(),
                            playPersonMode,
                            1,
                            false,
                            RoomDataCenter.instance.roomId.toString(),
                            "baloot",
                            playMode,
                            4,
                            0
                        )
                    } else {
                        behavior("聊天室页面", true, "baloot","付费场发起页面", "点击开始","余额不足")
                        // Insufficient balance opens the top-up flow instead of starting the game.
                        RoomDataCenter.instance.controller.showPayGold("1")
                    }
                }
            } else {
                it.isClickable = false
                it.isEnabled = false
                it.isSelected = false
            }
        }
    }

    /**
     * Start is allowed only with a non-zero playPersonMode and a non-blank selected gear.
     */
    private fun checkStart(): Boolean {
        if (playPersonMode == 0) {
            return false
        } else if (goldGearSelected.isNullOrBlank()) {
            return false
        }
        return true
    }

    /**
     * Creates a new adapter on every call and installs it in the horizontal list with sel
     * pre-highlighted.
     */
    fun setGearList(data: List<String>, sel: Int) {
        goldListAdapter = LudoGoldListAdapter(data).also {
            it.selectedPosition = sel
            it.setOnItemClickListener { _, _, position ->
                it.notifySingle(position)
                // The selection is updated before setStartClick, so the new listener and the saved
                // MMKV value both use the tapped gear.
                goldGearSelected = it.data[position]
                setStartClick()
                MMKVUtil.instance.encodePrimitive(cacheGoldGear, goldGearSelected)
                setRewardLayout(it.data[position])
                behavior("聊天室页面", true, "baloot","付费场发起页面", "切换金额", goldGearSelected?:"")
            }
        }
        requireView().findViewById<RecyclerView>(R.id.gameRewardGoldList)?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = goldListAdapter
            ViewUtil.setNoFlash(it)
        }
    }

    /**
     * When the map has no entry for this gear's key, or its JSON is blank, it returns early and
     * leaves the reward views as they were.
     */
    fun setRewardLayout(goldGear: String) {
        val key = "baloot_${playPersonMode}_$goldGear"
        if (goldGearReward.isNullOrEmpty() || !goldGearReward.containsKey(key)) {
            return
        }
        goldGearReward[key]?.rewardGoldsJson?.let {
            if (it.isBlank()) {
                return
            } else if (it.contains(",")) {
                requireView().findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout1)?.visible()
                requireView().findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout2)?.visible()
                val colorStr = it.split(",")
                requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.text = colorStr[0]
                requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold2)?.text = colorStr[1]
            } else {
                requireView().findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout1)?.visible()
                requireView().findViewById<LinearLayoutCompat?>(R.id.gameRewardLayout2)?.gone()
                requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.text = it
            }
        }
    }

}
