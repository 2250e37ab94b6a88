/*
 * Shows every red packet currently held by the room data center as a grid of cells in a dialog
 * that needs no animation. init takes a snapshot of the list and dismisses at once if it is empty.
 * Otherwise it wires taps on the background layers to close the dialog, then adds one bound cell
 * per packet to the grid.
 */
package com.bribemex.kisslive.room.redpacketv2.dialog

import android.widget.GridLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.redpacketv2.view.MultipleRedPacketListCell
import com.bribemex.kisslive.ui.widget.dialog.BaseNoAnimDialog
import java.util.concurrent.CopyOnWriteArrayList

@Layout(R.layout.dialog_multiple_red_packet_v2)
open class MultipleRedPacketDialogV2 : BaseNoAnimDialog() {
    private var dataSource: List<RedEnvelopesEntity>? = null

    override fun init() {
        DebugLog.e("VLJFHZVYOJVM", "_")
        DebugLog.e("VLJFHZVYOJVM", "SingleRedPacketDialogV2 : init --> ")
        // Copying into a CopyOnWriteArrayList means later changes to the room's list do not alter
        // the cells built below.
        dataSource = CopyOnWriteArrayList(RoomDataCenter.getInstance().redEnvelopesList)
        // With no packets there is nothing to show, so the dialog closes and skips all view setup.
        if (dataSource?.isEmpty() == true) {
            dismissAllowingStateLoss()
            return
        }
        // The root, the scroll view and the grid each dismiss on tap, so a tap anywhere outside a
        // cell closes the dialog.
        requireView().findViewById<RelativeLayout>(R.id.rootLayout)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ScrollView>(R.id.scrollView)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<GridLayout>(R.id.gridLayout)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        dataSource?.forEach {
            MultipleRedPacketListCell(requireContext()).apply {
                // With clipping off, parts of the cell's content can draw outside its own bounds.
                clipChildren = false
                bind(it)
                // Consumes the click so it does not reach the dismissing grid
                setOnClickListener {

                }
            }.let {
                requireView().findViewById<GridLayout>(R.id.gridLayout)?.addView(it)
            }
        }
    }

}
