/*
 * Shows room backgrounds as a gallery carousel in a banner, starting at a chosen item. The caller
 * must set dataSource and defaultPosition before the view is created, because init reads them
 * once. After a background change, notifyState marks which entry is in use.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.ImageView
import android.widget.LinearLayout
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventRoomBGChanged
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.ui.adapter.RoomBGPreviewAdapter
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

@Layout(R.layout.dialog_room_background_preview_v3)
open class RoomBgPreviewDialogV3 : BaseNoAnimDialog(){
    /**
     * Items handed to RoomBGPreviewAdapter. A null value gives an empty carousel.
     */
    var dataSource : List<Any>? = null
    var defaultPosition = 0

    override fun init() {
        DebugLog.e("WADGAOZIVGRC" , "_")
        DebugLog.e("WADGAOZIVGRC" , "RoomBgPreviewDialog : init --> ")

        // Tapping the outer layout or the close button both dismiss the dialog.
        requireView().findViewById<LinearLayout>(R.id.rootLayout)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.closeBtn)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The adapter is built from dataSource as it is when init runs. The banner then jumps to
        // defaultPosition without animation: the looping banner holds item i at page i + 1.
        requireView().findViewById<Banner<*, *>>(R.id.banner)?.addBannerLifecycleObserver(this)?.addOnPageChangeListener(object :
            OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })?.setBannerGalleryEffect(25, 25, 40, 1f)?.setAdapter(RoomBGPreviewAdapter( activity , dataSource ?: listOf() ) )?.setCurrentItem(defaultPosition + 1 , false)
    }

    fun notifyState(event: EventRoomBGChanged ){

        val bannerAdapter = requireView().findViewById<Banner<*, *>>(R.id.banner)?.adapter
        val itemCount = bannerAdapter?.realCount ?: 0
        // A looping banner reports more items than real ones, so real item i sits at adapter
        // position i + 1. For example, a realCount of 3 with an itemCount of 5 gives an offset of
        // 1, and item 0 is refreshed at position 1.
        val pageOffset = if ((bannerAdapter?.itemCount ?: 0) > itemCount) 1 else 0
        if (itemCount > 0 ){
            for (i in 0 .. itemCount - 1){
                val data = requireView().findViewById<Banner<*, *>>(R.id.banner)?.adapter?.getData(i)
                if (data != null ){
                    if (data is RoomBackgroundEntity ){
                        // Exactly the entries whose imgId equals the event's bgId become "1" and
                        // all others become "0". Items that are not RoomBackgroundEntity are left
                        // untouched.
                        data.isUse = if (data.imgId == event.bgId ) "1" else "0"
                        requireView().findViewById<Banner<*, *>>(R.id.banner)?.adapter?.notifyItemChanged(i + pageOffset)
                    }
                }
            }
        }

    }
}
