/*
 * Renders one menu row. Its icon and title come from XML attributes at inflation, and setData then
 * supplies a remote image, an optional SVGA background, a badge icon, the title text, a navigation
 * target and two separate tips. The image tip (tipIv) and the numeric tip (tipTv) are toggled
 * independently, and isShowingTip reports only the first. For the "blackHoleMember" row the badge
 * URL is also written to MMKV.
 */
package com.bribemex.kisslive.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.navigate.NavUtil
import com.bribemex.kisslive.ui.widget.BaseConstraintLayout
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrl
import com.bribemex.kisslive.util.svga
import com.bribemex.kisslive.util.visible
import com.bribemex.kisslive.util.with
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import kotlinx.android.synthetic.main.view_menu_line.view.*

class MenuLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_menu_line, this)

        // Reads menuIcon and menuTitle from the layout; a missing icon yields resource id 0 and a
        // missing title yields null text.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MenuLineView, defStyleAttr, 0)
        val iconResId = a.getResourceId(R.styleable.MenuLineView_menuIcon, 0)
        val title = a.getText(R.styleable.MenuLineView_menuTitle)
        a.recycle()

        iv?.setImageResource(iconResId)
        tv?.text = title
    }

    // Checks only the image tip, not the numeric content tip.
    fun isShowingTip() = tipIv?.visibility == View.VISIBLE

    fun setData(
            isShowTip: Boolean,
            customTipMsgLevel: Int?,
            type: String,
            imgUrl: String?,
            text: String?,
            iconUrl: String?,
            backgroundUrl: String?,
            navEntity: BannerEntity?,
            countPlusListener: View.OnClickListener?,
    ) {
        iv.with(imgUrl)
        // The background view is shown only for a non-blank URL, and that URL is loaded as SVGA.
        if (!backgroundUrl.isNullOrBlank()) {
            back.visible()
            back.svga(backgroundUrl)
        } else {
            back.gone()
        }
        iconIv?.run {
            if (iconUrl != null && iconUrl.isNotBlank()) {
                this.visible()
                if (iconUrl!!.startsWith("")) {
                    svga(iconUrl)
                } else {
                    loadUrl(StringUtil.getImageUrl(iconUrl, ""))
                }
                // Saves the badge URL under a key ending in the signed-in user's id, or with no
                // suffix when there is no user, so the value is kept per account.
                if ("blackHoleMember" == type) {
                    MMKVUtil.getInstance().encodePrimitive(
                            "familyImgUrl${UserAccountProvider.instance()?.user?.userId ?: ""}",
                            iconUrl
                    )
                }
            } else {
                this.gone()
            }
        }
        tv?.text = text
        // A listener is installed only when navEntity is non-null; with null, any listener set
        // earlier stays in place. A tap navigates first and then notifies countPlusListener.
        if (navEntity != null) {
            setOnClickListener {
                NavUtil.nav(this.context, navEntity)
                countPlusListener?.onClick(it)
            }
        }
        if (isShowTip) {
            showTip()
        } else {
            hideTip()
        }
        // A null or non-positive level hides the number; for example, a level of 3 is shown as the
        // text "3".
        if ((customTipMsgLevel ?: 0) > 0) {
            showContentTip(customTipMsgLevel.toString())
        } else {
            hideContentTip()
        }
    }

    // @JvmOverloads lets Java call this with or without a color; without one the text keeps its
    // current color.
    @JvmOverloads
    fun showContentTip(content: String, color: Int? = null) {
        tipTv?.run {
            visibility = View.VISIBLE
            setText(content)
            if (color != null) {
                setTextColor(color)
            }
        }
    }

    fun hideContentTip() {
        tipTv?.visibility = View.GONE
    }

    fun showTip() {
        tipIv?.visibility = View.VISIBLE
    }

    fun hideTip() {
        tipIv?.visibility = View.GONE
    }

    fun setGiftBox(isOpenBox: Boolean) {
        if (isOpenBox) {
            giftBoxIv?.visible()
        } else {
            giftBoxIv?.gone()
        }
    }
}
