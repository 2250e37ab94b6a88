/*
 * Bottom sheet dialog that lets the user pick a gender filter code and hands it back on confirm.
 * init takes the code from the "selectedGender" argument, or from a default based on the account's
 * sex. It then wires each gender option to overwrite selectedGender and redraw through
 * setSelected. The confirm button passes the current code to the listener, then dismisses.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownTextView

@Layout(R.layout.dialog_friend_match_filter)
class FriendMatchFilterDialog : BaseBottomAnimDialog() {

    /**
     * Gender code "1", "2" or "3"; these are the only values setSelected draws.
     */
    private var selectedGender: String = "3"
    
    private var listener: GenderSelectedListener? = null

    fun setListener(listener: GenderSelectedListener?) {
        this.listener = listener
    }
    
    interface GenderSelectedListener {
        fun onConfirm(gender: String)
    }
    
    private fun getDefaultGender(): String {
        val sex = UserAccountProvider.instance().sex
        // Returns the opposite code of the account's sex, e.g. sex "1" gives "2"; any other value
        // gives "3".
        return if (sex == "1") {
            "2"
        } else if (sex == "2") {
            "1"
        } else {
            "3"
        }
    }
    
    override fun init() {
        // The elvis fallback covers a dialog shown without arguments; a missing key already falls
        // back through getString's default.
        selectedGender = arguments?.getString("selectedGender", getDefaultGender()) ?: getDefaultGender()
        setSelected()
        // With no listener set, confirm only closes the dialog.
        view!!.findViewById<TouchDownTextView>(R.id.confirmButton)?.setOnClickListener {
            listener?.onConfirm(selectedGender)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TextView>(R.id.genderMaleTv)?.setOnClickListener {
            selectedGender = "1"
            setSelected()
        }

        // 女
        view!!.findViewById<TextView>(R.id.genderFemaleTv)?.setOnClickListener {
            selectedGender = "2"
            setSelected()
        }

        // 不限
        view!!.findViewById<TextView>(R.id.genderUnlimitedTv)?.setOnClickListener {
            selectedGender = "3"
            setSelected()
        }
    }

    /**
     * Marks exactly one option as selected; a code outside "1" to "3" leaves all three states as
     * they were.
     */
    private fun setSelected() {
        when (selectedGender) {
            "1"-> {
                // 男
                view!!.findViewById<TextView>(R.id.genderMaleTv)?.isSelected = true
                view!!.findViewById<TextView>(R.id.genderFemaleTv)?.isSelected = false
                view!!.findViewById<TextView>(R.id.genderUnlimitedTv)?.isSelected = false
            }
            "2" -> {
                view!!.findViewById<TextView>(R.id.genderMaleTv)?.isSelected = false
                view!!.findViewById<TextView>(R.id.genderFemaleTv)?.isSelected = true
                view!!.findViewById<TextView>(R.id.genderUnlimitedTv)?.isSelected = false
            }
            "3" -> {
                view!!.findViewById<TextView>(R.id.genderMaleTv)?.isSelected = false
                view!!.findViewById<TextView>(R.id.genderFemaleTv)?.isSelected = false
                view!!.findViewById<TextView>(R.id.genderUnlimitedTv)?.isSelected = true
            }
        }
    }
}
