/*
 * Shows a clickable level badge that reads "LV" plus the level and hides itself when the level is
 * not positive. A click opens the configured VIP page full screen and records two behavior events.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.navigate.Navigator
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class VipLargeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseConstraintLayout(context, attrs, defStyleAttr) {
    override fun initView() {
        View.inflate(context, R.layout.view_vip_large, this)
        findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            // Clicks do nothing while vipUrl is blank, so no page opens and no events are sent.
            if (CommonInfoProvider.vipUrl.isBlank().not()) {
                Navigator.navToHtmlFullScreen(context, CommonInfoProvider.vipUrl, "")
                AppApi.uploadBehavior("个人页面", null, "点击", "财富等级")
                behavior("聊天室页面", true, "财富等级", UserAccountProvider.instance().userId)
            }
        }
    }

    fun set(level: Int) {
        // Level 5 shows "LV5". A level of 0 or below hides the whole root, so the text keeps its
        // last value.
        if (level > 0) {
            findViewById<TextView>(R.id.vipTv)?.text = "LV${level}"
            findViewById<ConstraintLayout>(R.id.root)?.visible()
        } else {
            findViewById<ConstraintLayout>(R.id.root)?.gone()
        }
    }
}
