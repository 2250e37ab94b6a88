/*
 * Shows the users on seats now in a five-column grid for picking a PK participant, and tints the
 * background by team. initView and refreshList both rebuild the list from RoomDataCenter's on-seat
 * users. The adapter they share is only created when the first build is not empty. setPopBg looks
 * the container up through contentView and acts only once that view exists.
 */
package com.bribemex.kisslive.ui.widget.pop

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.navigate.NativeDataHolder
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.ui.adapter.RoomPkPickUserAdapter
import com.bribemex.kisslive.util.ViewUtil
import com.bribemex.kisslive.util.dp

//房间PK选择上麦用户
class RoomPKPickUserPop(context: Context?) : CommonPopupWindow(
    context, R.layout.pop_room_pk_pick_user
) {

    companion object {
        /**
         * The NativeDataHolder key for the flag that tells the adapter which team is picking. A
         * missing value counts as false.
         */
        @JvmStatic
        val isATeamTag = "isATeamTag"
    }

    interface OnPKItemSelectedListener {
        fun onItemSelected(user: RoomPKInfoEntity.GroupUser)
    }

    var adapter: RoomPkPickUserAdapter? = null
    var listData: MutableList<RoomPKInfoEntity.GroupUser>? = null
    var listener: OnPKItemSelectedListener? = null

    /**
     * Copies fields from each on-seat user into a new GroupUser, so the adapter works on its own
     * objects rather than the room's map values. The order follows the map's iteration order.
     */
    private fun getUsersListData(): MutableList<RoomPKInfoEntity.GroupUser> {
        val onSeatUsers = RoomDataCenter.getInstance().mOnSeatUsers
        val list = mutableListOf<RoomPKInfoEntity.GroupUser>()
        for (mutableEntry in onSeatUsers) {
            list.add(RoomPKInfoEntity().GroupUser().apply {
                this.headImg = mutableEntry.value.headImg
                this.nickName = mutableEntry.value.nickName
                this.userId = mutableEntry.value.userId
                this.pkInATeam = mutableEntry.value.pkInATeam
                this.pkInBTeam = mutableEntry.value.pkInBTeam
            })
        }
        return list
    }

    override fun initView() {
        listData = getUsersListData()
        // With no one seated at creation, adapter stays null and the grid gets no layout manager,
        // adapter or spacing. Later refreshList calls then do nothing.
        if (listData?.isNotEmpty() == true) {
            adapter = RoomPkPickUserAdapter(listData!!)
            adapter?.isATeam = NativeDataHolder.removeData(isATeamTag, false) as Boolean? ?: false

            adapter?.setOnItemClickListener { _, _, position ->
                val item = adapter?.data?.get(position)
                // Rows with a null or blank userId are ignored, so listener only hears about users
                // that have an id.
                if (item != null) {
                    if (!item.userId.isNullOrBlank()) {
                        listener?.onItemSelected(item)
                    }
                }
            }
            val recyclerView = contentView.findViewById<RecyclerView>(R.id.onSeatRecyclerView)
            recyclerView.layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
            recyclerView.adapter = adapter
            ViewUtil.setNoFlash(recyclerView)
            // Every side of each cell gets 5 dp, so neighbouring cells sit 10 dp apart and the
            // outer edge gets 5 dp.
            val offset = 5.dp.toInt()
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.set(offset, offset, offset, offset)
                }
            })
        }
    }

    fun refreshList() {
        listData = getUsersListData()
        adapter?.setNewData(listData)
    }

    fun setPopBg(aTeam: Boolean) {
        contentView?.findViewById<ConstraintLayout>(R.id.container)?.apply {
            this.setBackgroundResource(
                if (aTeam) R.mipmap.bg_pk_pick_person_red else R.mipmap.bg_pk_pick_person_blue
            )
            // In right-to-left layouts the container is mirrored around its vertical axis.
            // Otherwise its rotation is reset to 0.
            this.rotationY = if (ViewUtil.isRtl()) 180f else 0f
        }
    }
}
