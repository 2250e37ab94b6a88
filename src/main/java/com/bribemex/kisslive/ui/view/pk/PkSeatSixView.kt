/*
 * Shows six PK seats for one team: it inflates a six-seat layout, binds users to the seat views,
 * forwards seat clicks and animates seats when their users speak. initView inflates the layout and
 * registers this view as a PK audio speaker listener, and onDetachedFromWindow unregisters it.
 * updateUser clears both teams' position maps in RoomDataCenter. When it gets at least six users,
 * it rebuilds viewMap keyed by identityId and adds one-shot layout listeners that store each
 * seat's screen position keyed by userId. onAudioSpeakerChange and showPkResult both work only
 * through viewMap, so only seats bound by the last six-user update react.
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

/**
 * pk麦位 6个麦位
 */
class PkSeatSixView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BasePkSeatConstraintLayout(context, attrs, defStyleAttr), RoomPkAudioSpeakerListener {
    private var bgWidth: Int = 0  // pk麦位背景总尺寸
    /**
     * Passed to every seat's updateUser and also published as RoomDataCenter.pkSeatWidth, so
     * readers of the stored seat positions know the seat size.
     */
    private val seatWidth: Int = 42 // 麦位头像尺寸
    private val rippleWidth: Int = 44 // 麦位光效尺寸
    private val nameMarginTop: Int = 4 // 其他麦位的昵称位置
    /**
     * This map is cleared when updateUser fills all six seats, and on detach. Entries stay until
     * then and still receive ripples and results.
     */
    private var viewMap = mutableMapOf<String, PkSeatView?>()  // 存放所有麦位的VIEW
    /**
     * The layout adds the six PkSeatView children that updateUser looks up by id; the registration
     * with true is undone by the call with false in onDetachedFromWindow.
     */
    override fun initView() {
        inflate(context, R.layout.layout_pk_seat_six, this)
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, true)
    }

    override fun onDetachedFromWindow() {
        // The map is emptied before unregistering, so a speaker callback that still arrives finds
        // no seats and starts no ripple on a detached view.
        viewMap.clear()
        RoomDataObserver.getInstance().registerRoomPkAudioSpeakerListener(this, false)
        super.onDetachedFromWindow()
    }

    /**
     * 更新所有麦位的胜利旗
     */
    override fun showPkResult(result: Int) {
        // Every mapped seat shows the same result.
        viewMap.entries.forEach { entry ->
            val seatView: PkSeatView? = entry.value
            // Entries whose view is null are skipped.
            seatView?.let {
                it.showResult(result);
            }
        }
    }

    /**
     * isATeam chooses whether seat positions go to pkLocationA or pkLocationB. Both maps are
     * cleared on every call, even when nothing is bound afterwards.
     */
    override fun updateUser(isATeam: Boolean, data: List<RoomPKInfoEntity.GroupUser>?) {
        //====== 每次加载新视图的时候，重置所有位置信息
        RoomDataCenter.getInstance().pkLocationA?.clear();
        RoomDataCenter.getInstance().pkLocationB?.clear();
        RoomDataCenter.getInstance().pkSeatWidth = seatWidth;

        try {
            data?.let {
                // Only lists of six or more users bind seats, and entries after the sixth are
                // ignored. With five users, for example, this block is skipped: the location maps
                // stay empty and viewMap keeps the previous seats.
                if (it.isNotEmpty() && it.size >= 6) {
                    // Clearing here means identities from the previous user set no longer get
                    // ripples or results.
                    viewMap.clear()
                    val groupUser1 = it[0];
                    val pkSeat1 = findViewById<PkSeatView>(R.id.pkSeat1)
                    pkSeat1?.let {
                        // Seat index 0 and the team flag go to the seat view together with the
                        // shared size values.
                        pkSeat1.updateUser(0, isATeam, data[0], bgWidth, seatWidth, rippleWidth, nameMarginTop);
                        // Clicks are forwarded to mPkSeatClickListener from the base class, and
                        // are dropped while it is null.
                        pkSeat1.setOnItemClickListener(object : PkSeatClickListener {
                            override fun onSeatClick(seatIndex: Int) {
                                mPkSeatClickListener?.onSeatClick(seatIndex)
                            }

                        })
                        // A null identityId falls back to "-1", with "-2" to "-6" for the later
                        // seats, so seats without an identity don't overwrite each other. If two
                        // users share an identityId, the later seat replaces the earlier one and
                        // only it gets ripples and results.
                        viewMap.put(data[0]?.identityId ?: "-1", pkSeat1)
                        //======== 监听view的位置信息
                        val vto: ViewTreeObserver? = pkSeat1.viewTreeObserver;
                        // The screen position is only meaningful after layout, so it is read on
                        // the next global layout pass instead of right away.
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val location: IntArray = IntArray(2);
                                // location receives the x and y of the seat's top-left corner on
                                // screen.
                                pkSeat1.getLocationOnScreen(location);
                                if(isATeam){
                                    // Positions are keyed by userId, not identityId. Users with a
                                    // null userId all share the key "", so the last seat laid out
                                    // wins.
                                    RoomDataCenter.getInstance().pkLocationA?.put(data[0]?.userId ?: "", location);
                                } else {
                                    RoomDataCenter.getInstance().pkLocationB?.put(data[0]?.userId ?: "", location);
                                }
                                val obs = pkSeat1.viewTreeObserver;
                                // The observer is fetched again because the one captured earlier
                                // may no longer be alive. The listener removes itself so later
                                // layouts don't overwrite the stored position.
                                obs?.removeOnGlobalLayoutListener(this);
                            }

                        });
                    }
                    val groupUser2 = it[1];
                    val pkSeat2 = findViewById<PkSeatView>(R.id.pkSeat2)
                    pkSeat2?.let {
                        // idx is captured by the layout listener below, which reads data[idx] when
                        // it runs.
                        val idx = 1;
                        pkSeat2.updateUser(1, isATeam, data[idx], bgWidth, seatWidth, rippleWidth, nameMarginTop);
                        pkSeat2.setOnItemClickListener(object : PkSeatClickListener {
                            override fun onSeatClick(seatIndex: Int) {
                                mPkSeatClickListener?.onSeatClick(seatIndex)
                            }

                        })
                        // Same keying as seat 1, with "-2" as this seat's fallback.
                        viewMap.put(data[idx]?.identityId ?: "-2", pkSeat2)
                        //======== 监听view的位置信息
                        val vto: ViewTreeObserver? = pkSeat2.viewTreeObserver;
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val location: IntArray = IntArray(2);
                                pkSeat2.getLocationOnScreen(location);
                                if(isATeam){
                                    RoomDataCenter.getInstance().pkLocationA?.put(data[idx]?.userId ?: "", location);
                                } else {
                                    RoomDataCenter.getInstance().pkLocationB?.put(data[idx]?.userId ?: "", location);
                                }
                                val obs = pkSeat2.viewTreeObserver;
                                obs?.removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                    val groupUser3 = it[2];
                    val pkSeat3 = findViewById<PkSeatView>(R.id.pkSeat3)
                    pkSeat3?.let {
                        val idx = 2;
                        // Seats 3 to 6 repeat the seat 1 steps with their own index, fallback key
                        // and layout listener.
                        pkSeat3.updateUser(2, isATeam, data[idx], bgWidth, seatWidth, rippleWidth, nameMarginTop);
                        pkSeat3.setOnItemClickListener(object : PkSeatClickListener {
                            override fun onSeatClick(seatIndex: Int) {
                                mPkSeatClickListener?.onSeatClick(seatIndex)
                            }

                        })
                        viewMap.put(data[idx]?.identityId ?: "-3", pkSeat3)
                        //======== 监听view的位置信息
                        val vto: ViewTreeObserver? = pkSeat3.viewTreeObserver;
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val location: IntArray = IntArray(2);
                                pkSeat3.getLocationOnScreen(location);
                                if(isATeam){
                                    RoomDataCenter.getInstance().pkLocationA?.put(data[idx]?.userId ?: "", location);
                                } else {
                                    RoomDataCenter.getInstance().pkLocationB?.put(data[idx]?.userId ?: "", location);
                                }
                                val obs = pkSeat3.viewTreeObserver;
                                obs?.removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                    val groupUser4 = it[3];
                    val pkSeat4 = findViewById<PkSeatView>(R.id.pkSeat4)
                    pkSeat4?.let {
                        val idx = 3;
                        pkSeat4.updateUser(3, isATeam, data[idx], bgWidth, seatWidth, rippleWidth, nameMarginTop);
                        pkSeat4.setOnItemClickListener(object : PkSeatClickListener {
                            override fun onSeatClick(seatIndex: Int) {
                                mPkSeatClickListener?.onSeatClick(seatIndex)
                            }

                        })
                        viewMap.put(data[idx]?.identityId ?: "-4", pkSeat4)
                        //======== 监听view的位置信息
                        val vto: ViewTreeObserver? = pkSeat4.viewTreeObserver;
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val location: IntArray = IntArray(2);
                                pkSeat4.getLocationOnScreen(location);
                                if(isATeam){
                                    RoomDataCenter.getInstance().pkLocationA?.put(data[idx]?.userId ?: "", location);
                                } else {
                                    RoomDataCenter.getInstance().pkLocationB?.put(data[idx]?.userId ?: "", location);
                                }
                                val obs = pkSeat4.viewTreeObserver;
                                obs?.removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                    val groupUser5 = it[4];
                    val pkSeat5 = findViewById<PkSeatView>(R.id.pkSeat5)
                    pkSeat5?.let {
                        val idx = 4;
                        pkSeat5.updateUser(4, isATeam, data[idx], bgWidth, seatWidth, rippleWidth, nameMarginTop);
                        pkSeat5.setOnItemClickListener(object : PkSeatClickListener {
                            override fun onSeatClick(seatIndex: Int) {
                                mPkSeatClickListener?.onSeatClick(seatIndex)
                            }

                        })
                        // Fallback key "-5" keeps this seat apart from the others when identityId
                        // is null.
                        viewMap.put(data[idx]?.identityId ?: "-5", pkSeat5)
                        //======== 监听view的位置信息
                        val vto: ViewTreeObserver? = pkSeat5.viewTreeObserver;
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val location: IntArray = IntArray(2);
                                pkSeat5.getLocationOnScreen(location);
                                if(isATeam){
                                    RoomDataCenter.getInstance().pkLocationA?.put(data[idx]?.userId ?: "", location);
                                } else {
                                    RoomDataCenter.getInstance().pkLocationB?.put(data[idx]?.userId ?: "", location);
                                }
                                val obs = pkSeat5.viewTreeObserver;
                                obs?.removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                    val groupUser6 = it[5];
                    val pkSeat6 = findViewById<PkSeatView>(R.id.pkSeat6)
                    pkSeat6?.let {
                        val idx = 5;
                        pkSeat6.updateUser(5, isATeam, data[idx], bgWidth, seatWidth, rippleWidth, nameMarginTop);
                        pkSeat6.setOnItemClickListener(object : PkSeatClickListener {
                            override fun onSeatClick(seatIndex: Int) {
                                mPkSeatClickListener?.onSeatClick(seatIndex)
                            }

                        })
                        // This is the last seat, so after this step viewMap holds up to six
                        // entries, fewer only if identityIds repeat.
                        viewMap.put(data[idx]?.identityId ?: "-6", pkSeat6)
                        //======== 监听view的位置信息
                        val vto: ViewTreeObserver? = pkSeat6.viewTreeObserver;
                        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val location: IntArray = IntArray(2);
                                pkSeat6.getLocationOnScreen(location);
                                if(isATeam){
                                    RoomDataCenter.getInstance().pkLocationA?.put(data[idx]?.userId ?: "", location);
                                } else {
                                    RoomDataCenter.getInstance().pkLocationB?.put(data[idx]?.userId ?: "", location);
                                }
                                val obs = pkSeat6.viewTreeObserver;
                                obs?.removeOnGlobalLayoutListener(this);
                            }
                        });
                    }
                }

            }
        } catch (e: Exception) {
            // If an exception occurs, seats bound before it stay bound and in viewMap, and the
            // seats after it keep their previous state.
            e.printStackTrace();
        }

    }

    /**
     * The keys of speakers are speaker uids. Each speaker starts the ripple of at most one seat:
     * the first viewMap entry whose key matches.
     */
    override fun onAudioSpeakerChange(speakers: SparseIntArray) {
        try {
            val size = speakers.size();
            for (i in 0 until size) {
                //uid
                val speakerId = speakers.keyAt(i);
                // 音浪大小
                val speakerValue = speakers.valueAt(i)
                // return@loop leaves the forEach for the current speaker only, and the outer loop
                // goes on with the next speaker.
                run loop@{
                    viewMap.entries.forEach { entry ->
                        val id: String = entry.key
                        val seatView = entry.value
                        // The local UID comes from getAgoraUID and is compared with the map key.
                        // It matches only when a seat's identityId equals that UID string, and an
                        // empty UID matches no seat unless a key is empty.
                        if (speakerId == 0) {     // uid为0时按当前用户的UID匹配
                            val uid =
                                UserAccountProvider.instance().getAgoraUID() ?: "";
                            if (uid == id) {
                                seatView?.startRipple();
                                return@loop;  // 嵌套循环跳转到某个标签处
                            }
                        }

                        // 其他用户音量值变化时，uid不为0
                        if (speakerId.toString() == id) {
                            // For example, speaker 12345 ripples the seat keyed "12345". A speaker
                            // with no matching key changes nothing.
                            seatView?.startRipple()
                            return@loop;  // 嵌套循环跳转到某个标签处
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception here drops the rest of the speakers in this callback; the next callback
            // starts over.
            e.printStackTrace();
        }
    }
}
