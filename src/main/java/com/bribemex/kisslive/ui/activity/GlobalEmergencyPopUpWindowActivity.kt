/*
 * Full-screen popup that shows a BannerEntity received as a serializable intent extra: its title,
 * content and button text. The companion startActivity puts that extra in and turns off the
 * transition animation. Back presses do nothing, so the only way out is the confirm button, which
 * navigates with the banner through NavUtil and closes the popup. With no banner in the intent,
 * initData closes the activity straight away.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_global_emergency_popup_window.*

@Layout(R.layout.activity_global_emergency_popup_window)
class GlobalEmergencyPopUpWindowActivity : BaseActivity() {


    // The constant's name is the extra key, so the sender and parseIntentExtra always agree on it.
    private enum class IntentExtraKeyEnum {
        DataModel
    }

    private var dataModel: BannerEntity? = null

    override fun initData() {
        // With no banner there is nothing to show, so it finishes and returns before touching any
        // views.
        if (!parseIntentExtra()) {
            finish()
            return
        }
        title_textView.apply {
            text = dataModel?.title
            val textWidth = paint.measureText(text.toString())
            // Both x values are 0, so the gradient runs top to bottom over one text height, moving
            // between the two colours; CLAMP keeps the end colours beyond that height.
            val shader: Shader = LinearGradient(
                0f,
                0f,
                0f,
                textSize,
                intArrayOf(Color.parseColor("#292929"), Color.parseColor("#5F30DC")),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
        }
        content_textView.text = dataModel?.content
        confirm_button.text = dataModel?.buttonText
    }


    override fun initView() {
        setupSystemBar()
        systemHolder?.initHeight()

        confirm_button.setOnClickListener(View.OnClickListener {
            // Ignores quick repeat taps so that NavUtil.nav does not run twice.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@OnClickListener
            }
            if (dataModel != null) {
                NavUtil.nav(this, dataModel!!)
                finish()
                // No exit animation, to match the one turned off in startActivity.
                overridePendingTransition(0, 0)
            }
        })
    }

    // Left empty so the back key cannot close the popup.
    override fun onBackPressed() {

    }

    fun parseIntentExtra(): Boolean {
        dataModel = intent.getSerializableExtra(IntentExtraKeyEnum.DataModel.name) as BannerEntity?
        return dataModel != null
    }

    companion object {
        /**
         * Returns false and starts nothing when the activity is null, and true once the popup has
         * been launched.
         */
        fun startActivity(activity: Activity?, dataModel: BannerEntity): Boolean {
            if (activity == null) {
                return false
            }
            activity.startActivity(
                Intent(activity, GlobalEmergencyPopUpWindowActivity::class.java).apply {
                    putExtra(IntentExtraKeyEnum.DataModel.name, dataModel)
                })
            activity.overridePendingTransition(0, 0)
            return true
        }
    }
}
