/*
 * Builds a two-line explanation of transfers. The fee percentage and minimum amount from
 * CommonInfoProvider are put into string templates, and a gold icon is drawn right after the
 * minimum amount. Any exception while building dismisses the window.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatTextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.ui.view.VerticalImageSpan
import com.bribemex.kisslive.util.getDpInt

class TransferDirectionPop(context: Context) : CommonPopupWindow(context, R.layout.pop_transfer_directions) {
    override fun initView() {
        contentView.findViewById<AppCompatTextView>(R.id.s_vip_text)?.apply{
            try {
                val build = SpannableStringBuilder()
                var s1 = resources?.getString(R.string.transfer_direction_1)
                val text = resources?.getString(R.string.transfer_direction_2)
                // Every "XXX" in the second line becomes the minimum amount.
                val s2 = text?.replace("XXX", CommonInfoProvider.transferMinimumAmount.toString())
                // Every "X" in the first line becomes the fee percentage.
                s1 = s1?.replace("X", CommonInfoProvider.transferHandlingFeePercentage.toString())
                build.append(s1).append("\n").append(s2)
                val mVerticalImageSpan = VerticalImageSpan(context, R.mipmap.ic_transfer_gold)
                mVerticalImageSpan.setImageSize(getDpInt(16), getDpInt(16))
                // This is the end of the first match of the amount text: for amount 100 found at
                // offset 40, index is 43.
                val index = build.indexOf(
                    CommonInfoProvider.transferMinimumAmount.toString(),
                    0
                ) + CommonInfoProvider.transferMinimumAmount.toString().length
                // The image span covers one character after the amount. When the amount ends the
                // text, a space is inserted first so there is a character to cover.
                if (index + 1 <= build.length) {
                    build.setSpan(mVerticalImageSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    build.insert(index, " ")
                    build.setSpan(mVerticalImageSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                setText(build)
            }catch (e : Exception){
                mInstance?.dismiss()
            }
        }
    }
}
