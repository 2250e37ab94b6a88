/*
 * Fills a list of game tables open in a room, one row per table, with the game's logo, a join or
 * watch button, a strip of player avatars and the table's reward values. Each bind rebuilds the
 * avatar strip from scratch: one round avatar per seated player, then empty placeholders up to the
 * table's seat count. Button taps go to joinDominoClickListener, which is asked to join or watch
 * depending on the table status at the time of the tap. The reward area switches between a
 * free-mode label and one or two reward boxes filled from a comma-separated string.
 */
package com.bribemex.kisslive.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bribemex.kisslive.R
import com.bribemex.kisslive.net.bean.resp.RoomPlayingGame
import com.bribemex.kisslive.nim.ImageLoaderKit
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.Loader
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.isFreeMode
import com.bribemex.kisslive.util.dpInt
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.visible

class RoomPlayingGameAdapter(data: MutableList<RoomPlayingGame>) :
    BaseQuickAdapter<RoomPlayingGame, BaseViewHolder>(
        R.layout.item_room_playing_game,
        data
    ) {

    interface JoinDominoClickListener {
        fun join(playing: RoomPlayingGame)
        fun watch(playing: RoomPlayingGame)
    }

    /**
     * Receives join and watch taps; while it is null, tapping the row button does nothing.
     */
    var joinDominoClickListener: JoinDominoClickListener? = null

    override fun convert(holder: BaseViewHolder?, item: RoomPlayingGame?) {
        if (item == null || holder == null) return

        // Unknown table types fall back to the domino logo
        val gameLogo = holder.getImageView(R.id.playing_game_logo)
        // Matching is exact and case-sensitive, so a value such as "Ludo" also falls back to the
        // domino logo.
        gameLogo?.setImageResource(
            when (item.gameTableType) {
                "domino" -> R.mipmap.ic_domino_p2p
                "ludo" -> R.mipmap.ic_new_ludo_p2p
                "billiards" -> R.mipmap.ic_billiards_p2p
                "umo" -> R.mipmap.ic_umo_p2p
                "snakeladder" -> R.mipmap.ic_snakes_enter
                "carrom" -> R.mipmap.ic_clobber_enter
                "matcher" -> R.mipmap.ic_monster_enter
                "cheaterbar" -> R.mipmap.ic_liars_master_enter
                "baloot" -> R.mipmap.ic_baloot_p2p
                else -> R.mipmap.ic_domino_p2p
            }
        )

        val joinDomino = holder.getView<TouchDownTextView>(R.id.playing_game_join)
        if (joinDomino != null) {
            // Only the status PREPARING offers joining; every other value turns the button into a
            // watch button.
            joinDomino.text = mContext?.resources?.getString(
                if (item.tableStatus == "PREPARING") R.string.domino_join_room else R.string.domino_watch
            )
            // The status is checked again inside the listener, so the callback chosen follows the
            // item's status at tap time.
            joinDomino.setOnClickListener {
                if (item.tableStatus == "PREPARING") {
                    joinDominoClickListener?.join(item)
                } else {
                    joinDominoClickListener?.watch(item)
                }
            }
        }

        val playingUserLL = holder.getView<LinearLayoutCompat>(R.id.playingUserLL)
        playingUserLL?.run {
            // Rows are recycled, so the strip is emptied first; without this, avatars from an
            // earlier table would stay and the new ones would be appended after them.
            removeAllViews()
            val tableSeatUserDetailList = item.tableSeatUserDetailList
            if (!tableSeatUserDetailList.isNullOrEmpty()) {
                // Each seated player gets a 31dp pill-shaped, centre-cropped avatar, loaded from
                // their head image with a 100x100 size suffix and ImageLoaderKit's default image
                // passed to the loader.
                tableSeatUserDetailList.forEach { tableSeatUserDetailEntity ->
                    val shapeableImageView = ShapeableImageView(this.context)
                    val shapeAppearanceModel = shapeableImageView.shapeAppearanceModel
                        .toBuilder()
                        .setAllCornerSizes(ShapeAppearanceModel.PILL)
                        .build()
                    shapeableImageView.shapeAppearanceModel = shapeAppearanceModel
                    shapeableImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    addView(shapeableImageView)
                    shapeableImageView.layoutParams =
                        LinearLayoutCompat.LayoutParams(31.dpInt, 31.dpInt)
                    shapeableImageView.layout(3.dpInt, 0, 0, 0)
                    Loader.load(
                        StringUtil.getImageUrl(
                            tableSeatUserDetailEntity.headImage,
                            "_100x100_0_100"
                        ), shapeableImageView, ImageLoaderKit.getDefaultImage()
                    )
                }

                // Fill the remaining seats with empty placeholders
                if (tableSeatUserDetailList.size < item.seatsNum ?: 0) {
                    // Example: seatsNum 4 with 2 players adds placeholders for indexes 2 and 3, so
                    // the strip shows 4 circles; a null seatsNum counts as 0 and adds none.
                    for (element in tableSeatUserDetailList.size until (item.seatsNum ?: 0)) {
                        val shapeableImageView = ShapeableImageView(this.context)
                        val shapeAppearanceModel = shapeableImageView.shapeAppearanceModel
                            .toBuilder()
                            .setAllCornerSizes(ShapeAppearanceModel.PILL)
                            .build()
                        shapeableImageView.shapeAppearanceModel = shapeAppearanceModel
                        shapeableImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        addView(shapeableImageView)
                        shapeableImageView.layoutParams =
                            LinearLayoutCompat.LayoutParams(31.dpInt, 31.dpInt)
                        shapeableImageView.layout(3.dpInt, 0, 0, 0)
                        shapeableImageView.setImageResource(R.mipmap.ic_room_game_list_no_user)
                    }
                }

                this.visible()
            } else {
                // A table with no seated players hides the whole strip, so no placeholders are
                // drawn even when seatsNum is above zero.
                this.gone()
            }
        }


        // When isFreeMode accepts the reward string, the free-mode label replaces both reward
        // boxes.
        if (isFreeMode(item.gameTableConfig?.rewardGoldsJson)) {
            val playingGameType = holder.getView<AppCompatTextView>(R.id.playingGameType)
            playingGameType?.run {
                playingGameType.text =
                    playingGameType.context?.resources?.getString(R.string.title_free_mode)
                playingGameType.visible()
            }
            holder.getView<View>(R.id.gameRewardLayout1).gone()
            holder.getView<View>(R.id.gameRewardLayout2).gone()
        } else {
            val playingGameType = holder.getView<AppCompatTextView>(R.id.playingGameType)
            playingGameType?.run {
                playingGameType.gone()
            }
            val rewardGoldsJson = item.gameTableConfig?.rewardGoldsJson
            rewardGoldsJson?.let { rewardGoldsJson ->
                if (rewardGoldsJson.contains(",")) {
                    holder.getView<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                    holder.getView<LinearLayoutCompat>(R.id.gameRewardLayout2)?.visible()
                    rewardGoldsJson.split(",").run {
                        holder.getView<AppCompatTextView>(R.id.playingGameTwoType_one).text = this[0]
                        holder.getView<AppCompatTextView>(R.id.playingGameThreeType_one).text =
                            this[1]
                    }
                } else {
                    // Without a comma, the whole string goes into the first box and the second box
                    // is hidden.
                    holder.getView<LinearLayoutCompat>(R.id.gameRewardLayout1)?.visible()
                    holder.getView<LinearLayoutCompat>(R.id.gameRewardLayout2)?.gone()
                    holder.getView<AppCompatTextView>(R.id.playingGameTwoType_one).text =
                        rewardGoldsJson
                }
            }
        }
    }
}
