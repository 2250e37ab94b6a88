/*
 * Shows a post's photos in a grid and opens a full-screen viewer on tap, after a short delay that
 * lets a quick second tap act as a double click instead. convert binds each url and its click
 * handler. showPreview schedules the viewer in the activity's lifecycleScope and stores that
 * coroutine in job. A tap that arrives while job is still active cancels it and asks
 * doubleClickListener whether to stop there.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draggable.library.extension.ImageViewerHelper
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.util.TouchUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil.launchIO
import com.bribemex.kisslive.util.load
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DynamicDetailPhotoAdapter(val mActivity: BaseActivity?, data: ArrayList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dynamic_detail_photo, data) {

    var userIdentityId: String? = null
    /**
     * If doubleClick returns true, the second tap does not open the viewer.
     */
    var doubleClickListener: DoubleClickListener? = null


    override fun convert(helper: BaseViewHolder?, url: String?) {


        helper?.getImageView(R.id.icon)?.run {
            load(url)

            // Collects the icon of each row, using the tapped icon for rows with no bound view,
            // so the preview gets one view per url in the full url list.
            setOnClickListener {
                try {
                    val list = mutableListOf<View>()
                    val clicked = this
                    data.indices.forEach {
                        list.add(getViewByPosition(it, R.id.icon) ?: clicked)
                    }
                    showPreview(list, data, helper.layoutPosition)
                } catch (e: Exception) {
                    return@setOnClickListener
                }
            }
        }
    }


    interface DoubleClickListener {
        fun doubleClick(): Boolean
    }

    /**
     * Non-null and active only during the 150 ms wait before the viewer opens; it is cleared when
     * the viewer opens or the wait is cancelled.
     */
    internal var job: Job? = null

    private fun showPreview(
            views: List<View>,
            urls: List<String>?,
            index: Int
    ) {
        // A tap while a preview is still pending cancels it and may count as a double click
        job?.let {
            if (it.isActive) {
                it.cancel()
                job = null
                if (doubleClickListener?.doubleClick() == true) {
                    return
                }
            }
        }
        // This check comes after the pending-job branch, so a second tap can be handled as a
        // double click before the fast-action check can drop it.
        if (TouchUtil.isFastAction(100)) {
            return
        }
        job = mActivity?.lifecycleScope?.launchIO {
            val list = arrayListOf<ImageViewerHelper.ImageInfo>().apply {
                urls?.forEach {
                    add(ImageViewerHelper.ImageInfo(StringUtil.getImageUrl(it, "")))
                }
            }
            // The delay is the window in which a second tap can cancel this job. The viewer is
            // then shown on the main thread.
            delay(150)
            withContext(Dispatchers.Main) {
                ImageViewerHelper.showImages(mContext, userIdentityId, views, list, index, true)
            }
            job = null
        }

    }
}
