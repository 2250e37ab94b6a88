/*
 * Dialog showing the score rule layout; its only behavior is the close image dismissing it,
 * allowing state loss.
 */
package com.bribemex.kisslive.ui.widget.dialog

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout

@Layout(R.layout.dialog_score_rule)
class ScoreRuleDialog : BaseDialog() {
    override fun init() {
        requireView().findViewById<com.bribemex.kisslive.ui.widget.TouchDownImageView>(R.id.closeIv)?.run {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }
}
