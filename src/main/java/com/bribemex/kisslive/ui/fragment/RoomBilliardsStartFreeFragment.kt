/*
 * Start screen for a free billiards game: there is no stake, only a robot-matching checkbox and a
 * create button. initView first binds the checkbox to matchRobot and then enables the button. The
 * button sends a stake of 0 along with matchUser and matchRobot to the room controller's table
 * check.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.util.behavior

@Layout(R.layout.dialog_room_start_billiards_free)
class RoomBilliardsStartFreeFragment : BaseFragment() {

    private var playPersonMode: Int = 2

    /**
     * Nothing here changes it, so user matching is always requested.
     */
    private var matchUser = true
    private var matchRobot = true

    private fun setMatchType() {
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.isChecked = matchRobot
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.setOnCheckedChangeListener { _, isChecked ->
            matchRobot = isChecked
        }
        // A tap on the surrounding row is forwarded through performClick. The toggle therefore
        // goes through the checkbox and its listener updates matchRobot.
        requireView().findViewById<View>(R.id.matchRobotClick)?.setOnClickListener {
            requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.performClick()
        }
    }

    private fun setStartClick() {
        val btnStart = requireView().findViewById<TouchDownButton>(R.id.createFreeBilliards)
        btnStart?.apply {
            if (checkStart()) {
                this.isClickable = true
                this.isEnabled = true
                this.isSelected = true
                this.setOnClickListener {
                    behavior("聊天室页面", true, "billiards", "免费场发起页面", "创建游戏")
                    // The match flags are read when the button is clicked, so a checkbox change
                    // made after setup is still picked up.
                    RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(0, playPersonMode, 1, false, RoomDataCenter.instance.roomId.toString(), "billiards", 1, 4, 0, matchUser, matchRobot)
                }
            } else {
                this.isClickable = false
                this.isEnabled = false
                this.isSelected = false
            }
        }
    }

    override fun initView(view: View?) {
        behavior("聊天室页面", false, "billiards", "免费场发起页面")
        setMatchType()
        setStartClick()
    }

    private fun checkStart(): Boolean {
        // playPersonMode is fixed at 2, so this always returns true and the button is always
        // enabled.
        return playPersonMode != 0
    }
}
