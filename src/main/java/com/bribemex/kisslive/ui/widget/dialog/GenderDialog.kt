/*
 * A bottom sheet dialog that lets the user pick one of three gender options and reports the choice
 * through a callback. init highlights the option named by the "gender" argument and attaches a
 * click listener to each row. A click marks that row selected with a bold label and resets the
 * other two rows. callBack then passes the option's resource string to the callback and closes the
 * dialog 200 ms later. The callback must be set before the user taps, and onDestroyView clears it.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Typeface
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.ui.widget.TouchDownConstraintLayout
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Layout(R.layout.dialog_gender)
class GenderDialog  : BaseBottomAnimDialog() {
    /**
     * Receives the text of the chosen option's string resource. It is null if the dialog has no
     * context when the option is tapped.
     */
    interface GenderCallback {
        fun onGenderSelect(gender: String?)
    }

    /**
     * Held only while the view exists. onDestroyView sets it back to null.
     */
    private var callback: GenderCallback? = null

    fun setCallback(callback: GenderCallback?) {
        this.callback = callback
    }

    /**
     * The callback runs first, on the click's own thread, and the dismissal is queued after it.
     * With no activity attached, the callback still fires but the dialog stays open.
     */
    private fun callBack(gender: String?) {
        callback?.onGenderSelect(gender)
        activity?.let {
            // Dismiss shortly after the selection so the highlight is visible
            CoroutinesUtil.launchIO(it.lifecycleScope) {
                delay(200)
                // The wait runs on the IO dispatcher, so dismissal is moved back to the main
                // thread for the fragment transaction.
                withContext(Dispatchers.Main) {
                    // Allowing state loss avoids an exception if the activity saved its state
                    // during the 200 ms wait.
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The unused view parameter gives this method the View.OnClickListener shape, so init can pass
     * it as ::selectMale. selectFemale and selectPrivate repeat this pattern for their own rows,
     * so a change to one needs the same change in the others.
     */
    private fun selectMale(view: View) {
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderMaleLay).isSelected = true
        requireView().findViewById<AppCompatTextView?>(R.id.genderMaleTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.BOLD)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderFemaleLay).isSelected = false
        requireView().findViewById<AppCompatTextView?>(R.id.genderFemaleTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderPrivateLay).isSelected = false
        requireView().findViewById<AppCompatTextView?>(R.id.genderPrivateTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        // This is the same string resource that init compares against, so a value from here
        // selects the same row when passed back as the "gender" argument.
        callBack(context?.resources?.getString(R.string.gender_male))
    }

    private fun selectFemale(view: View) {
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderFemaleLay).isSelected = true
        requireView().findViewById<AppCompatTextView?>(R.id.genderFemaleTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.BOLD)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderMaleLay).isSelected = false
        requireView().findViewById<AppCompatTextView?>(R.id.genderMaleTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderPrivateLay).isSelected = false
        requireView().findViewById<AppCompatTextView?>(R.id.genderPrivateTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        callBack(context?.resources?.getString(R.string.gender_female))
    }

    private fun selectPrivate(view: View) {
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderPrivateLay).isSelected = true
        requireView().findViewById<AppCompatTextView?>(R.id.genderPrivateTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.BOLD)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderMaleLay).isSelected = false
        requireView().findViewById<AppCompatTextView?>(R.id.genderMaleTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderFemaleLay).isSelected = false
        requireView().findViewById<AppCompatTextView?>(R.id.genderFemaleTV)?.typeface =
            Typeface.defaultFromStyle(Typeface.NORMAL)
        callBack(context?.resources?.getString(R.string.gender_private))
    }

    override fun init() {
        // The argument is matched against string resources. A value that matches none of them, or
        // a missing argument, leaves all three rows unselected.
        arguments?.getString("gender")?.let {
            when (it) {
                (context?.resources?.getString(R.string.gender_male)) -> {
                    requireView().findViewById<TouchDownConstraintLayout?>(R.id.genderMaleLay)?.isSelected = true
                    requireView().findViewById<AppCompatTextView?>(R.id.genderMaleTV)?.typeface =
                        Typeface.defaultFromStyle(Typeface.BOLD)
                }
                (context?.resources?.getString(R.string.gender_female)) -> {
                    requireView().findViewById<TouchDownConstraintLayout>(R.id.genderFemaleLay).isSelected =
                        true
                    requireView().findViewById<AppCompatTextView?>(R.id.genderFemaleTV)?.typeface =
                        Typeface.defaultFromStyle(Typeface.BOLD)
                }
                (context?.resources?.getString(R.string.gender_private)) -> {
                    requireView().findViewById<TouchDownConstraintLayout>(R.id.genderPrivateLay).isSelected =
                        true
                    requireView().findViewById<AppCompatTextView?>(R.id.genderPrivateTV)?.typeface =
                        Typeface.defaultFromStyle(Typeface.BOLD)
                }
            }
        }
        // Listeners are attached after the preselection, so restoring the initial state never
        // triggers the callback.
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderMaleLay)
            .setOnClickListener(::selectMale)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderFemaleLay)
            .setOnClickListener(::selectFemale)
        requireView().findViewById<TouchDownConstraintLayout>(R.id.genderPrivateLay)
            .setOnClickListener(::selectPrivate)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
    }
}
