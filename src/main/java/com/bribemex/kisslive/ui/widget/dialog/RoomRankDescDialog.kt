/*
 * Shows one UserRanking: the background loads rankDetailImg, and the title is rankDesc with its
 * placeholder filled by the rank.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserRanking
import com.bribemex.kisslive.util.load

@Layout(R.layout.dialog_room_rank_desc)
class RoomRankDescDialog() : BaseDialog() {
    var userRanking: UserRanking? = null

    constructor(userRanking: UserRanking?) :this(){
        this.userRanking = userRanking
    }

    override fun init() {
        // A dialog made with the no-arg constructor has no ranking, so the views keep their layout
        // defaults.
        if (null != userRanking) {
            view?.findViewById<ConstraintLayout>(R.id.descbgIV)
                ?.load(userRanking!!.rankDetailImg)
            // The match is literal and case-sensitive: "Top ${num}" with rank 3 becomes "Top 3".
            view?.findViewById<TextView>(R.id.configTitleV)?.text = userRanking!!.rankDesc.replace(
                "\${num}",
                userRanking!!.rank.toString(),
                false
            )
        }
    }
}
