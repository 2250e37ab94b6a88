/*
 * Supplies RoomThemePreviewCell pages to a Banner. Each cell created gets the adapter's weak
 * activity reference and its isMineList flag, and onBindView passes the cell its RoomThemeEntityV2
 * through bind.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2
import com.bribemex.kisslive.ui.view.RoomThemePreviewCell
import com.youth.banner.adapter.BannerAdapter
import java.lang.ref.WeakReference

class RoomThemePreviewAdapter @JvmOverloads constructor(private val isMineList: Boolean, activity: FragmentActivity?, dataSource: List<RoomThemeEntityV2> = emptyList()): BannerAdapter<RoomThemeEntityV2, RoomThemePreviewAdapter.RoomThemePreviewHolder>(dataSource) {

    /**
     * The weak reference keeps the adapter from holding the activity alive, and every cell
     * receives this same reference object.
     */
    private val activityRef = WeakReference<FragmentActivity>(activity)

    override fun onBindView(holder: RoomThemePreviewHolder?, data: RoomThemeEntityV2?, position: Int, size: Int) {
        // A null holder or null data skips binding, leaving the cell's previous content in place.
        if (holder == null || data == null) return
        (holder.itemView as RoomThemePreviewCell).run {
            bind(model = data)
        }
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int):RoomThemePreviewHolder {
        // The !! throws a NullPointerException if the banner passes a null parent.
        val context = parent?.context!!
        RoomThemePreviewCell(context).run {
            this.activityRef = this@RoomThemePreviewAdapter.activityRef
            isMineList = this@RoomThemePreviewAdapter.isMineList
            return RoomThemePreviewHolder(this)
        }
    }

    class RoomThemePreviewHolder(view: View) : RecyclerView.ViewHolder(view)
}
