/*
 * Shows a user's relation level as a background image, an "LvN" label and an SVGA icon. It hides
 * the whole view when no level value is given.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.load
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.opensource.svgaplayer.SVGAImageView

/**
 * 用户关系等级页面
 */
class RelationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {


    override fun initView() {
        inflate(context, R.layout.view_relation, this)
    }

    /**
     *  设置关系等级
     */
    fun setRelationLevel(
        relationType:String,//关系类型
        levelIconImg:String,//关系图标动画
        levelBg:String,//等级背景
        relationLevelValue:String?//关系等级值
    ){
        // A null level hides the view and leaves the images and label untouched.
        if (relationLevelValue != null) {
            findViewById<AppCompatImageView>(R.id.relationLevelBg)?.apply {
                load(this,levelBg)
            }
            // A non-numeric value shows Lv1 and values above 5 are capped, so "7" gives Lv5 and
            // "3" gives Lv3.
            findViewById<AppCompatTextView>(R.id.relationLevelText)?.apply {
                //等级最高显示到5
                text="Lv${(relationLevelValue.toIntOrNull() ?: 1).coerceAtMost(5)}"
            }
            // The animated icon comes from levelIconImg through the svga helper.
            svga(findViewById<SVGAImageView>(R.id.relationLevelIv),levelIconImg)
            visible(this@RelationView)
        }else{
            gone(this@RelationView)
        }
    }

}
