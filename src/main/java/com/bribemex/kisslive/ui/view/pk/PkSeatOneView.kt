/*
 * Shows a single PK seat: it inflates one PkSeatView, fills it with the first user of a team, and
 * starts a ripple on that seat whenever the room's audio speaker callback reports that user. The
 * speaker listener is registered in initView and unregistered on detach. updateUser sets the
 * identity that speaker uids are compared against, so until it runs the id stays "-1". After
 * layout, the seat's screen position is stored in RoomDataCenter's per-team location map, keyed by
 * user id.
 */
package com.bribemex.kisslive.ui.view.pk

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewTreeObserver
import com.bribemex.kisslive.R
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.observer.RoomPkAudioSpeakerListener
import com.bribemex.kisslive.ui.widget.BasePkSeatConstraintLayout
import com.bribemex.kisslive.ui.widget.PkSeatClickListener

class PkSeatOneView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : BasePkSeatConstraintLayout(context, attributeSet, defStyleAttr), RoomPkAudioSpeakerListener {

    /**
     * Sizes passed unchanged to PkSeatView.updateUser; seatWidth is also published to
     * RoomDataCenter.
     */
    private val bgWidth = 67
    private val seatWidth = 55
    private val rippleWidth = 57
    private val nameMarginTop = 10

    /**
     * Identity of the seated user, compared with speaker uids as strings.
     */
    private var mIdentityId = "-1"

    override fun initView() {
        View.inflate(context, R.layout.layout_pk_seat_one, this)
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, true)
    }

    override fun onAudioSpeakerChange(speakers: SparseIntArray) {
        try {
            val count = speakers.size()
            for (i in 0 until count) {
                val uid = speakers.keyAt(i)
                val audioLevel = speakers.valueAt(i)
                // A uid of 0 is taken to mean the local user, so the ripple starts only if the
                // local account's Agora uid equals the seated identity.
                if (uid == 0 && (UserAccountProvider.instance().getAgoraUID() ?: "") == mIdentityId) {
                    val pkSeatView = findViewById<PkSeatView>(R.id.pkSeat)
                    pkSeatView?.startRipple()
                } else if (uid.toString() == mIdentityId) {
                    val pkSeatView = findViewById<PkSeatView>(R.id.pkSeat)
                    pkSeatView?.startRipple()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDetachedFromWindow() {
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, false)
        super.onDetachedFromWindow()
    }

    override fun updateUser(isATeam: Boolean, data: List<RoomPKInfoEntity.GroupUser>?) {
        // Both team maps are cleared on every update, whichever team this is, and the seat width
        // is published before the empty check, so both happen even when there are no users.
        RoomDataCenter.getInstance().pkLocationA?.clear()
        RoomDataCenter.getInstance().pkLocationB?.clear()
        RoomDataCenter.getInstance().pkSeatWidth = seatWidth
        if (data.isNullOrEmpty()) {
            return
        }
        val firstUser = data[0]
        val pkSeatView = findViewById<PkSeatView>(R.id.pkSeat)
        pkSeatView?.let {
            it.updateUser(0, isATeam, data[0], bgWidth, seatWidth, rippleWidth, nameMarginTop)
            it.setOnItemClickListener(object : PkSeatClickListener {
                override fun onSeatClick(seatId: Int) {
                    mPkSeatClickListener?.onSeatClick(seatId)
                }
            })
            // A null identityId falls back to "-1", the same value used before any user is set.
            mIdentityId = firstUser.identityId ?: "-1"

            //计算自己的位置
            it.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    it.getLocationOnScreen(location)
                    if (isATeam) {
                        RoomDataCenter.getInstance().pkLocationA?.put(data[0].userId ?: "", location)
                    } else {
                        RoomDataCenter.getInstance().pkLocationB?.put(data[0].userId ?: "", location)
                    }
                    // Removing the listener after the first layout records the position once, so
                    // later layouts do not overwrite the entry.
                    it.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    override fun showPkResult(result: Int) {
        val pkSeatView = findViewById<PkSeatView>(R.id.pkSeat)
        pkSeatView?.showResult(result)
    }

}
