/*
 * Shows the start screen for a paid room game of the type in gameType, where the user picks a
 * player count, a gold tier and, for carrom, a game mode, then starts a match. initView restores
 * the type and cache keys from the arguments and lays out the player options. getConfig then loads
 * the tier list, the reward table and the rule text from SudGameApi, and only after that wires the
 * player clicks, the tier list and the start button. The fields playPersonMode, goldGearSelected,
 * gameMode and matchRobot hold the current choice. Player and tier changes are stored in MMKV
 * under per-game keys and refresh the reward text and the start button, which checks the gold
 * balance before handing the choice to the room controller.
 */
package com.bribemex.kisslive.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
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
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.setSudGameRule
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import com.elnedex.yuebaobao.net.apis.SudGameApi
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.dialog_room_start_liars_master)
class RoomLiarsMasterFragment() : BaseFragment() {
    /**
     * The tier the user picked, as a numeric string. It stays null until setGoldClick runs after
     * the config arrives, so checkStart fails and setRewardLayout gets "" until then.
     */
    private var goldGearSelected: String? = null
    private var goldListAdapter: LudoGoldListAdapter? = null
    /**
     * The selected player count, equal to the tag of the chosen option (2, 3, 4 or 6, depending on
     * gameType). Zero means nothing has been picked yet.
     */
    private var playPersonMode = 0
    /**
     * The MMKV keys for the last player count and tier. The constructor picks them per gameType,
     * so each game remembers its own choice.
     */
    var cachePerson = "cacheLiarsMasterPerson"
    var cacheGoldGear = "cacheLiarsMasterGoldGear"
    var cacheMode = "cacheMode"
    /**
     * Placeholder tiers used until getConfig replaces them with the server list. goldGear[0] is
     * the fallback tier wherever no selection exists.
     */
    private val goldGear = mutableListOf("200", "500", "5000")
    /**
     * Maps "gameType_players_gold" keys to reward entries and is filled from the config. It stays
     * empty if the config has no tier list, so setRewardLayout then changes nothing.
     */
    private var goldGearReward: Map<String, RewardGoldEntity> = LinkedHashMap()
    private var gameType = "cheaterbar"
    /**
     * 1, 2 or 3, as set by setGameMode and the mode clicks. It is sent to the controller only for
     * carrom.
     */
    private var gameMode: Int = 1
    /**
     * Starts true, but updateMatchState forces it to false whenever a tier above zero is selected.
     */
    private var matchRobot = true

    /**
     * Each known gameType gets its own cache keys, kept with gameType in the arguments. Any other
     * type keeps the cheaterbar keys, and the no-arg constructor without arguments leaves gameType
     * as "cheaterbar".
     */
    constructor(gameType: String) : this() {
        this.gameType = gameType
        when (gameType) {
            "cheaterbar" -> {
                cachePerson = "cacheLiarsMasterPerson"
                cacheGoldGear = "cacheLiarsMasterGoldGear"
            }
            "carrom" -> {
                cachePerson = "cacheClobberPerson"
                cacheGoldGear = "cacheClobberGoldGear"
            }
            "matcher" -> {
                cachePerson = "cacheMonsterPerson"
                cacheGoldGear = "cacheMonsterGoldGear"
            }
            "snakeladder" -> {
                cachePerson = "cacheSnakesPerson"
                cacheGoldGear = "cacheSnakesGoldGear"
            }
        }
        // A fragment recreated by the system goes through the no-arg constructor, so only this
        // bundle brings back the chosen type and keys. initView reads them back.
        arguments = Bundle().apply { putString("gameType", gameType); putString("cachePerson", cachePerson); putString("cacheGoldGear", cacheGoldGear) }
    }

    override fun initView(view: View?) {
        // Arguments win over the field defaults. Without arguments, the values set in the
        // constructors stay.
        gameType = arguments?.getString("gameType") ?: gameType
        cachePerson = arguments?.getString("cachePerson") ?: cachePerson
        cacheGoldGear = arguments?.getString("cacheGoldGear") ?: cacheGoldGear
        // The request is asynchronous, so the layout calls below run first. This means the option
        // tags exist before setPersonLayout later reads them in its click handlers.
        getConfig()
        behavior(
            "\u804a\u5929\u5ba4\u9875\u9762",
            false,
            "umo",
            "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762"
        )

        setPickUsersLayout()
        setMatchType()
    }

    private fun getConfig() {
        // Every callback path hides this loading view again: success, API error and network error.
        RoomDataCenter.instance.controller.showSudGameLoading()
        SudGameApi.getDominoRoomConfig(gameType)
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(this)
                )
            )
            .subscribe(object : DefaultSubscriber<RespDominoConfig?>() {
                override fun onSuccess(config: RespDominoConfig?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    if (config != null) {
                        // The player clicks, the tier list and the start button are only wired
                        // when the server sends at least one tier. With an empty list they stay
                        // unwired and the placeholder tiers are kept, but the rule text below is
                        // still applied.
                        if (config.configGoldList.isNotEmpty()) {
                            goldGear.clear()
                            goldGear.addAll(config.configGoldList)
                            goldGearReward = config.configRewardGoldMap
                            // setPersonLayout has to run before setGoldClick. On the first load,
                            // its clickPerson call sees goldGearSelected as null, so the start
                            // button stays disabled. setGoldClick then picks the tier, and the
                            // final setStartClick enables the button.
                            setPersonLayout()
                            setGoldClick()
                            setStartClick()
                        }
                        // A null rule from the server is passed on as an empty string.
                        setSudGameRule("umo", config.gameRule ?: "")
                    }
                }

                // The API error shows the server message as a toast. A network error shows a fixed
                // string resource instead.
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    message.toast()
                }

                override fun onNetError(message: String?) {
                    RoomDataCenter.instance.controller.hideSudGameLoading()
                    R.string.net_error.toast()
                }
            })
    }

    private fun setMatchType() {
        // Sets the checkbox to the current matchRobot before the listener is attached, so this
        // first assignment is not sent through the listener.
        view?.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.let {
            it.isChecked = matchRobot
        }
        view?.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)
            ?.let {
                it.setOnCheckedChangeListener { button, isCheck ->
                    matchRobot = isCheck
                }
            }
        // A tap on the whole row calls performClick on the checkbox, which toggles it and so runs
        // the change listener that updates matchRobot.
        view?.findViewById<LinearLayout>(R.id.match_robot_layout)?.setOnClickListener {
            view?.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.performClick()
        }
    }

    // Each option's tag holds the player count it stands for, and its label reads that count.
    private fun setPickUsersLayout() {
        when (gameType) {
            "cheaterbar" -> {
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonTwoLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonFourLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.mode_layout)?.gone()
                view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonTwo)
                    ?.setImageResource(R.mipmap.new_sud_game_two_person_icon)
                view?.findViewById<AppCompatImageView>(R.id.ludoStartPersonFour)
                    ?.setImageResource(R.mipmap.new_sud_game_three_person_icon)
                view?.findViewById<AppCompatImageView>(R.id.ludoStartPersonSix)
                    ?.setImageResource(R.mipmap.new_sud_game_four_person_icon)
                // clickPerson reads these tags when an option is tapped, and checkStart,
                // setRewardLayout and the controller all use the resulting count. For cheaterbar
                // the three shared options stand for 2, 3 and 4 players.
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)
                    ?.setTag(2)
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)
                    ?.setTag(3)
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayout)
                    ?.setTag(4)
                view?.findViewById<TextView>(R.id.ludoStartPersonFourText)?.setText(R.string.three_players)
                view?.findViewById<TextView>(R.id.ludoStartPersonSixText)?.setText(R.string.four_players)
            }
            "carrom" -> {
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonTwoLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonFourLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.mode_layout)?.visible()
                // Carrom uses its own two options, tagged 2 and 4, and shows the mode row that
                // setGameMode fills in.
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonTwoLayout)?.setTag(2)
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonFourLayout)?.setTag(4)
            }
            "matcher", "snakeladder" -> {
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayout)?.visible()
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonTwoLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonFourLayout)?.gone()
                view?.findViewById<ConstraintLayout>(R.id.mode_layout)?.gone()
                view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonTwo)
                    ?.setImageResource(R.mipmap.new_sud_game_two_person_icon)
                view?.findViewById<AppCompatImageView>(R.id.ludoStartPersonFour)
                    ?.setImageResource(R.mipmap.new_sud_game_four_person_icon)
                view?.findViewById<AppCompatImageView>(R.id.ludoStartPersonSix)
                    ?.setImageResource(R.mipmap.new_sud_game_six_person_icon)
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)
                    ?.setTag(2)
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)
                    ?.setTag(4)
                view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayout)
                    ?.setTag(6)
                view?.findViewById<TextView>(R.id.ludoStartPersonFourText)?.setText(R.string.four_players)
                view?.findViewById<TextView>(R.id.ludoStartPersonSixText)?.setText(R.string.six_players)
            }
        }
    }

    private fun setPersonLayout() {
        // Each of the five options sends the same analytics event, with its tag as the last value,
        // and then selects the count stored in its tag. Hidden options also get listeners but
        // cannot be tapped.
        view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonTwoLayout)?.setOnClickListener {
            behavior(
                "\u804a\u5929\u5ba4\u9875\u9762",
                true,
                gameType,
                "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                it.tag.toString()
            )
            // The tag is set in setPickUsersLayout. For a gameType that method does not handle, no
            // tag is set, and this conversion would get the string "null".
            clickPerson(it.tag.toString().toInt())
        }
        view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonFourLayout)?.setOnClickListener {
            behavior(
                "\u804a\u5929\u5ba4\u9875\u9762",
                true,
                gameType,
                "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                it.tag.toString()
            )
            clickPerson(it.tag.toString().toInt())
        }
        view?.findViewById<ConstraintLayout>(R.id.ludoStartPersonSixLayout)?.setOnClickListener {
            behavior(
                "\u804a\u5929\u5ba4\u9875\u9762",
                true,
                gameType,
                "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                it.tag.toString()
            )
            clickPerson(it.tag.toString().toInt())
        }
        view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonTwoLayout)?.setOnClickListener {
            behavior(
                "\u804a\u5929\u5ba4\u9875\u9762",
                true,
                gameType,
                "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                it.tag.toString()
            )
            clickPerson(it.tag.toString().toInt())
        }
        view?.findViewById<ConstraintLayout>(R.id.clobberStartPersonFourLayout)
            ?.setOnClickListener {
                behavior(
                    "\u804a\u5929\u5ba4\u9875\u9762",
                    true,
                    gameType,
                    "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                    it.tag.toString()
                )
                clickPerson(it.tag.toString().toInt())
            }
        // Restores the last player count for this game. A missing or non-positive value becomes 2.
        // For example, a first visit with no entry gives 2, and the 2-player option is then marked
        // as picked.
        playPersonMode = MMKVUtil.instance
            .decodePrimitive(cachePerson, Int::class.java) as? Int ?: 2
        if (playPersonMode <= 0) {
            playPersonMode = 2
        }
        // Goes through clickPerson so the restored count marks its option, is written back to MMKV
        // and refreshes the mode, reward and start state, just like a tap.
        clickPerson(playPersonMode)
    }

    private fun clickPerson(personMode: Int) {
        playPersonMode = personMode
        // Every pick is saved right away under this game's key, so the next opening of this screen
        // restores it in setPersonLayout.
        MMKVUtil.instance.encodePrimitive(cachePerson, playPersonMode)
        if (gameType == "cheaterbar") {
            view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonTwoPick)
                ?.setVisibility(if (playPersonMode == 2) View.VISIBLE else View.INVISIBLE)
            view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonFourPick)
                ?.setVisibility(if (playPersonMode == 3) View.VISIBLE else View.INVISIBLE)
            view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonSixPick)
                ?.setVisibility(if (playPersonMode == 4) View.VISIBLE else View.INVISIBLE)
        } else if (gameType == "carrom") {
            view?.findViewById<TouchDownImageView>(R.id.clobberStartPersonTwoPick)
                ?.setVisibility(if (playPersonMode == 2) View.VISIBLE else View.INVISIBLE)
            view?.findViewById<TouchDownImageView>(R.id.clobberStartPersonFourPick)
                ?.setVisibility(if (playPersonMode == 4) View.VISIBLE else View.INVISIBLE)
            // Only carrom has a mode that depends on the player count, so the mode row is rebuilt
            // after each carrom pick.
            setGameMode()
        } else {
            view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonTwoPick)
                ?.setVisibility(if (playPersonMode == 2) View.VISIBLE else View.INVISIBLE)
            view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonFourPick)
                ?.setVisibility(if (playPersonMode == 4) View.VISIBLE else View.INVISIBLE)
            view?.findViewById<TouchDownImageView>(R.id.ludoStartPersonSixPick)
                ?.setVisibility(if (playPersonMode == 6) View.VISIBLE else View.INVISIBLE)
        }
        // The start button and reward text depend on both the count and the tier, so both are
        // refreshed here. While no tier is selected yet, the reward lookup gets the key
        // "gameType_count_" and leaves the views unchanged.
        setStartClick()
        setRewardLayout(goldGearSelected ?: "")
    }

    // Game mode: 1 classic, 2 scoring (two players), 3 teaming (more players).
    private fun setGameMode() {
        if (gameType == "carrom") {
            // Two players may choose between classic and scoring. Any other count is forced into
            // teaming.
            if (playPersonMode == 2) {
                view?.findViewById<ConstraintLayout>(R.id.mode_layout)
                    ?.setBackgroundResource(R.mipmap.clobber_game_mode_bg)
                // Only a current mode of 1 keeps classic. Any other value becomes scoring. For
                // example, choosing 4 players (mode 3) and then 2 players gives mode 2, not
                // classic.
                if (gameMode == 1) {
                    view?.findViewById<TextView>(R.id.classic_mode)
                        ?.setBackgroundResource(R.mipmap.clobber_game_mode_selected_bg)
                    view?.findViewById<TextView>(R.id.classic_mode)?.visible()
                    view?.findViewById<TextView>(R.id.score_mode)?.text =
                        resources.getString(R.string.scoring_mode)
                    view?.findViewById<TextView>(R.id.score_mode)?.background = null
                } else {
                    gameMode = 2
                    view?.findViewById<TextView>(R.id.classic_mode)?.background = null
                    view?.findViewById<TextView>(R.id.classic_mode)?.visible()
                    view?.findViewById<TextView>(R.id.score_mode)
                        ?.setBackgroundResource(R.mipmap.clobber_game_mode_selected_bg)
                    view?.findViewById<TextView>(R.id.score_mode)?.text =
                        resources.getString(R.string.scoring_mode)
                }
                // These listeners only switch the backgrounds and gameMode. They do not call
                // setStartClick, because the start handler reads gameMode when it is clicked.
                view?.findViewById<TextView>(R.id.classic_mode)?.setOnClickListener {
                    gameMode = 1
                    view?.findViewById<TextView>(R.id.classic_mode)
                        ?.setBackgroundResource(R.mipmap.clobber_game_mode_selected_bg)
                    view?.findViewById<TextView>(R.id.score_mode)?.background = null
                }
                view?.findViewById<TextView>(R.id.score_mode)?.setOnClickListener {
                    gameMode = 2
                    view?.findViewById<TextView>(R.id.classic_mode)?.background = null
                    view?.findViewById<TextView>(R.id.score_mode)
                        ?.setBackgroundResource(R.mipmap.clobber_game_mode_selected_bg)
                }
            } else {
                // The classic option is hidden and the second option is relabelled as teaming and
                // shown as selected, so a single fixed mode is shown.
                view?.findViewById<ConstraintLayout>(R.id.mode_layout)?.background = null
                view?.findViewById<TextView>(R.id.classic_mode)?.gone()
                view?.findViewById<TextView>(R.id.score_mode)
                    ?.setBackgroundResource(R.mipmap.clobber_game_mode_selected_bg)
                view?.findViewById<TextView>(R.id.score_mode)?.text =
                    resources.getString(R.string.teaming_mode)
                gameMode = 3
            }
        }
    }

    private fun setGoldClick() {
        // Reads the last tier for this game, falling back to the first server tier when nothing is
        // stored.
        val goldGearS =
            MMKVUtil.instance
                .decodePrimitive(cacheGoldGear, String::class.java) as? String
                ?: goldGear[0]
        val index: Int

        if (goldGearS.isNotBlank()) {
            // A stored tier that the server no longer offers falls back to the first one. For
            // example, a stored "500" with server tiers ["100","1000"] gives "100" at index 0.
            if (goldGear.contains(goldGearS)) {
                index = goldGear.indexOf(goldGearS)
                goldGearSelected = goldGearS
            } else {
                index = 0
                goldGearSelected = goldGear[0]
            }
        } else {
            index = 0
            goldGearSelected = goldGear[0]
        }

        // Runs before the list is built, so the robot option is already hidden for paid tiers when
        // the list appears. Tier strings are expected to be integers here.
        updateMatchState(goldGearSelected?.toInt() ?: 0)
        setGearList(goldGear, index)
        setRewardLayout(goldGearSelected ?: "")

    }

    // Matching with robots is only offered for free games.
    private fun updateMatchState(gold: Int) {
        if (gold > 0) {
            // A paid tier hides the robot row and unchecks the box, and unchecking it also sets
            // matchRobot false through the listener from setMatchType. A free tier shows the row
            // again but leaves the checkbox as it was.
            view?.findViewById<LinearLayout>(R.id.match_robot_layout)!!.visibility = View.GONE
            matchRobot = false
            view?.findViewById<AppCompatCheckBox>(R.id.matchRobotCB)?.isChecked = false
        } else {
            view?.findViewById<LinearLayout>(R.id.match_robot_layout)!!.visibility = View.VISIBLE
        }
    }

    private fun setGearList(list: List<String>, index: Int) {

        // A new adapter is made on each call, starting with the restored index highlighted, and is
        // kept in the field.
        val goldListAdapter = LudoGoldListAdapter(list).apply {
            selectedPosition = index
        }
        // A tap highlights the item, updates the selection and robot option, rebuilds the start
        // handler, saves the tier for this game, refreshes the reward text and sends an analytics
        // event with the new tier.
        goldListAdapter.setOnItemClickListener { _, _, position ->
            goldListAdapter.notifySingle(position)
            goldGearSelected = goldListAdapter.data[position]
            updateMatchState(goldGearSelected?.toInt() ?: 0)
            setStartClick()
            MMKVUtil.instance.encodePrimitive(cacheGoldGear, goldGearSelected)
            setRewardLayout(goldListAdapter.data[position] as String)
            behavior(
                "\u804a\u5929\u5ba4\u9875\u9762",
                true,
                gameType,
                "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                "\u5207\u6362\u91d1\u989d",
                goldGearSelected ?: ""
            )
        }
        this.goldListAdapter = goldListAdapter
        // A horizontal, non-reversed list. ViewUtil.setNoFlash is applied to the list after its
        // adapter is set.
        view?.findViewById<RecyclerView>(R.id.gameRewardGoldList)?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.adapter = goldListAdapter
            ViewUtil.setNoFlash(it)
        }
    }

    // Rewards are keyed by "gameType_players_gold"; the value holds one or two comma-separated amounts.
    private fun setRewardLayout(gold: String) {
        // For example, carrom with 4 players and tier "500" gives "carrom_4_500". When the key is
        // missing, or its value is null or blank, the reward views keep whatever they showed
        // before.
        val key = "${gameType}_${playPersonMode}_${gold}"
        if (goldGearReward.isNotEmpty() && goldGearReward.containsKey(key)) {
            val rewardGoldBean: RewardGoldEntity? = goldGearReward[key]
            rewardGoldBean?.rewardGoldsJson?.let { data ->
                if (data.isNotBlank()) {
                    // With a comma, only the first two parts are shown. If either one is "0", for
                    // example "0,60", the free-game text is shown instead of both amounts. "30,60"
                    // shows 30 and 60.
                    if (data.contains(",")) {
                        val rewardGolds = data.split(",")
                        // Splitting a string that contains a comma always gives at least two
                        // parts, so index 1 exists.
                        if (rewardGolds[0] != "0" && rewardGolds[1] != "0") {
                            view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                            view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.visible()
                            view?.findViewById<ShapeableImageView>(R.id.ludoRewardImg)?.visible()
                            view?.findViewById<TextView>(R.id.free_game_text)?.gone()
                            view?.findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.text =
                                rewardGolds[0]
                            view?.findViewById<AppCompatTextView>(R.id.gameRewardGold2)?.text =
                                rewardGolds[1]
                        } else {
                            view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.gone()
                            view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                            view?.findViewById<ShapeableImageView>(R.id.ludoRewardImg)?.gone()
                            view?.findViewById<TextView>(R.id.free_game_text)?.visible()
                        }
                    } else if (data == "0") {
                        view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.gone()
                        view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                        view?.findViewById<ShapeableImageView>(R.id.ludoRewardImg)?.gone()
                        view?.findViewById<TextView>(R.id.free_game_text)?.visible()
                    } else {
                        // Any single value other than "0", for example "45", shows one amount and
                        // hides the second row.
                        view?.findViewById<ShapeableImageView>(R.id.ludoRewardImg)?.visible()
                        view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                        view?.findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                        view?.findViewById<TextView>(R.id.free_game_text)?.gone()
                        view?.findViewById<AppCompatTextView>(R.id.gameRewardGold1)?.text =
                            data
                    }
                }
            }
        }
    }

    private fun setStartClick() {
        // This runs again after each count or tier change, and each time it replaces the click
        // listener, so the handler always uses the latest selection.
        view?.findViewById<TouchDownButton>(R.id.ludoStart)?.let {
            // When checkStart fails, the button is made unclickable, disabled and unselected.
            if (checkStart()) {
                it.isClickable = true
                it.isEnabled = true
                it.isSelected = true
                it.setOnClickListener { _ ->
                    val gold = UserAccountProvider.instance().gold
                    // Compares the balance with the selected tier, or with the first tier if none
                    // is selected. For example, a balance of 300 and tier "500" goes to the
                    // payment branch.
                    if (gold >= (goldGearSelected ?: goldGear[0]).toInt()) {
                        behavior(
                            "\u804a\u5929\u5ba4\u9875\u9762",
                            true,
                            gameType,
                            "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                            "\u70b9\u51fb\u5f00\u59cb",
                            "\u6210\u529f\u5f00\u59cb"
                        )
                        // Hands over the tier, the player count, the room id, the game type and
                        // the robot choice. Only carrom gets 1 in the flag slot and its gameMode;
                        // other games get 0 and null there.
                        RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(
                            (goldGearSelected ?: goldGear[0]).toInt(),
                            playPersonMode,
                            1,
                            false,
                            RoomDataCenter.instance.roomId.toString(),
                            gameType,
                            if (gameType == "carrom") 1 else 0,
                            2,
                            0,
                            true,
                            matchRobot,
                            if (gameType == "carrom") gameMode else null,
                            null
                        )
                    } else {
                        behavior(
                            "\u804a\u5929\u5ba4\u9875\u9762",
                            true,
                            gameType,
                            "\u4ed8\u8d39\u573a\u53d1\u8d77\u9875\u9762",
                            "\u70b9\u51fb\u5f00\u59cb",
                            "\u4f59\u989d\u4e0d\u8db3"
                        )
                        // When the balance is too low, no match is requested. Instead an event is
                        // logged and the controller opens its gold payment screen with "1".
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

    private fun checkStart(): Boolean {
        // Carrom additionally needs a non-zero gameMode. Every game needs a picked player count
        // and a tier that is not blank.
        return if (gameType == "carrom") {
            playPersonMode != 0 && !goldGearSelected.isNullOrBlank() && gameMode != 0
        } else {
            playPersonMode != 0 && !goldGearSelected.isNullOrBlank()
        }
    }
}
