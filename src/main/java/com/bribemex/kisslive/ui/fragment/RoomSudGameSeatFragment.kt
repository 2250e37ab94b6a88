/*
 * Runs the full-screen game panel of a chat room. Before a match it draws the table background,
 * logo, entry fee, prizes and a grid of 2, 3, 4 or 6 seats. Once the table is RUNNING it swaps
 * that grid for a game view built by QuickStartGameViewModel. Nearly all state lives in the shared
 * RoomDataCenter singleton: sudGameData holds table type, status, config and the user's role
 * string, and sudGameSeatDetailMap maps seat keys "0".."5" to occupants. getGameState is the
 * redraw entry point, called from initView and gameFailed, and it branches on tableStatus;
 * refreshSeatMap, startCountDown and showSudGameSettlement are the public hooks for table events.
 * Seat clicks (join, kick, lock, unlock) only forward to sudGameRoomController and change no seat
 * data here.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dranovel.other.utils.SimpleFastDoubleClick
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventGoldUpdate
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.DominoJoinRoom
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.sud.config.QuickStartGameViewModel
import com.bribemex.kisslive.sud.config.RoomMuteListener
import com.bribemex.kisslive.ui.adapter.DominoRoundSettlementAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.view.SudGameSeatWidget
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.dialog.RoomDominoInviteDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.getOptimalRatio
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.setSudGameType
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.mysvgaex.featuretask.ISVGAFeatureTask
import com.opensource.mysvgaex.featuretask.SVGAFeatureTaskNilObject
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.bribemex.kisslive.util.gone
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import tech.sud.mgp.core.SudMGP

@Layout(R.layout.layout_room_sud_game_seat)
class RoomSudGameSeatFragment : BaseFragment(), RoomMuteListener{



    /**
     * Pending SVGA decode task for the start countdown. It begins as a nil object so that cancel()
     * in releaseCountDown and showCountDownAnim can run before any decode has been started.
     */
    private var svgaFeatureTaskForCountDownAnim: ISVGAFeatureTask = SVGAFeatureTaskNilObject()
    /**
     * Created in showSudGame only when the table is running and both SUD ids are present.
     * onDestroy is called on it in gameFailed and onDestroyView, and onDestroyView also nulls it,
     * so setMusic does nothing while it is null.
     */
    private var mSudGameViewModel: QuickStartGameViewModel? = null
    var retryCountDownAnim:Boolean = false

    /**
     * Clears the countdown view's video item and hides it, but leaves any pending decode task
     * alone. The SVGA callback calls it when the animation finishes or repeats.
     */
    private fun hideCountDownAnim(){
        requireView().findViewById<SVGAImageView>(R.id.domino_start_count_down)?.setVideoItem(null,null)
        requireView().findViewById<SVGAImageView>(R.id.domino_start_count_down)?.gone()
    }

    /**
     * Pads the shared seat map up to seatNum entries keyed "0" to "seatNum-1", filling gaps with
     * empty DominoJoinRoom objects. It then sets the user's role string and the join and quit
     * controls from whether the current user sits in any seat. Example: with seatNum 4 and a map
     * holding "0" and "1", size 2 < 4, so "2" and "3" are added; a map already holding 4 or more
     * entries is left as is. Any countdown is cleared first.
     */
    private fun initSeatMapInfoLay(seatNum:Int){
        releaseCountDown()
        // A null or empty map is replaced by a fresh LinkedHashMap, so iteration order follows the
        // order the seat keys were inserted.
        if (RoomDataCenter.instance.sudGameSeatDetailMap.isNullOrEmpty()){
            RoomDataCenter.instance.sudGameSeatDetailMap = LinkedHashMap()
            for (i in 0 until seatNum) {
                RoomDataCenter.instance.sudGameSeatDetailMap
                    ?.put(i.toString(), DominoJoinRoom())
            }
        }else{
            // Only keys that are missing get an entry; existing occupants are never overwritten.
            if ((RoomDataCenter.instance.sudGameSeatDetailMap
                    ?: LinkedHashMap()).size < seatNum){
                for (i in 0 until seatNum) {
                    if (!(RoomDataCenter.instance.sudGameSeatDetailMap
                            ?: LinkedHashMap()).containsKey(i.toString()
                        )){
                        (RoomDataCenter.instance.sudGameSeatDetailMap
                            ?: LinkedHashMap()).put(i.toString(), DominoJoinRoom())
                    }
                }
            }
        }
        // After the padding above, this branch is reached only when the map started null or empty
        // and seatNum is 0 or less, such as the -1 passed for a missing seatsNum.
        if (RoomDataCenter.instance.sudGameSeatDetailMap.isNullOrEmpty()){
            RoomDataCenter.instance.sudGameData?.userRole = "2"
            showUnJoinLay(true)
            showQuitGameBtn(false)
        }else{
            // A seated user keeps role "0" if it is already "0", because isCreator reads the
            // current role, and otherwise gets "1". An unseated user gets "2", which shows the
            // join bar and hides Quit game.
            if (onSeat()){
                RoomDataCenter.instance.sudGameData?.userRole = if (isCreator()) "0" else "1"
                showUnJoinLay(false)
                showQuitGameBtn(true)
            }else{
                RoomDataCenter.instance.sudGameData?.userRole = "2"
                showUnJoinLay(true)
                showQuitGameBtn(false)
            }
        }

    }

    /**
     * Scans every seat, comparing each occupant's userId with the logged-in user's id, and stops
     * at the first match. Returns false for a null or empty map.
     */
    private fun onSeat():Boolean{
        var bool = false
        val seatNumMap = RoomDataCenter.instance.sudGameSeatDetailMap
        if (!seatNumMap.isNullOrEmpty()) {
            for ((_, value) in seatNumMap){
                if (UserAccountProvider.instance().getUserId() == value.userId){
                    bool = true
                    break
                }
            }
        }
        return bool
    }


    /**
     * Unlike hideCountDownAnim, this also cancels the pending countdown decode task before
     * clearing and hiding the view.
     */
    private fun releaseCountDown(){
        svgaFeatureTaskForCountDownAnim.cancel()
        requireView().findViewById<SVGAImageView>(R.id.domino_start_count_down)?.setVideoItem(null,null)
        requireView().findViewById<SVGAImageView>(R.id.domino_start_count_down)?.gone()
    }

    /**
     * Redraws the pre-game table in order: background, mode badge, then the seat grid. Drawing the
     * grid also resets the role and join controls through initSeatMapInfoLay.
     */
    private fun setDominoRoomInfo(){
        setGameBg()
        setGameMode()
        setSeatMapInfo()
    }

    /**
     * Picks a background drawable by table type, falling back to the domino image for null or
     * unknown types. It decodes the bitmap with the screen width and 475.5dp as the target size.
     */
    private fun setGameBg(){
        // Resources come from the room controller's activity reference; if that reference is gone,
        // null resources are passed to the decoder.
        val context = RoomDataCenter.instance.controller.mContext?.get()
        requireView().findViewById<AppCompatImageView>(R.id.createSudGameBgIV)?.setImageBitmap(
            ImageUtil.decodeBitmapConsideringSize(
                context?.resources,
                when(RoomDataCenter.instance.sudGameData?.gameTableType){
                    "domino"->{
                        R.mipmap.bg_start_domino
                    }"umo"->{
                    R.mipmap.bg_start_umo
                }"carrom"->{
                    R.mipmap.clobber_game_bg
                }"baloot"->{
                    R.mipmap.bg_start_baloot
                }"ludo"->{
                    R.mipmap.bg_start_ludo
                }"billiards" ->{
                    R.mipmap.bg_start_billiards
                }"matcher"->{
                    R.mipmap.monster_crush_bg
                }"snakeladder"->{
                    R.mipmap.snakes_bg
                }"cheaterbar"->{
                    R.mipmap.liars_master_bg
                }else ->{
                    R.mipmap.bg_start_domino
                }
                },
                ViewUtil.getScreenSize(RoomDataCenter.instance.controller.mContext?.get()).width(),
                getDpInt(475.5f),
            )
        )
    }

    /**
     * Returns without touching the badge when there is no config. The mode badge shows only when
     * chessNum is non-zero and the type is not billiards, umo or carrom. Mode 0 shows the fast
     * title and any other mode the classic one; item 1 picks the selected prop icon.
     */
    private fun setGameMode(){
        val config = RoomDataCenter.instance.sudGameData?.config ?: return
        if (config.chessNum == 0){
            requireView().findViewById<ConstraintLayout>(R.id.domino_seat_mode_layout)?.gone()
        }else {
            // sudGameType is the extension value that initView sets from gameTableType.
            if ("billiards" == sudGameType || "umo" == sudGameType || "carrom" == sudGameType){
                requireView().findViewById<ConstraintLayout>(R.id.domino_seat_mode_layout)?.gone()
            }else {
                requireView().findViewById<ConstraintLayout>(R.id.domino_seat_mode_layout)?.visible()
                requireView().findViewById<TextView>(R.id.domino_seat_mode)?.text = run {
                    val context = context
                    context?.resources?.getString(
                        if (config.mode == 0) R.string.title_fast else R.string.title_classic
                    )
                }
                requireView().findViewById<AppCompatImageView>(R.id.domino_seat_prop_img)?.apply {
                    setImageResource(if (config.item == 1) R.mipmap.selector_domino_chat_invite_selected else R.mipmap.selector_domino_chat_invite_normal)
                }

            }
        }
    }

    /**
     * Uses the same type-to-drawable mapping as setGameBg, for the logo, and again defaults to the
     * domino logo.
     */
    private fun setGameLogo(){
        requireView().findViewById<AppCompatImageView>(R.id.sudGameLogoIV)?.apply {
            setImageResource(when(RoomDataCenter.instance.sudGameData?.gameTableType){
                "domino"->{
                    R.mipmap.ic_logo_domino
                }"umo"->{
                    R.mipmap.ic_logo_umo
                }"carrom"->{
                    R.mipmap.clobber_game_title
                }"baloot"->{
                    R.mipmap.ic_logo_baloot
                }"ludo"->{
                    R.mipmap.ic_logo_ludo
                }"billiards" ->{
                    R.mipmap.ic_logo_billiards
                }"matcher"->{
                    R.mipmap.monster_crush_title
                }"snakeladder"->{
                    R.mipmap.snakes_title
                }"cheaterbar"->{
                    R.mipmap.liars_master_title
                }
                else -> {
                    R.mipmap.ic_logo_domino
                }
            })
        }
    }

    /**
     * Draws one seat widget from its DominoJoinRoom. An occupied seat shows the avatar with a 1dp
     * stroke; an empty seat shows an add or lock icon. The corner button becomes a kick button, a
     * lock toggle or stays hidden, depending on role and seat state. pos is the seat index sent
     * with every controller call.
     */
    private fun setSeatInfo(
        room: DominoJoinRoom,
        seatWidget: SudGameSeatWidget?,
        pos:Int
    ){
        seatWidget?.visible()
        // Occupancy is judged by headImage, not userId. A seat with a userId but a blank headImage
        // falls to the empty-seat branch below.
        if (room.headImage?.isNotBlank() == true){
            seatWidget?.avatar?.load(room.headImage)
            seatWidget?.avatar?.apply {
                // When the activity reference is gone, return@apply skips only the stroke styling;
                // the loaded image stays.
                val context = RoomDataCenter.instance.controller.mContext?.get() ?: return@apply
                strokeWidth = getDpInt(1).toFloat()
                val padding = getDpInt(1)
                setPadding(padding,padding,padding,padding)
                strokeColor = ContextCompat.getColorStateList(context, R.color.color_fcde66)
            }
            seatWidget?.avatar?.setOnClickListener {
            }
            // The creator gets a kick button on other players' seats. The creator's own seat and a
            // seat holding the "-1" lock marker get no button.
            if (isCreator() &&
                !room.userId.isNullOrBlank() &&
                !seatIsLocked(room.userId)
            ){
                if (room.userId !=  UserAccountProvider.instance().getUserId()){
                    seatWidget?.button?.apply {
                        visible()
                        setImageResource(R.mipmap.ic_domino_seat_kick_out)
                        setOnClickListener {
                            // A blank tableId makes showKickOutDialog return without showing
                            // anything.
                            showKickOutDialog(RoomDataCenter.instance.sudGameData?.tableId ?: "",pos)
                        }
                    }
                }else{
                    seatWidget?.button?.inVisible()
                }
            }else{
                seatWidget?.button?.inVisible()
            }
            seatWidget?.name?.text = (room.nickName ?: "").parseNick()
        }else{

            seatWidget?.avatar?.apply {
                strokeWidth = 0f
                setPadding(0,0,0,0)
                // A seat with no userId is open. The creator's tap opens the invite dialog. Anyone
                // else's tap first asks the controller whether the user is at another game table,
                // and requests this seat by index only after that check. Any non-blank userId,
                // whether the "-1" marker or a user without a head image, gets the locked icon in
                // the else branch.
                if (room.userId.isNullOrBlank() && !seatIsLocked(room.userId)){
                    setImageResource(R.mipmap.ic_domino_seat_add)
                    setOnClickListener {
                        if (isCreator()){
                            //行为埋点
                            behavior(
                                "聊天室页面", true, sudGameType,
                                if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场等待页面"
                                else "付费场等待页面",
                                "座位邀请"
                            )
                            showDominoInviteDialog()
                        }else{
                            AppApi.uploadBehavior(
                                "聊天室页面",
                                null,
                                "点击",
                                sudGameType,
                                "对局准备页面",
                                "加入按钮"
                            )
                            //检查当前用户是否有其他对局
                             RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(RoomDataCenter.instance.roomId?: ""){
                                //可以进入当前对局
                                RoomDataCenter.instance.controller.sudGameRoomController?.seatSudGameRoom(RoomDataCenter.instance.sudGameData?.tableId ?: "",pos)
                             }
                        }
                    }
                }else{
                    // Only the creator's tap on a locked seat asks the controller to unlock it;
                    // TouchUtil.isFastClick drops rapid repeat taps.
                    setImageResource(R.mipmap.ic_domino_seat_locked)
                    if (isCreator()){
                        setOnClickListener {
                            if (TouchUtil.isFastClick()) return@setOnClickListener
                            //行为埋点
                            behavior(
                                "聊天室页面",true,sudGameType,
                                if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场等待页面"
                                else "付费场等待页面","解锁座位"
                            )
                            RoomDataCenter.instance.controller.sudGameRoomController?.unLockSeat(RoomDataCenter.instance.sudGameData?.tableId ?: "",pos)
                        }
                    }
                }
            }

            // On an empty seat, the creator's corner button toggles the lock: it unlocks when
            // userId is the "-1" marker and locks otherwise. Non-creators see no button.
            if (isCreator()){
                seatWidget?.button?.apply {
                    visible()
                    if (!room.userId.isNullOrBlank() && seatIsLocked(room.userId)){
                        setImageResource(R.mipmap.ic_domino_seat_un_lock)
                        setOnClickListener {
                            if (TouchUtil.isFastClick()) return@setOnClickListener
                            //行为埋点
                            behavior(
                                "聊天室页面",
                                true,
                                sudGameType,
                                if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场等待页面"
                                    else "付费场等待页面",
                                "解锁座位"
                            )
                            RoomDataCenter.instance.controller.sudGameRoomController?.unLockSeat(RoomDataCenter.instance.sudGameData?.tableId ?: "",pos)
                        }
                    }else{
                        setImageResource(R.mipmap.ic_domino_seat_lock)
                        setOnClickListener {
                            if (TouchUtil.isFastClick()) return@setOnClickListener
                            //行为埋点
                            behavior(
                                "聊天室页面",
                                true,
                                sudGameType,
                                if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场等待页面"
                                    else "付费场等待页面",
                                "锁定座位"
                            )
                            RoomDataCenter.instance.controller.sudGameRoomController?.lockSeat(RoomDataCenter.instance.sudGameData?.tableId ?: "",pos)
                        }
                    }
                }
            } else {
                seatWidget?.button?.inVisible()
            }
            seatWidget?.name?.text = (room.nickName ?: "").parseNick()
        }
    }

    /**
     * Chooses the three-, four- or six-seat layout from sudGameData.seatsNum, pads the map through
     * initSeatMapInfoLay, and passes each map entry to setSeatInfo with the widget for its key.
     * Any other seatsNum draws no seats, but the loading overlay is still hidden at the end.
     */
    private fun setSeatMapInfo(){
        if (RoomDataCenter.instance.sudGameData?.seatsNum == 2
            || RoomDataCenter.instance.sudGameData?.seatsNum == 3
        ){
            // The -1 fallback cannot be used here, because this branch requires seatsNum 2 or 3.
            initSeatMapInfoLay(RoomDataCenter.instance.sudGameData?.seatsNum ?: -1)
            requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout)?.apply {
                visible()
                requireView().findViewById<ConstraintLayout>(R.id.domino_seat_six_layout)?.gone()
                requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout)?.gone()
                // The layout follows the map's size, not seatsNum. A map holding more than 3
                // entries draws no seats in this layout.
                if (!RoomDataCenter.instance.sudGameSeatDetailMap.isNullOrEmpty() &&
                    (RoomDataCenter.instance.sudGameSeatDetailMap?.size == 2 ||
                            RoomDataCenter.instance.sudGameSeatDetailMap?.size == 3)
                ){
                    // With three players the VS image is dropped, the third seat is shown, and the
                    // three seats are chained with the style value ConstraintSet.PARENT_ID.
                    if (RoomDataCenter.instance.sudGameSeatDetailMap?.size == 3){
                        requireView().findViewById<AppCompatImageView>(R.id.domino_seat_vs)?.gone()
                        requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree2)?.visible()
                        ConstraintSet().also { set ->
                            set.clone(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout))
                            set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree0).id, ConstraintSet.PARENT_ID)
                            set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree1).id, ConstraintSet.PARENT_ID)
                            set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree2).id, ConstraintSet.PARENT_ID)
                            set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout))
                        }
                    }else{
                        requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree2)?.gone()
                        requireView().findViewById<AppCompatImageView>(R.id.domino_seat_vs)?.visible()
                        // With two players the third seat is hidden and the VS image sits in the
                        // chain between seat 0 and seat 1.
                        ConstraintSet().also { set ->
                            set.clone(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout))
                            set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree0).id, ConstraintSet.RIGHT)
                            set.setHorizontalChainStyle(requireView().findViewById<AppCompatImageView>(R.id.domino_seat_vs).id, ConstraintSet.RIGHT)
                            set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatThree1).id, ConstraintSet.RIGHT)
                            set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout))
                        }
                    }
                    // The when ignores keys outside "0" to "2", so extra entries never reach a
                    // widget.
                    RoomDataCenter.instance.sudGameSeatDetailMap?.forEach {
                        when(it.key){
                            "0"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatThree0),0)
                            }"1"->{
                            setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatThree1),1)
                        }"2"->{
                            setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatThree2),2)
                        }
                        }
                    }
                }
            }
        }else if (RoomDataCenter.instance.sudGameData?.seatsNum == 4 ||
            RoomDataCenter.instance.sudGameData?.seatsNum == 6
        ){
            initSeatMapInfoLay(RoomDataCenter.instance.sudGameData?.seatsNum ?: -1)
            if (!RoomDataCenter.instance.sudGameSeatDetailMap.isNullOrEmpty() &&
                (RoomDataCenter.instance.sudGameSeatDetailMap?.size == 4 ||
                        RoomDataCenter.instance.sudGameSeatDetailMap?.size == 6)
            ){
                // A 6-entry map uses the six-seat grid; the only other size that reaches this
                // point, 4, uses the four-seat grid below.
                if (RoomDataCenter.instance.sudGameSeatDetailMap?.size == 6){
                    requireView().findViewById<ConstraintLayout>(R.id.domino_seat_six_layout)?.apply {
                        visible()
                        requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout)?.gone()
                        // Keys "0" to "5" map one to one onto dominoSeatSix0 to dominoSeatSix5;
                        // the map's insertion order decides only the drawing order.
                        RoomDataCenter.instance.sudGameSeatDetailMap?.forEach {
                            when(it.key){
                                "0"->{
                                    setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatSix0),0)
                                }"1"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatSix1),1)
                            }"2"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatSix2),2)
                            }"3"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatSix3),3)
                            }"4"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatSix4),4)
                            }"5"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatSix5),5)
                            }
                            }
                        }
                    }
                }else{
                    requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout)?.apply {
                        visible()
                        requireView().findViewById<ConstraintLayout>(R.id.domino_seat_three_layout)?.gone()
                        requireView().findViewById<ConstraintLayout>(R.id.domino_seat_six_layout)?.gone()
                        // For baloot and carrom the VS image sits between seats 1 and 2 in the
                        // chain, splitting the four seats two against two.
                        if ("baloot" == RoomDataCenter.instance.sudGameData?.gameTableType
                            || "carrom" == RoomDataCenter.instance.sudGameData?.gameTableType
                        ){
                            requireView().findViewById<AppCompatImageView>(R.id.four_seat_vs)?.visible()
                            ConstraintSet().also { set ->
                                set.clone(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout))
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour0).id, ConstraintSet.RIGHT)
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour1).id, ConstraintSet.RIGHT)
                                set.setHorizontalChainStyle(requireView().findViewById<AppCompatImageView>(R.id.four_seat_vs).id, ConstraintSet.RIGHT)
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour2).id, ConstraintSet.RIGHT)
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour3).id, ConstraintSet.RIGHT)
                                set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout))
                            }
                        }else{
                            requireView().findViewById<AppCompatImageView>(R.id.four_seat_vs)?.gone()
                            ConstraintSet().also { set ->
                                set.clone(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout))
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour0).id, ConstraintSet.PARENT_ID)
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour1).id, ConstraintSet.PARENT_ID)
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour2).id, ConstraintSet.PARENT_ID)
                                set.setHorizontalChainStyle(requireView().findViewById<SudGameSeatWidget>(R.id.dominoSeatFour3).id, ConstraintSet.PARENT_ID)
                                set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.domino_seat_four_layout))
                            }
                        }
                        // Keys "0" to "3" go to the four widgets, and any other key is skipped.
                        RoomDataCenter.instance.sudGameSeatDetailMap?.forEach {
                            when(it.key){
                                "0"->{
                                    setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatFour0),0)
                                }"1"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatFour1),1)
                            }"2"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatFour2),2)
                            }"3"->{
                                setSeatInfo(it.value,requireView().findViewById(R.id.dominoSeatFour3),3)
                            }
                            }
                        }
                    }
                }
            }
        }
        // Runs on every path, including a seatsNum that matches no layout, so the loading overlay
        // closes after every seat refresh.
        RoomDataCenter.instance.controller.hideSudGameLoading()
    }

    /**
     * Mute events from RoomDataObserver pass the same flag straight to setMusic.
     */
    override fun onMute(isMute: Boolean) {
        setMusic(isMute)
    }

    /**
     * Switches the game's background music and sound effects together through the view model. Does
     * nothing before showSudGame has created it.
     */
    private fun setMusic(isOpen:Boolean){
        mSudGameViewModel?.notifyAPPCommonOpenBgMusic(isOpen)
        mSudGameViewModel?.notifyAPPCommonOpenSound(isOpen)
    }

    /**
     * Mirrors the close and minimize buttons for Arabic: close moves to END and minimize to START,
     * the reverse of the default. The casts require both buttons to sit directly in a FrameLayout.
     */
    private fun setOperateBtn(){
        val isRtl = AppUtil.isAr()
        if (isRtl){
            (requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.layoutParams as FrameLayout.LayoutParams).also {
                it.gravity = Gravity.END
                requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.layoutParams = it
            }
            (requireView().findViewById<TouchDownImageView>(R.id.miniIV)?.layoutParams as FrameLayout.LayoutParams).also {
                it.gravity = Gravity.START
                requireView().findViewById<TouchDownImageView>(R.id.miniIV)?.layoutParams = it
            }
        }else{
            (requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.layoutParams as FrameLayout.LayoutParams).also {
                it.gravity = Gravity.START
                requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.layoutParams = it
            }
            (requireView().findViewById<TouchDownImageView>(R.id.miniIV)?.layoutParams as FrameLayout.LayoutParams).also {
                it.gravity = Gravity.END
                requireView().findViewById<TouchDownImageView>(R.id.miniIV)?.layoutParams = it
            }
        }
    }

    /**
     * Shows the entry fee and prize boxes only for a paid table (ticket > 0) with a non-blank
     * rewardGoldsJson; otherwise both are hidden. Example: "300,100" shows 300 and 100 in two
     * prize boxes, while baloot shows only "300 x 2". "300" with no comma shows one box.
     */
    private fun setTopRewardInfo(){
        val gameTableConfig = RoomDataCenter.instance.sudGameData?.gameTableConfig ?: return
        if (gameTableConfig.ticket > 0){
            requireView().findViewById<LinearLayoutCompat>(R.id.domino_pay_layout)?.visible()
            requireView().findViewById<LinearLayoutCompat>(R.id.domino_reward_layout)?.visible()
            requireView().findViewById<TextView>(R.id.domino_pay_layout_gold)?.text = gameTableConfig.ticket.toString()
            if (gameTableConfig.rewardGoldsJson?.isNotBlank() == true){
                if (gameTableConfig.rewardGoldsJson.contains(",")){
                    // Because the string contains a comma, split returns at least two parts, so
                    // index 1 exists; a trailing comma gives an empty second prize.
                    val rewardGolds = gameTableConfig.rewardGoldsJson.split(",")
                    requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                    if ("baloot" == RoomDataCenter.instance.sudGameData?.gameTableType){
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                        requireView().findViewById<TextView>(R.id.domino_reward_layout_total_gold1)?.text = "${rewardGolds[0]} x 2"
                    }else{
                        requireView().findViewById<TextView>(R.id.domino_reward_layout_total_gold1)?.text = rewardGolds[0]
                        requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.visible()
                        requireView().findViewById<TextView>(R.id.domino_reward_layout_total_gold2)?.text = rewardGolds[1]
                    }
                }else{
                    requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                    requireView().findViewById<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                    requireView().findViewById<TextView>(R.id.domino_reward_layout_total_gold1)?.text = gameTableConfig.rewardGoldsJson ?: ""
                }
            }else{
                requireView().findViewById<LinearLayoutCompat>(R.id.domino_pay_layout)?.gone()
                requireView().findViewById<LinearLayoutCompat>(R.id.domino_reward_layout)?.gone()
            }
        }else{
            requireView().findViewById<LinearLayoutCompat>(R.id.domino_pay_layout)?.gone()
            requireView().findViewById<LinearLayoutCompat>(R.id.domino_reward_layout)?.gone()
        }
    }

    /**
     * With show=true, the button is shown and its listener attached only for a room admin; for
     * anyone else its current visibility is left unchanged. On click it checks admin status again
     * and a double-click guard before asking the controller for the finish-game confirmation.
     */
    private fun showCloseBtn(show:Boolean){
        if (show){
            if (RoomDataCenter.instance.isRoomAdmin()){
                requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.setOnClickListener {
                    if (SimpleFastDoubleClick.isFastDoubleClick()) return@setOnClickListener
                    if (RoomDataCenter.instance.isRoomAdmin()) {
                        RoomDataCenter.instance.controller.showFinishGameConfirmDialog {
                        }
                    }
                }
                requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.visible()
            }
        }else{
            requireView().findViewById<TouchDownImageView>(R.id.closeIV)?.gone()
        }
    }

    /**
     * Quit game uses the same finish-game confirmation as the close button; initSeatMapInfoLay
     * shows it when the user sits in a seat.
     */
    private fun showQuitGameBtn(show:Boolean){
        if (show){
            requireView().findViewById<TouchDownTextView>(R.id.quitGameBtn)?.apply {
                setOnClickListener {
                    RoomDataCenter.instance.controller.showFinishGameConfirmDialog {
                    }
                }
                visible()
            }
        }else{
            requireView().findViewById<TouchDownTextView>(R.id.quitGameBtn)?.gone()
        }
    }

    /**
     * For a non-empty list, shows the round's ranking: the "${name}" placeholder in the title is
     * replaced with the round value, and the overlay hides itself 4000 ms later. An empty list
     * leaves everything untouched. If the activity reference is gone, the early return skips the
     * scheduled hide.
     */
    private fun showRoundSettlementLayout(round:String,rankingList:List<ScoreBoardData>){
        if (rankingList.isNotEmpty()){
            requireView().findViewById<FrameLayout>(R.id.domino_round_settlement)?.apply {
                visible()
                requireView().findViewById<TextView>(R.id.domino_round_settlement_title)?.text = context?.getString(R.string.domino_round_title)?.replace("\${name}",round)
                requireView().findViewById<TextView>(R.id.domino_round_settlement_bottom)?.text = context?.getString(R.string.domino_round_next)

                // Each call builds a new adapter and layout manager, replacing the previous
                // round's rows.
                val adapter = DominoRoundSettlementAdapter(rankingList)
                requireView().findViewById<RecyclerView>(R.id.domino_round_settlement_list)?.apply {
                    layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
                    setAdapter(adapter)
                }
                // hide the round settlement again after the delay
                CoroutinesUtil.launchMainDelay(RoomDataCenter.instance.controller.mContext?.get()
                    ?.lifecycleScope ?: return@apply, { this@apply.gone() }, 4000L)
            }
        }
    }

    /**
     * Mounts the running game only when the room reports the game panel as shown, the activity is
     * alive, and both the SUD mgId and roomId are non-blank; otherwise it returns silently. It
     * swaps the seat layout for the playing container, builds a new view model, applies the mute
     * state, observes the game view and then calls switchGame.
     */
    private fun showSudGame() {
        if(RoomDataObserver.instance.roomThemeContentListener?.gameIsShow() == true){
            val activity = RoomDataCenter.instance.controller.mContext?.get()
            if (activity != null && !AppUtil.checkActivityDestroy(activity)){
                val isVideo = !RoomDataCenter.instance.sudGameData?.sudTechRoomInfo?.mgId.isNullOrBlank()
                val isRoom = !RoomDataCenter.instance.sudGameData?.sudTechRoomInfo?.roomId.isNullOrBlank()
                if (isVideo && isRoom) {
                    activity.findViewById<FrameLayout>(R.id.domino_playing)?.visible()
                    activity.findViewById<ConstraintLayout>(R.id.domino_seat_layout)?.inVisible()
                    mSudGameViewModel = QuickStartGameViewModel().apply {
                        // hideGameBg gets true for every table type except baloot.
                        hideGameBg("baloot" != RoomDataCenter.instance.sudGameData?.gameTableType)
                    }
                    // Sound starts on unless the room controller has muteAll set.
                    setMusic(!RoomDataCenter.instance.controller.muteAll)
                    // Observed with this fragment as the lifecycle owner. A null view empties the
                    // container; a non-null view is added inside a post on the container.
                    mSudGameViewModel?.gameViewLiveData?.observe(this, Observer{ view ->
                        if (view == null) {
                            activity.findViewById<FrameLayout>(R.id.domino_playing)?.removeAllViews()
                        } else {
                            activity.findViewById<FrameLayout>(R.id.domino_playing)?.post {
                                if ("billiards" == RoomDataCenter.instance.sudGameData?.gameTableType) {
                                    // -1 for both sizes is MATCH_PARENT, so billiards fills the
                                    // container.
                                    view.layoutParams = FrameLayout.LayoutParams(-1, -1)
                                    activity.findViewById<FrameLayout>(R.id.domino_playing)?.addView(view)
                                } else if ("carrom" == RoomDataCenter.instance.sudGameData?.gameTableType) {
                                    // Other types get the screen width and a height of width times
                                    // getOptimalRatio for the type; for example, a 1080 px width
                                    // with a ratio of 1.5 gives a view 1620 px high.
                                    activity.findViewById<FrameLayout>(R.id.domino_playing)?.addView(
                                        view,
                                        ViewUtil.getScreenWidth(context),
                                        (ViewUtil.getScreenWidth(context).toFloat() * getOptimalRatio(RoomDataCenter.instance.sudGameData?.gameTableType)).toInt()
                                    )
                                } else {
                                    activity.findViewById<FrameLayout>(R.id.domino_playing)?.addView(
                                        view,
                                        ViewUtil.getScreenWidth(context),
                                        (ViewUtil.getScreenWidth(context).toFloat() * getOptimalRatio(RoomDataCenter.instance.sudGameData?.gameTableType)).toInt()
                                    )
                                }
                                // Once the game view is added, the static background image is
                                // cleared, the SDK's loading background is turned on only for
                                // baloot, and the loading overlay is closed.
                                activity.findViewById<AppCompatImageView>(R.id.createSudGameBgIV)?.clear()
                                SudMGP.getCfg().setShowLoadingGameBg("baloot" == RoomDataCenter.instance.sudGameData?.gameTableType)
                                RoomDataCenter.instance.controller.hideSudGameLoading()
                            }
                        }
                    })

                    // Both ids are non-blank at this point, so the "" and "0" fallbacks are not
                    // used. An mgId that is not a decimal number makes toLong throw
                    // NumberFormatException.
                    mSudGameViewModel?.switchGame(activity, RoomDataCenter.instance.sudGameData?.sudTechRoomInfo?.roomId ?: "", (RoomDataCenter.instance.sudGameData?.sudTechRoomInfo?.mgId ?: "0").toLong())
                }
            }
        }
    }

    /**
     * With show=true, shows the bottom bar, the join button and, for paid tables, the user's gold
     * balance. With show=false, hides the join button and balance but leaves bottomLayout as it
     * is. Every call with show=true logs a view event through behavior, so each redraw logs once.
     */
    private fun showUnJoinLay(show:Boolean){
        if (show){
            requireView().findViewById<ConstraintLayout>(R.id.bottomLayout)?.visible()
            requireView().findViewById<TouchDownConstraintLayout>(R.id.domino_join)?.apply {

                //行为埋点
                behavior(
                    "聊天室页面", false,
                    sudGameType,
                    if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场等待页面"
                        else "付费场等待页面",
                    "浏览加入游戏"
                )

                requireView().findViewById<AppCompatTextView>(R.id.domino_join_seat_gold)?.apply {
                    if ((RoomDataCenter.instance.sudGameData?.gameTableConfig?.ticket ?: 0) > 0){
                        text = context?.getString(R.string.domino_join_seat_gold)?.replace("\${name}",RoomDataCenter.instance.sudGameData?.gameTableConfig?.ticket.toString())
                        gone()
                    }else{
                        gone()
                    }
                }
                setOnClickListener {
                    //行为埋点
                    behavior(
                        "聊天室页面", true,
                        sudGameType,
                        if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) "免费场等待页面"
                            else "付费场等待页面",
                        "加入游戏"
                    )
                    // Join goes through the same other-table check as a seat tap, but passes null
                    // as the seat index instead of a position.
                    RoomDataCenter.instance.controller.checkUserInOtherSudGameTable(RoomDataCenter.instance.roomId?: ""){
                        RoomDataCenter.instance.controller.sudGameRoomController?.seatSudGameRoom(RoomDataCenter.instance.sudGameData?.tableId ?: "", null)
                    }
                }
                visible()
            }
            // The balance text replaces "${name}" with the account's current gold; onEvent
            // refreshes it when gold changes.
            requireView().findViewById<AppCompatTextView>(R.id.domino_mine_gold)?.apply {
                if ((RoomDataCenter.instance.sudGameData?.gameTableConfig?.ticket ?: 0) > 0){
                    text = context?.getString(R.string.domino_balance)?.replace("\${name}",UserAccountProvider.instance().getGold().toString())
                    visible()
                }else{
                    gone()
                }
            }
        }else{
            requireView().findViewById<TouchDownConstraintLayout>(R.id.domino_join)?.gone()
            requireView().findViewById<AppCompatTextView>(R.id.domino_mine_gold)?.gone()
        }
    }

    /**
     * Asks for confirmation before kicking the player at seatNum. Back and outside touches can't
     * dismiss the dialog, and only the confirm button calls kickOutDominoPlayer. Returns early for
     * a blank tableId or a lost activity.
     */
    private fun showKickOutDialog(tableId:String,seatNum:Int){
        if (tableId.isBlank()) return
        AppApi.uploadBehavior(
            "聊天室页面", null, "点击",
            sudGameType,
            "对局准备页面",
            "踢人"
        )
        val activity = RoomDataCenter.instance.controller.mContext?.get() ?: return
        val dialog = DialogProvider.showCommonDialog(
            activity.getString(R.string.domino_kick_out_person_title),
            activity.getString(R.string.domino_kick_out_person_content),
            activity.getString(R.string.confirm),
            activity.getString(R.string.cancel),
            {
                RoomDataCenter.instance.controller.sudGameRoomController?.kickOutDominoPlayer(tableId,seatNum)
            },
            {
            }
        )
        dialog.mCancelable = false
        dialog.mCanceledOnTouchOutside = false
        dialog.show(activity.supportFragmentManager, "KickOutDialog",activity)
    }

    /**
     * The room hides the full-screen game: the playing area gives way to the seat layout again.
     */
    fun hideGameLay() {
        view?.findViewById<FrameLayout>(R.id.domino_playing)?.gone()
        view?.findViewById<ConstraintLayout>(R.id.domino_seat_layout)?.visible()
    }

    /**
     * Handles a failed game by destroying the view model first. If the panel is shown, it rolls
     * back to the waiting state; if not, it releases the whole SUD game. Either way it then shows
     * a failure dialog, worded for free or paid tables, followed by the gold-returned dialog.
     */
    fun gameFailed(){
        mSudGameViewModel?.onDestroy()

        if(RoomDataObserver.instance.roomThemeContentListener?.gameIsShow() == true){
            releaseCountDown()
            requireView().findViewById<FrameLayout>(R.id.domino_playing)?.removeAllViews()
            requireView().findViewById<FrameLayout>(R.id.domino_playing)?.gone()
            // Status PREPARING sends getGameState down the waiting branch. There
            // initSeatMapInfoLay recomputes the role from the seat map, giving "1" to a seated
            // user because "0" has just been cleared.
            RoomDataCenter.instance.sudGameData?.tableStatus = "PREPARING"
            RoomDataCenter.instance.sudGameData?.userRole = "2"
            requireView().findViewById<ConstraintLayout>(R.id.domino_seat_layout)?.visible()
            getGameState()
        }else{
            RoomDataCenter.instance.controller.releaseSudGame("gameFailed",true)
        }
        RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
            DialogProvider.showCommonDialog(activity.getString(
                if (isFreeMode(RoomDataCenter.instance.sudGameData?.gameTableConfig?.rewardGoldsJson)) R.string.domino_game_failed_content_free
                else R.string.domino_game_failed_content),
                activity.getString(R.string.confirm)
            ).show(activity.supportFragmentManager,"DominoFailedDialog",activity)
        }
        RoomDataCenter.instance.controller.showGoldIsBackDialog()
    }

    /**
     * Returns at once when closeIV is not in the view. For RUNNING, it draws the seats, hides the
     * seat layout, shows the close button only for a free table (ticket <= 0) and mounts the game.
     * For any other status, it draws the logo, join bar, rewards and table info and asks for the
     * close button.
     */
    fun getGameState(){
        if(requireView().findViewById<TouchDownImageView>(R.id.closeIV) == null){
            return
        }
        // noSudGameShowAnim is reset to false on every state redraw.
        RoomDataCenter.instance.noSudGameShowAnim = false
        setOperateBtn()
        if (RoomDataCenter.instance.sudGameData?.tableStatus == "RUNNING"){
            //游戏中
            // The seats, and Quit game for a seated player, are drawn here too: refreshSeatMap
            // skips them while the panel has no view.
            setSeatMapInfo()
            requireView().findViewById<ConstraintLayout>(R.id.domino_seat_layout)?.inVisible()
            // A null ticket makes let return null, so the check against true fails and the close
            // button is hidden, as for a paid table.
            if (RoomDataCenter.instance.sudGameData?.gameTableConfig?.ticket?.let { it <= 0 } == true){
                showCloseBtn(true)
            }else{
                showCloseBtn(false)
            }
            showSudGame()
        }else{
            //游戏未进行
            setGameLogo()
            // setDominoRoomInfo runs after this and calls showUnJoinLay again with the answer
            // based on the seat map, so that later call decides what is shown.
            showUnJoinLay(!isCreator())
            setTopRewardInfo()
            setDominoRoomInfo()
            showCloseBtn(true)
        }
    }

    //游戏开始
    fun startCountDown(){
        // The countdown animation and the game mount start together; showSudGame returns quietly
        // if the SUD ids aren't set yet.
        showCountDownAnim()
        showSudGame()
    }

    fun showSudGameSettlement(roundNo:String,usersData: List<ScoreBoardData>){
        // Passes straight through to the round overlay; the overlay ignores an empty list.
        showRoundSettlementLayout(roundNo,usersData)
    }

    fun refreshSeatMap(){
        // The seats can come before the panel's view; getGameState draws them once it has one.
        if (view == null) return
        setSeatMapInfo()
    }

    /**
     * Opens the invite dialog on the room activity's fragment manager; nothing happens if the
     * activity reference is gone.
     */
    fun showDominoInviteDialog(){
        RoomDataCenter.instance.controller.mContext?.get()?.let { activity ->
            RoomDominoInviteDialog().show(activity.supportFragmentManager,"RoomDominoInviteDialog",activity)
        }
    }

    /**
     * Sets the close button by ticket as in getGameState and hides the bottom bar. While
     * RoomDataCenter reports the room alive, it cancels the earlier decode task, stores a new
     * decode of domino_count_down.svga from assets, and plays the result once it arrives.
     */
    fun showCountDownAnim(){
        if(RoomDataCenter.instance.sudGameData?.gameTableConfig?.ticket?.let { it <= 0 } == true){
            showCloseBtn(true)
        }else{
            showCloseBtn(false)
        }
        requireView().findViewById<ConstraintLayout>(R.id.bottomLayout)?.inVisible()
        requireView().findViewById<SVGAImageView>(R.id.domino_start_count_down)?.apply {
            if (RoomDataCenter.instance.isNotDestroy()){
                svgaFeatureTaskForCountDownAnim.cancel()
                svgaFeatureTaskForCountDownAnim = SimpleSVGAManage.decodeFromAssets(
                    "domino_count_down.svga"
                ) { videoItem ->
                    setVideoItem(videoItem)
                    visible()
                    startAnimation()
                }
                // Finishing and reaching a repeat both hide the view, so the animation plays
                // through only once.
                callback = object : SVGACallback {
                    override fun onPause() {
                    }

                    override fun onFinished() {
                        hideCountDownAnim()
                    }

                    override fun onRepeat() {
                        hideCountDownAnim()
                    }

                    override fun onStep(p0: Int, p1: Double) {
                    }
                }
            }
        }
    }

    /**
     * Role strings used throughout: "0" creator, "1" seated, "2" unseated. A null sudGameData
     * matches none of them.
     */
    private fun isCreator():Boolean{
        return "0" == RoomDataCenter.instance.sudGameData?.userRole
    }

    private fun isSeated():Boolean{
        return "1" == RoomDataCenter.instance.sudGameData?.userRole
    }

    private fun isUnSeated():Boolean{
        return "2" == RoomDataCenter.instance.sudGameData?.userRole
    }

    /**
     * A seat counts as locked only when its userId is exactly "-1"; blank or null ids are open
     * seats.
     */
    private fun seatIsLocked(userId:String?):Boolean{
        return !userId.isNullOrBlank() && "-1" == userId
    }

    /**
     * Registers for mute callbacks and EventBus, records the table type into sudGameType for the
     * rest of the panel, wires the minimize button and draws the current state. The isRegistered
     * check is needed because EventBus throws when the same subscriber registers twice.
     */
    override fun initView(contentView: View?) {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomSudGameSeatFragment : initView -->")
        RoomDataObserver.instance.registerRoomMuteObserver(this,true)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setSudGameType("RoomSudGameSeatFragment(全屏游戏视图).initView", RoomDataCenter.instance.sudGameData?.gameTableType)

        // Minimize returns the room to its normal layout, shows the in-progress game entrance and
        // calls onMute(false), which passes false to both music switches.
        requireView().findViewById<TouchDownImageView>(R.id.miniIV)?.setOnClickListener {
            RoomDataCenter.instance.controller.showSudGameLayout("RoomSudGameSeatFragment : initView",false)
            RoomDataObserver.instance.roomActivityViewListener?.showPlayingGameEntrance(true)
            onMute(false)
        }
        getGameState()
    }

    /**
     * Undoes initView's registrations, cancels the countdown and destroys the game view model, so
     * a new view has to mount the game again through showSudGame.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RoomDataObserver.instance.registerRoomMuteObserver(this,false)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        releaseCountDown()
        mSudGameViewModel?.onDestroy()
        mSudGameViewModel = null
    }

    /**
     * Refreshes the balance text when gold changes, only while the fragment is visible and the
     * balance view exists. The text uses the account's current gold, not a value taken from the
     * event.
     */
    @Subscribe
    fun onEvent(event: EventGoldUpdate) {
        if (requireView().findViewById<AppCompatTextView>(R.id.domino_mine_gold) != null) {
            if (isVisible) {
                requireView().findViewById<AppCompatTextView>(R.id.domino_mine_gold)?.apply {
                    text = context?.getString(R.string.domino_balance)?.replace("\${name}",UserAccountProvider.instance().getGold().toString())
                }
            }
        }
    }
}
