/*
 * Shows the user's profile-card decorations as a list of DressEntity rows and tracks two
 * positions: the row the user tapped and the row currently in use. A tap should go through
 * notifySingle, which toggles the selection, tells the listener and redraws the old and new rows.
 * notifyUsed moves the in-use marker in the same way. Each notify method writes its field before
 * it requests a redraw, because convert reads both fields while it draws a row.
 * onViewAttachedToWindow adds the foreground animation each time a row comes onto the screen.
 */
package com.bribemex.kisslive.ui.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.view.AvatarView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.opensource.svgaplayer.SVGAImageView

/**
 * selectedPosition and usedPosition are plain indexes into data, and nothing here changes them
 * when the list itself changes.
 */
class MyProfileDressAdapter(data: List<DressEntity>) :
    BaseQuickAdapter<DressEntity, BaseViewHolder>(R.layout.item_my_profile_dress, data) {
    /**
     * -1 初始值，表示无
     * >=0 点中对应的某一项
     */
    private var selectedPosition = -1

    /**
     * -1 初始值，表示无
     * >=0 使用中对应的某一项
     */
    var usedPosition: Int = -1

    /**
     * Called only from notifySingle, after selectedPosition has already been updated.
     */
    interface OnSelectListener {


        /**
         * 选中资料卡装饰
         */
        fun onSelect(entity: DressEntity, used: Boolean)

        /**
         * 取消选中资料卡装饰
         */
        fun onUnSelect()
    }

    /**
     * When this is null, taps still move the highlight, but nothing is told about it.
     */
    var listener: OnSelectListener? = null


    /**
     * notify one item
     */
    fun notifySingle(position: Int) {
        // The old index is kept so that its row can be redrawn without the highlight.
        val oldSelectedPos = selectedPosition
        // Tapping the selected row again clears the selection. For example, with row 2 selected,
        // notifySingle(2) sets the field to -1, calls onUnSelect and redraws row 2.
        if (this.selectedPosition == position) {
            this.selectedPosition = -1
            listener?.onUnSelect()
        } else {
            // For example, with row 2 selected and usedPosition 5, notifySingle(5) selects row 5,
            // calls onSelect(data[5], true) and redraws rows 2 and 5. position must be a valid
            // index into data whenever a listener is set.
            this.selectedPosition = position
            listener?.let {
                val entity = data[this.selectedPosition]
                listener?.onSelect(entity, this.selectedPosition == usedPosition)
            }
        }
        // A value of -1 means there is no row to redraw.
        if (oldSelectedPos != -1) {
            notifyItemChanged(oldSelectedPos)
        }
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition)
        }
    }

    /**
     * notify used
     */
    fun notifyUsed(position: Int) {
        // Passing -1 clears the in-use marker. For example, with usedPosition 3, notifyUsed(-1)
        // sets the field to -1 and redraws row 3.
        val oldUsedPos = usedPosition
        if (oldUsedPos != position) {
            this.usedPosition = position

            if (oldUsedPos != -1) {
                notifyItemChanged(oldUsedPos)
            }

            if (usedPosition != -1) {
                notifyItemChanged(usedPosition)
            }
        } else {
            // The position did not change, but that row is still redrawn so that it picks up any
            // change in its entity.
            if (oldUsedPos != -1) {
                notifyItemChanged(oldUsedPos)
            }
        }

    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder?, entity: DressEntity?) {
        // Nothing from the entity is drawn when it is null. The avatar at the end is still
        // updated.
        entity?.apply {
            with(holder?.getImageView(R.id.bgBorderIv), profileBackground)
            // Only the exact string "1" counts as expired. A null value or any other value shows
            // the row as active.
            val isExpire = isDressExpire == "1"
            // Both branches set every view's visibility because rows are recycled. A branch that
            // skipped a view would leave the previous item's state on it.
            if (isExpire) {
                holder?.getTextView(R.id.expiredTv)?.visibility = View.VISIBLE
                holder?.getTextView(com.bribemex.kisslive.R.id.expireTv)?.gone()
                holder?.getTextView(R.id.timeTv2)?.gone()
            } else {
                holder?.getTextView(R.id.expiredTv)?.visibility = View.GONE
                holder?.getTextView(com.bribemex.kisslive.R.id.expireTv)?.visible()
                holder?.getTextView(R.id.timeTv2)?.visible()
                holder?.getTextView(com.bribemex.kisslive.R.id.expireTv)?.text = expire
            }

            holder?.getImageView(R.id.usedIv)?.visibility =
                if (holder?.layoutPosition == usedPosition) View.VISIBLE else View.GONE


            // From API 23 the highlight goes into the view's foreground. Older versions stack the
            // highlight shape over the base shape in a LayerDrawable. Both paths always set the
            // background again, so a recycled row loses any old highlight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder?.let {
                    holder.getView<ConstraintLayout>(R.id.contentLayout)?.apply {
                        if (holder.layoutPosition == selectedPosition) {
                            foreground = mContext.resources.getDrawable(R.drawable.shape_dress_selected)
                            background = mContext.resources.getDrawable(R.drawable.shape_dress_000000)
                        } else {
                            foreground = null
                            background = mContext.resources.getDrawable(R.drawable.shape_dress_000000)
                        }
                    }
                }
            } else {
                holder?.let {
                    holder.getView<ConstraintLayout>(R.id.contentLayout)?.apply {
                        background = if (holder.layoutPosition == selectedPosition) {
                            LayerDrawable(
                                arrayOf(
                                    mContext.resources.getDrawable(R.drawable.shape_dress_000000),
                                    mContext.resources.getDrawable(R.drawable.shape_dress_selected)
                                )
                            )
                        } else {
                            mContext.resources.getDrawable(R.drawable.shape_dress_000000)
                        }
                        // isSelected is set only on this older-API path.
                        isSelected = holder.layoutPosition == selectedPosition
                    }
                }
            }


            // The discount is shown only when both discountDesc and discount are non-blank. If
            // either one is blank, both views are hidden.
            var tips = discountDesc
            val disCount = discount
            if (tips.isNullOrBlank() || disCount.isNullOrBlank()) {
                holder?.getTextView(R.id.discountTv)?.gone()
                holder?.getTextView(R.id.discountTv2)?.gone()
            } else {
                holder?.getTextView(R.id.discountTv)?.apply {
                    visible()
                    text = tips
                }
                holder?.getTextView(R.id.discountTv2)?.apply {
                    visible()
                    text = disCount
                }
            }

            // 角标
            holder?.getImageView(R.id.labelIv)?.apply {
                // entity!! cannot fail here, because apply runs only when the entity parameter is
                // not null.
                if (entity!!.labelUrl.isNullOrBlank()) {
                    gone()
                } else {
                    visible()
                    with(this, entity!!.labelUrl)
                }
            }

            // profileBackground is loaded into both bgBorderIv and bgIv.
            holder?.getImageView(R.id.bgIv)?.let {
                it.loadUrlWithNoPlaceHolder(profileBackground)
            }

        }

        // 装饰
        holder?.getView<AvatarView>(R.id.itemAvatarView)?.apply {
            // Every row shows the current account's head image, and it is set even when the entity
            // is null.
            updateAvatar(UserAccountProvider.instance().headImg)
        }
    }

    /**
     * 每次Item滑动到屏幕内都会执行
     */
    override fun onViewAttachedToWindow(helper: BaseViewHolder) {
        super.onViewAttachedToWindow(helper)
        // The entity is looked up by layoutPosition, which is the same index that convert compares
        // with the selected and used positions.
        val entity = data[helper.layoutPosition]

        entity?.let { item ->
            helper.getView<SVGAImageView>(R.id.avatarDress)?.let {
                // The animation is set again each time the row is attached, rather than once in
                // convert.
                SVGADispatcher.getInstance().setSVGA(
                    it, StringUtil.getImageUrl(
                        item.profileForeground,
                        ""
                    )
                )
            }
        }
    }

}
