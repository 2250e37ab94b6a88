/*
 * A full-screen bottom dialog for setting up one of several room games. It reads the game type and
 * picks the background, logo and rule button for it, then hosts a free page and a paid page in one
 * child container. init runs setBtnClick, setGameBg, setGameLogo, initFragment and then
 * initFreeAndPayTab; the tab step must come last because its performClick runs hide/show on the
 * two lateinit fragments. Each tab click stores mode 0 or 1 per game through setSudGameModeCache,
 * and the next opening reads that value back to choose the starting tab. Taps on the background,
 * the close button and Back all go to the controller's finish-game confirm dialog, and the dialog
 * dismisses itself when an EventFinishGameConfirm arrives on EventBus.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventFinishGameConfirm
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.RoomBalootStartFragment
import com.bribemex.kisslive.ui.fragment.RoomBalootStartFreeFragment
import com.bribemex.kisslive.ui.fragment.RoomBilliardsStartFragment
import com.bribemex.kisslive.ui.fragment.RoomBilliardsStartFreeFragment
import com.bribemex.kisslive.ui.fragment.RoomDominoStartFragment
import com.bribemex.kisslive.ui.fragment.RoomLiarsMasterFragment
import com.bribemex.kisslive.ui.fragment.RoomLiarsMasterFreeFragment
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFragment
import com.bribemex.kisslive.ui.fragment.RoomLudoStartFreeFragment
import com.bribemex.kisslive.ui.fragment.RoomUmoStartFragment
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.getSudGameModeCache
import com.bribemex.kisslive.util.getSudGameRule
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.setSudGameModeCache
import com.bribemex.kisslive.util.setSudGameType
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_create_sud_game)
class RoomCreateSudGameDialog : BaseBottomAnimDialog {

    /**
     * Framework recreation uses this constructor; init then reads gameType back from the arguments.
     */
    constructor() : super()
    /**
     * Writing the type into arguments lets a recreated instance, built through the no-arg
     * constructor, get the same type back. setSudGameType also records the type outside this
     * dialog, together with a label string.
     */
    constructor(gameType: String) : this() {
        this.gameType = gameType
        arguments = Bundle().apply { putString("gameType", gameType) }
        setSudGameType("RoomCreateSudGameDialog(创建SUD游戏弹窗).constructor", gameType)
    }

    /**
     * "ludo" is the value used when init finds no "gameType" key in the arguments.
     */
    private var gameType = "ludo"

    /**
     * Both pages are assigned only in initFragment, so clickFreeTab and clickPayTab throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var freeFragment: BaseFragment
    private lateinit var payFragment: BaseFragment

    /**
     * The selected tab and its arrow get full alpha and the other tab and arrow get 0.5. The free
     * mode (0) is then cached for this game, and the pay page is hidden behind the free page.
     */
    private fun clickFreeTab() {
        view!!.findViewById<TouchDownTextView>(R.id.freeTab)?.isSelected = true
        view!!.findViewById<TouchDownTextView>(R.id.freeTab)?.alpha = 1.0f
        view!!.findViewById<TouchDownTextView>(R.id.payTab)?.isSelected = false
        view!!.findViewById<TouchDownTextView>(R.id.payTab)?.alpha = 0.5F

        view!!.findViewById<AppCompatImageView>(R.id.payTabArrow)?.alpha = 0.5F
        view!!.findViewById<AppCompatImageView>(R.id.freeTabArrow)?.alpha = 1.0F

        // Only the nine listed types write the cache; any other gameType leaves it untouched, but
        // the pages still switch below.
        when (gameType) {
            "cheaterbar" -> {
                setSudGameModeCache("cheaterbar", 0)
            }
            "baloot" -> {
                setSudGameModeCache("baloot", 0)
            }
            "carrom" -> {
                setSudGameModeCache("carrom", 0)
            }
            "domino" -> {
                setSudGameModeCache("domino", 0)
            }
            "umo" -> {
                setSudGameModeCache("umo", 0)
            }
            "ludo" -> {
                setSudGameModeCache("ludo", 0)
            }
            "snakeladder" -> {
                setSudGameModeCache("snakeladder", 0)
            }
            "matcher" -> {
                setSudGameModeCache("matcher", 0)
            }
            "billiards" -> {
                setSudGameModeCache("billiards", 0)
            }
        }



        // hide/show needs both fragments in the container, which initFragment ensures for every
        // game whose tabs get click listeners.
        childFragmentManager.beginTransaction()
            .hide(payFragment)
            .show(freeFragment)
            .commit()
    }

    /**
     * Mirrors clickFreeTab, but selects the paid tab, caches mode 1 and shows payFragment over
     * freeFragment.
     */
    private fun clickPayTab() {
        view!!.findViewById<TouchDownTextView>(R.id.payTab).isSelected = true
        view!!.findViewById<TouchDownTextView>(R.id.payTab).alpha = 1.0f
        view!!.findViewById<TouchDownTextView>(R.id.freeTab)?.isSelected = false
        view!!.findViewById<TouchDownTextView>(R.id.freeTab)?.alpha = 0.5F

        view!!.findViewById<AppCompatImageView>(R.id.payTabArrow)?.alpha = 1.0F
        view!!.findViewById<AppCompatImageView>(R.id.freeTabArrow)?.alpha = 0.5F

        when (gameType) {
            "cheaterbar" -> {
                setSudGameModeCache("cheaterbar", 1)
            }
            "baloot" -> {
                setSudGameModeCache("baloot", 1)
            }
            "carrom" -> {
                setSudGameModeCache("carrom", 1)
            }
            "domino" -> {
                setSudGameModeCache("domino", 1)
            }
            "umo" -> {
                setSudGameModeCache("umo", 1)
            }
            "ludo" -> {
                setSudGameModeCache("ludo", 1)
            }
            "snakeladder" -> {
                setSudGameModeCache("snakeladder", 1)
            }
            "matcher" -> {
                setSudGameModeCache("matcher", 1)
            }
            "billiards" -> {
                setSudGameModeCache("billiards", 1)
            }
        }



        childFragmentManager.beginTransaction()
            .hide(freeFragment)
            .show(payFragment)
            .commit()

    }

    /**
     * Builds the page pair for the game. ludo uses one class with a boolean, and domino and umo
     * reuse RoomLudoStartFreeFragment with their type string. The four single-page games share the
     * LiarsMaster pair: "carrom" gives RoomLiarsMasterFreeFragment("carrom") and
     * RoomLiarsMasterFragment("carrom"). Any unknown type gets the domino pair.
     */
    private fun initFragment() {//内部有几个fragment
        when (gameType) {
            "ludo" -> {
                freeFragment = RoomLudoStartFragment(true)
                payFragment = RoomLudoStartFragment(false)
            }
            "domino" -> {
                freeFragment = RoomLudoStartFreeFragment("domino")
                payFragment = RoomDominoStartFragment()
            }
            "umo" -> {
                freeFragment = RoomLudoStartFreeFragment("umo")
                payFragment = RoomUmoStartFragment()
            }
            "baloot" -> {
                freeFragment = RoomBalootStartFreeFragment()
                payFragment = RoomBalootStartFragment()
            }
            "cheaterbar", "matcher", "snakeladder", "carrom" -> {
                freeFragment = RoomLiarsMasterFreeFragment(gameType)
                payFragment = RoomLiarsMasterFragment(gameType)
            }
            "billiards" -> {
                freeFragment = RoomBilliardsStartFreeFragment()
                payFragment = RoomBilliardsStartFragment()
            }
            else ->{
                freeFragment = RoomLudoStartFreeFragment("domino")
                payFragment = RoomDominoStartFragment()
            }
        }

        // Single-page games attach only payFragment, using replace with the "new_sud" tag; their
        // freeFragment is built but never added. All other games put both fragments in the same
        // container so the tabs can switch with hide/show; the first goes in by replace, so pages
        // restored with a recreated dialog do not stay beside the new ones.
        when (gameType) {
            "cheaterbar", "carrom", "snakeladder", "matcher" ->{//只有一个页面
                childFragmentManager.beginTransaction()
                    .replace(R.id.createSudGameRoot, payFragment,"new_sud")
                    .commit()
            }
            else ->{//有免费和付费
                childFragmentManager.beginTransaction()
                    .replace(R.id.createSudGameRoot, freeFragment)
                    .add(R.id.createSudGameRoot, payFragment)
                    .commit()
            }
        }
    }

    /**
     * For the four single-page games the tab bar is hidden and the method returns before any
     * listener or cache read. For the others it wires both tabs, reads the cached mode and clicks
     * the matching tab.
     */
    private fun initFreeAndPayTab() {//免费 付费 面包屑ui
        var flag = false
        when (gameType) {
            "cheaterbar","matcher","snakeladder","carrom" -> {
                val mFreeAndPayTab = view!!.findViewById<ConstraintLayout>(R.id.freeAndPayTab)
                mFreeAndPayTab?.visibility = View.GONE
                return
            }
        }
        val mFreeAndPayTab = view!!.findViewById<ConstraintLayout>(R.id.freeAndPayTab)
        mFreeAndPayTab?.visibility = View.VISIBLE
        // Each tab click both switches the page and records a behavior event for the switch.
        view!!.findViewById<TouchDownTextView>(R.id.freeTab)?.setOnClickListener {//点免费
            clickFreeTab()

            behavior("聊天室页面",true,gameType,"切换免费场")
        }
        view!!.findViewById<TouchDownTextView>(R.id.payTab)?.setOnClickListener {//点付费
            clickPayTab()

            behavior("聊天室页面",true,gameType,"切换付费场")
        }

        // Example: if getSudGameModeCache("ludo") returns 1, flag is true and the paid tab starts
        // selected; any other value gives the free tab. An unlisted type gets the paid tab.
        when (gameType) {//从缓存读那个面包屑展示
            "ludo" -> {
                flag = 1 == getSudGameModeCache("ludo")
            }
            "domino" -> {
                flag = 1 == getSudGameModeCache("domino")
            }
            "umo" -> {
                flag = 1 == getSudGameModeCache("umo")
            }
            "baloot" -> {
                flag = 1 == getSudGameModeCache("baloot")
            }
            "cheaterbar" -> {
                flag = 1 == getSudGameModeCache("cheaterbar")
            }
            "matcher" -> {
                flag = 1 == getSudGameModeCache("matcher")
            }
            "snakeladder" -> {
                flag = 1 == getSudGameModeCache("snakeladder")
            }
            "carrom" -> {
                flag = 1 == getSudGameModeCache("carrom")
            }
            "billiards" -> {
                flag = 1 == getSudGameModeCache("billiards")
            }
            else -> {
                flag = true
            }
        }

        //注:以下这2个是按下态的 免费场付费场的 顺序
        if (flag) {//显示付费场
            // performClick runs the listener set above, so opening the dialog switches the page,
            // rewrites the same mode into the cache and records a behavior event.
            view!!.findViewById<TouchDownTextView>(R.id.payTab)?.performClick()
        } else {//显示免费场
            view!!.findViewById<TouchDownTextView>(R.id.freeTab)?.performClick()
        }
    }

    /**
     * None of these handlers dismisses the dialog directly; each asks the controller for the
     * finish-game confirm. Taps on the background and the close button ignore repeats that
     * SimpleFastDoubleClick reports as fast double clicks.
     */
    private fun setBtnClick() {
        view!!.findViewById<ConstraintLayout>(R.id.root_layout)?.setOnClickListener {//点黑色
            if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
            RoomDataCenter.instance.controller.showFinishGameConfirmDialog()
        }

        view!!.findViewById<TouchDownButton>(R.id.createSudGameRuleBtn)?.apply {//点规则
            // The rule button is hidden when getSudGameRule gives blank text for this game.
            // Otherwise billiards gets its own image and every other game the domino one.
            if (getSudGameRule(gameType).isBlank()) {
                inVisible(this)
            } else {
                setBackgroundResource(if("billiards"==gameType)R.mipmap.ic_billiards_rule else R.mipmap.ic_domino_rule)
                setOnClickListener {
                    showRuleDialog()
                }
                visible(this)
            }
        }


        view!!.findViewById<TouchDownButton>(R.id.createSudGameBackBtn)?.apply {//点x
            setBackgroundResource(if("billiards"==gameType)R.mipmap.ic_billiards_back else R.mipmap.ic_close_sud_game)
            setOnClickListener {
                if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
                // Only the close button clears the recorded game type, with an empty string,
                // before asking for confirmation; background taps and Back leave it set.
                setSudGameType("RoomCreateSudGameDialog(创建SUD游戏弹窗).关闭弹窗", "")
                RoomDataCenter.instance.controller.showFinishGameConfirmDialog()
            }
        }


    }

    /**
     * Decodes the background at the screen width and 510dp high, taking resources and context from
     * the controller's mContext rather than from this dialog. An unknown type falls back to the
     * domino background.
     */
    private fun setGameBg() {
        view!!.findViewById<AppCompatImageView>(R.id.createSudGameBgIV)?.apply {
            val res = RoomDataCenter.instance.controller.mContext?.get()?.resources
            val bgSrc: Int = when (gameType) {
                "domino" -> R.mipmap.bg_start_domino
                "baloot" -> R.mipmap.bg_start_baloot
                "umo" -> R.mipmap.bg_start_umo
                "ludo" -> R.mipmap.bg_start_ludo
                "cheaterbar" -> R.mipmap.liars_master_bg
                "matcher" -> R.mipmap.monster_crush_bg
                "snakeladder" -> R.mipmap.snakes_bg
                "carrom" -> R.mipmap.clobber_game_bg
                "billiards" -> R.mipmap.bg_start_billiards
                else -> R.mipmap.bg_start_domino
            }

            setImageBitmap(ImageUtil.decodeBitmapConsideringSize(res, bgSrc, ViewUtil.getScreenSize(RoomDataCenter.instance.controller.mContext?.get()).width(), getDpInt(510)))
        }

    }

    private fun setGameLogo() {
        view!!.findViewById<AppCompatImageView>(R.id.createSudGameLogoIV)?.apply {

            // Unknown types fall back to the domino logo, matching setGameBg.
            val gameLogo: Int = when (gameType) {
                "domino" -> R.mipmap.ic_logo_domino
                "baloot" -> R.mipmap.ic_logo_baloot
                "umo" -> R.mipmap.ic_logo_umo
                "ludo" -> R.mipmap.ic_logo_ludo
                "cheaterbar" -> R.mipmap.liars_master_title
                "matcher" -> R.mipmap.monster_crush_title
                "snakeladder" -> R.mipmap.snakes_title
                "carrom" -> R.mipmap.clobber_game_title
                "billiards" -> R.mipmap.ic_logo_billiards
                else -> R.mipmap.ic_logo_domino
            }
            setImageResource(gameLogo)
        }
    }

    /**
     * ludo has its own rule dialog, shown on the controller's fragment manager. The behavior
     * record runs even when no fragment manager is available.
     */
    private fun showLudoRuleDialog() {
        RoomDataCenter.instance.controller.mContext?.get()?.supportFragmentManager?.let {
            val dialog = RoomGameRuleLudoDialog()
            dialog.show(it, "RoomGameRuleLudoDialog",activity)
        }

        behavior("聊天室页面",true,"ludo","规则")
    }

    private fun showRuleDialog() {
        if ("ludo"==gameType) {
            showLudoRuleDialog()
        }else{
            showSudTextRuleDialog()
        }
    }

    /**
     * Every game other than ludo uses the text rule dialog, always under the tag
     * "RoomGameRuleBilliardsDialog".
     */
    private fun showSudTextRuleDialog(){

        RoomDataCenter.instance.controller.mContext?.get()?.supportFragmentManager?.let {
            val dialog = RoomGameRuleTextDialog()
            dialog.show(it, "RoomGameRuleBilliardsDialog",activity)
        }

        behavior("聊天室页面",true,gameType,"规则")
    }

    override fun init() {
        gameType = arguments?.getString("gameType") ?: "ludo"
        // EventBus throws when the same subscriber is registered twice, so the check keeps a
        // repeated init on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        setBtnClick()

        setGameBg()
        setGameLogo()
        // Must run before initFreeAndPayTab, whose performClick uses freeFragment and payFragment.
        initFragment()

        initFreeAndPayTab()
    }

    override fun onStart() {
        super.onStart()
        // Stretching the window to full screen on each start lets root_layout cover the whole
        // screen, so background taps reach its click handler.
        dialog?.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread.
     * dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after state
     * has been saved.
     */
    @Subscribe
    fun onEvent(event: EventFinishGameConfirm) {
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only the key-up of Back is handled. Returning true consumes it, so the dialog does not
        // cancel itself, and each press opens the confirm dialog once. Other keys return false and
        // keep their default handling.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                RoomDataCenter.instance.controller.showFinishGameConfirmDialog()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return dialog
    }
}
