/*
 * Shows an official icon with optional caption text. The view stays hidden until a non-blank icon
 * URL arrives. initView inflates the layout, hides the view and reads the officialShowContent
 * attribute once. Every set overload ends in set(url, content), which shows the view, loads the
 * icon and then decides whether the caption shows.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.OfficialEntity
import com.bribemex.kisslive.svga.SVGADispatcher
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.getLanguageValue
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.withUrl
import com.opensource.svgaplayer.SVGAImageView

/**
 * 官方
 *
 * showContent属性表示当前控件是否展示文字
 * 该属性在布局中设置
 *
 */
class OfficialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    private var showContent = false

    override fun initView() {
        inflate(context, R.layout.view_official, this)
        gone(this)
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.OfficialView)
        // A missing attribute, or a null context, leaves showContent false.
        this.showContent = typedArray?.getBoolean(R.styleable.OfficialView_officialShowContent, false)
                ?: false
        typedArray?.recycle()
    }

    fun set(entity: OfficialEntity?) {
        val icon = entity?.officialImg
        // A localized value that is not a String becomes null, so the caption is hidden.
        val content = entity?.officialDesc.getLanguageValue() as? String
        set(icon, content)
    }

    fun set(url: String?) {
        set(url, null)
    }

    fun set(url: String?, content: String?) {
        // A null or blank URL hides the whole view, including any caption set earlier.
        if (url?.isNotBlank() == true) {
            visible(this)
            if (url.startsWith("")) {
                SVGADispatcher.getInstance().setSVGA(findViewById(R.id.iv), StringUtil.getImageUrl(url, ""))
            } else
                withUrl(findViewById<SVGAImageView?>(R.id.iv), StringUtil.getImageUrl(url, ""))

            findViewById<TextView?>(R.id.tv)?.run {
                // Otherwise the caption is gone while the icon stays visible.
                if (content?.isNotBlank() == true && this@OfficialView.showContent) {
                    visible(this)
                    this.text = content
                } else
                    gone(this)
            }
        } else
            gone(this)
    }
}
