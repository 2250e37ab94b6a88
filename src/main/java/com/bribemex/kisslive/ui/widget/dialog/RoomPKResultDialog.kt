/*
 * Shows the result of a finished PK from the state held in RoomDataCenter. It draws the winning
 * team's seats, both scores on winner or loser backgrounds, and up to three top senders of the
 * winning side. loadData reads pkState, fills the views, then clears pkState and pkInfo, so it
 * must run after the result arrives. A later call finds no state and draws only the background.
 * Tapping anywhere on the root closes the dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.view.pk.PKResultUserView
import com.bribemex.kisslive.ui.view.pk.PkSeatFourView
import com.bribemex.kisslive.ui.view.pk.PkSeatOneView
import com.bribemex.kisslive.ui.view.pk.PkSeatSixView
import com.bribemex.kisslive.ui.view.pk.PkSeatTwoView
import com.bribemex.kisslive.util.PkResult
import com.bribemex.kisslive.util.StringUtil

@Layout(R.layout.dialog_pk_result)
class RoomPKResultDialog : BaseDialog() {

    override fun init() {
        loadData()
    }

    fun loadData() {
        AppApi.uploadBehavior(
            "聊天室页面",
            null,
            "浏览",
            *arrayOf("PK结果页面", "","",RoomDataCenter.instance.roomId)
        )

        view!!.findViewById<ConstraintLayout>(R.id.root)?.background =
            context?.resources?.getDrawable(R.mipmap.pk_result_bg)
        view!!.findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The result views are filled only when pkState has a result; without one, only the
        // background and the close-on-tap listener are set.
        RoomDataCenter.instance.pkState?.result?.let { result ->

            val winTeamSize = RoomDataCenter.instance.pkState?.pkPersonNum ?: "1"
            view!!.findViewById<FrameLayout?>(R.id.winTeamUsers)?.let { frameLayout ->
                val userView = when (winTeamSize.toInt()) {
                    1 -> PkSeatOneView(frameLayout.context)
                    2 -> PkSeatTwoView(frameLayout.context)
                    4 -> PkSeatFourView(frameLayout.context)
                    6 -> PkSeatSixView(frameLayout.context)
                    else -> null
                }
                // Any winner value other than aWin shows group B, so every non-A outcome is drawn
                // as a B win.
                if (result.winner == PkResult.aWin.value) {
                    userView?.updateUser(true, RoomDataCenter.instance.pkState?.groupA)
                } else {
                    userView?.updateUser(true, RoomDataCenter.instance.pkState?.groupB)
                }
                frameLayout.removeAllViews()
                userView?.let { frameLayout.addView(it) }
                userView?.showPkResult(R.mipmap.ic_pk_head_victory)
            }

            // Both branches of the winner check below assign this before it is read.
            lateinit var groupUserList: List<RoomPKInfoEntity.GroupUser>

            // The a1/b2 and a2/b1 background pairs mark which score belongs to the winner; the
            // top-sender list is taken from the same side.
            if (result.winner == PkResult.aWin.value) {
                view!!.findViewById<ImageView>(R.id.scoreABgIv)?.background = context?.resources?.getDrawable(
                    R.mipmap.pk_result_score_a1_bg)
                view!!.findViewById<ImageView>(R.id.scoreBBgIv)?.background = context?.resources?.getDrawable(
                    R.mipmap.pk_result_score_b2_bg)

                groupUserList = result.groupASendTop

            } else {
                view!!.findViewById<ImageView>(R.id.scoreABgIv)?.background =
                    context?.resources?.getDrawable(R.mipmap.pk_result_score_a2_bg)

                view!!.findViewById<ImageView>(R.id.scoreBBgIv)?.background =
                    context?.resources?.getDrawable(R.mipmap.pk_result_score_b1_bg)

                groupUserList = result.groupBSendTop

            }
            // Scores are widened to Double and formatted through StringUtil.convertNumber.
            view!!.findViewById<TextView?>(R.id.scoreATv)?.text = StringUtil.convertNumber(result.groupAScore.toDouble())
            view!!.findViewById<TextView?>(R.id.scoreBTv)?.text = StringUtil.convertNumber(result.groupBScore.toDouble())

            // All three slots are hidden first, so only as many become visible as there are top
            // senders. For example, a list of two shows userView1 and userView2 and keeps
            // userView3 hidden; entries past the third are ignored.
            view!!.findViewById<PKResultUserView>(R.id.userView1).visibility = View.GONE
            view!!.findViewById<PKResultUserView>(R.id.userView2).visibility = View.GONE
            view!!.findViewById<PKResultUserView>(R.id.userView3).visibility = View.GONE

            groupUserList.forEachIndexed { index, groupUser ->
                if (index == 0) {
                    view!!.findViewById<PKResultUserView>(R.id.userView1)
                        ?.setData(groupUserList[0], 0)
                    view!!.findViewById<PKResultUserView>(R.id.userView1).visibility =
                        View.VISIBLE
                }
                if (index == 1) {
                    view!!.findViewById<PKResultUserView>(R.id.userView2)
                        ?.setData(groupUserList[1], 1)
                    view!!.findViewById<PKResultUserView>(R.id.userView2).visibility =
                        View.VISIBLE
                }
                if (index == 2) {
                    view!!.findViewById<PKResultUserView>(R.id.userView3)
                        ?.setData(groupUserList[2], 2)
                    view!!.findViewById<PKResultUserView>(R.id.userView3).visibility =
                        View.VISIBLE
                }
            }
        }

        // Clearing both fields after rendering means each result is shown once; calling loadData
        // again finds no result to draw.
        RoomDataCenter.instance.pkState = null
        RoomDataCenter.instance.pkInfo = null
    }
}
