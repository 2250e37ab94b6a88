/*
 * Shows the end-of-game settlement dialog for a room's sud game and lets the player share a
 * snapshot of the result with a friend. init takes the score board list and the last game data out
 * of NativeDataHolder, closes at once if the list is empty, and otherwise registers on EventBus
 * and fills in the list, the win or fail animation and the buttons. A 30-second coroutine
 * dismisses the dialog on its own, and onDestroy cancels that job and unregisters. Sharing runs
 * screenShotView, then a permission check or request, then saveShotView, which draws the share
 * view into a PNG and remembers its path in shareImagePath. An EventShareDominoInStation event
 * opens FriendsActivity for a result, and the picked user id receives that PNG through
 * sendImageMessage.
 */
package com.bribemex.kisslive.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventShareDominoInStation
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.im.manager.IMMessageBuilder
import com.bribemex.kisslive.im.manager.SendMessageListener
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MsgType
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.nim.chatroom.module.ScoreBoardData
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.activity.FriendsActivity
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.adapter.DominoTotalSettlementAdapter
import com.bribemex.kisslive.ui.widget.TouchDownButton
import com.bribemex.kisslive.ui.widget.dialog.BaseDialog
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.sudGameType
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 游戏结算弹窗
 */
@Layout(R.layout.dialog_sud_game_total_settlement)
class RoomSudGameTotalSettlementDialog : BaseDialog() {
    /**
     * Absolute path of the last PNG written by saveShotView. The FriendsActivity result handler
     * reads it and sends nothing while it is blank, so a share only goes out after a successful
     * capture.
     */
    var shareImagePath = ""
    /**
     * Handle of the auto-dismiss coroutine started in showTotalSettlementLayout. It stays null
     * when the controller has no context, and onDestroy cancels it and sets it back to null.
     */
    private var delayDismissJob: Job?=null
    /**
     * 30 * 1000 = 30 000 ms, so the dialog closes itself 30 seconds after the layout is shown
     * unless it is dismissed first.
     */
    private val delayDismissTime = 30*1000L

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which the Activity Result API requires. onEvent launches it.
     */
    private val startFriendsActivityLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The extra read as userId is stored in selectType and later becomes the P2P
                // session id passed to sendImageMessage.
                val selectType = result.data?.getStringExtra("userId")
                val userName = result.data?.getStringExtra("userName")
                // A null or blank id or name ends the handler silently. The name is only checked
                // here and is not used afterwards.
                if (selectType == null || selectType.isBlank()) return@registerForActivityResult
                if (userName == null || userName.isBlank()) return@registerForActivityResult
                // Sends only if saveShotView stored a path earlier in this dialog's life.
                if (shareImagePath.isNotBlank()) {
                    sendImageMessage(selectType, File(shareImagePath))
                }
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                // On cancel the dialog goes back to its normal display state: share, close and
                // play-again buttons and the animation shown, static result image hidden. This is
                // the same set saveShotView applies after a capture.
                R.string.share_cancel.toast()
                requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)?.visible()
                requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)?.gone()
                requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)?.visible()
                requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)?.visible()
                requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)?.visible()
            }
        }

    /**
     * Re-creates a table with the ticket, seats, table type, mode, chess count, item and matching
     * flags of the last game. Missing numbers default to 0, strings to "" and flags to false, and
     * the dialog is then closed.
     */
    private fun playSudGameAgain(data:RespDominoJoinRoom){
        RoomDataCenter.instance.controller.createSudGameTable(
            data.gameTableConfig?.ticket?:0,
            data.gameTableConfig?.seats?:0,
            1,
            false,
            RoomDataCenter.instance.roomId?:"",
            data.gameTableType?:"",
            data.config?.mode?:0,
            data.config?.chessNum?:0,
            data.config?.item?:0,
            data.matchUser?:false,
            data.matchRobot?:false,
            data.modeEx,
            true
        )
        // dismissAllowingStateLoss closes the dialog without throwing even if the host has already
        // saved its state.
        this@RoomSudGameTotalSettlementDialog.dismissAllowingStateLoss()
    }

    /**
     * Requests the media permission through the controller's BaseActivity: READ_MEDIA_IMAGES on
     * API 33 and above, WRITE_EXTERNAL_STORAGE below. If the context is not a BaseActivity the
     * safe-call chain does nothing. Denial and errors are ignored, so the dialog simply stays as
     * it was.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun requestPhonePermission() {
        (RoomDataCenter.instance.controller.mContext?.get() as? BaseActivity)?.permissions?.request(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        )?.compose(RxSchedulersHelper.threadOnIOMain())?.subscribe({ granted ->
            if (granted) {
                // The capture starts only on a granted result. A refusal leaves shareImagePath
                // unchanged.
                saveShotView()
            }
        }, {
        })
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun saveShotView() {
        // Before drawing, the buttons and the SVGA animation are hidden and the static result
        // image is shown. This way the PNG contains the result picture instead of buttons or an
        // animation frame.
        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)?.gone()
        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)?.gone()
        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)?.gone()
        requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)?.visible()
        requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)?.gone()
        // Gives the share view a game-specific background decoded to the screen width minus 40dp
        // by the screen height minus 80dp. For example, a 1080 px wide screen at density 3 gives
        // 1080 - 120 = 960 px. An unknown sudGameType falls back to the domino background.
        requireView().findViewById<ConstraintLayout>(R.id.domino_total_settlement_share_view)?.let {view ->
            view.background = BitmapDrawable(
                ImageUtil.decodeBitmapConsideringSize(
                resources, when(sudGameType){
                    "baloot"-> R.mipmap.bg_start_baloot
                    "domino"-> R.mipmap.bg_start_domino
                    "umo"-> R.mipmap.bg_start_umo
                    "ludo"-> R.mipmap.bg_start_ludo
                    "billiards"-> R.mipmap.bg_start_billiards
                    else-> R.mipmap.bg_start_domino
                }
            , (ViewUtil.getScreenSize(RoomDataCenter.instance.controller.mContext?.get()).width()) - getDpInt(40),
            ViewUtil.getScreenSize(RoomDataCenter.instance.controller.mContext?.get()).height()-getDpInt(80)))
        }
        // Images are stored in a domino subfolder of the app-specific external files directory.
        val path = "${activity?.getExternalFilesDir(null)}/domino"
        // The bitmap matches the share view's current laid-out size in ARGB_8888. The ?: 1
        // fallback only applies when the view cannot be found.
        val screenShotBitmap = Bitmap.createBitmap(
            requireView().findViewById<ConstraintLayout>(R.id.domino_total_settlement_share_view)?.width
                ?: 1,
            requireView().findViewById<ConstraintLayout>(R.id.domino_total_settlement_share_view)?.height
                ?: 1,
            Bitmap.Config.ARGB_8888
        )
        // The canvas writes straight into screenShotBitmap, so drawing the view fills the bitmap
        // that is later compressed.
        val canvas = Canvas(screenShotBitmap)
        requireView().findViewById<ConstraintLayout>(R.id.domino_total_settlement_share_view)!!
            .draw(canvas)

        // mkdirs creates the domino folder and any missing parents on the first capture.
        val fileDir = File(path)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // The file is named after System.currentTimeMillis(), so each capture gets a new file
        // instead of overwriting the previous one.
        val imageName = path + "/" + System.currentTimeMillis() + ".png"
        try {
            val fos = FileOutputStream(imageName)
            // PNG is lossless, so the quality value 100 has no effect on the output.
            screenShotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            // The path is stored only after the stream has been flushed and closed, so the result
            // handler sees a finished file.
            shareImagePath = imageName
            // Restores the normal display state and calls clear on the share view, which had the
            // temporary capture background set above, before leaving for the share page.
            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)
                ?.visible()
            requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)
                ?.gone()
            requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)
                ?.visible()
            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)
                ?.visible()
            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)
                ?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.domino_total_settlement_share_view)
                ?.clear()
            // startFriendActivity only navigates. The friend picker itself is opened in onEvent
            // when an EventShareDominoInStation arrives.
            startFriendActivity()
        } catch (e: Exception) {
            R.string.share_error.toast()
            "saveShotView $e".log()
            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)
                ?.visible()
            requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)
                ?.gone()
            requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)
                ?.visible()
            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)
                ?.visible()
            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)
                ?.visible()
            requireView().findViewById<ConstraintLayout>(R.id.domino_total_settlement_share_view)
                ?.clear()
        }
    }

    /**
     * 显示结算页面
     */
    private fun showTotalSettlementLayout(
        scoreBoardList: List<ScoreBoardData>,
        lastSudGameData:RespDominoJoinRoom
    ) {
        // Returns with nothing bound (no timer, no listeners, no adapter) if the list is empty or
        // RoomDataCenter reports it is destroyed. init already filters out the empty case.
        if (scoreBoardList.isEmpty()) return
        if (!RoomDataCenter.instance.isNotDestroy()) return
        // The timer is launched against the controller's context and calls
        // dismissAllowingStateLoss when it fires. Without a context no timer runs and
        // delayDismissJob stays null.
        delayDismissJob = RoomDataCenter.instance.controller.mContext?.get()?.let {
            CoroutinesUtil.launchMainDelay(
                it
                , {
                dismissAllowingStateLoss()
            }
            ,delayDismissTime
            )
        }
        // The click returns if the host activity is destroyed. Otherwise it records a behavior,
        // labelled as the free or paid result page by isFreeMode, and starts the capture flow
        // through screenShotView.
        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)?.setOnClickListener {
            if (AppUtil.checkActivityDestroy(activity)) return@setOnClickListener
            behavior(
                "聊天室页面",
                true,
                sudGameType,
                if(isFreeMode(lastSudGameData.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
                "分享"
            )
            screenShotView()
        }
        // The score board list is shown in a vertical, non-reversed list in the order it arrives.
        val adapter = DominoTotalSettlementAdapter(scoreBoardList)
        requireView().findViewById<RecyclerView?>(R.id.domino_total_settlement_list)
            ?.let {
                it.layoutManager = LinearLayoutManager(
                    it.context, RecyclerView.VERTICAL, false
                )
                it.adapter = adapter
            }
        // The current user counts as the winner only if some entry has isWinner set and the same
        // userId as the logged-in account. A user who is in the list but not flagged, or who is
        // missing from it, gets the loser view.
        val isWinner = scoreBoardList.any {
            it.isWinner && UserAccountProvider.instance()
                .userId == it.userInfo?.userId
        }
        // Records the page view, tagged with the game type, free or paid mode, and whether the
        // winner or loser page was shown.
        behavior(
            "聊天室页面",
            false,
            sudGameType,
            if(isFreeMode(lastSudGameData.gameTableConfig?.rewardGoldsJson)) "免费场游戏结果页" else "付费场游戏结果页",
            if (isWinner) "胜者页面" else "败者页面"
        )
        // 显示对应的动画
        requireView().findViewById<SVGAImageView?>(R.id.domino_total_settlement_anim)
            ?.let {
                // The animation and the static image come from the same isWinner flag, so the
                // captured picture matches the animation the user saw.
                SimpleSVGAManage.decodeFromAssetsAndAutoPlay(
                    it,
                    if (isWinner) "domino_win.svga" else "domino_fail.svga"
                )
                // The static win or fail image is only set when the animation view exists, because
                // this lookup sits inside the animation's let block.
                requireView().findViewById<AppCompatImageView?>(R.id.domino_total_settlement_win)
                    ?.let { imageView ->
                        imageView.setImageResource(
                            if (isWinner) R.mipmap.ic_domino_win
                            else R.mipmap.ic_domino_failed
                        )
                    }

            }
        // Close dismisses first and then uploads the click behavior with the current sudGameType.
        requireView().findViewById<TouchDownButton?>(R.id.domino_total_settlement_close)
            ?.let {imageView ->
            imageView.setOnClickListener {
                this.dismissAllowingStateLoss()
                AppApi.uploadBehavior(
                    "聊天室页面", null,
                    "点击", sudGameType,
                    "对局结果页面", "点击返回"
                )
            }
        }
        // Play-again is shown only to room admins and only when the last game has a non-blank
        // table type. Everyone else gets the button hidden, so playSudGameAgain never runs for
        // them.
        if (RoomDataCenter.instance.isRoomAdmin() && !lastSudGameData.gameTableType.isNullOrBlank())
        {
            requireView().findViewById<TouchDownButton?>(R.id.domino_total_settlement_play_again)?.let {
                it.visible()
            }
            requireView().findViewById<TouchDownButton?>(R.id.domino_total_settlement_play_again)?.setOnClickListener {
                AppApi.uploadBehavior(
                    "聊天室页面", null,
                    "点击", sudGameType,
                    "对局结果页面", "点击再来一局"
                )
                playSudGameAgain(lastSudGameData)
            }
        }else{
            requireView().findViewById<TouchDownButton?>(R.id.domino_total_settlement_play_again)?.let {
                it.gone()
            }
        }
    }

    /**
     * Returns silently if the host activity is already destroyed.
     */
    private fun startFriendActivity() {
        if (AppUtil.checkActivityDestroy(activity)) return
        Navigator.navToDominoShareAddInStation(activity)
    }

    /**
     * removeData takes the entries out of the holder, so they are consumed by this dialog. A value
     * of the wrong type falls back to an empty list or a default RespDominoJoinRoom.
     */
    override fun init() {
        val scoreBoardList =
            NativeDataHolder.removeData("totalSudSettleSorceList") as? MutableList<ScoreBoardData> ?: ArrayList()
        val lastSudGameData =
            NativeDataHolder.removeData("lastSudGameData") as? RespDominoJoinRoom?: RespDominoJoinRoom()
        if (scoreBoardList.isNotEmpty()){
            // The isRegistered check prevents registering the same subscriber twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            showTotalSettlementLayout(scoreBoardList,lastSudGameData)
        }else{
            // Without score data there is nothing to show, so the dialog closes right away and
            // never registers on EventBus.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Unregisters from EventBus, clears the result image and cancels the auto-dismiss job, so the
     * timer cannot fire against a destroyed dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        view?.findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)?.clear()
        delayDismissJob?.cancel()
        delayDismissJob = null
    }

    /**
     * Runs with EventBus's default posting thread mode, so it executes on the thread that posted
     * the event. It opens FriendsActivity with JUMP_FRIENDS_CHOOSE set to shareDomino, and the
     * result is handled by startFriendsActivityLauncher.
     */
    @Subscribe
    fun onEvent(event: EventShareDominoInStation) {
        val intent = Intent(getContext(), FriendsActivity::class.java)
        intent.putExtra("JUMP_FRIENDS_CHOOSE", "shareDomino")
        startFriendsActivityLauncher.launch(intent)
    }

    /**
     * The window exists by onStart, so it is sized here to fill the screen. Touching outside it
     * cancels the dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setCanceledOnTouchOutside(true)
    }

    @SuppressLint("AutoDispose")
    fun screenShotView() {
        val granted = (RoomDataCenter.instance.controller.mContext?.get() as? BaseActivity)?.checkPermissions(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        )
        if (granted == true) {
            saveShotView()
        } else {
            requestPhonePermission()
        }
    }


    /**
     * Silently returns on a blank session id or a missing file. Otherwise it sends the image
     * either through NIM or, when IMManager.isNIM() is false, through sendMessageTim.
     */
    fun sendImageMessage(sessionId: String?, file: File?) {
        if (sessionId == null || sessionId.isBlank()) return
        if (file == null || !file.exists()) {
            return
        }
        if(IMManager.isNIM()){
            // Builds a P2P image message to the session id, using the file name as the display
            // name.
            val message =
                MessageBuilder.createImageMessage(
                    sessionId,
                    SessionTypeEnum.P2P,
                    file,
                    file.name.orEmpty()
                )
            NIMClient.getService(MsgService::class.java).sendMessage(message, false)
                .setCallback(object : RequestCallback<Void?> {
                    // Each NIM callback shows a toast first and then, only while the dialog view
                    // still exists, restores the normal display state. requireView would throw
                    // once the view is gone.
                    override fun onException(e: Throwable?) {
                        R.string.share_error.toast()
                        if (view == null) return
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)
                            ?.visible()
                        requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)
                            ?.gone()
                        requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)
                            ?.visible()
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)
                            ?.visible()
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)
                            ?.visible()
                        "onException $e".log()
                    }

                    override fun onFailed(code: Int) {
                        R.string.share_error.toast()
                        if (view == null) return
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)
                            ?.visible()
                        requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)
                            ?.gone()
                        requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)
                            ?.visible()
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)
                            ?.visible()
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)
                            ?.visible()
                        "onFailed $code".log()
                    }

                    override fun onSuccess(param: Void?) {
                        R.string.share_success.toast()
                        if (view == null) return
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)
                            ?.visible()
                        requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)
                            ?.gone()
                        requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)
                            ?.visible()
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)
                            ?.visible()
                        requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)
                            ?.visible()
                        "onSuccess $param".log()
                    }
                })
        }else{
            // On this path only onMessageSend shows the success toast and restores the layout. The
            // progress, failure, success-with-uuid and clearInputView callbacks do nothing.
            IMManager.sendMessageTim(sessionId,
                IMMessageBuilder.createImageMessageTim(file),
                MsgType.NORMAL,
                activity,
                WeakReference(
                    object : SendMessageListener {
                        override fun onMessageSendProgress(
                            progress: Float,
                            uuid: String
                        ) {

                        }

                        override fun onMessageSend() {
                            R.string.share_success.toast()
                            if (view == null) return
                            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_shale)
                                ?.visible()
                            requireView().findViewById<AppCompatImageView>(R.id.domino_total_settlement_win)
                                ?.gone()
                            requireView().findViewById<SVGAImageView>(R.id.domino_total_settlement_anim)
                                ?.visible()
                            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_close)
                                ?.visible()
                            requireView().findViewById<TouchDownButton>(R.id.domino_total_settlement_play_again)
                                ?.visible()
                            "onSuccess".log()
                        }

                        override fun onMessageSendFailed() {

                        }

                        override fun onMessageSendSuccess(uuid: String) {

                        }

                        override fun clearInputView() {

                        }
                    })
            )
        }
    }
}
