/*
 * Builds the ludo game launch panel, where the player picks player count, play mode, prop use,
 * robot matching and, in paid rooms, a gold stake, then asks the room controller to start a table.
 * initView reads the free or paid flag and requests the "ludo" room config; each layout is only
 * wired once a config with a non-empty gold list arrives. Each choice is written to MMKV under the
 * companion keys and read back next time, so the panel reopens with the last picks. Every
 * selection change calls setStartClick again, which enables the start button only when checkStart
 * passes.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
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
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.setSudGameRule
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.dialog_room_ludo_start)
class RoomLudoStartFragment() : BaseFragment() {

    /**
     * Rebuilt on every setGearList call; holds the highlighted stake position.
     */
    private var goldListAdapter: LudoGoldListAdapter? = null

    private var isFree: Boolean = true

    /**
     * Default stakes, replaced by the config's gold list before any gold view is shown.
     */
    private val goldGear: MutableList<String> = mutableListOf("200", "500", "5000")

    /**
     * Reward texts keyed as "ludo_<players>_<stake>", read by setRewardLayout.
     */
    private var goldGearReward: MutableMap<String, RewardGoldEntity> = mutableMapOf()

    /**
     * Stays null in free rooms, because setGoldClick only runs for paid rooms.
     */
    private var goldGearSelected: String? = null

    /**
     * Never changed here, so checkStart's piece check always passes with 4.
     */
    private var piece = 4

    private var playMode = 0

    /**
     * Stays 0 until clickPerson runs, and checkStart rejects 0, so the start button stays disabled
     * until the cached player count is applied.
     */
    private var playPersonMode = 0

    private var useProp = 0

    private var matchUser = true

    private var matchRobot = true

    /**
     * Copies the flag into arguments so that initView can still read it after the fragment is
     * recreated through the no-arg constructor.
     */
    constructor(isFree: Boolean) : this() {
        this.isFree = isFree
        arguments = Bundle().apply { putBoolean("isFree", isFree) }
    }

    override fun initView(view: View?) {
        // An absent arguments bundle or key yields true, so the panel is treated as free.
        isFree = arguments?.getBoolean("isFree", true) ?: true
        getConfig()
        behavior("聊天室页面", false, "ludo", "付费场发起页面")
        // Runs before the config request returns; only the robot option is set up here.
        setMatchType()
    }

    /**
     * MMKV keys for the remembered player count, mode, prop choice and stake.
     */
    companion object {
        @JvmStatic
        val cachePerson = "cacheLudoPerson"
        @JvmStatic
        val cacheMode = "cacheLudoMode"
        @JvmStatic
        val cacheProp = "cacheLudoProp"
        @JvmStatic
        val cacheGoldGear = "cacheLudoGoldGear"
    }

    private fun getConfig() {
        RoomDataCenter.instance.controller.showSudGameLoading()
        // The subscription is bound to this fragment's lifecycle through AutoDispose, so a reply
        // arriving after the fragment goes away is not delivered.
        SudGameApi.getDominoRoomConfig("ludo")
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespDominoConfig>() {
                // Every callback hides the loading indicator first, so it never stays up after a
                // failure.
                override fun onApiError(code: Int, msg: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    msg.toast()
                }

                override fun onNetError(msg: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }

                override fun onSuccess(config: RespDominoConfig?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    config?.let {
                        // An empty gold list leaves every control unwired and the start button in
                        // its layout state; only the rule text below is still set.
                        if (it.configGoldList.isNotEmpty()) {
                            goldGear.clear()
                            goldGear.addAll(it.configGoldList)
                            goldGearReward = it.configRewardGoldMap
                            // The person layout runs before setGoldClick, so its first reward
                            // refresh sees a null stake and builds a key such as "ludo_2_", which
                            // normally matches nothing; setGoldClick then fills the real reward.
                            setPersonLayout()
                            setModeLayout()
                            setPropLayout()
                            if (!isFree) {
                                requireView().findViewById<ConstraintLayout>(R.id.ludoBetLayout)?.visible()
                                setGoldClick()
                            }
                            // Run last so that player count, mode and, for paid rooms, stake are
                            // all set before the button state is decided.
                            setStartClick()
                        }
                        // Set whether or not the gold list was empty; a missing rule becomes an
                        // empty string.
                        setSudGameRule("ludo", it.gameRule ?: "")
                    }
                }

            })
    }


    private fun setPersonLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)?.setOnClickListener {
            behavior("聊天室页面", true, "ludo", "付费场发起页面", "2人")
            clickPerson(2)
        }
        requireView().findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)?.setOnClickListener {
            behavior("聊天室页面", true, "ludo", "付费场发起页面", "4人")
            clickPerson(4)
        }
        // A missing or unexpected cached value both end up selecting two players.
        val cachePerson = MMKVUtil.instance.decodePrimitive(cachePerson, Int::class.java) as? Int
            ?: 2
        when (cachePerson) {
            2 -> clickPerson(2)
            4 -> clickPerson(4)
            else -> clickPerson(2)
        }
    }


    /**
     * Precondition: goldGear is non-empty, since index 0 is the fallback. With
     * ["200","500","5000"] and a cached "500", defaultPosition becomes 1; a cached "1000" not in
     * the list falls back to "200" at position 0.
     */
    private fun setGoldClick() {
        val cacheGoldGear =
            MMKVUtil.instance.decodePrimitive(cacheGoldGear, String::class.java) as? String
                ?: goldGear[0]
        var defaultPosition = 0
        if (cacheGoldGear.isNullOrBlank()) {
            goldGearSelected = goldGear[0]
        } else {
            if (goldGear.contains(cacheGoldGear)) {
                defaultPosition = goldGear.indexOf(cacheGoldGear)
                goldGearSelected = cacheGoldGear
            } else {
                goldGearSelected = goldGear[0]
            }
        }
        setGearList(goldGear, defaultPosition)
        setRewardLayout(goldGearSelected ?: "")
    }


    /**
     * Mode 1 is the view labelled normal and mode 0 the quick one; a missing or unknown cached
     * value selects 1.
     */
    private fun setModeLayout() {
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeNormal)?.setOnClickListener {
            behavior("聊天室页面", true, "ludo", "付费场发起页面", "经典模式")
            clickMode(1)
        }
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeQuick)?.setOnClickListener {
            behavior("聊天室页面", true, "ludo", "付费场发起页面", "快速模式")
            clickMode(0)
        }
        val cahceMode = MMKVUtil.instance.decodePrimitive(cacheMode, Int::class.java) as? Int
            ?: 1
        when (cahceMode) {
            0 -> clickMode(0)
            1 -> clickMode(1)
            else -> clickMode(1)
        }
    }

    private fun setPropLayout() {
        val cachedProp = MMKVUtil.instance.decodePrimitive(cacheProp, Int::class.java) as? Int
            ?: 0
        // The box is checked before a listener is attached, so restoring the cached state neither
        // writes MMKV nor logs a behavior event.
        if (cachedProp == 1) {
            requireView().findViewById<AppCompatCheckBox>(R.id.ludoPropCheckBox)?.isChecked = true
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.ludoPropCheckBox)?.isChecked = false
        }
        useProp = cachedProp
        // isFree has already been set by the time views are wired. An instance built through the
        // no-arg constructor without arguments keeps true.
        if (isFree) {
            // The forced value is applied before the listener exists, so it is not saved to the
            // cache.
            useProp = 1
            requireView().findViewById<AppCompatCheckBox>(R.id.ludoPropCheckBox)?.isChecked = useProp == 1
        }
        requireView().findViewById<AppCompatCheckBox>(R.id.ludoPropCheckBox)
            ?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                useProp = 1
                MMKVUtil.instance.encodePrimitive(cacheProp, 1)
            } else {
                useProp = 0
                MMKVUtil.instance.encodePrimitive(cacheProp, 0)
            }
            behavior(
                "聊天室页面",
                true,
                "ludo",
                "付费场发起页面",
                "魔法道具",
                if (isChecked) "使用道具" else "不使用道具"
            )
        }
        // Tapping the label forwards to performClick, which toggles the box and fires the listener
        // above like a direct tap.
        requireView().findViewById<AppCompatTextView>(R.id.ludoProp)?.setOnClickListener {
            requireView().findViewById<AppCompatCheckBox>(R.id.ludoPropCheckBox)?.performClick()
        }

    }

    /**
     * Saves the choice, shows only the matching pick marker, and refreshes the reward, because the
     * reward key includes the player count.
     */
    private fun clickPerson(person: Int) {
        playPersonMode = person
        MMKVUtil.instance.encodePrimitive(cachePerson, playPersonMode)
        requireView().findViewById<TouchDownImageView>(R.id.ludoStartPersonTwoPick)
            ?.visibility = if (playPersonMode == 2) View.VISIBLE else {
            // INVISIBLE rather than gone, so the hidden marker still takes up its layout space.
            View.INVISIBLE
        }
        requireView().findViewById<TouchDownImageView>(R.id.ludoStartPersonFourPick)
            ?.visibility = if (playPersonMode == 4) View.VISIBLE else {
            View.INVISIBLE
        }
        setStartClick()
        setRewardLayout(goldGearSelected ?: "")
    }

    /**
     * The selected option gets the highlight background and dark text; the other is cleared to no
     * background and white text.
     */
    private fun clickMode(mode: Int) {
        playMode = mode
        MMKVUtil.instance.encodePrimitive(cacheMode, playMode)
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeNormal)?.apply {
            if (mode == 1) {
                setBackgroundResource(R.mipmap.bg_ludo_mode_selected)
                setTextColor(Color.parseColor("#9C4444"))
            } else {
                background = null
                setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeQuick)?.apply {
            if (mode == 0) {
                setBackgroundResource(R.mipmap.bg_ludo_mode_selected)
                setTextColor(Color.parseColor("#9C4444"))
            } else {
                background = null
                setTextColor(Color.parseColor("#FFFFFF"))
            }
        }

        // The button is re-evaluated because mode is part of checkStart.
        setStartClick()
    }

    private fun setMatchType() {
        // The robot matching option is only offered in free rooms; paid starts never pass
        // matchUser or matchRobot.
        if (!isFree) return
        requireView().findViewById<Group>(R.id.match_robot_group)?.visible()
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.isChecked = matchRobot
        // The box starts from the field's value, and the listener keeps the field in step on later
        // changes.
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.setOnCheckedChangeListener { _, b -> matchRobot = b }
        requireView().findViewById<View>(R.id.matchRobotClick)?.setOnClickListener {
            requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.performClick()
        }
    }

    /**
     * Both branches apply the same checks, except that the paid branch also needs a selected
     * stake.
     */
    private fun checkStart(): Boolean {
        if (isFree) {
            if (playPersonMode == 0) return false
            if (playMode != 0 && playMode != 1) return false
            if (piece != 4 && piece != 2) return false
            if (useProp != 0 && useProp != 1) return false
        } else {
            if (playPersonMode == 0) return false
            if (goldGearSelected.isNullOrBlank()) return false
            if (playMode != 0 && playMode != 1) return false
            if (piece != 4 && piece != 2) return false
            if (useProp != 0 && useProp != 1) return false
        }
        return true
    }

    /**
     * Each call replaces the click listener; the listener reads the fields when tapped, so it
     * always uses the latest selections.
     */
    private fun setStartClick() {
        requireView().findViewById<TouchDownButton>(R.id.ludoStart)?.apply {
            if (checkStart()) {
                isClickable = true
                isEnabled = true
                isSelected = true
                setOnClickListener {
                    if (!isFree) {
                        // The stake string is parsed to Int here and again for the request; a
                        // selection of "500" needs at least 500 gold.
                        if (UserAccountProvider.instance().gold >= (goldGearSelected
                                ?: goldGear[0]).toInt()
                        ) {
                            behavior(
                                "聊天室页面",
                                true,
                                "ludo",
                                "付费场发起页面",
                                "点击开始",
                                "成功开始"
                            )
                            RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                                (goldGearSelected ?: goldGear[0]).toInt(),
                                playPersonMode,
                                1,
                                false,
                                RoomDataCenter.instance.roomId.toString(),
                                "ludo",
                                playMode,
                                piece,
                                useProp
                            )
                        } else {
                            behavior(
                                "聊天室页面",
                                true,
                                "ludo",
                                "付费场发起页面",
                                "点击开始",
                                "余额不足"
                            )
                            // When the balance is too low, the pay-gold screen opens instead of
                            // starting a game.
                            RoomDataCenter.instance.controller.showPayGold("1")
                        }
                    } else {
                        // Free rooms send a stake of 0 and add the user and robot matching flags.
                        RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                            0,
                            playPersonMode,
                            1,
                            false,
                            RoomDataCenter.instance.roomId.toString(),
                            "ludo",
                            playMode,
                            piece,
                            useProp,
                            matchUser,
                            matchRobot
                        )
                    }
                }
            } else {
                isClickable = false
                isEnabled = false
                isSelected = false
            }
        }
    }

    //设置金额列表
    fun setGearList(
        data: MutableList<String>,
        default: Int
    ) {
        // The cached position is applied before the adapter is attached, so the stored stake is
        // highlighted on first draw.
        goldListAdapter = LudoGoldListAdapter(data).also { adapter ->
            adapter.selectedPosition = default
            adapter.setOnItemClickListener { _, _, position ->
                adapter.notifySingle(position)
                // Reads from the adapter's data, which is the goldGear list passed in.
                goldGearSelected = adapter.data[position]
                setStartClick()
                // Saved before the reward refresh, so the next launch restores this stake.
                MMKVUtil.instance.encodePrimitive(cacheGoldGear, goldGearSelected)
                setRewardLayout(adapter.data[position])
                behavior(
                    "聊天室页面",
                    true,
                    "ludo",
                    "付费场发起页面",
                    "切换金额",
                    goldGearSelected ?: ""
                )
            }
        }
        requireView().findViewById<RecyclerView>(R.id.gameRewardGoldList)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
            rv.adapter = goldListAdapter
            // Turns off item change flashing on the list.
            ViewUtil.setNoFlash(rv)
        }
    }

    //设置奖励view
    fun setRewardLayout(goldGear: String) {
        // With four players and stake "500" the key is "ludo_4_500"; a missing key leaves the
        // reward views as they were.
        val key = "ludo_${playPersonMode}_${goldGear}"
        if (goldGearReward.isNotEmpty() && goldGearReward.containsKey(key)) {
            goldGearReward[key]?.let { reward ->
                if (!reward.rewardGoldsJson.isNullOrBlank()) {
                    // A comma means two rewards. "300,100" puts "300" in the first slot and "100"
                    // in the second, and text past a second comma is not shown.
                    if (reward.rewardGoldsJson?.contains(",") == true) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.visible()
                        reward.rewardGoldsJson?.split(",")?.let { list ->
                            requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold1)
                                ?.let {
                                    it.text = list[0]
                                }
                            requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold2)
                                ?.let {
                                    it.text = list[1]
                                }
                        }
                    } else {
                        // A single value shows only the first slot and removes the second from the
                        // layout.
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)
                            ?.gone()
                        requireView().findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.let {
                            it.text = reward.rewardGoldsJson
                        }
                    }
                }
            }
        }
    }
}
