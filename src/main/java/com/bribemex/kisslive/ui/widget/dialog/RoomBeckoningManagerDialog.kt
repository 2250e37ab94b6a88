/*
 * Bottom dialog that shows the room's seats as a grid of twenty seat views and lets the user pick
 * occupied seats, then sends a request to clear beckoning for those seat numbers. init gathers the
 * views into seatViews, numbers each by its position, hides unused seats according to the room's
 * seat count and fills them from the current seat users before registering as a seat data
 * listener. The selection is kept as user ids in selectedIds and is turned back into seat numbers
 * by getSelectedSeats when needed. Seat clicks and seat updates both rerun tryRefreshSwitch and
 * tryEnableButton, so the all-seats switch and the clear button follow the selection.
 */
package com.bribemex.kisslive.ui.widget.dialog

import android.util.SparseIntArray
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bribemex.kisslive.R
import com.bribemex.kisslive.interfaces.Layout
import com.bribemex.kisslive.net.apis.ChatRoomApi
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.model.RoomMsg
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.model.RoomUserRelation
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomSeatDataListener
import com.bribemex.kisslive.room.ui.widget.RoomSeatView
import com.bribemex.kisslive.ui.widget.TouchDownTextView
import com.bribemex.kisslive.util.clear
import com.bribemex.kisslive.util.gone
import com.bribemex.kisslive.util.inVisible
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.visible
import com.kyleduo.switchbutton.SwitchButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.github.penfeizhou.animation.webp.WebPDrawable

@Layout(R.layout.dialog_room_beckoning_manager)
class RoomBeckoningManagerDialog : BaseBottomAnimDialog(), RoomSeatDataListener {
    /**
     * Drawable passed to showFlag to mark a selected seat; every flag shown by this dialog uses
     * it.
     */
    private val flagRes = R.drawable.shape_secondary_round
    /**
     * Holds user ids, not seat numbers, so a selected user's flag is shown again wherever
     * onSeatUserChange next reports them sitting.
     */
    private var selectedIds = ArrayList<String>()
    /**
     * Null before init and after onDestroyView; position in the list equals the seat number,
     * because init calls setSeatNumber with each view's index.
     */
    private var seatViews: ArrayList<RoomSeatView>? = null

    /**
     * A blank user id marks an empty seat, so only occupied seats contribute, in seat order.
     */
    private fun getAllSeatUsersIds(): ArrayList<String> {
        val ids = ArrayList<String>()
        seatViews?.forEach {
            val userId = it.getSeatUser().userId
            if (!userId.isBlank()) {
                ids.add(userId)
            }
        }
        return ids
    }

    /**
     * Maps the selection back to seat numbers; a selected id whose user no longer sits anywhere is
     * dropped here, so this can be empty while selectedIds is not.
     */
    private fun getSelectedSeats(): ArrayList<Int> {
        val seats = ArrayList<Int>()
        seatViews?.forEach {
            val userId = it.getSeatUser().userId
            if (!userId.isBlank() && selectedIds.contains(userId)) {
                seats.add(it.getSeatNumber())
            }
        }
        return seats
    }

    /**
     * Clears the animated drawable before hiding the view, so the animation is not left on the
     * gone view.
     */
    private fun hideLoading() {
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.clear()
        requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.gone()
    }

    override fun setupSeatViewGroup() {

    }

    /**
     * Toggles the seat's user in or out of the selection; clicks on empty seats change nothing.
     */
    private fun onSeatClick(seatView: RoomSeatView) {
        val userId = seatView.getSeatUser().userId
        if (userId.isBlank()) {
            return
        }
        if (selectedIds.contains(userId)) {
            selectedIds.remove(userId)
            seatView.hideFlag()
        } else {
            selectedIds.add(userId)
            seatView.showFlag(flagRes)
        }
        tryRefreshSwitch()
        tryEnableButton()
    }

    // A row is shown only while at least one of its five seats is visible.
    private fun refreshLine() {
        // Rows hold seats 0 to 4, 5 to 9, 10 to 14 and 15 to 19; a seat made invisible rather than
        // gone still counts as not visible here.
        requireView().findViewById<LinearLayout>(R.id.line0)?.let {
            val isVisible = requireView().findViewById<RoomSeatView>(R.id.seatView0)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView1)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView2)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView3)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView4)?.visibility == View.VISIBLE
            if (isVisible) {
                it.visible()
            } else {
                it.gone()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.line1)?.let {
            val isVisible = requireView().findViewById<RoomSeatView>(R.id.seatView5)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView6)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView7)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView8)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView9)?.visibility == View.VISIBLE
            if (isVisible) {
                it.visible()
            } else {
                it.gone()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.line2)?.let {
            val isVisible = requireView().findViewById<RoomSeatView>(R.id.seatView10)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView11)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView12)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView13)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView14)?.visibility == View.VISIBLE
            if (isVisible) {
                it.visible()
            } else {
                it.gone()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.line3)?.let {
            val isVisible = requireView().findViewById<RoomSeatView>(R.id.seatView15)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView16)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView17)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView18)?.visibility == View.VISIBLE
                    || requireView().findViewById<RoomSeatView>(R.id.seatView19)?.visibility == View.VISIBLE
            if (isVisible) {
                it.visible()
            } else {
                it.gone()
            }
        }
    }

    /**
     * The animation is decoded from an asset using the controller's context; if that context is
     * not available, no loading view is shown.
     */
    private fun showLoading() {
        RoomDataCenter.instance.controller.mContext?.get()?.let {
            val decoder = AssetStreamLoader(it, "loading.webp")
            val drawable = WebPDrawable(decoder)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.setImageDrawable(drawable)
            requireView().findViewById<AppCompatImageView>(R.id.loadingView)?.visible()
        }
    }

    // The switch is on only when every occupied seat is selected.
    private fun tryRefreshSwitch() {
        // Starts true, so with no occupied seats the loop leaves it true.
        var isAllChecked = true
        seatViews?.forEach {
            val userId = it.getSeatUser().userId
            if (userId.isBlank()) {
                // Only skips to the next seat; the loop over the remaining seats goes on.
                return@forEach
            }
            if (!selectedIds.contains(userId)) {
                isAllChecked = false
                return@forEach
            }
        }
        // The isNotEmpty check keeps the switch off when nothing is selected, including a room
        // with no occupied seats; setCheckedNoEvent keeps the switch listener from firing and
        // rewriting the selection.
        requireView().findViewById<SwitchButton>(R.id.allSeatSwitchButton)?.setCheckedNoEvent(isAllChecked && selectedIds.isNotEmpty())
    }

    private fun updateBeckoning() {
        if (selectedIds.isEmpty()) {
            return
        }
        // Seats can be empty even with ids selected, when all selected users have left their
        // seats; no request is sent then.
        val seats = getSelectedSeats()
        if (seats.isEmpty()) {
            return
        }
        showLoading()
        // Sends the room id with the selected seat numbers; the subscription is bound to this
        // dialog's lifecycle through AutoDispose, and the selection is kept after every outcome.
        ChatRoomApi.clearRoomBeckoning(RoomDataCenter.instance.roomId, seats).`as`(
            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@RoomBeckoningManagerDialog))
        ).subscribe(object : DefaultSubscriber<Any>() {

            override fun onApiError(code: Int, message: String?, extras: Any?) {
                message.toast()
                hideLoading()
            }

            override fun onNetError(msg: String?) {
                R.string.net_error.toast()
                hideLoading()
            }

            override fun onSuccess(data: Any?) {
                R.string.successfully.toast()
                hideLoading()
            }
        })
    }

    override fun init() {
        if (context == null) {
            return
        }
        // If the color cannot be read, nick text keeps the seat view's own color.
        val editTextColor = context?.resources?.getColor(R.color.app_black)
        val seatView0 = requireView().findViewById<RoomSeatView>(R.id.seatView0)
        val seatView1 = requireView().findViewById<RoomSeatView>(R.id.seatView1)
        val seatView2 = requireView().findViewById<RoomSeatView>(R.id.seatView2)
        val seatView3 = requireView().findViewById<RoomSeatView>(R.id.seatView3)
        val seatView4 = requireView().findViewById<RoomSeatView>(R.id.seatView4)
        val seatView5 = requireView().findViewById<RoomSeatView>(R.id.seatView5)
        val seatView6 = requireView().findViewById<RoomSeatView>(R.id.seatView6)
        val seatView7 = requireView().findViewById<RoomSeatView>(R.id.seatView7)
        val seatView8 = requireView().findViewById<RoomSeatView>(R.id.seatView8)
        val seatView9 = requireView().findViewById<RoomSeatView>(R.id.seatView9)
        val seatView10 = requireView().findViewById<RoomSeatView>(R.id.seatView10)
        val seatView11 = requireView().findViewById<RoomSeatView>(R.id.seatView11)
        val seatView12 = requireView().findViewById<RoomSeatView>(R.id.seatView12)
        val seatView13 = requireView().findViewById<RoomSeatView>(R.id.seatView13)
        val seatView14 = requireView().findViewById<RoomSeatView>(R.id.seatView14)
        val seatView15 = requireView().findViewById<RoomSeatView>(R.id.seatView15)
        val seatView16 = requireView().findViewById<RoomSeatView>(R.id.seatView16)
        val seatView17 = requireView().findViewById<RoomSeatView>(R.id.seatView17)
        val seatView18 = requireView().findViewById<RoomSeatView>(R.id.seatView18)
        val seatView19 = requireView().findViewById<RoomSeatView>(R.id.seatView19)
        seatViews = ArrayList(
            mutableListOf(
                seatView0,
                seatView1,
                seatView2,
                seatView3,
                seatView4,
                seatView5,
                seatView6,
                seatView7,
                seatView8,
                seatView9,
                seatView10,
                seatView11,
                seatView12,
                seatView13,
                seatView14,
                seatView15,
                seatView16,
                seatView17,
                seatView18,
                seatView19
            )
        )
        // Each view's index becomes its seat number and its tag, which getSelectedSeats and the
        // switch listener rely on.
        seatViews?.forEachIndexed { index, seatView ->
            seatView.setSeatNumber(index)
            seatView.setTag(index)
            seatView.setNickTextSize(10f)
            if (editTextColor != null) {
                seatView.setNickTextColor(editTextColor)
            }
            seatView.setAvatarHolder(R.mipmap.ic_user_empty_circle)
            seatView.setLockHolder(R.mipmap.ic_user_lock_circle)
            seatView.setBorderEnabled(false)
            seatView.getView().setOnClickListener {
                onSeatClick(seatView)
            }
            // Unused seats keep their space while their row is partly in use, otherwise they are removed.
            if (index >= RoomDataCenter.instance.seatNum) {
                // Example with seatNum 8: seats 8 and 9 pass index < 10 with seatNum > 5 and stay
                // invisible, while 10 to 19 are gone. With seatNum 3, seats 3 and 4 are invisible
                // and 5 onward are gone; seats 15 to 19 are gone whenever unused.
                if ((index < 5) || (RoomDataCenter.instance.seatNum > 5 && index < 10) || (RoomDataCenter.instance.seatNum > 10 && index < 15)) {
                    seatView.inVisible()
                } else {
                    seatView.gone()
                }
            } else {
                seatView.visible()
            }
        }
        refreshLine()

        // Switching on selects every occupied seat's user, replacing any earlier selection; the
        // seat numbers from getSelectedSeats index seatViews directly.
        requireView().findViewById<SwitchButton>(R.id.allSeatSwitchButton)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedIds.clear()
                selectedIds.addAll(getAllSeatUsersIds())
                getSelectedSeats().forEach {
                    seatViews?.get(it)?.showFlag(flagRes)
                }
            } else {
                selectedIds.clear()
                seatViews?.forEach {
                    it.hideFlag()
                }
            }
            // The switch state is not recomputed here, since the user just set it.
            tryEnableButton()
        }
        requireView().findViewById<TouchDownTextView>(R.id.clearTv)?.setOnClickListener {
            updateBeckoning()
        }
        // Fills the seats from the users already known, before registering, so the grid is not
        // empty until the next update.
        for (entry in RoomDataCenter.instance.mOnSeatUsers) {
            onSeatUserChange(
                "RoomBeckoningManagerDialog:init",
                entry.value,
                true
            )
        }
        // Registered with true here and removed with false in onDetach.
        RoomDataObserver.instance.registerSeatDataObserver(this, true)
        RoomDataCenter.instance.controller.mChatRoomController?.getChatRoomQueue("RoomBeckoningManagerDialog:init")
    }

    override fun getLocation() {

    }

    override fun playEmoji(msg: RoomMsg) {

    }

    /**
     * Entry i of the beckoning list goes to seat i; the seat at beckoningFirstIndex gets true as
     * the second argument. Example: a list of 3 entries sets seats 0 to 2 and clears seats 3 to
     * 19.
     */
    override fun onBeckoningChange() {
        val beckoningList = RoomDataCenter.instance.beckoningList
        if (seatViews == null) {
            return
        }
        // Size of the view list, twenty after init, not the room's seat count.
        val seatNum = seatViews?.size ?: 0
        if (!beckoningList.isNullOrEmpty()) {
            for (i in 0 until seatNum) {
                if (i < beckoningList.size) {
                    val time = beckoningList[i]
                    seatViews?.get(i)?.setBeckoning(
                        time, i == RoomDataCenter.instance.beckoningFirstIndex
                    )
                } else {
                    seatViews?.get(i)?.setBeckoning(null, false)
                }
            }
        } else {
            seatViews?.forEach {
                it.setBeckoning(null, false)
            }
        }
    }

    /**
     * Drops the views and the selection; the seat data listener stays registered until onDetach.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        seatViews?.clear()
        seatViews = null
        selectedIds.clear()
    }

    override fun onDetach() {
        RoomDataObserver.instance.registerSeatDataObserver(this, false)
        super.onDetach()
    }

    override fun onAudioSpeakerChange(speakers: SparseIntArray) {

    }

    override fun onMagicGiftChange(
        fromUserId: String,
        fromGiftCode: String?,
        toGiftCode: String?
    ) {

    }

    override fun onMyMicMuteChanged(muted: Boolean, isSelfAction: Boolean) {

    }

    override fun onMyMicMuteChanged(userId: String, mute: Boolean) {

    }

    override fun onSeatRelationChange(uid: String, relation: RoomUserRelation?) {

    }

    /**
     * Each user in the batch goes through the single-user handler with isEnter true.
     */
    override fun onSeatUserChange(onSeatUsers: ArrayList<RoomUser>) {
        onSeatUsers.forEach {
            onSeatUserChange("RoomBeckoningManagerDialog : onSeatUserChange", it, true)
        }
    }

    override fun onSeatUserChange(from: String, user: RoomUser, isEnter: Boolean) {
        // Seat numbers with no matching view are ignored, as is every update while seatViews is
        // null, since its size then counts as zero.
        if ((seatViews?.size ?: 0) <= user.seatNum) {
            return
        }
        val seatView = seatViews?.get(user.seatNum) ?: return
        seatView.updateSeatUser("RoomBeckoningManagerDialog : onSeatUserChange", user)
        // An empty seat never shows a flag, but a departed user's id stays in selectedIds, so
        // their flag returns if they sit again.
        if (user.userId.isBlank()) {
            seatView.hideFlag()
        } else {
            if (selectedIds.contains(user.userId)) {
                seatView.showFlag(flagRes)
            } else {
                seatView.hideFlag()
            }
        }
        tryRefreshSwitch()
        tryEnableButton()
    }

    /**
     * Enabled only while at least one selected user currently sits on a seat, the same condition
     * updateBeckoning checks before sending.
     */
    private fun tryEnableButton() {
        requireView().findViewById<TouchDownTextView>(R.id.clearTv)?.let {
            val seats = getSelectedSeats()
            it.isEnabled = seats.isNotEmpty()
        }
    }
}
