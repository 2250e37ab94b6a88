/*
 * Fills a relation certificate from the first element of an ArrayList stored under `bundleKey` in
 * the arguments. The left side shows the avatar and nickname from the `leftHeadImg` and
 * `leftNickName` fields, and the right side shows those from `headImg` and `nickName`. Between
 * them, it fills the relation level, the score, the number of days kept and the issue time.
 * Tapping the close icon or the root layout dismisses the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.TextView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RelationInfos
import com.bribemex.kisslive.nim.common.util.sys.TimeUtil
import com.bribemex.kisslive.ui.view.RelationView
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.load
import com.google.android.material.imageview.ShapeableImageView

@Layout(R.layout.relation_certificate_dialog_layout)
class RelationCertificateDialog : BaseNoAnimDialog() {

    companion object {
        val bundleKey = "bundle_key"
    }

    override fun init() {
        // The whole fill step is skipped if the argument is missing, is not an ArrayList, is
        // empty, or its first element is not a RelationInfos. Even then, the dismiss handlers
        // below are still attached.
        arguments?.getSerializable(bundleKey).takeIf {
            it is ArrayList<*> && it.isNotEmpty()
        }?.let {
            ((it as ArrayList<*>)[0] as? RelationInfos)
        }?.run {
            requireView().findViewById<ShapeableImageView>(R.id.left_head)?.load(leftHeadImg)
            requireView().findViewById<TextView>(R.id.left_nick)?.apply {
                text = leftNickName
            }

            // A null relation type defaults to "CP", and null icon URLs default to empty strings.
            requireView().findViewById<RelationView>(R.id.item_profile_relation_level)?.setRelationLevel(
                relationType ?: "CP",
                levelIconImage ?: "",
                levelIconBg ?: "",
                level.toString())

            // A null score is shown as the formatted value of 0.
            requireView().findViewById<TextView>(R.id.price)?.setText(StringUtil.formatNumber(score?.toLong() ?: 0L))
            requireView().findViewById<TextView>(R.id.time_text)?.let {
                // Shows the day count followed by the localized "days" string, for example `30`
                // plus that string.
                it.text = "$keepDay ${resources.getString(R.string.days)}"
            }

            requireView().findViewById<TextView>(R.id.cp_time)?.let {
                // Inserts the formatted `createTime` into the localized issuance-time template.
                it.text = String.format(resources.getString(R.string.issuance_time),
                    TimeUtil.formatTimestamp(
                        createTime
                    )
                )
            }


            requireView().findViewById<ShapeableImageView>(R.id.right_head)?.load(headImg)
            requireView().findViewById<TextView>(R.id.right_nick)?.apply {
                text = nickName
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Tapping anywhere on the root layout also dismisses the dialog, just like the close icon.
        requireView().findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
