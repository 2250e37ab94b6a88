/*
 * Bottom dialog listing the medals the user owns in a three-column grid; tapping one hands that
 * medal to the Callback and closes the dialog. The list is taken from NativeDataHolder under
 * "ownedMedal". A missing, wrongly typed or empty list shows the empty group and leaves the grid
 * unset.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.content.DialogInterface
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.MedalEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.ui.adapter.MedalListAdapter
import com.bribemex.kisslive.util.visible

import java.util.ArrayList

@Layout(R.layout.dialog_my_owned_medal)
class MyOwnedMedalDialog : BaseBottomAnimDialog() {
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun init() {
        // The safe cast turns a value of another type into null, so it counts as empty.
        val ownedMedals = NativeDataHolder.removeData("ownedMedal") as? ArrayList<MedalEntity>
        if (ownedMedals.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.emptyGroup)
                ?.visible()
        } else {
            requireView().findViewById<RecyclerView>(R.id.ownedRecycler)
                ?.let { recycler ->
                    recycler.layoutManager =
                        GridLayoutManager(recycler.context, 3, GridLayoutManager.VERTICAL, false)
                    val adapter = MedalListAdapter(ownedMedals)
                    // The adapter position indexes the same list the adapter was built from.
                    adapter.setOnItemClickListener { _, _, position ->
                        callback?.onClick(ownedMedals[position])
                        dismissAllowingStateLoss()
                    }
                    recycler.adapter = adapter
                }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drops the callback so that a closed dialog holds no reference to the caller.
        callback = null
    }

    interface Callback {
        fun onClick(medal:MedalEntity)
    }

}
