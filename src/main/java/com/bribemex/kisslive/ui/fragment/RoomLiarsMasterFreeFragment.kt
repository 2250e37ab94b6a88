/*
 * Builds the start screen for a free game in a chat room. The player picks a table size, can
 * toggle robot matching, and taps create to ask the room controller to start the game. initView
 * first maps the three option layouts to player counts for the game type. It then wires their
 * clicks, restores the last count saved in MMKV under a key for that game type, and selects it.
 * Every selection goes through clickPerson, which stores and saves the count, updates the
 * highlights and re-arms the create button.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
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

@Layout(R.layout.dialog_room_start_liars_master_free)
class RoomLiarsMasterFreeFragment() : BaseFragment() {

    /**
     * Selected player count; it matches the tag of one option layout, and 0 keeps the create
     * button disabled.
     */
    private var playPersonMode: Int= 2//玩家模式

    /**
     * Nothing in this class changes it, so create requests here always send true.
     */
    private var matchUser: Boolean = true//是否匹配真人用户
    private var matchRobot: Boolean = true//是否匹配机器人

    private var gameType: String = "cheaterbar"//游戏类型

    /**
     * When the framework recreates the fragment it uses the no-argument constructor, so gameType
     * falls back to "cheaterbar".
     */
    constructor(gameType: String) : this() {
        this.gameType = gameType
    }

    /**
     * MMKV keys for the last chosen count, one per game type; clickPerson writes any other game
     * type under the cheaterbar key.
     */
    companion object {
        //缓存的类型
        @JvmStatic
        val cachePersonLiarsMasterFree = "cacheLiarsMasterPersonFree"
        val cachePersonSnakesFree = "cacheLiarsSnakesPersonFree"
        val cachePersonMonsterFree = "cacheMonsterPersonFree"
    }

    override fun initView(rootView: View?) {
        behavior("聊天室页面", false, gameType,"免费场发起页面")

        // Order matters: the option layouts need their numeric tags before setPersonLayout
        // restores a count and before any tap parses a tag.
        setPickUsersLayout()
        setPersonLayout()
        setMatchType()

    }

    /**
     * Sets each option's image and its player-count tag. For example, cheaterbar gets 2/3/4, while
     * snakeladder and matcher get 2/4/6. Other game types get no tags.
     */
    private fun setPickUsersLayout() {
        when(gameType){
            "cheaterbar" -> {
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoFree).setImageResource(R.mipmap.bg_ludo_two_free)
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonFourFree).setImageResource(R.mipmap.bg_ludo_three_free)
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonSixFree).setImageResource(R.mipmap.bg_ludo_four_free)

                view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayoutFree).tag = 2
                view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayoutFree).tag = 3
                view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayoutFree).tag = 4


            }
            "snakeladder", "matcher" -> {
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoFree).setImageResource(R.mipmap.bg_ludo_two_free)
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonFourFree).setImageResource(R.mipmap.bg_ludo_four_free)
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonSixFree).setImageResource(R.mipmap.bg_ludo_six_free)

                view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayoutFree).tag = 2
                view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayoutFree).tag = 4
                view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayoutFree).tag = 6
            }
        }

    }

    private fun setPersonLayout() {

        // Each handler turns the tag into text and then an Int, so the count comes only from the
        // tag set in setPickUsersLayout.
        view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayoutFree)?.setOnClickListener {
            behavior("聊天室页面", true, gameType,"免费场发起页面",it.tag.toString())
            clickPerson(it.tag.toString().toInt())
        }
        view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayoutFree)?.setOnClickListener {
            behavior("聊天室页面", true, gameType,"免费场发起页面",it.tag.toString())
            clickPerson(it.tag.toString().toInt())
        }
        view!!.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayoutFree)?.setOnClickListener {
            behavior("聊天室页面", true, gameType,"免费场发起页面",it.tag.toString())
            clickPerson(it.tag.toString().toInt())
        }

        // A missing or non-Int cached value becomes 2; game types not listed here keep the current
        // value, 2.
        when(gameType){
            "cheaterbar" -> {
                playPersonMode = MMKVUtil.instance.decodePrimitive(cachePersonLiarsMasterFree, Int::class.java) as? Int?:2
            }
            "snakeladder" -> {
                playPersonMode = MMKVUtil.instance.decodePrimitive(cachePersonSnakesFree, Int::class.java) as? Int?:2
            }
            "matcher" -> {
                playPersonMode = MMKVUtil.instance.decodePrimitive(cachePersonMonsterFree, Int::class.java) as? Int?:2
            }
        }
        // Applies the restored count through the same path as a tap, which also saves it again.
        clickPerson(playPersonMode)


    }

    private fun clickPerson(num: Int) {
        playPersonMode = num

        // Picks the same key that setPersonLayout reads for this game type, so the next visit
        // restores this choice.
        val cachePath = when(gameType){
            "cheaterbar" -> cachePersonLiarsMasterFree
            "snakeladder" -> cachePersonSnakesFree
            "matcher" -> cachePersonMonsterFree

            else -> cachePersonLiarsMasterFree
        }

        MMKVUtil.instance.encodePrimitive(cachePath, playPersonMode)

        // Shows the pick icon and shadow only on the option whose tag equals the count. For
        // example, cheaterbar with 3 highlights the middle option. A cached count that no option
        // carries, such as 6 under cheaterbar, hides all six views.
        when(gameType){
            "cheaterbar" -> {
                view!!.findViewById<TouchDownImageView>(R.id.ludoStartPersonTwoPickFree)?.visibility = if(2 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoShadow)?.visibility = if(2 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<TouchDownImageView>(R.id.ludoStartPersonFourPickFree)?.visibility = if(3 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonFourShadow)?.visibility = if(3 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<TouchDownImageView>(R.id.ludoStartPersonSixPickFree)?.visibility = if(4 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonSixShadow)?.visibility = if(4 == playPersonMode) View.VISIBLE else View.INVISIBLE

            }
            else -> {
                view!!.findViewById<TouchDownImageView>(R.id.ludoStartPersonTwoPickFree)?.visibility = if(2 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonTwoShadow)?.visibility = if(2 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<TouchDownImageView>(R.id.ludoStartPersonFourPickFree)?.visibility = if(4 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonFourShadow)?.visibility = if(4 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<TouchDownImageView>(R.id.ludoStartPersonSixPickFree)?.visibility = if(6 == playPersonMode) View.VISIBLE else View.INVISIBLE
                view!!.findViewById<AppCompatImageView>(R.id.ludoStartPersonSixShadow)?.visibility = if(6 == playPersonMode) View.VISIBLE else View.INVISIBLE

            }
        }


        // Re-evaluated after every selection because the button's enabled state depends on
        // playPersonMode.
        setStartClick()

    }

    private fun setMatchType() {

        view!!.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.isChecked = matchRobot
        view!!.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.setOnCheckedChangeListener { buttonView, isChecked ->
            matchRobot = isChecked
        }
        // The wider click area forwards to the checkbox; performClick toggles it, which fires the
        // listener above and updates matchRobot.
        view!!.findViewById<View>(R.id.matchRobotClick)?.setOnClickListener {
            view!!.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.performClick()
        }



    }

    private fun setStartClick() {
        // If the layout has no create button, nothing is bound.
        view!!.findViewById<TouchDownButton>(R.id.ludoCreateFree)?.let {
            if (checkStart()) {
                it.isClickable = true
                it.isEnabled = true
                it.isSelected = true

                it.setOnClickListener { it1 ->
                    behavior("聊天室页面", true, gameType,"免费场发起页面","创建游戏")
                    // Sends the count, room id, game type and match flags as they are at tap time,
                    // because the lambda reads the fields when it runs. The other arguments are
                    // fixed values.
                    RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(0, playPersonMode, 1, false, RoomDataCenter.instance.roomId.toString(), gameType, 1,4, 0, matchUser, matchRobot)
                }
            } else {
                it.isClickable = false
                it.isEnabled = false
                it.isSelected = false
            }

        }



    }

    /**
     * Any non-zero count enables starting; 0 can only come from the cache, since the default and
     * all tags are non-zero.
     */
    private fun checkStart(): Boolean {
        return playPersonMode != 0
    }

}
