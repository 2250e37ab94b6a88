/*
 * A bottom dialog that lists a fixed set of games in a three-column grid and, on a tap, hands the
 * chosen game type to the room controller. The list is built once in the class initializer. init
 * turns off refresh and load-more on the wrapping layout and binds the adapter. A tap highlights
 * the item, logs a behavior event, closes this dialog and any playing-game dialog the controller
 * holds, then asks the controller to open the create dialog for that type.
 */
package com.bribemex.kisslive.ui.widget.dialog

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.bean.entity.RoomGameTitleEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomSudCreateGameAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.behavior
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@Layout(R.layout.dialog_sud_create_game)
class RoomSudCreateGameDialog : BaseBottomAnimDialog() {

    /**
     * Filled in the initializer in display order; each entry's gameType is the value passed to
     * showCreateSudDialog, and the name and logo go to the adapter.
     */
    private val titleList: MutableList<RoomGameTitleEntity>

    init {
        titleList = mutableListOf()
        val ludo = RoomGameTitleEntity()
        ludo.gameName = "Ludo"
        ludo.gameLogoRes = R.mipmap.ic_new_ludo_p2p
        ludo.gameType = "ludo"
        titleList.add(ludo)

        val domino = RoomGameTitleEntity()
        domino.gameName = "Domino"
        domino.gameLogoRes = R.mipmap.ic_domino_p2p
        domino.gameType = "domino"
        titleList.add(domino)

        val UMO = RoomGameTitleEntity()
        UMO.gameName = "Umo"
        UMO.gameLogoRes = R.mipmap.ic_umo_p2p
        UMO.gameType = "umo"
        titleList.add(UMO)

        val destiny = RoomGameTitleEntity()
        destiny.gameName = "Billiards"
        destiny.gameLogoRes = R.mipmap.ic_billiards_p2p
        destiny.gameType = "billiards"
        titleList.add(destiny)

        val windfall = RoomGameTitleEntity()
        windfall.gameName = "Baloot"
        windfall.gameLogoRes = R.mipmap.ic_baloot_p2p
        windfall.gameType = "baloot"
        titleList.add(windfall)

        val liarsMaster = RoomGameTitleEntity()
        liarsMaster.gameName = "LiarsMaster"
        // The type differs from the display name here, so the controller receives "cheaterbar"
        // rather than the name.
        liarsMaster.gameType = "cheaterbar"
        liarsMaster.gameLogoRes = R.mipmap.ic_liars_master_p2p
        titleList.add(liarsMaster)

        val monster = RoomGameTitleEntity()
        monster.gameName = "MonsterCrush"
        monster.gameType = "matcher"
        monster.gameLogoRes = R.mipmap.ic_monster_p2p
        titleList.add(monster)

        val ladderSnake = RoomGameTitleEntity()
        ladderSnake.gameName = "SnakesandLadders"
        ladderSnake.gameType = "snakeladder"
        ladderSnake.gameLogoRes = R.mipmap.ic_snakes_p2p
        titleList.add(ladderSnake)

        val carrom = RoomGameTitleEntity()
        // Unlike the other entries, the display name here is lower-case and equal to the type.
        carrom.gameName = "carrom"
        carrom.gameType = "carrom"
        carrom.gameLogoRes = R.mipmap.ic_clobber_p2p
        titleList.add(carrom)
    }

    private fun setRoomThemeList() {
        val adapter = RoomSudCreateGameAdapter(titleList)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.notifySingle(position)
            // The item is read back from adapter.data and cast, so the list must hold only
            // RoomGameTitleEntity items.
            onClick(adapter.data[position] as RoomGameTitleEntity)
        }
        requireView().findViewById<RecyclerView>(R.id.sudCreateGameList)?.let {
            // Three vertical columns; the nine entries fill three rows.
            it.layoutManager = GridLayoutManager(it.context, 3, RecyclerView.VERTICAL, false)
            it.adapter = adapter
            ViewUtil.setNoFlash(it)
        }
    }

    override fun init() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sudCreateGameRefresh)?.run {
            // The list is fixed, so both pull gestures are turned off.
            setEnableLoadMore(false)
            setEnableRefresh(false)
        }
        setRoomThemeList()
    }

    fun onClick(entity: RoomGameTitleEntity?) {
        entity?.let {
            // Records the create-game choice, with the game type as the last value, before any
            // dialog is closed.
            behavior(
                "聊天室页面",
                true,
                "对战游戏大厅列表",
                "创建游戏",
                it.gameType
            )
            this.dismissAllowingStateLoss()
            // The controller's reference is cleared after the dismiss call, so later checks of it
            // see no stale dialog.
            RoomDataCenter.instance.controller.roomPlayingGameDialog?.dismissAllowingStateLoss()
            RoomDataCenter.instance.controller.roomPlayingGameDialog = null
            // Called only after both dismissals are requested.
            RoomDataCenter.instance.controller.showCreateSudDialog(it.gameType)
        }
    }
}
