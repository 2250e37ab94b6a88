/*
 * Shows a full-screen dialog listing the room's red envelopes in a two-column vertical grid,
 * filled from a snapshot of RoomDataCenter's list. Tapping an item asks the room controller to
 * open that single envelope's dialog and then closes this one. Tapping the background root, or
 * tapping the list without dragging, also closes it. An item decoration adds spacing above the
 * first row and below the last positions.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RedEnvelopesListAdapter
import com.bribemex.kisslive.ui.view.WrapContentGridLayoutManager
import com.bribemex.kisslive.util.ViewUtil
import java.util.concurrent.CopyOnWriteArrayList

@Layout(R.layout.dialog_red_envelopes_list)
class RedEnvelopesListDialog : BaseDialog() {
    override fun init() {
        view!!.findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        
        view!!.findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            recyclerView.layoutManager = WrapContentGridLayoutManager(recyclerView.context, 2, RecyclerView.VERTICAL, false)
            // The list is copied into a CopyOnWriteArrayList, so later changes to the room's list
            // don't reach this adapter while the dialog is open.
            val redEnvelopesAdapter = RedEnvelopesListAdapter(CopyOnWriteArrayList(RoomDataCenter.getInstance().redEnvelopesList))
            redEnvelopesAdapter.setOnItemClickListener { _, _, position ->
                try {
                    // Guards against a stale position; any exception from the controller call is
                    // swallowed, so the dialog still closes afterwards.
                    if (redEnvelopesAdapter.data.isNotEmpty() && position < redEnvelopesAdapter.data.size) {
                        RoomDataCenter.getInstance().controller.showSingleRedPacketDialog(
                            "房间红包列表",
                            redEnvelopesAdapter.data[position]
                        )
                    }
                } catch (e: Exception) {
                }
                dismissAllowingStateLoss()
            }
            recyclerView.adapter = redEnvelopesAdapter
            val space = ViewUtil.convertDIP2PX(recyclerView.context, 20)
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildLayoutPosition(view)
                    // itemCount holds the last index, not the count. Example: with 5 items it is
                    // 4, so positions 3 and 4 get bottom space; with 1 or 2 items the top branch
                    // wins and no bottom space is added.
                    val itemCount = (parent.adapter?.itemCount ?: 0) - 1
                    if (position == 0 || position == 1) {
                        outRect.top = space
                    } else if (position == itemCount || position == itemCount - 1) {
                        outRect.bottom = space
                    }
                }
            })
            // These are captured by the touch listener and keep the down position between events.
            var downX = 0f
            var downY = 0f
            recyclerView.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downX = event.x
                    downY = event.y
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    // A move of more than 20 pixels on either axis since the down event counts as
                    // a drag and keeps the dialog open.
                    if (view.id != 0) {
                        //当手指抬起时，才认为是需要关闭
                        if (Math.abs(downX - event.x) > 20 || Math.abs(downY - event.y) > 20) {
                        } else {
                            dismissAllowingStateLoss()
                        }
                    }
                }
                // Returning false passes the event on to RecyclerView, so scrolling and item
                // clicks still work.
                false
            }
        }
        
    }

    override fun onStart() {
        super.onStart()
        // Makes the window fill the screen, so the root's click area covers everything outside the
        // list.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
