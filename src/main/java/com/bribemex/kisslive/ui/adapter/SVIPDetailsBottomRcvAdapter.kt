/*
 * Binds each SVIP detail description into a list row with an optional on/off switch, a text block
 * and an optional image. Rows whose switchShowStatus is 0 hide the switch and center the text.
 * Other rows show a switch image that reflects isEnable and report taps through the constructor
 * callback. The image is always sized to the screen width minus 40dp, with a height taken from the
 * item's ratio.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.SVipDetailsDescription
import com.bribemex.kisslive.nim.common.util.sys.ScreenUtil
import com.bribemex.kisslive.util.dpInt
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.loadUrlWithNoPlaceHolder
import com.bribemex.kisslive.util.text
import com.bribemex.kisslive.util.visible

class SVIPDetailsBottomRcvAdapter(list: List<SVipDetailsDescription>?, callback: (Boolean) -> Unit) : BaseQuickAdapter<SVipDetailsDescription, BaseViewHolder>(R.layout.item_s_vip_details_rcv, list) {

    private var stateCallback:((Boolean)->Unit)? = callback

    override fun convert(holder: BaseViewHolder?, item: SVipDetailsDescription?) {
        if (holder == null || item == null) {
            return
        }

        if (item.switchShowStatus == 0) {
            holder.getView<View>(R.id.state_group).gone()
            holder.getTextView(R.id.sVipDetailsTV).gravity = Gravity.CENTER
        } else {
            holder.getView<View>(R.id.state_group).visible()
            holder.getImageView(R.id.state_button).setImageResource(if (item.isEnable) R.mipmap.svip_button_open else R.mipmap.svip_button_close)

            // The tap reports the item's current isEnable value, not a toggled one, and the
            // adapter never changes the item, so the caller must update the data and refresh the
            // list for the switch image to change.
            holder.getImageView(R.id.state_button)?.setOnClickListener {
                stateCallback?.invoke(item.isEnable)
            }

            holder.getTextView(R.id.sVipDetailsTV).gravity = Gravity.START
        }

        holder.getTextView(R.id.sVipDetailsTV).text(item.textDescription)

        holder.getImageView(R.id.sVipDetailsIV)?.let {
            val ratio = item.imageRatio
            // Fallback width/height ratio when the item carries none or an unparsable one
            var tempRatio = 0.8961039f
            if (!ratio.isNullOrBlank()) {
                ratio.toFloatOrNull()?.let { ratioF ->
                    tempRatio = ratioF
                }
            }
            val params = it.layoutParams
            params.width = ScreenUtil.screenWidth - 40.dpInt
            // Height is width divided by the ratio: at a 960px width and imageRatio "1.5" the
            // height is 640px. The size is set even when the image is then hidden.
            params.height = (params.width.toFloat() / tempRatio).toInt()
            if (!item.imageDescription.isNullOrBlank()) {
                it.visible()
                it.loadUrlWithNoPlaceHolder(item.imageDescription)
            } else {
                it.gone()
            }
        }


    }
}
