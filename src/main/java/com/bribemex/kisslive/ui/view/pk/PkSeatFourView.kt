/*
 * Shows one PK team as four seat views filled from a group-user list, and starts a ripple on a
 * seat when that user is reported speaking. updateUser clears the shared screen-location maps in
 * RoomDataCenter and binds the first four users, in list order, to pkSeat1 through pkSeat4. It
 * also records each seat in viewMap by identityId and, after the first layout, stores each seat's
 * screen position by userId. onAudioSpeakerChange and showPkResult reach seats only through
 * viewMap. The speaker listener is registered in initView and removed on detach, which also
 * empties viewMap.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.ViewTreeObserver
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomPkAudioSpeakerListener
import com.bribemex.kisslive.ui.widget.BasePkSeatConstraintLayout
import com.bribemex.kisslive.ui.widget.PkSeatClickListener

class PkSeatFourView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePkSeatConstraintLayout(context, attributeSet, defStyleAttr), RoomPkAudioSpeakerListener {
    /**
     * Size values passed unchanged to every PkSeatView.updateUser call; seatWidth is also
     * published as RoomDataCenter.pkSeatWidth.
     */
    private val bgWidth: Int = 55
    private val seatWidth: Int = 45
    private val rippleWidth: Int = 47
    private val nameMarginTop: Int = 6
    /**
     * Seat views keyed by the user's identityId, or by "-1" to "-4" for seats 1 to 4 when
     * identityId is null, so seats without an id do not overwrite each other. Two users with the
     * same identityId leave only the later seat in the map.
     */
    private val viewMap: MutableMap<String, PkSeatView?> = mutableMapOf()

    override fun initView() {
        inflate(context, R.layout.layout_pk_seat_four, this)
        // Paired with the false registration in onDetachedFromWindow, which removes this listener.
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, true)
    }

    override fun onAudioSpeakerChange(speakers: SparseIntArray) {
        try {
            for (i in 0 until speakers.size()) {
                // Keys are speaker ids, compared as decimal strings against viewMap keys; the
                // value at each index is read but not used.
                val user = speakers.keyAt(i)
                speakers.valueAt(i)
                for ((key, pkSeatView) in viewMap) {
                    // Key 0 stands for the local user and is matched through the account's
                    // agoraUID, or an empty string when that is null. If that finds no seat, the
                    // key is still compared as "0" below.
                    if (user == 0) {
                        val agoraUid = UserAccountProvider.instance().agoraUID ?: ""
                        if (agoraUid == key) {
                            pkSeatView?.startRipple()
                            // The break ends the seat scan for this speaker only, so each speaker
                            // starts at most one ripple, on the first matching seat in map order.
                            break
                        }
                    }
                    if (user.toString() == key) {
                        pkSeatView?.startRipple()
                        break
                    }
                }
            }
        } catch (throwable: Exception) {
            // Any exception while matching is printed, and the rest of this batch of speakers is
            // skipped.
            throwable.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        // With viewMap empty, later speaker and result calls do nothing until updateUser fills it
        // again.
        viewMap.clear()
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, false)
        super.onDetachedFromWindow()
    }

    /**
     * Reaches only seats registered by the last updateUser that filled them. After detach, nothing
     * is shown.
     */
    override fun showPkResult(type: Int) {
        viewMap.forEach { (_, pkSeatView) ->
            pkSeatView?.showResult(type)
        }
    }

    override fun updateUser(
        isATeam: Boolean,
        groupUserList: List<RoomPKInfoEntity.GroupUser>?
    ) {
        // Both teams' location maps are cleared whichever team isATeam names, and before the size
        // checks, so even a rejected list wipes the stored positions.
        RoomDataCenter.getInstance().pkLocationA?.clear()
        RoomDataCenter.getInstance().pkLocationB?.clear()
        RoomDataCenter.getInstance().pkSeatWidth = seatWidth
        if (groupUserList.isNullOrEmpty()) {
            return
        }
        // With fewer than four users, the seats and viewMap stay as they were; users past the
        // fourth are ignored.
        if (groupUserList.size < 4) {
            return
        }
        // Cleared only once the list is accepted, so the map holds exactly the seats bound below.
        viewMap.clear()
        groupUserList[0].apply {
            val pkSeatView = findViewById<PkSeatView?>(R.id.pkSeat1)
            // The first argument is the seat position 0 to 3, which matches the list index.
            pkSeatView?.updateUser(
                0,
                isATeam,
                this,
                bgWidth,
                seatWidth,
                rippleWidth,
                nameMarginTop
            )
            pkSeatView?.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(position: Int) {
                    // The base-class listener is read at click time, so a listener set after
                    // updateUser still receives clicks; with none set, the click is dropped.
                    mPkSeatClickListener?.onSeatClick(position)
                }
            })
            if (pkSeatView != null) {
                viewMap[this.identityId ?: "-1"] = pkSeatView
            }
            // Screen position is known only after layout, so it is captured on the first global
            // layout pass. Inside the callback, pkSeatView is non-null because the safe-call chain
            // registers the listener only for a found view.
            pkSeatView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val pkSeatViewLocation = IntArray(2)
                    pkSeatView.getLocationOnScreen(pkSeatViewLocation)
                    if (isATeam) {
                        // The entry holds [x, y] and is keyed by userId, not by identityId as in
                        // viewMap. A null userId uses an empty key, so several such users share
                        // one entry and the last one laid out wins.
                        RoomDataCenter.getInstance().pkLocationA?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    }
                    // Removing itself makes this a one-time capture, so later layout changes do
                    // not update the stored position.
                    pkSeatView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }

        // Seats 2 to 4 repeat seat 1's steps, each with its own view id, position and fallback
        // key.
        groupUserList[1].apply {
            val pkSeatView = findViewById<PkSeatView?>(R.id.pkSeat2)
            pkSeatView?.updateUser(
                1,
                isATeam,
                this,
                bgWidth,
                seatWidth,
                rippleWidth,
                nameMarginTop
            )
            pkSeatView?.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(position: Int) {
                    mPkSeatClickListener?.onSeatClick(position)
                }
            })
            if (pkSeatView != null) {
                viewMap[this.identityId ?: "-2"] = pkSeatView
            }
            pkSeatView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val pkSeatViewLocation = IntArray(2)
                    pkSeatView.getLocationOnScreen(pkSeatViewLocation)
                    if (isATeam) {
                        RoomDataCenter.getInstance().pkLocationA?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    }
                    pkSeatView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }

        groupUserList[2].apply {
            val pkSeatView = findViewById<PkSeatView?>(R.id.pkSeat3)
            pkSeatView?.updateUser(
                2,
                isATeam,
                this,
                bgWidth,
                seatWidth,
                rippleWidth,
                nameMarginTop
            )
            pkSeatView?.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(position: Int) {
                    mPkSeatClickListener?.onSeatClick(position)
                }
            })
            if (pkSeatView != null) {
                viewMap[this.identityId ?: "-3"] = pkSeatView
            }
            pkSeatView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val pkSeatViewLocation = IntArray(2)
                    pkSeatView.getLocationOnScreen(pkSeatViewLocation)
                    if (isATeam) {
                        RoomDataCenter.getInstance().pkLocationA?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    }
                    pkSeatView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }

        groupUserList[3].apply {
            val pkSeatView = findViewById<PkSeatView?>(R.id.pkSeat4)
            pkSeatView?.updateUser(
                3,
                isATeam,
                this,
                bgWidth,
                seatWidth,
                rippleWidth,
                nameMarginTop
            )
            pkSeatView?.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(position: Int) {
                    mPkSeatClickListener?.onSeatClick(position)
                }
            })
            if (pkSeatView != null) {
                // The fallback "-4" keeps a fourth seat without an identityId distinct from the
                // other three.
                viewMap[this.identityId ?: "-4"] = pkSeatView
            }
            pkSeatView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val pkSeatViewLocation = IntArray(2)
                    pkSeatView.getLocationOnScreen(pkSeatViewLocation)
                    if (isATeam) {
                        RoomDataCenter.getInstance().pkLocationA?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(this@apply.userId ?: "", pkSeatViewLocation)
                    }
                    pkSeatView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }
}
