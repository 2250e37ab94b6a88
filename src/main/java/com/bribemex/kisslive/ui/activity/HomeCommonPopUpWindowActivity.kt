/*
 * Shows one BannerEntity as a popup activity: its image goes into adImg, a tap outside the body
 * closes the popup, and the go button passes the banner to NavUtil.nav and closes with no
 * transition. Callers open it through the companion's startActivity, which stores the banner as a
 * serializable extra. initData reads the extra back and finishes at once if it is missing.
 */
package com.bribemex.kisslive.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.dranovel.other.utils.SimpleFastDoubleClick
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.ui.activity.base.BaseActivity
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.google.android.material.imageview.ShapeableImageView

/**   
 * 描述: 公共弹窗
 */
@Layout(R.layout.activity_home_common_popup_window)
class HomeCommonPopUpWindowActivity : BaseActivity() {

    /**
     * The enum constant's name is the intent extra key, so the writer in startActivity and the
     * reader in parseIntentExtra use the same string.
     */
    private enum class IntentExtraKeyEnum {
        DataModel,
    }

    private var dataModel: BannerEntity? = null

    override fun initView() {
        setupSystemBar()
        findViewById<SystemBarPlaceHolder>(R.id.systemHolder)?.initHeight()

        findViewById<LinearLayout>(R.id.rootLayout)?.setOnClickListener {
            // Ignores a tap that comes too soon after the previous one, so a quick double tap is
            // handled once.
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            finish()
        }
        findViewById<LinearLayout>(R.id.bodyRootLayout)?.setOnClickListener {
            // Consume clicks on the body so they do not close the popup
        }

        findViewById<TextView>(R.id.goBtn).setOnClickListener {
            if (SimpleFastDoubleClick.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // If no banner was parsed, the button does nothing and the popup stays open.
            dataModel?.let { model ->
                NavUtil.nav(this@HomeCommonPopUpWindowActivity, model)
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun initData() {
        if (!parseIntentExtra()) {
            finish()
            return
        }
        findViewById<ShapeableImageView>(R.id.adImg)?.let {
            it.loadUrlWithNoPlaceHolder(
                dataModel?.imageUrl,
                "",
                ContextCompat.getDrawable(this@HomeCommonPopUpWindowActivity, R.mipmap.placeholder_375)
            )
        }
    }

    fun parseIntentExtra(): Boolean {
        // The nullable cast turns a missing extra into a false return rather than an exception;
        // dataModel is assigned in either case.
        val modelData = intent.getSerializableExtra(IntentExtraKeyEnum.DataModel.name) as BannerEntity?
        dataModel = modelData
        if (modelData == null) {
            return false
        }
        return true
    }

    companion object {
        fun startActivity(activity: Activity?, dataModel: BannerEntity): Boolean {
            activity?.let {
                val intent = Intent(it, HomeCommonPopUpWindowActivity::class.java)
                intent.putExtra(IntentExtraKeyEnum.DataModel.name, dataModel)
                it.startActivity(intent)
                // Returns false without starting anything when activity is null. The zero
                // arguments show the popup without the default activity transition.
                it.overridePendingTransition(0, 0)
                return true
            }
            return false
        }
    }
}
