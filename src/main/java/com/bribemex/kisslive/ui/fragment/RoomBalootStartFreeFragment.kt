/*
 * Builds the free Baloot game-start panel without any config request: initView wires the mode
 * buttons, the robot-match checkbox and the create button in that order. The mode is stored under
 * RoomBalootStartFragment.cacheMode, so a mode chosen in either panel is restored in the other.
 * Every mode change re-runs setStartClick. Create passes 0 in the slot where the paid panel passes
 * its gold amount, plus the matchUser and matchRobot flags.
 */
package com.bribemex.kisslive.ui.fragment

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.mmkv.MMKVUtil

/**
 * Baloot 房间创建游戏（免费进入）
 */
@Layout(R.layout.dialog_room_start_baloot_free)
class RoomBalootStartFreeFragment : BaseFragment() {

    /**
     * 1 is classic and 0 is quick, as in the paid panel; clickMode sets it from the shared cached
     * value during setup.
     */
    private var playMode = 0
    private var playPersonMode = 4
    /**
     * Neither flag is a user choice until setMatchType runs: matchUser keeps true, and matchRobot
     * follows the checkbox after that.
     */
    private var matchUser = true
    private var matchRobot = true

    override fun initView(view: View?) {
        behavior("聊天室页面", false, "baloot","免费场发起页面")
        setModeLayout()
        setMatchType()
        setStartClick()
    }

    private fun setModeLayout() {
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeNormal)?.let {
            it.setOnClickListener {
                behavior("聊天室页面", true, "baloot","免费场发起页面", "经典模式")
                clickMode(1)
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.ludoModeQuick)?.let {
            it.setOnClickListener {
                behavior("聊天室页面", true, "baloot","免费场发起页面", "快速模式")
                clickMode(0)
            }
        }
        // Reads the paid panel's mode key; a missing or unknown value falls back to classic mode
        // 1.
        val playModeCache = MMKVUtil.instance.decodePrimitive(RoomBalootStartFragment.cacheMode, Int::class.java) as? Int? ?: 1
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

    private fun setMatchType() {
        // The checkbox is seeded from matchRobot before its listener is attached, so seeding does
        // not trigger the listener.
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.setChecked(matchRobot)
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.setOnCheckedChangeListener { buttonView, isChecked ->
            matchRobot = isChecked
        }
        // The surrounding area forwards taps to the checkbox, which runs its change listener and
        // updates matchRobot.
        requireView().findViewById<View>(R.id.matchRobotClick)?.setOnClickListener {
            requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.performClick()
        }
    }

    private fun clickMode(mode: Int) {
        playMode = mode
        // Saving here also changes the mode restored in the paid panel.
        MMKVUtil.instance.encodePrimitive(RoomBalootStartFragment.cacheMode, playMode)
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

    private fun setStartClick() {
        // The listener reads playMode, matchUser and matchRobot when clicked, so later checkbox
        // changes still apply without rebinding.
        requireView().findViewById<TouchDownButton>(R.id.createFreeBilliards)?.let {
            if (checkStart()) {
                it.isClickable = true
                it.isEnabled = true
                it.isSelected = true
                it.setOnClickListener {
                    behavior("聊天室页面", true, "baloot","免费场发起页面", "创建游戏")
                    RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                        0,
                        playPersonMode,
                        1,
                        false,
                        RoomDataCenter.instance.roomId.toString(),
                        "baloot",
                        playMode,
                        4,
                        0,
                        matchUser,
                        matchRobot
                    )
                }
            } else {
                it.isClickable = false
                it.isEnabled = false
                it.isSelected = false
            }
        }
    }

    /**
     * Only playPersonMode gates the free start, because there is no gold gear to select.
     */
    private fun checkStart(): Boolean {
        if (playPersonMode == 0) {
            return false
        }
        return true
    }
}
