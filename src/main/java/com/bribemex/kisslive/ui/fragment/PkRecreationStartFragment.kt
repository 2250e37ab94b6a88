/*
 * Lets the user choose a rival room for an entertainment room-to-room PK, by random draw or by
 * searching a room identity id, pick a PK length in seconds from a popup, and send the invite. A
 * random draw fills roomList from the server and removes entries as they are picked. Both
 * selection paths end in setRoomData, which sets pickRoom, shows its cover and name, and starts
 * the cover animation. startR2RPk needs a picked room. After an accepted invite it hands the room
 * data to PkMatchingFragment through NativeDataHolder, switches the controller's dialog to
 * matching and clears the selection. onDestroyView resets all of this state so the next view
 * starts with nothing selected.
 */
package com.bribemex.kisslive.ui.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.net.apis.PkApi
import com.bribemex.kisslive.net.bean.resp.RespR2RLinkWheatEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RRandomRoomEntity
import com.bribemex.kisslive.net.bean.resp.RespR2RSearchRoom
import com.bribemex.kisslive.net.bean.resp.RespR2RSearchRoomEntity
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow
import com.bribemex.kisslive.ui.widget.pop.PkPickTimePop
import com.bribemex.kisslive.ui.widget.pop.WarmUpChooseLanguagePop.WarmUpChooseLanguageEntity
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

@Layout(R.layout.fragment_pk_r2r_start_recreation)
class PkRecreationStartFragment : BaseFragment() {
    /**
     * Runs once per instance but writes the shared CommonInfoProvider lists, and only when they
     * are null or empty. Duration entries are seconds strings, which the code later divides by 60
     * for display. The person-number list is only defaulted here and not read by this class.
     */
    init {
        //未拿到接口时，使用本地默认配置
        if (CommonInfoProvider.roomInPkTimeOperationList.isNullOrEmpty()) {
            CommonInfoProvider.roomInPkTimeOperationList =
                listOf("300", "600", "900", "1800", "3600")
        }
        if (CommonInfoProvider.roomPkPersonNumbersList.isNullOrEmpty()) {
            CommonInfoProvider.roomPkPersonNumbersList =
                listOf("2", "4", "6")
        }
    }

    // 用于属性切换的动画
    private var animatorSet: AnimatorSet? = null

    /**
     * Pool of candidates from the last random-room request. Drawn rooms are removed, so repeated
     * random clicks never show the same room twice until the pool runs out. An empty pool makes
     * the next click fetch a new list.
     */
    private var roomList: MutableList<RespR2RSearchRoom> = mutableListOf()
    /**
     * Currently selected rival room; the start button refuses to invite while its roomId is null
     * or blank.
     */
    private var pickRoom: RespR2RSearchRoom? = null
    private var pickTimePop: PkPickTimePop? = null
    /**
     * Index of the chosen duration, handed to the popup so it can open with that row marked.
     */
    var pickTimePos = 0
    /**
     * PK length in seconds sent to startR2RPk. It starts from the first configured entry in
     * initView and changes when the popup reports a selection.
     */
    private var pkDuration = 0

    /**
     * A non-null room is a draw from the existing pool and is shown at once. A null room means the
     * pool is empty, so a new list is requested from the server.
     */
    private fun randomRoom(room: RespR2RSearchRoom?) {
        showLoadingDialog()
        if (room == null) {
            // Own room id, sent as an empty string when none is known.
            val roomId = RoomDataCenter.instance.roomId ?: ""
            PkApi.randomPkRoom(roomId)
                .`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            this
                        )
                    )
                )
                .subscribe(object : DefaultSubscriber<RespR2RRandomRoomEntity>() {
                    override fun onApiError(code: Int, message: String?, data: Any?) {
                        message.toast()
                        dismissLoadingDialog()
                    }

                    override fun onNetError(message: String?) {
                        R.string.net_error.toast()
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(entity: RespR2RRandomRoomEntity?) {
                        dismissLoadingDialog()
                        val list = entity?.content
                        // A null content leaves the pool untouched and shows nothing. An empty
                        // list makes randomRoomResult return null, which setRoomData ignores, so
                        // the previous selection stays.
                        if (list != null) {
                            roomList.clear()
                            roomList.addAll(list)
                            setRoomData(randomRoomResult())
                        }
                    }

                })
        } else {
            setRoomData(room)
            dismissLoadingDialog()
        }
    }

    /**
     * Shuffles the whole pool and takes the first element, which removes it. With [A, B, C], three
     * calls return three different rooms in random order and the fourth returns null.
     */
    private fun randomRoomResult(): RespR2RSearchRoom? {
        if (roomList.isEmpty())
            return null
        roomList.shuffle()
        return roomList.removeAt(0)
    }

    /**
     * 释放上一次选定的房间信息
     */
    private fun releaseSelectedRoom() {
        roomList.clear()
        pickRoom = null
        requireView().findViewById<ShapeableImageView>(R.id.roomCover)?.setImageDrawable(null)
        requireView().findViewById<ShapeableImageView>(R.id.bgRoomCover)?.clearAnimation()
        animatorSet?.cancel()
        animatorSet = null
    }

    private fun searchByRoomIdentityId(identityId: String) {
        // A blank query returns before the loading dialog is shown, so no request is sent and no
        // dialog is left open.
        if (identityId.isBlank())
            return
        showLoadingDialog()
        val roomId = RoomDataCenter.instance.roomId ?: ""
        PkApi.searchPkRoom(identityId, roomId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespR2RSearchRoomEntity>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    dismissLoadingDialog()
                }

                override fun onSuccess(entity: RespR2RSearchRoomEntity?) {
                    dismissLoadingDialog()
                    val room = entity?.content
                    room?.let {
                        // A room reported as missing only produces a toast; any earlier selection
                        // is kept.
                        if (it.flag == Constants.PkStatusFlag.roomNotExist.value)
                            R.string.title_room_is_not_exist.toast()
                        else
                            setRoomData(room)
                    }
                }
            })
    }

    /**
     * A null room is ignored, keeping the current pickRoom. pickRoom is assigned before the
     * context check below, so a room can be selected even when no animation starts.
     */
    private fun setRoomData(room: RespR2RSearchRoom?) {
        if (room == null)
            return
        pickRoom = room
        val roomCover = requireView().findViewById<ShapeableImageView>(R.id.roomCover)
        roomCover.load(pickRoom?.roomImg)
        requireView().findViewById<AppCompatTextView>(R.id.roomName)?.text =
            parseNick(pickRoom?.roomName)
        // Without a live context in the controller, the method stops after showing the cover and
        // name.
        RoomDataCenter.instance.controller.mContext?.get() ?: return
        // One full turn every 3000 ms, repeated without end.
        val currentRotation =
            ObjectAnimator.ofFloat(requireView().findViewById<ShapeableImageView>(R.id.bgRoomCover), "rotation", 0f, 360f).apply {
                duration = 3000
                repeatCount = ObjectAnimator.INFINITE
            }
        // Fades between 0.6 and 1 in 1500 ms and back again, so one pulse lasts 3000 ms, matching
        // one turn.
        val changeAlphaObj =
            ObjectAnimator.ofFloat(requireView().findViewById<ShapeableImageView>(R.id.bgRoomCover), "alpha", 0.6f, 1f).apply {
                duration = 1500
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
            }
        // 创建动画集并启动
        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            playTogether(currentRotation, changeAlphaObj)
        }
        animatorSet?.start()
    }

    /**
     * Builds one row for each duration string. Example: "300" gives 5.0 minutes and the label "5";
     * "90" gives 1.5 and the label "1.5". The number replaces the "${name}" placeholder in the
     * label, and the raw seconds string is stored in the entity's language field.
     */
    private fun showPickTimePop(target: View?) {
        val temp = mutableListOf<WarmUpChooseLanguageEntity>()
        CommonInfoProvider.roomInPkTimeOperationList?.forEach {
            val entity = WarmUpChooseLanguageEntity()
            val minute = it.toDouble() / 60.0
            val pkTime =
                if ((minute % 1) == 0.0) minute.toInt().toString()
                else String.format("%.1f", minute)
            entity.title =
                this@PkRecreationStartFragment.context?.resources?.getString(R.string.pk_invite_duration)
                    ?.replace("\${name}", pkTime)
            entity.language = it
            temp.add(entity)
        }
        // With no configured durations no popup is created.
        if (temp.isEmpty())
            return
        // The rows and the current index reach the popup through NativeDataHolder under the
        // popup's own tags.
        NativeDataHolder.saveData(PkPickTimePop.listDataTag, temp)
        NativeDataHolder.saveData(PkPickTimePop.pickLanguagePosTag, pickTimePos)
        val context = RoomDataCenter.instance.controller.mContext?.get()
        // Returns when checkActivityDestroy reports the controller's activity destroyed.
        if (AppUtil.checkActivityDestroy(context))
            return
        val pickTimePop = context?.let { PkPickTimePop(it) }?.apply {
            setSelectedListener(object : PkPickTimePop.OnItemSelectedListener {
                override fun onItemSelected(entity: WarmUpChooseLanguageEntity?, position: Int) {
                    this@PkRecreationStartFragment.pickTimePos = position
                    requireView().findViewById<AppCompatTextView>(R.id.pkDurationNum)?.text =
                        entity?.title ?: ""
                    // The seconds string stored in language becomes the new pkDuration; a null
                    // entity or value falls back to "0".
                    pkDuration = (entity?.language ?: "0").toInt()
                }
            })
            setDismissListener(object : PkPickTimePop.OnDismissListener {
                override fun onDismiss() {
                }

            })
        }
        // Kept in the field so onDestroyView can dismiss a popup that is still open.
        this@PkRecreationStartFragment.pickTimePop = pickTimePop
        target?.let {
            // Anchored to the duration label, aligned to its right edge and shown above it, with
            // no offset.
            pickTimePop?.showBashOfAnchor(target, CommonPopupWindow.LayoutGravity(CommonPopupWindow.LayoutGravity.ALIGN_RIGHT or CommonPopupWindow.LayoutGravity.TO_ABOVE), 0, 0)
        }
    }

    /**
     * roomId is the rival room and userRoomId is the user's own room; duration is in seconds.
     */
    private fun startR2RPk(roomId: String, duration: Int) {
        if (TouchUtil.isFastClick())
            return
        showLoadingDialog()
        val userRoomId = RoomDataCenter.instance.roomId ?: ""
        PkApi.startR2RPk(roomId, userRoomId, duration)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : DefaultSubscriber<RespR2RLinkWheatEntity>() {
                override fun onApiError(code: Int, message: String?, data: Any?) {
                    message.toast()
                    dismissLoadingDialog()
                }

                override fun onNetError(message: String?) {
                    R.string.net_error.toast()
                    dismissLoadingDialog()
                }

                override fun onSuccess(entity: RespR2RLinkWheatEntity?) {
                    if (entity == null)
                        return
                    dismissLoadingDialog()
                    val content = entity.content
                    // The returned flag decides the outcome. A declined invite opens a dialog,
                    // busy or failed rivals get a toast, and any other flag counts as a sent
                    // invite.
                    when (content?.flag) {
                        Constants.PkStatusFlag.rivalSwitchClose.value -> {
                            val context = RoomDataCenter.instance.controller.mContext?.get()
                            context?.let {
                                val pkErrorDialog = DialogProvider.showPkErrorDialog(
                                    it.resources.getString(R.string.pk_matching_invite_timeout_title),
                                    it.resources.getString(R.string.r2r_pk_invitation_declined),
                                    "",
                                    it.resources.getString(R.string.confirm),
                                    null,
                                    null
                                )
                                // The dialog is stored on the shared controller before it is
                                // shown.
                                RoomDataCenter.instance.controller.roomPkErrorDialog =
                                    pkErrorDialog
                                RoomDataCenter.instance.controller.roomPkErrorDialog?.show(
                                    it.supportFragmentManager,
                                    "InvitationDeclinedDialog",
                                    it
                                )
                            }
                        }

                        Constants.PkStatusFlag.roomIsInPk.value -> {
                            R.string.r2r_pk_invite_inpk.toast()
                        }

                        Constants.PkStatusFlag.inviteFailed.value -> {
                            R.string.r2r_pk_invite_failed.toast()
                        }

                        else -> {
                            // These saves read pickRoom, so they must run before
                            // releaseSelectedRoom sets it to null.
                            NativeDataHolder.saveData(
                                PkMatchingFragment.userHeadTag,
                                pickRoom?.roomImg ?: ""
                            )
                            NativeDataHolder.saveData(
                                PkMatchingFragment.userNameTag,
                                pickRoom?.roomName ?: ""
                            )
                            NativeDataHolder.saveData(
                                PkMatchingFragment.toRoomIdTag,
                                pickRoom?.roomId ?: ""
                            )
                            NativeDataHolder.saveData(PkMatchingFragment.data, entity.content)
                            val controller = RoomDataCenter.instance.controller
                            // Switches the controller's dialog to the matching view. The local
                            // selection is then cleared and the placeholder label restored, so a
                            // second invite needs a new room.
                            controller.roomPkR2RStartDialog?.showMatching()
                            releaseSelectedRoom()
                            requireView().findViewById<AppCompatTextView>(R.id.roomName)?.text =
                                this@PkRecreationStartFragment.resources.getString(R.string.pk_mode_yule_no_selected_room)
                        }
                    }
                }
            })
    }

    override fun initView(view: View?) {
        requireView().findViewById<AppCompatTextView>(R.id.roomName)?.text =
            resources.getString(R.string.pk_mode_yule_no_selected_room)
        requireView().findViewById<TouchDownTextView>(R.id.randomRoom)?.setOnClickListener {
            if (TouchUtil.isFastClick())
                return@setOnClickListener
            behavior(
                "聊天室页面",
                true,
                "跨房间PK",
                "娱乐赛",
                "随机房间"
            )
            // A non-empty pool gives a room at once; otherwise null is passed and randomRoom
            // fetches a new list.
            randomRoom(randomRoomResult())
        }
        setSearch()
        //初始化PK时间
        requireView().findViewById<AppCompatTextView>(R.id.pkDurationNum)?.let {
            if (CommonInfoProvider.roomInPkTimeOperationList.isNotEmpty())
                // Example: a first entry of "300" sets 300 seconds, and the check below shows it
                // as "5".
                pkDuration = CommonInfoProvider.roomInPkTimeOperationList.first().toInt()
            val pkTime =
                if ((pkDuration / 60.0 % 1) == 0.0) (pkDuration / 60.0).toInt().toString()
                else String.format("%.1f", (pkDuration / 60.0))
            it.text = it.context.resources.getString(R.string.pk_invite_duration)
                .replace("\${name}", pkTime)
            // A tap anywhere in the click area opens the popup anchored to the duration label.
            requireView().findViewById<View?>(R.id.pkDurationClick)?.setOnClickListener { v ->
                showPickTimePop(
                    requireView().findViewById<AppCompatTextView?>(
                        R.id.pkDurationNum
                    )
                )
            }
        }
        requireView().findViewById<TouchDownTextView>(R.id.recreationPKStart)?.setOnClickListener {
            // Blocks the invite and repeats the placeholder text as a toast when no room is
            // selected.
            if (pickRoom?.roomId.isNullOrBlank()) {
                (it.resources.getString(R.string.pk_mode_yule_no_selected_room)).toast()
                return@setOnClickListener
            }
            behavior(
                "聊天室页面",
                true,
                "跨房间PK",
                "娱乐赛",
                "发起PK"
            )
            startR2RPk(pickRoom?.roomId ?: "", pkDuration)
        }
        // Returns false so the edit text still handles the touch normally; the event is only
        // logged, on finger up.
        requireView().findViewById<AppCompatEditText>(R.id.searchRoomEd)
            ?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    behavior(
                        "聊天室页面",
                        true,
                        "跨房间PK",
                        "娱乐赛",
                        "房间输入栏"
                    )
                }
                return@setOnTouchListener false
            }
    }

    /**
     * Resets selection, duration, index and popup, so a later view starts fresh.
     * releaseSelectedRoom needs the view, so it runs before super.
     */
    override fun onDestroyView() {
        releaseSelectedRoom()
        pickTimePos = 0
        pkDuration = 0
        roomList.clear()
        pickRoom = null
        pickTimePop?.popupWindow?.dismiss()
        pickTimePop = null
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, the switch is reloaded from the stored
        // preference instead of being toggled.
        setAllowHearSwitch(false)
    }

    /**
     * 设置是否允许听对方发声
     */
    fun setAllowHearSwitch(isSelected: Boolean) {
        requireView().findViewById<AppCompatCheckBox?>(R.id.voiceSwitch)?.apply {
            setOnCheckedChangeListener(null)
            isChecked = if (isSelected) !isChecked
            else {
                MMKVUtil.instance
                    .decodePrimitive(
                        "pkR2RIsAllowHear" + (UserAccountProvider.instance().userId ?: ""),
                        Int::class.java
                    )
                    .let {
                        (it as? Int ?: 1) == 1
                    }
            }
            // User changes are logged and sent to the controller. The callback passed to
            // updatePkIsAllowHear calls this method with true, which flips the box back with the
            // listener detached.
            setOnCheckedChangeListener { _, isChecked ->
                behavior(
                    "聊天室页面",
                    true,
                    "跨房间PK",
                    "娱乐赛",
                    if (isChecked) "开启听对方声音" else "关闭听对方声音"
                )
                RoomDataCenter.instance.controller.updatePkIsAllowHear(isChecked) {
                    setAllowHearSwitch(true)
                }
            }
        }
    }

    /**
     * The query text is read at click time; blank input is dropped by searchByRoomIdentityId.
     */
    private fun setSearch() {
        requireView().findViewById<TouchDownTextView>(R.id.searchRoomBtn)?.setOnClickListener {
            behavior(
                "聊天室页面",
                true,
                "跨房间PK",
                "娱乐赛",
                "房间搜索",
            )
            val editText = requireView().findViewById<AppCompatEditText?>(R.id.searchRoomEd)
            val text = editText?.text?.toString() ?: ""
            searchByRoomIdentityId(text)
        }
    }
}
