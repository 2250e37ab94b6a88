/*
 * Bottom dialog that shows room type choices in a two-column grid and asks for confirmation before
 * applying the tapped type through the room controller. init sets the grid layout manager, builds
 * the adapter with its click listener, then attaches the adapter to the same RecyclerView. The
 * confirmation dialog is hosted on this dialog's child fragment manager, and confirming both
 * applies the setting and closes this dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomTypeSettingAdapter
import com.bribemex.kisslive.util.behavior

@Layout(R.layout.dialog_room_type_setting)
class RoomTypeSettingDialog: BaseBottomAnimDialog() {

    private var adapter: RoomTypeSettingAdapter? = null

    override fun init() {
        requireView().findViewById<RecyclerView>(R.id.recycler)?.apply {
            // Two columns, vertical scrolling, not reversed; the layout manager is set before the
            // adapter is attached below.
            layoutManager = GridLayoutManager(this@RoomTypeSettingDialog.context, 2, GridLayoutManager.VERTICAL, false)
        }
        adapter = RoomTypeSettingAdapter().apply {
            // The lambda's adapter parameter shadows the field, so data is read from the adapter
            // that raised the click, and position is captured by both callbacks below.
            setOnItemClickListener { adapter, view, position ->
                behavior("\u804a\u5929\u5ba4\u9875\u9762", true, "\u5de5\u5177\u5f39\u7a97", "\u623f\u95f4\u7c7b\u578b",
                    adapter.data[position].toString()
                )
                // Cancelling only calls behavior; the room type stays unchanged and this dialog
                // stays open.
                DialogProvider.showCommonDialog(
                    context?.getString(R.string.room_type_changed_tip),
                    context?.getString(R.string.confirm),
                    context?.getString(R.string.cancel),
                    object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            // The tapped item must be an Int room type value, or this cast throws.
                            RoomDataCenter.getInstance().controller.roomTypeSetting(adapter.data[position] as Int)
                            behavior("\u804a\u5929\u5ba4\u9875\u9762", true, "\u5de5\u5177\u5f39\u7a97", "\u623f\u95f4\u7c7b\u578b", "\u786e\u8ba4\u53d6\u6d88\u9ea6\u5e8f")
                            dismissAllowingStateLoss()
                        }
                    }, object : CommonDialog.CancelCallback {
                        override fun onCancel() {
                            behavior("\u804a\u5929\u5ba4\u9875\u9762", true, "\u5de5\u5177\u5f39\u7a97", "\u623f\u95f4\u7c7b\u578b", "\u53d6\u6d88")
                        }
                    })
                    .show(childFragmentManager, "setting",activity)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
    }
}
