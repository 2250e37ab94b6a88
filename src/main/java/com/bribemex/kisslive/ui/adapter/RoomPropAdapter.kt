/*
 * Binds room props to grid cells, showing the image, gold price, count and an optional label, plus
 * a pulsing scale animation on the one selected cell and a pie progress overlay while a prop's
 * animation resource is not ready. The selection lives in selectedPosition: notifySingle moves it
 * and asks for the old and new cells to be rebound, and convert reads it. One AnimatorSet is
 * shared by all cells. convert replaces it when binding the selected cell and cancels it when an
 * unselected cell that owns it is bound, and release cancels it when the adapter is done.
 */
package com.bribemex.kisslive.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.eventbus.EventGiftInnerViewPagerChanged
import com.bribemex.kisslive.model.PropInfoEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.ui.view.PieProgressView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import org.greenrobot.eventbus.EventBus

/**
 * 房间礼物
 */
class RoomPropAdapter(data: List<PropInfoEntity>) : BaseQuickAdapter<PropInfoEntity, BaseViewHolder>(R.layout.item_room_prop, data) {

    /**
     * Shared by every cell, so at most one pulse runs at a time; its children target the giftImg
     * of the cell that was last bound as selected.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * The value -1 means no cell is selected.
     */
    private var selectedPosition = -1  //点击选定位置

    /**
     * Passing -1 clears the selection and cancels the pulse directly, because no newly selected
     * cell will be rebound to replace it; the old cell is rebound so its scale is reset.
     */
    fun notifySingle(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (position != -1) {
            notifyItemChanged(position)
        } else {
            animatorSet?.cancel()
        }
        if (old != -1) {
            notifyItemChanged(old)
        }
    }

    /**
     * Updates only the first item whose amId matches. The count can only go down: with 5 held, 3
     * gives 3, but 7 leaves 5. A count of zero or less removes the item, clears the selection and
     * posts a page-change event. The break right after the removal stops the loop before its
     * iterator advances over the changed list.
     */
    @Synchronized
    fun refresh(amId: String, propNum: Int) {
        for (item in data) {
            if (TextUtils.equals(item.amId, amId)) {
                if (propNum > 0) {
                    if (propNum < item.propNum) {
                        item.propNum = propNum
                    }
                } else {
                    data.remove(item)
                    notifySingle(-1)
                    EventBus.getDefault().post(EventGiftInnerViewPagerChanged())
                }
                notifyDataSetChanged()
                break
            }
        }
    }

    fun release() {
        animatorSet?.cancel()
        animatorSet = null
    }

    override fun convert(helper: BaseViewHolder?, item: PropInfoEntity?) {
        val isSelected = helper?.layoutPosition == selectedPosition
        // The selection marker is visible only on the selected cell and gone on all others.
        helper?.setGone(R.id.selectedView, isSelected)

        val giftImg = helper?.getImageView(R.id.giftImg)
        giftImg?.let {
            Loader.load(StringUtil.getImageUrl(item?.image, ""),
                    it,
                    ContextCompat.getDrawable(mContext, R.mipmap.ic_gift_loading))
        }
        helper?.setText(R.id.giftPriceTv, item?.goldPrice.toString())
        helper?.setText(R.id.countTv, "${item?.propNum}")

        //礼物标签
        val labelIv = helper?.getImageView(R.id.labelIv)
        if (labelIv != null) {
            if (item?.labelImg.isNullOrBlank()) {
                labelIv.setImageDrawable(null)
            } else {
                Loader.load(StringUtil.getImageUrl(item?.labelImg, ""), labelIv)
            }
        }

        // Each rebind of the selected cell cancels the previous set and starts a new one that
        // scales the image 1 to 0.8 and back to 1 every 800 ms, with no end.
        if (isSelected) {
            animatorSet?.cancel()
            animatorSet = AnimatorSet()
            animatorSet?.playTogether(ObjectAnimator.ofFloat(giftImg, "scaleX", 1f, 0.8f, 1f).apply {
                repeatCount = ObjectAnimator.INFINITE
                duration = 800
            }, ObjectAnimator.ofFloat(giftImg, "scaleY", 1f, 0.8f, 1f).apply {
                repeatCount = ObjectAnimator.INFINITE
                duration = 800
            })
            animatorSet?.start()
        } else {
            // Cancels the shared set only when it animates this exact ImageView, so binding some
            // other unselected cell leaves the selected cell's pulse running; the scale reset
            // stops a recycled view from keeping a shrunken size.
            if (giftImg != null && (animatorSet?.childAnimations?.firstOrNull() as? ObjectAnimator)?.target === giftImg) {
                animatorSet?.cancel()
            }
            giftImg?.scaleX = 1f
            giftImg?.scaleY = 1f
        }

        val progress = helper?.getView<PieProgressView>(R.id.anim_progress)

        if (item == null) {
            progress?.gone()
            return
        }

        //无动画资源，无需下载
        if (item.animationName.isBlank() || item.animationUrl.isBlank()) {
            // Props with no animation name or URL get state 1, so nothing needs to be downloaded
            // for them, and the overlay is hidden.
            item.downloadState = 1
            progress?.gone()
            return
        }


        // When AnimationDownloader.checkDownloadMerge returns true for this name, no overlay is
        // shown; otherwise the overlay is shown and the state below decides its look.
        if (AnimationDownloader.checkDownloadMerge(item.animationName)) {
            progress?.gone()
            return
        } else {
            progress?.visible()
        }

        // State 2 shows a downloading pie filled to item.progress, state 0 shows the idle pie, and
        // any other state hides the overlay.
        when (item.downloadState) {
            2 -> {
                progress?.state = PieProgressView.State.DOWNLOADING
                progress?.progress = item.progress
            }
            0 -> {
                progress?.state = PieProgressView.State.IDLE
            }
            else -> {
                progress?.gone()
            }
        }
    }
}
