/*
 * Keeps one process-wide registry of room callbacks: seven single-slot listeners and nineteen
 * lists of listeners, all reached through a lazily created singleton. Components call a register
 * method with true to subscribe and false to unsubscribe. Other code reads the slots or fetches
 * the lists and invokes the listeners itself, since nothing here dispatches events. Lists keep
 * registration order and hold each equal listener at most once, while a slot holds only the latest
 * listener. clearListener resets every list and slot in one call.
 */
package com.bribemex.kisslive.room.observer

import com.bribemex.kisslive.room.video_room.VideoRoomListener
import com.bribemex.kisslive.sud.config.RoomGameListener
import com.bribemex.kisslive.sud.config.RoomMuteListener
import java.util.ArrayList

/**
 * The private constructor means only the companion can create an instance. All callers therefore
 * share one object whose state lasts for the whole process until clearListener resets it.
 */
class RoomDataObserver private constructor(){
    companion object{
        /**
         * The SYNCHRONIZED lazy builds the instance under a lock on first access from any thread,
         * and every later access gets that same object. The JvmName makes Java see this getter as
         * instance(), which leaves the name getInstance free for the function below.
         */
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){ RoomDataObserver() }

        /**
         * JvmStatic lets Java call RoomDataObserver.getInstance() without going through Companion.
         * It returns the same object as instance.
         */
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * A slot holds at most one listener, and null means none is registered, so readers must
     * null-check. The getter is synchronized on this object, but the private setter is not. Only
     * the register methods and clearListener write the slot.
     */
    @get:Synchronized
    var roomActivityViewListener: RoomActivityView? = null
        private set
    @get:Synchronized
    var roomConfigListener: RoomConfigListener? = null
        private set
    @get:Synchronized
    var roomContainerListener: RoomContainerListener? = null
        private set
    @get:Synchronized
    var roomGameWheelListener: RoomGameWheelListener? = null
        private set
    @get:Synchronized
    var roomPKCountDownListener: RoomPKCountDownListener? = null
        private set
    @get:Synchronized
    var roomThemeContentListener: RoomThemeContentListener? = null
        private set
    @get:Synchronized
    var roomThemeSeatListener: RoomThemeSeatListener? = null
        private set

    /**
     * Private lists are exposed only through the read-only properties further down. Those return
     * the list object itself rather than a copy, so a caller holding it sees later registrations,
     * and clearListener empties it in place.
     */
    private val applySeatListenerArray = ArrayList<RoomApplySeatListener>()
    private val roomActionBarArray = ArrayList<RoomActionBarListener>()
    private val backgroundListenerArray = ArrayList<RoomBackgroundListener>()
    private val roomFinishListenerArray = ArrayList<RoomFinishListener>()
    /**
     * This list and roomPkAudioSpeakerListener are public and have no wrapper getter. Outside code
     * can therefore add or remove entries directly, without the contains check the register
     * methods apply.
     */
    val roomMsgIntuitiveListener = ArrayList<RoomMsgIntuitiveListener>()
    private val roomMsgListenerArray = ArrayList<RoomMsgListener>()
    val roomPkAudioSpeakerListener = ArrayList<RoomPkAudioSpeakerListener>()
    private val roomMuteListenerArray = ArrayList<RoomMuteListener>()
    /**
     * The synchronized getter holds this object's lock only while it returns the reference.
     * Reading or changing the list afterwards happens outside that lock, and so do the register
     * methods.
     */
    @get:Synchronized
    val roomRedEnvelopesListenerArray = ArrayList<RoomRedEnvelopesListener>()
    @get:Synchronized
    val roomSkinListener = ArrayList<RoomSkinListener>()
    @get:Synchronized
    val roomTypeChangedListenerArray = ArrayList<RoomTypeChangedListener>()
    @get:Synchronized
    val roomThemeUpdateListenerArray = ArrayList<RoomThemeListener>()
    private val roomPKInfoListenerArray = ArrayList<RoomPKInfoListener>()
    private val roomPKStateListenerArray = ArrayList<RoomPKStateListener>()
    private val roomTopInfoArray = ArrayList<RoomTopInfoListener>()
    private val topAnimListenerArray = ArrayList<RoomTopAnimListener>()
    private val seatDataListenerArray = ArrayList<RoomSeatDataListener>()
    @get:Synchronized
    val roomGameListener = ArrayList<RoomGameListener>()
    @get:Synchronized
    val videoRoomListener = ArrayList<VideoRoomListener>()

    /**
     * Empties all nineteen lists in place and sets all seven slots to null. Each step touches a
     * different field, so their order does not affect the result. Lists fetched earlier through
     * the getters also become empty, because they are the same objects. The method takes no lock.
     */
    fun clearListener(){
        roomActionBarArray.clear()
        backgroundListenerArray.clear()
        seatDataListenerArray.clear()
        roomPkAudioSpeakerListener.clear()
        applySeatListenerArray.clear()
        topAnimListenerArray.clear()
        roomMsgListenerArray.clear()
        roomMsgIntuitiveListener.clear()
        roomTopInfoArray.clear()
        roomMuteListenerArray.clear()
        roomActivityViewListener = null
        roomContainerListener = null
        roomRedEnvelopesListenerArray.clear()
        roomSkinListener.clear()
        roomThemeUpdateListenerArray.clear()
        roomConfigListener = null
        roomPKInfoListenerArray.clear()
        roomPKStateListenerArray.clear()
        roomPKCountDownListener = null
        roomThemeContentListener = null
        roomThemeSeatListener = null
        roomGameListener.clear()
        roomGameWheelListener = null
        roomFinishListenerArray.clear()
        roomTypeChangedListenerArray.clear()
        videoRoomListener.clear()
    }

    /**
     * Returns the backing list itself, not a snapshot. Registering or unregistering while another
     * piece of code iterates this list with for-each is not supported by ArrayList's iterator,
     * which can throw ConcurrentModificationException.
     */
    @get:Synchronized
    val roomFinishListener: ArrayList<RoomFinishListener>
        get() {
            return roomFinishListenerArray
        }

    @get:Synchronized
    val roomPKInfoListener: ArrayList<RoomPKInfoListener>
        get() {
            return roomPKInfoListenerArray
        }

    @get:Synchronized
    val roomPKStateListener: ArrayList<RoomPKStateListener>
        get() {
            return roomPKStateListenerArray
        }

    /**
     * Unlike the three getters above, this getter and the list getters that follow are not
     * synchronized. They hand out the live list in the same way.
     */
    val applySeatDataListener: ArrayList<RoomApplySeatListener>
        get() {
            return applySeatListenerArray
        }

    val roomActionBarListener: ArrayList<RoomActionBarListener>
        get() {
            return roomActionBarArray
        }

    /**
     * The property getter above already compiles to getRoomActionBarListener on the JVM, so this
     * function needs a different JVM name to avoid a signature clash. Java sees it as
     * roomActionBarListenerOf, and it returns the same list as the property.
     */
    @JvmName("roomActionBarListenerOf") fun getRoomActionBarListener() = roomActionBarListener

    val roomBackgroundListener: ArrayList<RoomBackgroundListener>
        get() {
            return backgroundListenerArray
        }

    /**
     * The type is declared nullable although the backing field is a non-null list. Kotlin callers
     * must still handle the nullable type when they use it.
     */
    val roomMsgListener: java.util.ArrayList<RoomMsgListener>?
        get() {
            return roomMsgListenerArray ?: return ArrayList()
        }

    val roomMuteListener: java.util.ArrayList<RoomMuteListener>
        get() {
            return roomMuteListenerArray
        }

    val roomTopInfoListener: java.util.ArrayList<RoomTopInfoListener>
        get() {
            return roomTopInfoArray
        }

    val seatDataListener: java.util.ArrayList<RoomSeatDataListener>
        get() {
            return seatDataListenerArray
        }

    val topAnimListener: java.util.ArrayList<RoomTopAnimListener>
        get() {
            return topAnimListenerArray
        }

    /**
     * With register true the listener is added only if no equal element is already present. Registering
     * twice therefore keeps one entry, and a single call with register false removes it. With register false,
     * remove drops the first equal element and does nothing when there is none. Equality is
     * whatever equals the listener type defines. The other list-based register methods follow the
     * same rules.
     */
    fun registerApplySeatDataObserver(listener: RoomApplySeatListener, register: Boolean) {
        if (register) {
            if (!applySeatListenerArray.contains(listener)) {
                applySeatListenerArray.add(listener)
                return
            }
            return
        }
        applySeatListenerArray.remove(listener)
    }

    /**
     * Same contains-then-add rule as above. Re-registering a listener that is already present does
     * not move it: registering A, then B, then A again leaves the order A, B.
     */
    fun registerRoomActionBarObserver(listener: RoomActionBarListener, register: Boolean) {
        if (register) {
            if (!roomActionBarArray.contains(listener)) {
                roomActionBarArray.add(listener)
                return
            }
            return
        }
        roomActionBarArray.remove(listener)
    }

    /**
     * With register false the slot is set to null no matter which listener is passed. This clears the
     * slot even when a different listener registered after this one. The other single-slot
     * register methods behave the same way.
     */
    fun registerRoomActivityViewListenerObserver(listener: RoomActivityView, register: Boolean) {
        var roomActivityView: RoomActivityView? = listener
        if (!register) {
            roomActivityView = null
        }
        roomActivityViewListener = roomActivityView
    }

    fun registerRoomBackgroundUrlObserver(listener: RoomBackgroundListener, register: Boolean) {
        if (register) {
            if (!backgroundListenerArray.contains(listener)) {
                backgroundListenerArray.add(listener)
                return
            }
            return
        }
        backgroundListenerArray.remove(listener)
    }

    /**
     * With register true the new listener overwrites whatever was stored, so only one config
     * listener is ever reachable from here.
     */
    fun registerRoomConfigListenerObserver(listener: RoomConfigListener, register: Boolean) {
        var roomConfigListener: RoomConfigListener? = listener
        if (!register) {
            roomConfigListener = null
        }
        this.roomConfigListener = roomConfigListener
    }

    fun registerRoomContainerListenerObserver(
            listener: RoomContainerListener,
            register: Boolean
    ) {
        var roomContainerListener: RoomContainerListener? = listener
        if (!register) {
            roomContainerListener = null
        }
        this.roomContainerListener = roomContainerListener
    }

    /**
     * clearListener also empties this list. A listener must register again after each clear to
     * appear in it.
     */
    fun registerRoomFinishListenerObserver(listener: RoomFinishListener, register: Boolean) {
        if (register) {
            if (!roomFinishListenerArray.contains(listener)) {
                roomFinishListenerArray.add(listener)
                return
            }
            return
        }
        roomFinishListenerArray.remove(listener)
    }
    /**
     * roomGameListener is public and has a synchronized getter, but this method reads and changes
     * it without taking that lock.
     */
    fun registerRoomGameListener(listener: RoomGameListener, register: Boolean) {
        if (register) {
            if (!roomGameListener.contains(listener)) {
                roomGameListener.add(listener)
                return
            }
            return
        }
        roomGameListener.remove(listener)
    }
    /**
     * Replaces any earlier wheel listener. register false clears the slot without comparing it with the
     * listener passed.
     */
    fun registerRoomGameWheelListenerObserver(
            listener: RoomGameWheelListener,
            register: Boolean
    ) {
        if (register) {
            this.roomGameWheelListener = listener
        } else {
            this.roomGameWheelListener = null
        }
    }
    /**
     * contains scans the list from the start, so each registration costs time proportional to the
     * number of listeners already held.
     */
    fun registerRoomMsgIntuitiveListener(listener: RoomMsgIntuitiveListener, register: Boolean) {
        if (register) {
            if (!roomMsgIntuitiveListener.contains(listener)) {
                roomMsgIntuitiveListener.add(listener)
                return
            }
            return
        }
        roomMsgIntuitiveListener.remove(listener)
    }
    /**
     * The singleton keeps a strong reference to every registered listener. A listener stays
     * reachable from here until it is removed with register false or clearListener runs.
     */
    fun registerRoomMsgObserver(listener: RoomMsgListener, register: Boolean) {
        if (register) {
            if (!roomMsgListenerArray.contains(listener)) {
                roomMsgListenerArray.add(listener)
                return
            }
            return
        }
        roomMsgListenerArray.remove(listener)
    }

    fun registerRoomMuteObserver(listener: RoomMuteListener, register: Boolean) {
        if (register) {
            if (!roomMuteListenerArray.contains(listener)) {
                roomMuteListenerArray.add(listener)
                return
            }
            return
        }
        roomMuteListenerArray.remove(listener)
    }

    /**
     * Worked case for the single-slot rule: registering X and then Y leaves Y stored. A later call
     * passing X with register false still leaves the slot null.
     */
    fun registerRoomPKCountDownListenerObserver(
            listener: RoomPKCountDownListener,
            register: Boolean
    ) {
        var roomPKCountDownListener: RoomPKCountDownListener? = listener
        if (!register) {
            roomPKCountDownListener = null
        }
        this.roomPKCountDownListener = roomPKCountDownListener
    }

    /**
     * PK info listeners are kept apart from the PK state list registered below. A component that
     * wants to be in both must call both methods.
     */
    fun registerRoomPKInfoListenerObserver(listener: RoomPKInfoListener, register: Boolean) {
        if (register) {
            if (!roomPKInfoListenerArray.contains(listener)) {
                roomPKInfoListenerArray.add(listener)
                return
            }
            return
        }
        roomPKInfoListenerArray.remove(listener)
    }

    fun registerRoomPKStateListenerObserver(listener: RoomPKStateListener, register: Boolean) {
        if (register) {
            if (!roomPKStateListenerArray.contains(listener)) {
                roomPKStateListenerArray.add(listener)
                return
            }
            return
        }
        roomPKStateListenerArray.remove(listener)
    }

    /**
     * Like every register method here, it returns nothing. A caller cannot tell whether the
     * listener was newly added, already present, or absent when removal was requested.
     */
    fun registerRoomPkAudioSpeakerListener(listener: RoomPkAudioSpeakerListener, register: Boolean) {
        if (register) {
            if (!roomPkAudioSpeakerListener.contains(listener)) {
                roomPkAudioSpeakerListener.add(listener)
                return
            }
            return
        }
        roomPkAudioSpeakerListener.remove(listener)
    }
    fun registerRoomRedEnvelopesListener(listener: RoomRedEnvelopesListener, register: Boolean) {
        if (register) {
            if (!roomRedEnvelopesListenerArray.contains(listener)) {
                roomRedEnvelopesListenerArray.add(listener)
                return
            }
            return
        }
        roomRedEnvelopesListenerArray.remove(listener)
    }
    fun registerRoomSkinListener(listener: RoomSkinListener, register: Boolean) {
        if (register) {
            if (!roomSkinListener.contains(listener)) {
                roomSkinListener.add(listener)
                return
            }
            return
        }
        roomSkinListener.remove(listener)
    }
    /**
     * Replaces any earlier theme content listener. register false clears the slot without comparing it
     * with the listener passed.
     */
    fun registerRoomThemeContentListenerObserver(
            listener: RoomThemeContentListener,
            register: Boolean
    ) {
        if (register) {
            this.roomThemeContentListener = listener
        } else {
            this.roomThemeContentListener = null
        }
    }

    /**
     * This seat slot is independent of the theme content slot. Setting or clearing one never
     * changes the other.
     */
    fun registerRoomThemeSeatListenerObserver(listener: RoomThemeSeatListener, register: Boolean) {
        var roomThemeSeatListener: RoomThemeSeatListener? = listener
        if (!register) {
            roomThemeSeatListener = null
        }
        this.roomThemeSeatListener = roomThemeSeatListener
    }

    /**
     * Theme update listeners live in a list, unlike the single theme content and theme seat slots,
     * so several can be registered at the same time.
     */
    fun registerRoomThemeUpdateListener(listener: RoomThemeListener, register: Boolean) {
        if (register) {
            if (!roomThemeUpdateListenerArray.contains(listener)) {
                roomThemeUpdateListenerArray.add(listener)
                return
            }
            return
        }
        roomThemeUpdateListenerArray.remove(listener)
    }

    fun registerRoomTopInfoObserver(listener: RoomTopInfoListener, register: Boolean) {
        if (register) {
            if (!roomTopInfoArray.contains(listener)) {
                roomTopInfoArray.add(listener)
                return
            }
            return
        }
        roomTopInfoArray.remove(listener)
    }

    fun registerRoomTypeChangedListener(listener: RoomTypeChangedListener, register: Boolean) {
        if (register) {
            if (!roomTypeChangedListenerArray.contains(listener)) {
                roomTypeChangedListenerArray.add(listener)
                return
            }
            return
        }
        roomTypeChangedListenerArray.remove(listener)
    }

    /**
     * Seat data listeners are held separately from the apply-seat listeners. Registering in one
     * list does not add the listener to the other.
     */
    fun registerSeatDataObserver(listener: RoomSeatDataListener, register: Boolean) {
        if (register) {
            if (!seatDataListenerArray.contains(listener)) {
                seatDataListenerArray.add(listener)
                return
            }
            return
        }
        seatDataListenerArray.remove(listener)
    }

    fun registerTopAnimObserver(listener: RoomTopAnimListener, register: Boolean) {
        if (register) {
            if (!topAnimListenerArray.contains(listener)) {
                topAnimListenerArray.add(listener)
                return
            }
            return
        }
        topAnimListenerArray.remove(listener)
    }

    /**
     * Like the other list-based methods, this one appends at the end, so iteration over
     * videoRoomListener follows registration order.
     */
    fun registerVideoRoomListener(listener: VideoRoomListener, register: Boolean) {
        if (register) {
            if (!videoRoomListener.contains(listener)) {
                videoRoomListener.add(listener)
                return
            }
            return
        }
        videoRoomListener.remove(listener)
    }

}
