/*
 * Shows a room red-envelope claim dialog and lets the user claim it once the envelope's condition
 * is met. init takes a RedEnvelopesEntity from NativeDataHolder and fills in the backgrounds,
 * avatar, nickname and description. It then sets up the single button by type: "1" counts down
 * through RoomCountDownController, "2" opens at once, "3" sends the password as a chat message,
 * and "4" navigates to sharing. The countdown reaching zero, EventShareSuccess and
 * EventSendMessageSuccess all call setOpen, which turns the button into a claim request. onDismiss
 * undoes the countdown and EventBus registrations made in init.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventSendMessageSuccess
import com.bribemex.kisslive.eventbus.EventShareSuccess
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.model.RedEnvelopesResult
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.nim.common.util.media.ImageUtil
import com.bribemex.kisslive.room.control.RoomCountDownController
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.getDpInt
import com.bribemex.kisslive.util.parseNick
import com.bribemex.kisslive.util.toast
import com.google.android.material.imageview.ShapeableImageView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Layout(R.layout.dialog_red_envelopes_open)
class RedEnvelopesOpenDialog : BaseDialog(), RoomCountDownController.RoomCountDownListener {
    /**
     * Empty until init copies it from the entity. Both the claim request and the lookup in
     * RoomDataCenter's envelope list use it.
     */
    var redEnvelopesId = ""
    private var redEnvelopesType = ""
    /**
     * Label passed to every uploadBehavior call. It is assigned near the end of init, so click
     * handlers that run later read the final value.
     */
    private var typeName = ""
    /**
     * Whole seconds left before a type "1" envelope opens. countUpdate decrements it once per
     * controller tick.
     */
    private var countDownSecond = 0

    /**
     * Called by RoomCountDownController for each registered observer. Example: with 2 seconds
     * left, tick one shows 1 and tick two shows 0. Tick three finds 0, unregisters and switches to
     * the open state.
     */
    override fun countUpdate() {
        if (countDownSecond > 0) {
            countDownSecond -= 1
            (requireView().findViewById<TouchDownTextView>(R.id.button))?.post {
                (requireView().findViewById<TextView>(R.id.button))?.text = StringUtil.parseTime(countDownSecond)
            }
        } else {
            // Unregistering before posting setOpen keeps later ticks from reaching this branch
            // again.
            RoomCountDownController.instance.unregisterObserver(this)
            (requireView().findViewById<TouchDownTextView>(R.id.button))?.post {
                setOpen()
            }
        }
    }

    override fun init() {
        // With no entity held under this key, the dialog dismisses itself before any view setup or
        // EventBus registration happens.
        val redEnvelopesEntity = NativeDataHolder.removeData("RedEnvelopesOpenDialogData") as RedEnvelopesEntity? ?: run {
            dismissAllowingStateLoss()
            return
        }
        redEnvelopesId = redEnvelopesEntity.redEnvelopesId
        redEnvelopesType = redEnvelopesEntity.redEnvelopesType
        // The guard avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        (requireView().findViewById<TouchDownImageView>(R.id.closeIv))?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        (requireView().findViewById<AppCompatImageView>(R.id.bgRoot))?.setImageBitmap(ImageUtil.decodeBitmapConsideringSize(
            resources, R.mipmap.ic_red_envelopes_open_bg, getDpInt(290), getDpInt(350)
        ))
        // Any other type value leaves bgIv and the button as the layout defines them.
        when (redEnvelopesEntity.redEnvelopesType) {
            "1" -> {
                (requireView().findViewById<ImageView>(R.id.bgIv))?.setImageBitmap(ImageUtil.decodeBitmapConsideringSize(
                    resources, R.mipmap.ic_red_envelopes_time_open_bg, getDpInt(90), getDpInt(96)
                ))
                // Open time is measured on the server clock, and differTime shifts the local clock
                // onto it. Example: sendTimestamp 10000 plus waitMilliseconds 60000 gives 70000.
                // If the corrected now is 40000, 30000 ms remain.
                val openTime = redEnvelopesEntity.sendTimestamp + redEnvelopesEntity.waitMilliseconds
                val curMs = System.currentTimeMillis() + RoomDataCenter.instance.differTime
                // With one second or less remaining, the envelope is treated as already open.
                if (openTime - curMs > 1000) {
                    (requireView().findViewById<TouchDownTextView>(R.id.button))?.run {
                        setBackground(BitmapDrawable(ImageUtil.decodeBitmapConsideringSize(
                            this@RedEnvelopesOpenDialog.resources, R.mipmap.ic_red_envelopes_button_time, getDpInt(215), getDpInt(48)
                        )))
                        setTextColor(Color.WHITE)
                    }
                    // Re-reads the clock and truncates to whole seconds, so 30500 ms remaining
                    // becomes 30.
                    countDownSecond = ((redEnvelopesEntity.sendTimestamp + redEnvelopesEntity.waitMilliseconds - (System.currentTimeMillis() + RoomDataCenter.instance.differTime)) / 1000).toInt()
                    (requireView().findViewById<TouchDownTextView>(R.id.button))?.text = StringUtil.parseTime(countDownSecond)
                    // Registers only after the first label is set. From here countUpdate drives
                    // the display.
                    RoomCountDownController.instance.registerObserver(this)
                } else {
                    setOpen()
                }
            }
            "2" -> {
                (requireView().findViewById<ImageView>(R.id.bgIv))?.setImageBitmap(ImageUtil.decodeBitmapConsideringSize(
                    resources, R.mipmap.ic_red_envelopes_lucky_open_bg, getDpInt(90), getDpInt(96)
                ))
                // Type "2" has no precondition, so it goes straight to the claim button.
                setOpen()
            }
            "3" -> {
                (requireView().findViewById<ImageView>(R.id.bgIv))?.setImageBitmap(ImageUtil.decodeBitmapConsideringSize(
                    resources, R.mipmap.ic_red_envelopes_pwd_open_bg, getDpInt(90), getDpInt(96)
                ))
                (requireView().findViewById<TouchDownTextView>(R.id.button))?.run {
                    setBackground(BitmapDrawable(ImageUtil.decodeBitmapConsideringSize(
                        this@RedEnvelopesOpenDialog.resources, R.mipmap.ic_red_envelopes_button_say, getDpInt(215), getDpInt(48)
                    )))
                    setText(this@RedEnvelopesOpenDialog.context?.getString(R.string.red_envelopes_button_say))
                    setTextColor(Color.WHITE)
                }
                (requireView().findViewById<TouchDownTextView>(R.id.button))?.setOnClickListener {
                    // Repeated fast taps are dropped so the password is not sent several times.
                    if (TouchUtil.isFastClick()) return@setOnClickListener
                    // Sends the password as a room text message. Any EventSendMessageSuccess
                    // received afterwards calls setOpen.
                    RoomDataCenter.instance.controller.sendTextMessage(
                        redEnvelopesEntity.pwd, null, null
                    )
                    AppApi.uploadBehavior("聊天室页面", "", "点击", "红包领取", typeName, "发送", RoomDataCenter.instance.roomId)
                }
            }
            "4" -> {
                (requireView().findViewById<ImageView>(R.id.bgIv))?.setImageBitmap(ImageUtil.decodeBitmapConsideringSize(
                    resources, R.mipmap.ic_red_envelopes_share_open_bg, getDpInt(90), getDpInt(96)
                ))
                (requireView().findViewById<TouchDownTextView>(R.id.button))?.run {
                    setBackground(BitmapDrawable(ImageUtil.decodeBitmapConsideringSize(
                        this@RedEnvelopesOpenDialog.resources, R.mipmap.ic_red_envelopes_button_share, getDpInt(215), getDpInt(48)
                    )))
                    setText(this@RedEnvelopesOpenDialog.context?.getString(R.string.share))
                    setTextColor(this@RedEnvelopesOpenDialog.context?.resources?.getColor(R.color.red_envelopes_button_open) ?: Color.WHITE)
                }
                (requireView().findViewById<TouchDownTextView>(R.id.button))?.setOnClickListener {
                    // This handler does not dismiss the dialog, so its EventBus registration can
                    // still receive EventShareSuccess after the share screen.
                    RoomDataCenter.instance.controller.hideNoDismissDialog("领取红包弹窗 - 分享")
                    Navigator.navToRoomRedEnvelopesShare(context, RoomDataCenter.instance.roomId)
                    AppApi.uploadBehavior("聊天室页面", "", "点击", "红包领取", typeName, "分享", RoomDataCenter.instance.roomId)
                }
            }
        }
        Loader.load(StringUtil.getImageUrl(redEnvelopesEntity.avatar, ""), requireView().findViewById<ShapeableImageView>(R.id.avatar))
        (requireView().findViewById<TextView>(R.id.nickTv))?.text = parseNick(redEnvelopesEntity.nickName)
        if (redEnvelopesEntity.redEnvelopesType == "3") {
            // Wraps the password in quotes with newlines removed, so it matches the text
            // substituted for ${pwd}. Example: pwd hi plus newline becomes "hi" in quotes.
            val pwd = "\"${redEnvelopesEntity.pwd.replace("\n", "")}\""
            val sp = SpannableStringBuilder()
            // receiveDesc is keyed by app language. With no entry for the current language, the
            // builder gets empty text and the span search finds nothing.
            sp.append(redEnvelopesEntity.receiveDesc[AppUtil.getAppLanguageString()]?.replace("\${pwd}", pwd)?.replace("\${nickName}", parseNick(redEnvelopesEntity.nickName)) ?: "")
            try {
                if (pwd.isNotBlank()) {
                    // If the quoted password is missing from the text, index is -1 and setSpan
                    // throws. The catch below swallows that, leaving the text unstyled.
                    val index = sp.toString().indexOf(pwd)
                    // Uses colorPrimary from resources, or the literal colour when no context is
                    // attached.
                    sp.setSpan(ForegroundColorSpan(context?.resources?.getColor(R.color.colorPrimary) ?: Color.parseColor("#FFCE04")), index, index + pwd.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: Exception) {
            }
            (requireView().findViewById<TextView>(R.id.contentTv))?.text = sp
        } else {
            (requireView().findViewById<TextView>(R.id.contentTv))?.text = redEnvelopesEntity.receiveDesc[AppUtil.getAppLanguageString()]?.replace("\${nickName}", parseNick(redEnvelopesEntity.nickName))
        }
        // Types outside "1" to "4" get an empty label.
        typeName = when (redEnvelopesEntity.redEnvelopesType) {
            "1" -> {
                "倒计时红包"
            }
            "2" -> {
                "拼手气红包"
            }
            "3" -> {
                "口令红包"
            }
            "4" -> {
                "分享红包"
            }
            else -> {""}
        }
        // Repeats the open-time test only to choose which availability label is reported. The
        // early return keeps the "available" report below from also being sent.
        if (redEnvelopesEntity.redEnvelopesType == "1") {
            val openTime = redEnvelopesEntity.sendTimestamp + redEnvelopesEntity.waitMilliseconds
            val curMs = System.currentTimeMillis() + RoomDataCenter.instance.differTime
            if (openTime - curMs > 1000) {
                AppApi.uploadBehavior("聊天室页面", "", "浏览", "红包领取", "倒计时红包", "不可领取", RoomDataCenter.instance.roomId)
                return
            }
        }
        AppApi.uploadBehavior("聊天室页面", "", "浏览", "红包领取", typeName, "可领取", RoomDataCenter.instance.roomId)
    }

    /**
     * Replaces the button's background, text, colour and click listener each time it is called.
     * Repeated calls from the countdown or events just reinstall the same claim handler.
     */
    private fun setOpen() {
        (requireView().findViewById<TouchDownTextView>(R.id.button))?.setBackground(BitmapDrawable(
            ImageUtil.decodeBitmapConsideringSize(
                resources, R.mipmap.ic_red_envelopes_button_open, getDpInt(215), getDpInt(48)
            )))
        (requireView().findViewById<TouchDownTextView>(R.id.button))?.setText(context?.getString(R.string.red_envelopes_button_open))
        (requireView().findViewById<TouchDownTextView>(R.id.button))?.setTextColor(context?.resources?.getColor(R.color.red_envelopes_button_open) ?: Color.WHITE)
        (requireView().findViewById<TouchDownTextView>(R.id.button))?.setOnClickListener {
            // The loading indicator stays up until one of the callbacks hides it.
            showActivityLoading()
            // AutoDispose ties the request to the dialog's lifecycle, so callbacks stop once that
            // scope ends.
            ChatRoomApi.receiveEnvelopes(RoomDataCenter.instance.roomId, redEnvelopesId).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))).subscribe(object : DefaultSubscriber<RedEnvelopesResult>() {
                // The dialog stays open after a server error, so the user can tap again.
                override fun onApiError(errCode: Int, errMsg: String?, `object`: Any?) {
                    toast(errMsg)
                    hideActivityLoading()
                }

                override fun onNetError(msg: String?) {
                    toast(R.string.net_error)
                    hideActivityLoading()
                }

                // A null result falls through to onNetError(null) and shows the network error
                // toast.
                override fun onSuccess(data: RedEnvelopesResult?) {
                    data?.let {
                        // An explicit iterator allows removing the matched entry while traversing.
                        val iterator = RoomDataCenter.instance.redEnvelopesList.iterator()
                        while (iterator.hasNext()) {
                            val entity = iterator.next()
                            if (entity.redEnvelopesId == redEnvelopesId) {
                                entity.result = data
                                // A zero-diamond result removes the envelope from the list.
                                // Otherwise the result is attached and the entry kept.
                                if (data.diamond == 0) {
                                    try {
                                        iterator.remove()
                                    } catch (e: Exception) {
                                    }
                                }
                                // Re-sorts the list, then notifies every registered envelope
                                // listener. The break stops at the first matching id.
                                RoomDataCenter.instance.sortRedEnvelopes()
                                for (l in RoomDataObserver.instance.roomRedEnvelopesListenerArray) {
                                    l.onRedEnvelopesConsume(redEnvelopesId)
                                }
                                break
                            }
                        }
                        // Runs whether or not a matching entry was found: shows the winner list,
                        // clears loading and dismisses.
                        RoomDataCenter.instance.controller.showRedPacketWinnerListDialog(redEnvelopesId)
                        hideActivityLoading()
                        dismissAllowingStateLoss()
                        // Returns from onSuccess itself, so the elvis branch runs only when data
                        // is null.
                        return
                    } ?: onNetError(null)
                }
            })
            // Reported when the tap happens, before the claim response arrives.
            AppApi.uploadBehavior("聊天室页面", "", "点击", "红包领取", typeName, "打开", RoomDataCenter.instance.roomId)
        }
    }

    /**
     * Clears the image views and removes the countdown observer and EventBus subscription. The
     * observer removal also covers a dismissal in the middle of a countdown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (requireView().findViewById<AppCompatImageView>(R.id.bgRoot))?.clear()
        (requireView().findViewById<ImageView>(R.id.bgIv))?.clear()
        (requireView().findViewById<TouchDownTextView>(R.id.button))?.clear()
        RoomCountDownController.instance.unregisterObserver(this)
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * A completed share unlocks the type "4" claim.
     */
    @Subscribe
    fun onEvent(event: EventShareSuccess) {
        setOpen()
    }

    /**
     * A successful message send unlocks the claim. The event is not checked against the password.
     */
    @Subscribe
    fun onEvent(event: EventSendMessageSuccess) {
        setOpen()
    }
}
