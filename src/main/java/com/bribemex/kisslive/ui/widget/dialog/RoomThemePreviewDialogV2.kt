/*
 * Shows room themes in a looping gallery banner and can mark which theme is in use. The caller
 * sets dataSource, defaultPosition and isMineList before init runs, and init reads them once to
 * build the banner's adapter and choose the first page. notifyState can be called later to set
 * each theme's isUsing flag from a change event. The dialog registers with EventBus in init and
 * unregisters in onDestroy, so a close event dismisses it while it is alive.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.ImageView
import android.widget.LinearLayout

import cn.dranovel.simple_network_engine.other.DebugLog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventCloseRoomThemePreviewDialog
import com.bribemex.kisslive.eventbus.EventUserChangedRoomTheme
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2
import com.bribemex.kisslive.ui.adapter.RoomThemePreviewAdapter
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Layout(R.layout.dialog_room_theme_preview_v2)
class RoomThemePreviewDialogV2 : BaseNoAnimDialog() {

    /**
     * Index into dataSource of the theme shown first; init resets any out-of-range value to 0.
     */
    var defaultPosition:Int = 0
    var dataSource: List<RoomThemeEntityV2>? = null
    var isMineList:Boolean = false

    override fun init() {
        DebugLog.e("CRZEFYCBAHTV","_")
        DebugLog.e("CRZEFYCBAHTV","RoomThemePreviewDialogV2 : init --> ")
        // With no themes there is nothing to preview, so the dialog closes before any view is
        // wired.
        if (dataSource.isNullOrEmpty()){
            dismissAllowingStateLoss()
            return
        }

        // For example, a list of 3 themes with defaultPosition 5 or -1 opens on theme 0.
        if (defaultPosition < 0 || defaultPosition >= dataSource!!.size){
            defaultPosition = 0
        }

        // A tap anywhere on the root layout closes the dialog, like the close button.
        view!!.findViewById<LinearLayout>(R.id.rootLayout)?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        view!!.findViewById<ImageView>(R.id.closeBtn)?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        // Each step in this chain runs only if the call before it returned non-null, and it ends
        // by placing the banner on the chosen theme.
        view!!.findViewById<Banner<*, *>>(R.id.banner)?.run {
            addBannerLifecycleObserver(this@RoomThemePreviewDialogV2)?.run {
                addOnPageChangeListener(object : OnPageChangeListener{
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            }?.run {
                setBannerGalleryEffect(25,25,40,1f)
            }?.run {
                val adapter = RoomThemePreviewAdapter(isMineList,activity,dataSource?: emptyList())
                setAdapter(adapter)
            }?.run {
                // Jumps straight to the chosen theme without a scroll animation: the looping banner
                // holds item i at page i + 1.
                setCurrentItem(defaultPosition + 1,false)
            }
        }
        // The guard stops a second init from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }


    // Marks the theme whose topic matches the event as in use and refreshes its page.
    fun notifyState(event: EventUserChangedRoomTheme) {
        // Without a view, for example after the dialog is destroyed, there is no banner to update.
        if (view == null) return

        var itemCount = 0
        var pageOffset = 0
        (view!!.findViewById<Banner<*, *>>(R.id.banner)?.adapter)?.let {
            itemCount = it.realCount
            // A looping adapter holds more pages than real items, so real item i sits at page i +
            // 1. For example, 3 themes on 5 pages give offset 1, and theme 0 is refreshed at page
            // 1.
            pageOffset = if (it.itemCount > itemCount) 1 else 0
        }

        // Every theme is rewritten, so the themes that do not match have their flag cleared.
        if (itemCount > 0){
            for (i in 0 until itemCount){
                if ((view!!.findViewById<Banner<*, *>>(R.id.banner)?.adapter)?.getData(i)!=null) {
                    if ((view!!.findViewById<Banner<*, *>>(R.id.banner)?.adapter)?.getData(i) is RoomThemeEntityV2) {

                        (view!!.findViewById<Banner<*, *>>(R.id.banner)?.adapter)?.getData(i).run {
                            if ((this as RoomThemeEntityV2).topicId == event.topicId) {
                                isUsing = true
                            }else {
                                isUsing=false
                            }
                        }

                        view!!.findViewById<Banner<*, *>>(R.id.banner)?.adapter?.notifyItemChanged(i + pageOffset)
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps close events from reaching a destroyed dialog.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread because dismissing touches the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventCloseRoomThemePreviewDialog) {
        dismissAllowingStateLoss()
    }

}
