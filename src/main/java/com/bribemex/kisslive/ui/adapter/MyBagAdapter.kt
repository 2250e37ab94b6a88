/*
 * Binds bag items in a grid or list where at most one row is marked selected. notifySingle moves
 * the selection by rebinding only the old and new rows. convert then sets isSelected on each row
 * from selectedPosition. The prop type decides whether a row shows the current user's avatar or a
 * static or animated prop image. Avatar borders for type "1" are applied later, on attach.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.PropEntity
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

class MyBagAdapter(
    data: List<PropEntity>
) : BaseQuickAdapter<PropEntity, BaseViewHolder>(R.layout.item_my_bag, data) {

    /**
     * -1 means no row is selected.
     */
    private var selectedPosition = -1

    /**
     * Moving from 2 to 5 rebinds rows 2 and 5 only; passing the current value does nothing, and
     * passing -1 clears the selection by rebinding just the old row.
     */
    fun notifySingle(position: Int) {
        if (selectedPosition == position) return
        val deselect = selectedPosition
        selectedPosition = position
        if (deselect != -1) {
            notifyItemChanged(deselect)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition)
        }
    }

    override fun convert(holder: BaseViewHolder?, entity: PropEntity?) {
        if (entity == null || holder == null) return

        // 头像框相关
        if (entity.propType == "1") {
            // Each branch sets visibility on both the avatar and the image view, because a
            // recycled holder may arrive with either one visible from another prop type.
            holder.getView<AvatarView>(R.id.avatar)?.apply {
                visibility = View.VISIBLE
                // Shows the logged-in user's own head image, not anything from the entity, so the
                // frame preview is seen on the user.
                updateAvatar(UserAccountProvider.instance().headImg)
            }
            holder.getView<SVGAImageView>(R.id.iv)?.apply {
                visibility = View.GONE
            }
        } else if (entity.propType == "505" || entity.propType == "507") {
            // For types 505 and 507, the first branch hides the avatar and plays animationUrl
            // through svga; the else branch loads the static imageUrl into the same view.
            if (!entity.animationUrl.isNullOrEmpty() &&
                entity.animationUrl.orEmpty().contains("")
            ) {
                holder.getView<AvatarView>(R.id.avatar)?.gone()
                holder.getView<SVGAImageView>(R.id.iv)?.apply {
                    svga(this, entity.animationUrl)
                    visible()
                }
            } else {
                holder.getView<SVGAImageView>(R.id.iv)?.apply {
                    visibility = View.VISIBLE
                    if (mContext != null) {
                        Loader.load(StringUtil.getImageUrl(entity.imageUrl, ""), this, ImageLoaderKit.getDefaultImage())
                    }
                }
                holder.getView<AvatarView>(R.id.avatar)?.apply {
                    visibility = View.GONE
                }
            }
        } else {
            holder.getView<SVGAImageView>(R.id.iv)?.apply {
                visibility = View.VISIBLE
                if (mContext != null) {
                    Loader.load(StringUtil.getImageUrl(entity.imageUrl, ""), this, ImageLoaderKit.getDefaultImage())
                }
            }
            holder.getView<AvatarView>(R.id.avatar)?.apply {
                visibility = View.GONE
            }
        }
        holder.getTextView(R.id.tvName)?.also {
            it.text = entity.name
        }

        holder.getTextView(R.id.countTv)?.also {
            it.text = entity.number
        }
        holder.getView<ViewGroup>(R.id.itemLayout)?.apply {
            // Compares against layoutPosition, so the highlight follows whichever row notifySingle
            // last rebound.
            isSelected = selectedPosition == holder.layoutPosition
        }
    }

    /**
     * The frame border is drawn on attach rather than in convert, using the entity's animation and
     * image URLs with the current user's nickname.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            val entity = data[holder.layoutPosition]
            if (entity != null) {
                if (entity.propType == "1") {
                    holder.getView<AvatarView>(R.id.avatar)?.updateBorder(
                        entity.animationUrl,
                        entity.imageUrl,
                        UserAccountProvider.instance().nickName
                    )
                }
            }
        } catch (exception: java.lang.Exception) {
            // A failed lookup or border update is only printed, leaving the row without a border
            // instead of crashing.
            exception.printStackTrace()
        }
    }
}
