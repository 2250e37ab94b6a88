/*
 * Binds gift entries to grid cells: background, image, price with currency icon, label,
 * remaining-days badge, lock overlay and animation-download progress. One selected position is
 * tracked, and notifySingle redraws the previous and new cells. For the selected cell, convert
 * starts one shared scale pulse on its image and replaces any earlier pulse; release cancels it
 * and drops it. convert also reads downloadState on the entity and sets it to 1 in some cases.
 */
package com.bribemex.kisslive.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.net.bean.resp.GiftInfoEntity
import com.bribemex.kisslive.net.download.AnimationDownloader
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.PieProgressView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class RoomGiftAdapter(data: List<GiftInfoEntity>) :
    BaseQuickAdapter<GiftInfoEntity, BaseViewHolder>(R.layout.item_room_gift, data) {
    /**
     * Adapter index of the selected gift; -1 means none.
     */
    private var selectedPosition = -1
    /**
     * One pulse shared by all cells, so at most one image is animated at a time.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Passing -1 clears the selection and cancels the pulse without redrawing a new cell. The old
     * cell is redrawn either way, which resets its image scale in convert. Passing the current
     * position redraws that cell twice.
     */
    fun notifySingle(position: Int) {
        val temp = selectedPosition
        selectedPosition = position
        if (position != -1) {
            notifyItemChanged(position)
        } else {
            animatorSet?.cancel()
        }
        if (temp != -1)
            notifyItemChanged(temp)
    }

    fun release() {
        animatorSet?.cancel()
        animatorSet = null
    }

    override fun convert(holder: BaseViewHolder?, entity: GiftInfoEntity?) {
        val isSelected = if (holder != null) {
            holder.layoutPosition == selectedPosition
        } else {
            false
        }

        holder?.getView<ConstraintLayout>(R.id.giftItemRoot)?.apply {
            setBackgroundResource(
                if (isSelected) R.mipmap.bg_room_gift_selected else R.mipmap.bg_room_gift_normal)

        }
        val imageView = holder?.getImageView(R.id.iv)
        imageView?.let {
            Loader.load(StringUtil.getImageUrl(entity?.image, "_300x300_0_100"),
                it,
                ContextCompat.getDrawable(mContext, R.mipmap.ic_gift_loading)
            )
        }
        holder?.setText(R.id.giftPriceTv, (entity?.goldPrice ?: 0).toString())
        holder?.getImageView(R.id.labelIv)?.apply {
            // Clearing the drawable keeps a recycled cell from showing another gift's label.
            if (entity?.labelImg.isNullOrBlank()) {
                setImageDrawable(null)
            } else {
                Loader.load(StringUtil.getImageUrl(entity?.labelImg, "_100x100_0_100"), this)
            }
        }
        // The badge shows only when countDownDt is a future time in milliseconds. The text is the
        // whole number of days left, rounded down, and anything under a day shows as 1. For
        // example, 2.5 days left is 216,000,000 ms, and dividing by 86,400,000 gives 2.
        if ((entity?.countDownDt ?: 0L) > 0L && (entity?.countDownDt ?: 0L) > System.currentTimeMillis()) {
            holder?.getImageView(R.id.vipIv)?.apply {
                visible()
            }
            holder?.getTextView(R.id.vipTimeTv)?.apply {
                visible()
                text = if ((entity?.countDownDt ?: 0L) - System.currentTimeMillis() >= 1000 * 60 * 60 * 24) {
                    (((entity?.countDownDt ?: 0L) - System.currentTimeMillis()) / (1000 * 60 * 60 *24)).toInt().toString()
                } else {
                    "1"
                }
            }
        } else {
            holder?.getTextView(R.id.vipTimeTv)?.gone()
            holder?.getImageView(R.id.vipIv)?.gone()
        }
        holder?.getImageView(R.id.giftPriceIv)?.apply {
            // Crystal takes priority over gold when both flags are "1"; any other value falls back
            // to the diamond icon.
            setImageResource(
                if (entity?.isCrystal == "1") {
                    R.mipmap.ic_crystal
                } else {
                    if (entity?.isGold == "1") {
                        R.mipmap.ic_gift_gold_price
                    } else {
                        R.mipmap.ic_room_diamond
                    }
                }
            )
        }
        if (isSelected) {
            // Cancelling before building a new set keeps only one pulse running, so the previously
            // selected cell stops. The image shrinks to 0.8 and back every 1.2 seconds and repeats
            // forever.
            animatorSet?.cancel()
            animatorSet = AnimatorSet()
            animatorSet?.playTogether(
                ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 0.8f, 1.0f).apply {
                    repeatCount = -1
                    duration = 1200L
                },
                ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 0.8f, 1.0f).apply {
                    repeatCount = -1
                    duration = 1200L
                }
            )
            animatorSet?.start()
        } else {
            // Stop the shared pulse if it still drives this recycled view.
            if (animatorSet?.childAnimations?.any { (it as? ObjectAnimator)?.target == imageView } == true) {
                animatorSet?.cancel()
            }
            // Resetting the scale makes a recycled image left mid-pulse draw at normal size.
            imageView?.scaleX = 1.0f
            imageView?.scaleY = 1.0f
        }

        holder?.getView<ViewGroup>(R.id.lockLay)?.apply {
            // Lock reasons are checked in order: room level, VIP level, then nobility, and only
            // the first unmet one is shown. Missing levels count as 0.
            if ((entity?.roomLevel ?: 0) > RoomDataCenter.instance.roomLevel) {
                visible()
                holder.getTextView(R.id.lockTv)?.text =
                    context.resources.getString(R.string.room_level_unblock).replace("Lv\${level}", "\nLv${entity?.roomLevel}")
            } else if ((entity?.vipLevel ?: 0) > UserAccountProvider.instance().costLevel) {
                visible()
                holder.getTextView(R.id.lockTv)?.text =
                    "VIP ${entity?.vipLevel} ${context.resources.getString(R.string.unlock)}"
            } else if ((entity?.nobilityLevel ?: 0) > UserAccountProvider.instance().nobility) {
                visible()
                holder.getTextView(R.id.lockTv)?.text =
                    "${StringUtil.getNobilityStr(entity?.nobilityLevel ?: 1)} ${context.resources.getString(R.string.unlock)}"
            } else {
                gone()
            }
        }
        val animProgress = holder?.getView<PieProgressView>(R.id.anim_progress)

        if (entity == null) {
            animProgress?.gone()
            return
        }
        // A gift with no animation name or URL needs no progress view, so its state is set to 1
        // and the view is hidden.
        if (entity.animationName.isBlank() || entity.animationUrl.isBlank()) {
            animProgress?.gone()
            entity.downloadState = 1
            return
        }

        val downloadType = entity.type
        // Only types "18" and "19" go on to the download check; other types are handled like the
        // case above.
        if (downloadType != "18" && downloadType != "19") {
            animProgress?.gone()
            entity.downloadState = 1
            return
        }
        // When checkDownloadMerge returns true for the name, the view is hidden and downloadState
        // is left as it is.
        if (AnimationDownloader.checkDownloadMerge(entity.animationName)) {
            animProgress?.gone()
            return
        }
        animProgress?.visible()
        // State 0 shows the idle pie and 2 shows the stored progress. Any other value, including
        // the 1 set above, hides the view.
        when (entity.downloadState) {
            0 -> {
                animProgress?.state = PieProgressView.State.IDLE
            }
            2 -> {
                animProgress?.state = PieProgressView.State.DOWNLOADING
                animProgress?.progress = entity.progress
            }
            else -> {
                animProgress?.gone()
            }
        }
    }

}
