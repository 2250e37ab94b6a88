/*
 * Supplies preview cells to a banner. Each new holder wraps a RoomBGPreviewCell that gets the
 * adapter's shared weak activity reference. Binding hands the row's data straight to that cell.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.ui.view.RoomBGPreviewCell
import com.youth.banner.adapter.BannerAdapter
import java.lang.ref.WeakReference

class RoomBGPreviewAdapter @JvmOverloads constructor(activity: FragmentActivity?, dataSource: List<Any> = listOf()) :
BannerAdapter<Any?, RoomBGPreviewAdapter.RoomBGPreviewHolder?>(dataSource) {
    /**
     * Held weakly so the adapter does not keep the activity alive; get() can return null once the
     * activity is collected.
     */
    private val activityRef: WeakReference<FragmentActivity> = WeakReference(activity)

    override fun onBindView(
        holder: RoomBGPreviewHolder?,
        data: Any?,
        position: Int,
        size: Int
    ) {
        // A null holder or null data skips binding, so the cell keeps whatever it showed before.
        if (holder != null && data != null) {
            (holder.itemView as RoomBGPreviewCell).bind(data)
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RoomBGPreviewHolder {
        val cell = RoomBGPreviewCell(parent?.context!!)
        cell.activityRef = activityRef
        return RoomBGPreviewHolder(cell)
    }

    class RoomBGPreviewHolder(view: View) : RecyclerView.ViewHolder(
        view
    )
}
