/*
 * Renders one room theme list cell from a RoomThemeEntityV2. bind resets the marks, loads the
 * preview thumbnail with a placeholder, and shows the in-use mark only for "mine" lists. The
 * caller sets isMineList before binding, since bind reads it.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.other.views.BaseControl
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntityV2
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.bumptech.glide.Glide

/**
 * 描述: 房间皮肤列表cell
 */
class VCRThemeCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseControl<RoomThemeEntityV2>(context, attrs, defStyleAttr) {
    private var themeThumbImg: ShapeableImageView? = null
    private var unLockPromptTxt: AppCompatTextView? = null
    private var auditFailedPromptTxt: AppCompatTextView? = null
    private var usingMarkImg: ImageView? = null
    private var ownedMarkImg: ImageView? = null
    /**
     * Set by the owning list; it must be set before bind to take effect.
     */
    var isMineList = false

    init {
        val view = inflate(context, R.layout.cell_room_theme_list, this)
        themeThumbImg = view.findViewById(R.id.themeThumbImg)
        unLockPromptTxt = view.findViewById(R.id.unLockPromptTxt)
        usingMarkImg = view.findViewById(R.id.usingMarkImg)
        ownedMarkImg = view.findViewById(R.id.ownedMarkImg)
    }

    /**
     * Resetting the marks first keeps a previous bind's state from showing when the same cell is
     * bound again.
     */
    override fun bind(model: RoomThemeEntityV2) {
        unLockPromptTxt?.gone()
        auditFailedPromptTxt?.gone()
        // 使用中标记
        usingMarkImg?.gone()
        // 已拥有标记
        ownedMarkImg?.gone()
        themeThumbImg?.let {
            Glide.with(context)
                .load(StringUtil.getImageUrl(model.topicPreviewImg, ""))
                .placeholder(R.mipmap.placeholder_375)
                .into(it)
        }

        // 仅在我的列表中且正在使用时显示
        usingMarkImg?.apply {
            // A using theme in a non-mine list still shows no mark.
            if (isMineList && model.isUsing) {
                visible()
            } else {
                gone()
            }
        }
    }

    /**
     * Nothing is released on unbind.
     */
    override fun unbind() {
    }
}
