/*
 * Shows a tab with an icon and a title taken from XML attributes, plus a tip indicator that
 * showTip and hideTip make visible or gone.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.bribemex.kisslive.R
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible
import kotlinx.android.synthetic.main.view_menu_tab.view.*

class MenuTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_menu_tab, this)

        // Uses the MenuLineView styleable, so tabs are configured with the same menuIcon and
        // menuTitle attributes; an absent icon gives resource id 0 and an absent title gives null
        // text.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MenuLineView, defStyleAttr, 0)
        val iconResId = a.getResourceId(R.styleable.MenuLineView_menuIcon, 0)
        val title = a.getText(R.styleable.MenuLineView_menuTitle)
        a.recycle()

        tabImg?.setImageResource(iconResId)
        tabText?.text = title
    }

    fun showTip() {
        tabTipIv?.visible()
    }

    fun hideTip() {
        tabTipIv?.gone()
    }
}
