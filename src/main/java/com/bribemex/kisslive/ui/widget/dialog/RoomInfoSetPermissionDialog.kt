/*
 * Shows a bottom sheet for choosing who holds the speaking (type 5) or music (type 6) permission:
 * everyone, members or admins. init reads the type and the current level from the arguments, sets
 * the title and tints the current level's button. It then wires each level button to report (type,
 * level) to the callback and dismiss. The callback exists only when the dialog was opened through
 * the four-argument show, which stores it before the base show runs.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.google.android.material.button.MaterialButton

@Layout(R.layout.room_info_set_permission_dialog_layout)
class RoomInfoSetPermissionDialog : BaseBottomAnimDialog() {

    /**
     * Only set through the four-argument show; a dialog the fragment manager recreates has none,
     * and its buttons then only dismiss.
     */
    private lateinit var itemClick: (Int, Int) -> Unit
    // 1: all, 2: members, 3: admins
    private var state: Int = 1
    // 5: speaking permission, 6: music permission
    private var fromType: Int = 5

    override fun init() {
        // The fallbacks apply only when arguments is null; a bundle missing a key returns 0 from
        // getInt, and then no title is set and no button is tinted.
        fromType = arguments?.getInt(BUNDLE_KEY) ?: 5
        state = arguments?.getInt(BUNDLE_PERMISSION_STATE_KEY) ?: 1
        if (fromType == 5) {
            view?.findViewById<TextView>(R.id.title)?.text =
                    context?.resources?.getString(R.string.speaking_permissions)
        } else if (fromType == 6) {
            view?.findViewById<TextView>(R.id.title)?.text =
                    context?.resources?.getString(R.string.music_permissions)
        }

        // Only the current level's button gets the darker tint; for example, state 2 tints
        // member_button and leaves the all and admin buttons as the layout draws them.
        when (state) {
            1 -> {
                view?.findViewById<MaterialButton>(R.id.all_button)?.backgroundTintList =
                        ColorStateList.valueOf(
                                Color.parseColor(
                                        "#3E3E47"
                                )
                        )
            }
            2 -> {
                view?.findViewById<MaterialButton>(R.id.member_button)?.backgroundTintList =
                        ColorStateList.valueOf(
                                Color.parseColor(
                                        "#3E3E47"
                                )
                        )
            }
            3 -> {
                view?.findViewById<MaterialButton>(R.id.admin_button)?.backgroundTintList =
                        ColorStateList.valueOf(
                                Color.parseColor(
                                        "#3E3E47"
                                )
                        )
            }
        }

        view?.findViewById<MaterialButton>(R.id.cancel_button)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view?.findViewById<MaterialButton>(R.id.all_button)?.setOnClickListener {
            // The check lets a recreated dialog without a callback still close, instead of
            // throwing on the uninitialized property.
            if (::itemClick.isInitialized) itemClick.invoke(fromType, 1)
            dismissAllowingStateLoss()
        }
        view?.findViewById<MaterialButton>(R.id.member_button)?.setOnClickListener {
            if (::itemClick.isInitialized) itemClick.invoke(fromType, 2)
            dismissAllowingStateLoss()
        }
        view?.findViewById<MaterialButton>(R.id.admin_button)?.setOnClickListener {
            if (::itemClick.isInitialized) itemClick.invoke(fromType, 3)
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val params =
                window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 12dp of side padding and 8dp of bottom padding on the decor view keep the full-width,
        // bottom-aligned sheet off the screen edges.
        val padding = ScreenUtil.dip2px(12F)
        val paddingBottom = ScreenUtil.dip2px(8F)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(padding, 0, padding, paddingBottom)
        window?.attributes = params
    }

    fun show(
            fragmentManager: FragmentManager?,
            tag: String?,
            context: Activity?,
            itemClick: (Int, Int) -> Unit
    ) {
        // Stored before super.show, so it is in place by the time init wires the buttons.
        this.itemClick = itemClick
        super.show(fragmentManager, tag, context)
    }

    companion object {
        /**
         * Argument keys the caller fills: BUNDLE_KEY holds the type (5 or 6) and
         * BUNDLE_PERMISSION_STATE_KEY holds the current level (1 to 3).
         */
        const val BUNDLE_KEY = "bundle_key"
        const val BUNDLE_PERMISSION_STATE_KEY = "permission_state_key"
    }
}
