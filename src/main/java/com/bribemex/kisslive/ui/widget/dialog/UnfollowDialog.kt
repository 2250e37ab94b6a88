/*
 * Shows a confirmation dialog with the current user's avatar on the left and another user's avatar
 * and nickname on the right, taken from the fragment arguments "nick" and "avatar". Confirming
 * calls the registered listener and then dismisses the dialog. Cancelling only dismisses. The
 * listener is cleared in onDestroyView, so a caller must set it again whenever the dialog's view
 * is rebuilt.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.parseNick
import com.google.android.material.imageview.ShapeableImageView

@Layout(R.layout.dialog_unfollow)
class UnfollowDialog : BaseDialog() {

    /**
     * Single callback fired when the user confirms. As a fun interface, a caller can pass a
     * lambda.
     */
    fun interface UnfollowListener {
        fun unfollow()
    }

    private var unfollowListener: UnfollowListener? = null

    fun setUnfollowListener(listener: UnfollowListener?) {
        unfollowListener = listener
    }

    override fun init() {
        // Returns before touching any view when the fragment is not attached to a context.
        if (context == null) return
        val leftAvatarView = requireView().findViewById<ShapeableImageView>(R.id.leftAvatar)
        // The inner call appends the size suffix to the account's head image. The outer call
        // passes that result through with an empty suffix.
        val imageUrl = StringUtil.getImageUrl(
            StringUtil.getImageUrl(UserAccountProvider.instance().headImg, "_100x100_0_100"), ""
        )
        Loader.load(imageUrl, leftAvatarView, ImageLoaderKit.getDefaultImage())

        // The right-hand side is filled only when arguments were supplied. Without them the avatar
        // and nickname views keep their layout defaults.
        arguments?.let { bundle ->
            val nick = bundle.getString("nick")
            val avatar = bundle.getString("avatar")

            val rightAvatar = requireView().findViewById<ShapeableImageView>(R.id.rightAvatar)
            val rightAvatarUrl = StringUtil.getImageUrl(avatar, "_100x100_0_100")
            Loader.load(rightAvatarUrl, rightAvatar, ImageLoaderKit.getDefaultImage())

            val nickTv = requireView().findViewById<TextView>(R.id.nickTv)
            // nick is null when the "nick" key is missing, and parseNick is called on that
            // nullable value.
            nickTv?.text = nick.parseNick()

        }

        val cancelTv = requireView().findViewById<TouchDownTextView>(R.id.cancelTv)
        cancelTv?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        val unfollowTv = requireView().findViewById<TouchDownTextView>(R.id.unfollowTv)
        unfollowTv.setOnClickListener {
            // The listener runs before dismissal, so it is invoked while the dialog's view still
            // exists.
            unfollowListener?.let {
                it.unfollow()
            }
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener so the dialog holds no reference to the caller once its view is gone.
        unfollowListener = null
    }
}
