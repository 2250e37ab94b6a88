/*
 * Lets a user pick a two- or four-player domino match and a gold stake, then starts it through the
 * room controller. initView fetches the domino config. Only when the returned gold list is
 * non-empty does the fragment replace its stakes and wire up the player-mode rows, the stake
 * stepper and the start button. The player count and the stake are saved in MMKV and restored when
 * the config arrives. Every change to a selection calls setStartClick, so the start button always
 * reflects the current choice.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespDominoConfig
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.util.setSudGameRule
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.AutoDispose

import com.bribemex.kisslive.util.inVisible as invisible

@Layout(R.layout.dialog_room_domino_start)
class RoomDominoStartFragment: BaseFragment() {

    /**
     * Stakes in stepper order: the sub and add buttons move through them by index. The server's
     * list replaces them in getConfig.
     */
    private val goldGear: MutableList<String> = arrayListOf("200", "500", "5000")

    /**
     * Stays 0 until a mode is picked, and checkStart keeps the start button disabled while it is
     * 0.
     */
    private var playPersonMode = 0 //是两人玩还是四人玩

    /**
     * MMKV keys, so the last player count and stake survive between openings of this screen.
     */
    companion object {
        @JvmStatic
        val cachePerson = "cacheDominoPerson"
        @JvmStatic
        val cacheGoldGear = "cacheDominoGoldGear"
    }

    /**
     * Each player-count setter saves the new mode, shows only its own pick mark and then re-checks
     * whether start may be enabled.
     */
    private fun clickFourPerson() {
        playPersonMode = 4
        MMKVUtil.instance.encodePrimitive(cachePerson, playPersonMode)
        view!!.findViewById<TouchDownImageView>(R.id.domino_start_person_two_pick)?.invisible()
        view!!.findViewById<TouchDownImageView>(R.id.domino_start_person_four_pick)?.visible()
        setStartClick()
    }

    private fun clickTwoPerson() {
        playPersonMode = 2
        MMKVUtil.instance.encodePrimitive(cachePerson, playPersonMode)
        view!!.findViewById<TouchDownImageView>(R.id.domino_start_person_two_pick)?.visible()
        view!!.findViewById<TouchDownImageView>(R.id.domino_start_person_four_pick)?.invisible()
        setStartClick()
    }

    /**
     * The loading indicator is hidden in all three callbacks. AutoDispose ties the request to this
     * fragment's lifecycle, so a late response after teardown is dropped.
     */
    private fun getConfig() {
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.getDominoRoomConfig("domino").`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(object : DefaultSubscriber<RespDominoConfig?>() {
            override fun onSuccess(resp: RespDominoConfig?) {
                RoomDataCenter.instance.controller.hideSudGameLoading()
                resp?.let {
                    if (it.configGoldList.isNotEmpty()) {
                        goldGear.clear()
                        goldGear.addAll(it.configGoldList)
                        // Order matters: the person setup already calls setStartClick while the
                        // stake text may still be blank. setGoldClick then fills the stake, and
                        // the final setStartClick re-evaluates the button.
                        setPickPersonClick()
                        setGoldClick()
                        setStartClick()
                    }
                    // The rule is applied even when the gold list was empty, and a null rule is
                    // passed as an empty string.
                    setSudGameRule("domino", it.gameRule ?: "")
                }
            }

            override fun onApiError(code: Int, message: String?, data: Any?) {
                RoomDataCenter.instance.controller.hideSudGameLoading()
                message.toast()
            }

            override fun onNetError(msg: String?) {
                RoomDataCenter.instance.controller.hideSudGameLoading()
                R.string.net_error.toast()
            }
        })
    }

    private fun setGoldClick() {
        // The cached stake is shown only if it is still one of the offered gears. For example, a
        // cached "1000" against 200/500/5000 falls back to "200", as does a missing or blank
        // value.
        var defaultGold = MMKVUtil.instance.decodePrimitive(cacheGoldGear, String::class.java) as? String
        if (null == defaultGold) {
            defaultGold = goldGear[0]
        }
        if (defaultGold.isNotBlank()) {
            if (goldGear.contains(defaultGold)) {
                view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text = defaultGold
            } else {
                view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text = goldGear[0]
            }
        } else {
            view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text = goldGear[0]
        }

        view!!.findViewById<TouchDownButton>(R.id.domino_start_edit_sub)?.setOnClickListener {
            // Finds the index of the shown stake and steps down one. At index 0 pos becomes -1 and
            // nothing changes. A shown value that is not in the list also leaves everything as is.
            var pos = 0
            (view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit)?.text ?: goldGear[0])
                .let {
                    goldGear.forEachIndexed { index, s ->
                        if (it.toString() == s) {
                            pos = index - 1
                            if (pos >= 0) {
                                view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text = goldGear[pos]
                                setStartClick()
                                // The new stake is saved only after an actual step, so the cache
                                // always holds a listed gear.
                                MMKVUtil.instance.encodePrimitive(cacheGoldGear, view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text.toString())
                            }
                        }
                    }
                }
        }

        view!!.findViewById<TouchDownButton>(R.id.domino_start_edit_add)?.setOnClickListener {
            // Steps up one gear. On "5000", the last of 200/500/5000, index equals size - 1, so
            // the stake stays put.
            var pos = 0
            (view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit)?.text ?: goldGear[0])
                .let {
                    goldGear.forEachIndexed { index, s ->
                        if (it.toString() == s) {
                            pos = index + 1
                            if (index < goldGear.size - 1 && pos <= goldGear.size - 1) {
                                view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text = goldGear[pos]
                                setStartClick()
                                MMKVUtil.instance.encodePrimitive(cacheGoldGear, view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text.toString())
                            }
                        }
                    }
                }
        }
    }

    private fun setPickPersonClick() {
        view!!.findViewById<ConstraintLayout>(R.id.domino_start_person_two_layout)?.setOnClickListener {
            AppApi.uploadBehavior("聊天室页面", null, "点击",
                "domino",
                "选择场次",
                "2人",
                RoomDataCenter.instance.roomId)
            clickTwoPerson()
        }

        view!!.findViewById<ConstraintLayout>(R.id.domino_start_person_four_layout)?.setOnClickListener {
            AppApi.uploadBehavior("聊天室页面", null, "点击",
                "domino",
                "选择场次",
                "4人",
                RoomDataCenter.instance.roomId)
            clickFourPerson()
        }

        // A missing or 0 value defaults to two players. Any other cached value matches no branch,
        // so the mode stays 0 and start stays disabled.
        when (MMKVUtil.instance.decodePrimitive(cachePerson, Int::class.java) as? Int ?: 0) {
            0 -> {
                clickTwoPerson()
            }
            2 -> {
                clickTwoPerson()
            }
            4 -> {
                clickFourPerson()
            }
        }
    }


    /**
     * The listener is re-installed on every call, so it always reads the stake text live rather
     * than a captured value.
     */
    private fun setStartClick() {
        view!!.findViewById<TouchDownButton>(R.id.domino_start)?.let {
            if (checkStart()) {
                it.isClickable = true
                it.isEnabled = true
                it.isSelected = true
                it.setOnClickListener {
                    val hasGold = UserAccountProvider.instance().gold
                    // Parses the shown stake. With a balance of 300 and a stake of 500 the else
                    // branch opens the pay dialog instead of starting.
                    val preGold = (view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit)?.text
                        ?: goldGear[0]).toString().toInt()
                    if (hasGold >= preGold) {
                        AppApi.uploadBehavior("聊天室页面",
                            null,
                            "点击",
                            "domino",
                            "点击开始",
                            "成功",
                            RoomDataCenter.instance.roomId)
                        // The stake is parsed from the text again here, and the selected player
                        // count is passed along with fixed arguments.
                        RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                            Integer.parseInt((view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit)?.text
                                ?: goldGear[0]).toString()),
                            playPersonMode,
                            1,
                            false,
                            RoomDataCenter.instance.roomId.toString(),
                            "domino",
                            0,
                            2,
                            0)
                    } else {
                        AppApi.uploadBehavior("聊天室页面",
                            null,
                            "点击",
                            "domino",
                            "点击开始",
                            "余额不足，调用充值弹窗",
                            RoomDataCenter.instance.roomId)
                        RoomDataCenter.instance.controller.showPayGold(
                            "1"
                        )
                    }
                }
            } else {
                // Disabled and unselected while checkStart fails. The old listener is kept, but a
                // disabled view does not deliver clicks.
                it.isClickable = false
                it.isEnabled = false
                it.isSelected = false
            }
        }
    }

    /**
     * Only starts the config fetch and logs the page view. All other wiring waits for a successful
     * response.
     */
    override fun initView(parent: View?) {
        getConfig()

        AppApi.uploadBehavior("聊天室页面",
            null,
            "浏览",
            "domino",
            "游戏发起页面",
            "",
            RoomDataCenter.instance.roomId)
    }

    /**
     * True once a player count is chosen and the stake text is non-blank.
     */
    private fun checkStart(): Boolean {
        return !(playPersonMode == 0 || view!!.findViewById<AppCompatTextView>(R.id.domino_start_edit).text.isBlank())
    }
}
