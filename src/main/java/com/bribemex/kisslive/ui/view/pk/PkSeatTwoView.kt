/*
 * Shows two PK seats for one team and keeps a map from each user's identityId to its PkSeatView.
 * updateUser fills the seats and the map, and sends each seat's on-screen position to
 * RoomDataCenter after the seat's first layout. onAudioSpeakerChange and showPkResult then use the
 * map to start ripples or show a result image. Speaker callbacks are registered in initView and
 * removed on detach.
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

class PkSeatTwoView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BasePkSeatConstraintLayout(context, attrs, defStyleAttr), RoomPkAudioSpeakerListener {

    /**
     * Size values passed to both child seats. PkSeatView runs each one through getDpInt and
     * applies it as a square, so seatWidth 45 gives getDpInt(45) for both the avatar's width and
     * height.
     */
    private val bgWidth = 55
    private val seatWidth = 45
    private val nameMarginTop = 8
    private val rippleWidth = 47

    /**
     * Keys are identityId, or "-1"/"-2" when it is null, so the two seats never overwrite each
     * other's entry.
     */
    private val viewMap = mutableMapOf<String, PkSeatView?>()

    override fun initView() {
        inflate(context, R.layout.layout_pk_seat_two, this)

        // The true flag registers the listener, and onDetachedFromWindow passes false to remove
        // it.
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, true)
    }

    override fun onDetachedFromWindow() {
        viewMap.clear()
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, false)
        super.onDetachedFromWindow()
    }

    /**
     * For each speaker key, the code scans the seats and ripples the first one whose map key
     * equals the key as a string. Key 0 also matches the seat whose key equals the local Agora
     * UID. Any exception is printed and then dropped.
     */
    override fun onAudioSpeakerChange(speakers: SparseIntArray) {
        try {
            (0 until speakers.size()).forEach {
                val key = speakers.keyAt(it)
                speakers.valueAt(it)

                for (jt in viewMap.entries) {
                    val uid = jt.key
                    val view = jt.value

                    // uid 0 stands for the local user
                    if (key == 0) {
                        val currUID = UserAccountProvider.instance().getAgoraUID() ?: ""
                        if (currUID == uid) {
                            view?.startRipple()
                            break
                        }
                    }
                    if (key.toString() == uid) {
                        view?.startRipple()
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both location maps are cleared and pkSeatWidth is set before the size check. So a null or
     * one-item list leaves both maps empty and the old seats as they were. With two or more users,
     * only the first two are shown, as levels 0 and 1.
     */
    override fun updateUser(isATeam: Boolean, data: List<RoomPKInfoEntity.GroupUser>?) {
        RoomDataCenter.getInstance().pkLocationA?.clear()
        RoomDataCenter.getInstance().pkLocationB?.clear()
        RoomDataCenter.getInstance().pkSeatWidth = seatWidth
        if (data == null || data.size < 2) return
        viewMap.clear()

        findViewById<PkSeatView?>(R.id.pkSeat1)?.let {
            it?.updateUser(0, isATeam, data[0], bgWidth, seatWidth, rippleWidth, nameMarginTop)
            it?.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(level: Int) {
                    mPkSeatClickListener?.onSeatClick(level)
                }
            })
            viewMap[data[0].identityId ?: "-1"] = it
            // A screen position can only be read after layout. So it is read in the first
            // global-layout callback, stored under userId, and then the listener removes itself,
            // giving one reading per updateUser call.
            it?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    val location = IntArray(2)
                    it?.getLocationOnScreen(location)
                    if (isATeam) {
                        RoomDataCenter.getInstance().pkLocationA?.put(data[0].userId ?: "", location)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(data[0].userId ?: "", location)
                    }

                    it?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
        findViewById<PkSeatView?>(R.id.pkSeat2)?.let {
            it?.updateUser(1, isATeam, data[1], bgWidth, seatWidth, rippleWidth, nameMarginTop)
            it?.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(level: Int) {
                    mPkSeatClickListener?.onSeatClick(level)
                }
            })
            viewMap[data[1].identityId ?: "-2"] = it
            it?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    val location = IntArray(2)
                    it?.getLocationOnScreen(location)
                    if (isATeam) {
                        RoomDataCenter.getInstance().pkLocationA?.put(data[1].userId ?: "", location)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(data[1].userId ?: "", location)
                    }

                    it?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Shows the same image on every mapped seat. After detach the map is empty, so this does
     * nothing.
     */
    override fun showPkResult(resId: Int) {
        viewMap?.entries?.forEach { jt ->
            val view = jt.value

            view?.showResult(resId)
        }
    }
}
