/*
 * Renders one room background list cell from either a RoomBackgroundEntity or a DressEntity. bind
 * resets every prompt and mark first, then fills the thumbnail and marks according to the model
 * type. A model of any other type only gets the reset. The child views are looked up once in init
 * and kept in fields.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.dranovel.other.views.BaseControl
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.DressEntity
import com.bribemex.kisslive.model.RoomBackgroundEntity
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import com.google.android.material.imageview.ShapeableImageView
import com.bumptech.glide.Glide

/**
 * 描述: 房间背景列表cell
 */
class VCRBGCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseControl<Any>(context, attrs, defStyleAttr) {
    private var bgThumbImg: ShapeableImageView? = null
    private var unLockPromptTxt: AppCompatTextView? = null
    private var auditFailedPromptTxt: AppCompatTextView? = null
    private var usingMarkImg: ImageView? = null
    private var ownedMarkImg: ImageView? = null

    /**
     * The child views are cached here so bind does not look them up on every call.
     */
    init {
        val view = inflate(context, R.layout.cell_room_bg_list, this)
        bgThumbImg = view.findViewById(R.id.bgThumbImg)
        unLockPromptTxt = view.findViewById(R.id.unLockPromptTxt)
        auditFailedPromptTxt = view.findViewById(R.id.auditFailedPromptTxt)
        usingMarkImg = view.findViewById(R.id.usingMarkImg)
        ownedMarkImg = view.findViewById(R.id.ownedMarkImg)
    }

    /**
     * Resetting all prompts and marks first keeps a previous bind's state from showing when the
     * same cell is bound again.
     */
    override fun bind(model: Any) {
        unLockPromptTxt?.gone()
        auditFailedPromptTxt?.gone()
        // 使用中标记
        usingMarkImg?.gone()
        // 已拥有标记
        ownedMarkImg?.gone()
        // A background entity gets the thumbnail, the level-lock prompt, the audit mark and the
        // in-use mark.
        if (model is RoomBackgroundEntity) {
            bgThumbImg?.let {
                Glide.with(context)
                    .load(StringUtil.getImageUrl(model.imgUrl, ""))
                    .into(it)
            }

            model.let { entity ->
                // 等级未解锁等级
                if (entity.canUse != "1" && entity.type == "roomLevel") {
                    unLockPromptTxt?.apply {
                        visible()
                        val unLockPrompt = context.resources.getString(R.string.level_unblock)
                        // The literal "${level}" placeholder in the resource string is replaced,
                        // so with roomLevel 5 the placeholder becomes "5".
                        text = unLockPrompt.replace("\${level}", entity.roomLevel.toString(), false)
                    }
                }
                // 审核未通过标记
                auditFailedPromptTxt?.apply {
                    // Only an explicit false shows the mark; a null audit hides it.
                    if (entity.audit==false) {
                        visible()
                    } else {
                        gone()
                    }
                }

                // 使用中标记
                usingMarkImg?.apply {
                    // Shown only when isUse is exactly "1".
                    if (entity.isUse == "1") {
                        visible()
                    } else {
                        gone()
                    }
                }
            }
        } else if (model is DressEntity) {
            bgThumbImg?.let {
                Glide.with(context)
                    .load(StringUtil.getImageUrl(model.roomBackground, ""))
                    .placeholder(R.mipmap.placeholder_375)
                    .into(it)
            }
        }
    }

    /**
     * Nothing is released on unbind.
     */
    override fun unbind() {
    }
}
