/*
 * Bottom dialog that presents one queued game match entry, with its room cover, game icon and a
 * join action. show stores the entry and a callback before showing the dialog. init stamps the
 * entry's version with the opening time and wires the clicks. onDismiss asks GameMatchManager to
 * mark the entry for removal if the dialog stayed open for more than a minute.
 */
package com.bribemex.kisslive.ui.room.gamematch

import android.content.DialogInterface
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.resp.RespRoomOtherData.GameMatchInfo
import com.bribemex.kisslive.ui.widget.dialog.BaseBottomAnimDialog
import com.bribemex.kisslive.util.load
import com.google.android.material.imageview.ShapeableImageView

@Layout(R.layout.game_match_dialog_layout)
class GameMatchDialog : BaseBottomAnimDialog() {

    private var gameMatchInfo: GameMatchInfo? = null
    private var optionCallback: ((String?) -> Unit)? = null

    override fun init() {
        // The opening time in milliseconds is written onto the entry object itself, and onDismiss
        // compares the current time against it.
        gameMatchInfo?.version = System.currentTimeMillis()
        requireView().findViewById<ShapeableImageView?>(R.id.left_header)?.let {
            load(it, gameMatchInfo?.roomCover)
        }
        requireView().findViewById<AppCompatImageView?>(R.id.game_icon)?.let {
            load(it, gameMatchInfo?.gameIcon)
        }

        requireView().findViewById<ConstraintLayout?>(R.id.root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView?>(R.id.join_game)?.setOnClickListener {
            // The entry may have left the manager's queue while the dialog was open, and then the
            // callback gets null instead of a room id.
            if (GameMatchManager.hasElement(gameMatchInfo)) {
                optionCallback?.invoke(gameMatchInfo?.roomId)
            } else {
                optionCallback?.invoke(null)
            }
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        gameMatchInfo?.let {
            // For example, an entry stamped at 1000 ms and dismissed at 62000 ms gives 61000,
            // which is over 60000, so it is marked for removal.
            if (System.currentTimeMillis() - it.version > 60000) {
                GameMatchManager.del(it)
            }
        }
        super.onDismiss(dialog)
    }

    fun show(
        manager: FragmentManager?,
        tag: String?,
        gameInfo: GameMatchInfo,
        callback: (String?) -> Unit
    ) {
        gameMatchInfo = gameInfo
        optionCallback = callback
        show(manager!!, tag)
    }
}
