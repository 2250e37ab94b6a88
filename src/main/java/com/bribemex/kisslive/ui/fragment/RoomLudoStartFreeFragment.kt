/*
 * Shows a free-game setup screen where the user picks a player count and whether robots may join,
 * then asks the room controller to start the game. initView relabels the two choices when gameType
 * is "umo", wires their clicks, restores the saved choice and binds the robot checkbox. Every
 * choice goes through clickPerson, which saves the count in MMKV under cachePersonFree, switches
 * the highlight views and rebinds the start button through setStartClick. Each method looks up
 * views with requireView, so they must only run once the fragment's view exists.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.mmkv.MMKVUtil

@Layout(R.layout.dialog_room_ludo_start_free)
class RoomLudoStartFreeFragment() : BaseFragment() {
    /**
     * Stays "domino" when the no-argument constructor is used; only the value "umo" changes
     * counts, labels and images in this class.
     */
    private var gameType: String = "domino"
    /**
     * After clickPerson this holds 2, 3, 4 or 6, and checkStart treats only 0 as not ready.
     */
    private var playPersonMode: Int = 2

    private var matchUser = true
    private var matchRobot = true

    constructor(gameType: String) : this() {
        this.gameType = gameType
    }

    companion object {
        /**
         * This key is shared by the save in clickPerson and the restore in setPersonLayout.
         */
        @JvmStatic
        val cachePersonFree = "cacheLudoPersonFree"
    }


    private fun clickPerson(mode: Int) {
        // "umo" maps the two-person choice to 3 players and any other choice to 6
        var tempMode = mode
        if ("umo" == gameType) {
            if (mode == 2) {
                tempMode = 3
            } else {
                tempMode = 6
            }
        }
        // The mapped count is what gets stored. With "umo", picking the second choice stores 6
        // rather than 4.
        playPersonMode = tempMode
        val manager = MMKVUtil.instance
        manager.encodePrimitive(cachePersonFree, playPersonMode)

        // Each highlight covers both games' counts. For example, in "umo" a click on the
        // four-player row gives 6, which shows the four-side highlight and shadow and hides the
        // two-side ones.
        requireView().findViewById<TouchDownImageView>(R.id.ludoStartPersonTwoPickFree)?.visibility =
            if (playPersonMode == 2 || playPersonMode == 3) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoShadow)?.visibility =
            if (playPersonMode == 2 || playPersonMode == 3) View.VISIBLE else View.INVISIBLE

        requireView().findViewById<TouchDownImageView>(R.id.ludoStartPersonFourPickFree)?.visibility =
            if (playPersonMode == 4 || playPersonMode == 6) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.ludoStartPersonFourShadow)?.visibility =
            if (playPersonMode == 4 || playPersonMode == 6) View.VISIBLE else View.INVISIBLE

        // Recomputes the start button's enabled state from the new count. The click listener reads
        // playPersonMode when it fires, so it always sends the latest choice.
        setStartClick()
    }

    private fun setMatchType() {
        // The saved flag is applied before the listener is attached, so this initial set does not
        // trigger the listener.
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.isChecked = matchRobot
        requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.setOnCheckedChangeListener { buttonView, isChecked ->
            matchRobot = isChecked
        }

        // performClick toggles the checkbox, which fires the listener above and updates
        // matchRobot.
        requireView().findViewById<View>(R.id.matchRobotClick)?.setOnClickListener {
            requireView().findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.performClick()
        }


    }

    private fun setPersonLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayoutFree)
            ?.setOnClickListener {
                behavior("聊天室页面", true, gameType, "免费场发起页面", "2人")
                clickPerson(2)
            }
        requireView().findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayoutFree)
            ?.setOnClickListener {
                behavior("聊天室页面", true, gameType, "免费场发起页面", "4人")
                clickPerson(4)
            }
        val manager = MMKVUtil.instance
        // Falls back to 2 when nothing is stored or the stored value is not an Int.
        val value = manager.decodePrimitive(cachePersonFree, Int::class.java) as? Int ?: 2
        // For "umo" the cache holds 3 or 6: 3 falls to the else branch and reopens on the first
        // choice, while 6 reopens on the second choice.
        when (value) {
            2 -> {
                clickPerson(2)
            }
            // A 6 saved by a "umo" game and then restored in another game type lands here.
            // clickPerson(4) then stores 4, since the "umo" mapping does not apply.
            4, 6 -> {
                clickPerson(4)
            }
            else -> {
                clickPerson(2)
            }
        }
    }

    private fun setPickUsersLayout() {
        if ("umo" == gameType) {
            // For "umo", the two options are relabelled three and six to match the 3/6 mapping in
            // clickPerson. Other game types keep the layout's own text and only get their images
            // set.
            requireView().findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoFree)
                .setImageResource(R.mipmap.bg_ludo_three_free)
            requireView().findViewById<AppCompatImageView>(R.id.ludoStartPersonFourFree)
                .setImageResource(R.mipmap.bg_ludo_six_free)
            requireView().findViewById<TextView>(R.id.ludoStartPersonTwoFreeText).setText(R.string.three_players)
            requireView().findViewById<TextView>(R.id.ludoStartPersonFourFreeText).setText(R.string.six_players)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoFree)
                .setImageResource(R.mipmap.bg_ludo_two_free)
            requireView().findViewById<AppCompatImageView>(R.id.ludoStartPersonFourFree)
                .setImageResource(R.mipmap.bg_ludo_four_free)
        }

    }


    private fun checkStart(): Boolean {
        //检查参数，是否满足可点击条件
        return if (playPersonMode == 0) {
            false//人数不满足
        } else {
            true
        }
    }

    private fun setStartClick() {
        requireView().findViewById<TouchDownButton>(R.id.ludoCreateFree)?.apply {
            if (checkStart()) {
                isClickable = true
                isEnabled = true
                isSelected = true
                setOnClickListener {
                    behavior(
                        "聊天室页面",
                        true,
                        gameType,
                        "免费场发起页面",
                        "创建游戏"
                    )

                    // Arguments are positional. Only playPersonMode, the room id as a string,
                    // gameType, matchUser and matchRobot come from state, and the rest are fixed
                    // literals.
                    RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                        0,
                        playPersonMode,
                        1,
                        false,
                        RoomDataCenter.instance.roomId.toString(),
                        gameType,
                        1,
                        4,
                        0,
                        matchUser,
                        matchRobot,
                    )
                }
            } else {
                isClickable = false
                isEnabled = false
                isSelected = false
            }
        }
    }

    /**
     * setPersonLayout runs after the images are set. Its restore path calls clickPerson, which
     * also binds the start button for the first time.
     */
    override fun initView(view: View?) {
        behavior("聊天室页面", false, gameType, "免费场发起页面")
        setPickUsersLayout()
        setPersonLayout()
        setMatchType()
    }
}
