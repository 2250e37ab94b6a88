/*
 * Shows the end-of-game screen for a ludo round. The ranking list stored under "ludo_ranking" is
 * read from NativeDataHolder, and the current account's place in it picks a win, loss or escape
 * title, an SVGA animation and a tracking event. The full list is then bound to a vertical
 * RecyclerView through LudoFinishRankingAdapter.
 */
package com.bribemex.kisslive.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.model.UserEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.LudoFinishRankingAdapter
import com.bribemex.kisslive.ui.fragment.base.BaseFragment
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.ludoBehaviorTitle
import com.opensource.mysvgaex.SimpleSVGAManage
import com.opensource.svgaplayer.SVGAImageView

@Layout(R.layout.fragment_ludo_finish)
class LudoFinishFragment : BaseFragment() {

    override fun initView(view: View?) {
        // If nothing is stored under the key, or the value is null, initView returns at once and
        // the title and list stay unpopulated.
        val list = NativeDataHolder.removeData("ludo_ranking") as List<UserEntity>? ?: return
        var position = -1
        var isEsc = false
        // The whole list is scanned, so if the account appears more than once the last match sets
        // isEsc. position comes from indexOf, which returns the first element equal to that user.
        for (user in list) {
            if (user.userId == UserAccountProvider.instance().userId) {
                position = list.indexOf(user)
                isEsc = user.isEsc ?: false
            }
        }
        // position stays -1 when the account is not in the list, for example a viewer who did not
        // play. In that case only the win animation plays and the title text is left as it is.
        if (position > -1) {
            // In each branch the tracking call and the animation run as side effects. The branch's
            // last expression, the string resource, becomes the title.
            this.view!!.findViewById<TextView>(R.id.tv)?.text = if (isEsc) {
                behavior(
                    ludoBehaviorTitle,
                    false,
                    "游戏结束",
                    "逃跑",
                    RoomDataCenter.instance.roomId
                )
                show(false)
                context?.getString(R.string.ludo_escape)
            } else {
                // Every place except the last counts as a win. With four players, indexes 0 to 2
                // win and index 3 loses.
                if (position < list.size - 1) {
                    behavior(
                        ludoBehaviorTitle,
                        false,
                        "游戏结束",
                        "胜利",
                        RoomDataCenter.instance.roomId
                    )
                    show(true)
                    context?.getString(R.string.ludo_win)
                } else {
                    behavior(
                        ludoBehaviorTitle,
                        false,
                        "游戏结束",
                        "失败",
                        RoomDataCenter.instance.roomId
                    )
                    show(false)
                    context?.getString(R.string.ludo_failure)
                }
            }
        } else {
            show(true)
        }
        this.view!!.findViewById<RecyclerView>(R.id.recycler)?.also {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = LudoFinishRankingAdapter(list)
        }
    }

    /**
     * Plays ludo_win.svga or ludo_lose.svga from assets. Nothing happens if the layout has no svga
     * view.
     */
    private fun show(win: Boolean) {
        val svga = view!!.findViewById<SVGAImageView>(R.id.svga) ?: return
        SimpleSVGAManage.decodeFromAssetsAndAutoPlay(svga, if (win) "ludo_win.svga" else "ludo_lose.svga")
    }
}
