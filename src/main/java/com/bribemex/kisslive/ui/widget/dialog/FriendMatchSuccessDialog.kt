/*
 * Shows the mutual-match dialog for the FriendMatchEntity read from NativeDataHolder under
 * "FriendMatchSuccessDialogData", or dismisses at once if there is none. init fills in the
 * avatars, name line and message box, wires the buttons, and calls showAnim, which slides the
 * views in from the screen edges. When the left avatar's slide ends, showStarAnim starts a looping
 * pulse on the star and keeps it in starAnim so onDestroyView can cancel it. The close button
 * reports null to the ReplyListener, and send reports the typed text. The listener is cleared on
 * dismiss.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.FriendMatchEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.ui.view.OnAnimListener
import com.bribemex.kisslive.ui.widget.TouchDownImageView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.track
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.ViewUtil
import com.google.android.material.imageview.ShapeableImageView

@Layout(R.layout.dialog_friend_match_success)
class FriendMatchSuccessDialog : BaseDialog() {

    /**
     * Caps the message length for the counter text, the truncation in the TextWatcher and the
     * check on send.
     */
    private val maxLength = 200

    /**
     * Set by the host and cleared in onDismiss, so a late click or dismissal never reaches a stale
     * host.
     */
    private var listener: ReplyListener? = null

    fun setListener(listener: ReplyListener?) {
        this.listener = listener
    }

    interface ReplyListener {
        /**
         * Receives null when the user closes the dialog and the typed text, which may be empty,
         * when they send.
         */
        fun onReply(message: String?)
    }

    private var starAnim: AnimatorSet? = null

    private fun showAnim() {
        // The sign flips for RTL layouts. With a 1080 px screen in LTR, left-side views start at
        // -1080 and the right avatar and ignore0 start at +1080; in RTL the sides swap. Every view
        // ends at translationX 0.
        val rtl = ViewUtil.isRtl()
        val leftAvatarAnim = ObjectAnimator.ofFloat(
            requireView().findViewById<ShapeableImageView>(R.id.leftAvatar),
            "translationX",
            (if (rtl) 1 else -1) * ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<ShapeableImageView>(R.id.leftAvatar)?.let {
                        visible(it)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The view is checked because the dialog may be dismissed during the 500 ms
                    // slide; requireView would throw on a destroyed view.
                    if (view != null) showStarAnim()
                }
            })
            duration = 500
            // Only the two avatars overshoot; the other slides use the default interpolator.
            interpolator = AnticipateOvershootInterpolator()
        }

        val right1Anim = ObjectAnimator.ofFloat(
            requireView().findViewById<ShapeableImageView>(R.id.rightAvatar),
            "translationX",
            (if (rtl) 1 else -1) * -ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<ShapeableImageView>(R.id.rightAvatar)?.let {
                        visible(it)
                    }
                }
            })
            duration = 500
            interpolator = AnticipateOvershootInterpolator()

        }

        val leftNameAnim = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.namesTv),
            "translationX",
            (if (rtl) 1 else -1) * ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<TextView>(R.id.namesTv)?.let {
                        visible(it)
                    }
                }
            })
            duration = 500
        }
        val right0Anim = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.ignore0),
            "translationX",
            (if (rtl) 1 else -1) * -ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<TextView>(R.id.ignore0)?.let {
                        visible(it)
                    }
                }
            })
            duration = 500
        }

        val left1Anim = ObjectAnimator.ofFloat(
            requireView().findViewById<EditText>(R.id.et),
            "translationX",
            (if (rtl) 1 else -1) * ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<EditText>(R.id.et)?.let {
                        visible(it)
                    }
                }
            })
            duration = 500
        }

        val left2Anim = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.etLengthTv),
            "translationX",
            (if (rtl) 1 else -1) * ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<TextView>(R.id.etLengthTv)?.let {
                        visible(it)
                    }
                }
            })
            duration = 500
        }

        // Uses the same sign as the left-side views, so in LTR the send button enters from the
        // left, not from the right.
        val right2Anim = ObjectAnimator.ofFloat(
            requireView().findViewById<TouchDownTextView>(R.id.sendButton),
            "translationX",
            (if (rtl) 1 else -1) * ScreenUtil.screenWidth.toFloat(),
            0f
        ).apply {
            addListener(object : OnAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    requireView().findViewById<TouchDownTextView>(R.id.sendButton)?.let {
                        visible(it)
                    }
                }
            })
            duration = 500
        }

        // All seven slides run at once over 500 ms. Each view is made visible in its own
        // onAnimationStart.
        AnimatorSet().apply {
            playTogether(
                leftAvatarAnim,
                right1Anim,
                leftNameAnim,
                right0Anim,
                left1Anim,
                left2Anim,
                right2Anim
            )
            start()
        }

    }

    private fun showStarAnim() {
        // Kept in a field because both animators repeat forever and would keep running after the
        // view is gone unless onDestroyView cancels them.
        starAnim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    requireView().findViewById<ImageView>(R.id.starIv),
                    "scaleX",
                    1f,
                    1.2f,
                    1f
                ).apply {
                    // -1 is ValueAnimator.INFINITE. Each 500 ms cycle scales 1 to 1.2 and back to
                    // 1.
                    repeatCount = -1
                    duration = 500
                    // The visibility listener sits only on the scaleX animator; both animators
                    // start together, so one is enough.
                    addListener(object : OnAnimListener() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            requireView().findViewById<ImageView>(R.id.starIv)?.let {
                                visible(it)
                            }
                        }
                    })
                },
                ObjectAnimator.ofFloat(
                    requireView().findViewById<ImageView>(R.id.starIv),
                    "scaleY",
                    1f,
                    1.2f,
                    1f
                ).apply {
                    repeatCount = -1
                    duration = 500
                }
            )
        }
        starAnim?.start()
    }

    override fun init() {
        // A null result dismisses the dialog and returns before any animation or click handler is
        // set up.
        val data = NativeDataHolder.removeData("FriendMatchSuccessDialogData")
        val friendMatch = (data as FriendMatchEntity?) ?: run {
            dismissAllowingStateLoss()
            return
        }
        showAnim()
        requireView().findViewById<TouchDownImageView>(R.id.closeIv)?.setOnClickListener {
            // Null tells the listener the dialog was closed without sending.
            listener?.onReply(null)
            behavior("交友广场", true, "匹配交友", "互相喜欢页面", "关闭", friendMatch.userId)
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TouchDownTextView>(R.id.sendButton)?.setOnClickListener {
            val text = requireView().findViewById<EditText>(R.id.et)?.text?.toString()
            // The TextWatcher already trims input to maxLength, so this branch acts as a second
            // guard. On too long a text the dialog shows a toast and stays open.
            if ((text?.length ?: 0) > maxLength) {
                toastNow(R.string.too_much_input)
            } else {
                // Text can be null if the EditText is not found, and empty text is passed on
                // unchanged.
                listener?.onReply(text)
                behavior(
                    "交友广场",
                    true,
                    "匹配交友",
                    "互相喜欢页面",
                    "确认发送",
                    friendMatch.userId
                )
                track("send_authentic_love_message")
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<ShapeableImageView>(R.id.leftAvatar)
            .load(friendMatch.avatar)
        requireView().findViewById<ShapeableImageView>(R.id.rightAvatar)
            .load(UserAccountProvider.instance().headImg)
        // The backslash keeps Kotlin from interpolating, so the literal placeholder ${userName} in
        // the string resource is replaced. A null nickname becomes an empty string.
        requireView().findViewById<TextView>(R.id.namesTv)?.text =
            context?.getString(R.string.you_and)?.replace(
                "\${userName}",
                friendMatch.nickName ?: ""
            )
        requireView().findViewById<EditText>(R.id.et)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Pasting 230 characters first shows "230/200". The setText below trims the input
                // to 200 and fires this method again with len 200, which shows "200/200" and stops
                // there.
                val len = s?.toString()?.length ?: 0
                requireView().findViewById<TextView>(R.id.etLengthTv)?.text = "${len}/${maxLength}"
                // Cut the input back to the maximum length
                if (len > maxLength) {
                    try {
                        requireView().findViewById<EditText>(R.id.et)?.setText(
                            s?.toString()?.substring(0, maxLength) ?: ""
                        )
                        // setText leaves the cursor at the start, so the cursor is moved to the
                        // end of the 200 characters.
                        requireView().findViewById<EditText>(R.id.et)?.setSelection(
                            maxLength
                        )
                    } catch (ignore: Exception) {

                    }
                }
            }
        })
        // Only logs the tap; focus and editing are left to the EditText.
        requireView().findViewById<EditText>(R.id.et)?.setOnClickListener {
            behavior("交友广场", true, "匹配交友", "互相喜欢页面", "编辑私聊消息", friendMatch.userId)
        }

        // Logged with false and no action label, unlike the click events, once each time the
        // dialog opens with data.
        behavior("交友广场", false, "匹配交友", "互相喜欢页面", friendMatch.userId)
        track("finding_love")
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With both flags off, outside taps and the back key cannot dismiss the dialog, so only
        // the close and send buttons close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    /**
     * Runs for every way the dialog is dismissed, including the early dismissal in init when there
     * is no data.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the infinite star pulse. starAnim stays null if the left-avatar slide never
        // finished.
        starAnim?.cancel()
    }
}
