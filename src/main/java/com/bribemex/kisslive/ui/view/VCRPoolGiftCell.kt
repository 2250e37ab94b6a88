/*
 * Renders one pool gift list cell: bind loads the gift icon and writes the gold price text from a
 * RespPoolGiftEntity. The child views are cached in init.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.other.views.BaseControl
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RespPoolGiftEntity
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.google.android.material.imageview.ShapeableImageView

/**
 * 描述: 礼物列表cell
 */
class VCRPoolGiftCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseControl<RespPoolGiftEntity>(context, attrs, defStyleAttr) {
    private var poolGiftIconImg: ShapeableImageView? = null
    private var poolGiftPriceTxt: AppCompatTextView? = null

    init {
        val view = inflate(context, R.layout.cell_vcr_pool_gift, this)
        poolGiftIconImg = view.findViewById(R.id.poolGiftIconImg)
        poolGiftPriceTxt = view.findViewById(R.id.poolGiftPriceTxt)
    }

    override fun bind(model: RespPoolGiftEntity) {
        poolGiftIconImg?.let {
            // Loads the icon without a placeholder image.
            it.loadUrlWithNoPlaceHolder(model.poolGiftImageUrl)
        }
        // The gold value is assigned to the text as is.
        poolGiftPriceTxt?.text = model.poolGiftGold
    }

    override fun unbind() {
    }
}
