/*
 * Holds the state of the chat room the logged-in user is currently in, as one process-wide
 * singleton: room info, seat occupancy, mute flags, PK battles, themes, game wheel, Ludo and the
 * persisted animation and sound switches. Data enters mostly as JSON strings from room queue
 * messages and server responses; each update method parses it, writes the shared fields and then
 * notifies the listeners held by RoomDataObserver or posts EventBus events. Queue messages can
 * first pass through filterQueueData, which drops entries whose version is not newer than the last
 * one seen and returns the rest on the main thread. Side effects that act on audio or loading
 * views go through getController(), which picks the creator or audience controller from the
 * current role. setInfo fills the fields on entering a room, and releaseData resets them on
 * leaving.
 */
package com.bribemex.kisslive.room.data

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import cn.dranovel.other.utils.OtherTools
import cn.dranovel.simple_network_engine.other.DebugLog
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventLoginUserRoomRoleChanged
import com.bribemex.kisslive.eventbus.EventRefreshOutRoomInfo
import com.bribemex.kisslive.eventbus.EventRoomThemeChanged
import com.bribemex.kisslive.eventbus.EventRoomThemeOnLineUserChange
import com.bribemex.kisslive.im.manager.IMManager
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.model.BeckoningEntity
import com.bribemex.kisslive.model.ChatRoomAsyncData
import com.bribemex.kisslive.model.ChatRoomEntity
import com.bribemex.kisslive.model.GameButtonEntity
import com.bribemex.kisslive.model.LudoData
import com.bribemex.kisslive.model.MagicGiftEntity
import com.bribemex.kisslive.model.RedEnvelopesEntity
import com.bribemex.kisslive.model.RoomConfigEntity
import com.bribemex.kisslive.model.RoomInPkDataEntity
import com.bribemex.kisslive.model.RoomPKInfoEntity
import com.bribemex.kisslive.model.RoomSeatCoordinate
import com.bribemex.kisslive.model.RoomType
import com.bribemex.kisslive.model.RoomWheelQueueEntity
import com.bribemex.kisslive.net.apis.AppApi
import com.bribemex.kisslive.net.bean.entity.RedEnvelopeEntity
import com.bribemex.kisslive.net.bean.entity.RoomThemeAndSkin
import com.bribemex.kisslive.net.bean.entity.RoomThemeEntity
import com.bribemex.kisslive.net.bean.resp.DominoJoinRoom
import com.bribemex.kisslive.net.bean.resp.RespChatRoom
import com.bribemex.kisslive.net.bean.resp.RespDominoJoinRoom
import com.bribemex.kisslive.net.bean.resp.RespRoomThemeAndSkin
import com.bribemex.kisslive.net.okhttp.GsonManager
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper
import com.bribemex.kisslive.net.okhttp.def.DefaultSubscriber
import com.bribemex.kisslive.room.control.RoomAudienceController
import com.bribemex.kisslive.room.control.RoomController
import com.bribemex.kisslive.room.control.RoomCreatorController
import com.bribemex.kisslive.room.menu.VCRMoreMenuCategory
import com.bribemex.kisslive.room.menu.VCRMoreMenuManage
import com.bribemex.kisslive.room.menu.VCRRoleType
import com.bribemex.kisslive.room.model.RoomUser
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.room.turn_off_sound_anim.VCRTurnOffSoundAnimManage
import com.bribemex.kisslive.room.video_room.VCRVideoModeManage
import com.bribemex.kisslive.ui.room.gamematch.GameMatchManager
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.CollectionUtil
import com.bribemex.kisslive.util.Constants
import com.bribemex.kisslive.util.LogHelper
import com.bribemex.kisslive.util.PkFlag
import com.bribemex.kisslive.util.StringUtil
import com.bribemex.kisslive.util.log
import com.bribemex.kisslive.util.toJson
import com.bribemex.kisslive.util.coroutines.CoroutinesUtil
import com.bribemex.kisslive.util.mmkv.MMKVUtil
import com.bribemex.kisslive.util.mmkv.SerializedCacheKeyEnum
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.util.Entry
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Single shared store; the constructor is internal, and code normally reaches it through instance
 * or getInstance().
 */
class RoomDataCenter internal constructor() {

    companion object {
        /**
         * Created lazily under a lock, so concurrent first calls still build exactly one
         * RoomDataCenter; the JvmName keeps the Java getter called instance().
         */
        @get:JvmName("instance")
        val instance: RoomDataCenter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RoomDataCenter()
        }

        /**
         * Static accessor for Java callers that expect RoomDataCenter.getInstance().
         */
        @JvmStatic
        fun getInstance() = instance
    }

    var gameRoomId: String? = null

    var isClickedRedEnvelopeRain = false

    /**
     * Assigning a non-null entity also derives roomId, background URLs, channel data, seat count
     * and the clock offset from it; assigning null only logs and clears the field.
     */
    var roomInfo: ChatRoomEntity? = null
        set(value) {
            DebugLog.e("LJYZZTWZRFMZ", "_")
            DebugLog.e("LJYZZTWZRFMZ", "设置 roomInfo（ChatRoomEntity）-->")
            if (null != value) {
                DebugLog.e("LJYZZTWZRFMZ", "设置有效值 --> roomId = ${value.roomId} , userId = ${UserAccountProvider.instance().userId}")
                // roomId is written first because the seat-count cache key below is built from it.
                roomId = value.roomId
                this.roomBackgroundUrl = value.chatRoomBgImg
                // When isAgoraRTC is false the room id doubles as the channel id and the user's
                // tencentRtcUserSig becomes the token, so isAgoraRTC must already be set before
                // roomInfo is assigned.
                this.channelId = if (this.isAgoraRTC) value.channelId else this.roomId
                this.channelToken = if (this.isAgoraRTC) value.channelToken else UserAccountProvider.instance().tencentRtcUserSig
                DebugLog.e("LJYZZTWZRFMZ", "isAgoraRTC = ${this.isAgoraRTC}")
                DebugLog.e("LJYZZTWZRFMZ", "channelId = ${this.channelId} , channelToken = ${if (this.channelToken.isNullOrEmpty()) "null" else "***"}")
                this.seatNum = value.seatNum
                // Overwrites the incoming entity's topicId with the current theme id, so the
                // stored object reflects the theme held here rather than the value it arrived
                // with.
                value.topicId = Companion.instance.roomThemeId ?: ""

                // The seat count last seen for this room is cached per room id; a missing entry
                // reads as 0, so the first non-zero seatNum for a room always counts as a change.
                val cacheSeatNum =
                    (MMKVUtil.instance.decodePrimitive("roomSeatNumCacheTag${Companion.instance.roomId}", Int::class.java) as? Int) ?: 0
                // Seat views are rebuilt only when the count differs from the cache, e.g. cached 8
                // and new 10 stores 10 and calls setupSeatViewGroup on every seat listener; the
                // same count skips the rebuild.
                if (seatNum != cacheSeatNum) {
                    MMKVUtil.instance.encodePrimitive("roomSeatNumCacheTag${Companion.instance.roomId}", seatNum)
                    RoomDataObserver.instance.seatDataListener.forEach {
                        it.setupSeatViewGroup()
                    }
                }

                this.roomBackgroundAnimUrl = value.chatRoomGifBgImg ?: ""
                // The server-to-local clock offset is taken only once per room, while it is still
                // 0; e.g. server time 1,000,500 against local 1,000,000 gives 500, which
                // getCurrentTimeStampSyncServer then adds to local time. releaseData sets it back
                // to 0.
                if (differTime == 0L) {
                    differTime = value.currentTime - System.currentTimeMillis()
                }
            } else {
                DebugLog.e("LJYZZTWZRFMZ", "复位置空！！！")
            }
            field = value
        }

    var roomId: String? = null

    var isAgoraRTC = true

    var channelId: String? = null

    var channelToken: String? = null

    var needDismissGiftDialog = true

    var supportLabel: List<String>? = null

    var roomBackgroundUrl: String? = null

    var roomBackgroundAnimUrl: String? = null

    var roomThemeBackgroundUrl: String? = null

    var roomTag: String? = null

    /**
     * Posts EventLoginUserRoomRoleChanged only when the new role differs from the old one;
     * repeated assignments of the same role are silent.
     */
    var roomRoleType: Int = RoomUser.RoleType.NORMAL.value.toInt()
        set(value) {
            val oldType = field
            field = value
            if (oldType != value) {
                EventBus.getDefault().post(EventLoginUserRoomRoleChanged())
            }
        }

    /**
     * Every assignment notifies all top-info listeners, even when the value is unchanged,
     * including the reset to "0" in releaseData.
     */
    var roomTotalIncome: String = "0"
        set(value) {
            field = value
            RoomDataObserver.instance.roomTopInfoListener.forEach {
                it.onContributionChange(field)
            }
        }

    //在麦上用户数据
    val mOnSeatUsers: ConcurrentHashMap<String, RoomUser> = ConcurrentHashMap()

    // The room queue's seat relations by key (relationKey_<seat>), for seats built after they came
    val seatRelations: ConcurrentHashMap<String, com.bribemex.kisslive.room.model.RoomUserRelation> = ConcurrentHashMap()

    //麦位数据
    private val mAllSeatInfoCache: ConcurrentHashMap<Int, RoomUser> = ConcurrentHashMap()
    /**
     * Local mute chosen by the logged-in user; isRemoteMute is the mute imposed from the seat
     * data, and both feed isLocalAudioNeedDisable.
     */
    var muteSelf = false
    var isRemoteMute = false

    /**
     * Milliseconds to add to the device clock to approximate server time; positive when the server
     * is ahead.
     */
    var differTime = 0L

    var isMessageMute = false
    var isHkysLoading = false
    var isFriend = false

    var redEnvelopesIsOpen: String? = null

    var config: RoomConfigEntity? = null

    var canSendImagesInChatroom = false
    var sendVideoIgnore = false
    var sendVideoVipLimit = 0

    /**
     * Showing the minimized PK view and the full PK view are kept mutually exclusive: true shows
     * the minimized one and hides the full one, false the reverse.
     */
    var isPKMin = false
        set(value) {
            DebugLog.e("QXGCUGGXDFJGXTH", "RoomDataCenter : isPKMin --> value = $value")
            field = value
            RoomDataObserver.instance.roomContainerListener?.showPKMin(field)
            RoomDataObserver.instance.roomContainerListener?.showPKView(!field)
        }

    var isMuteSeatOptionEnabled = false

    /**
     * The current PK round's state; its pkId decides which incoming PK info and state messages are
     * accepted, and gonePK clears it.
     */
    var pkState: RoomPKInfoEntity? = null

    var pkInfo: RoomInPkDataEntity? = null

    /**
     * The getter creates an empty LudoData on first read, so reads through it never see null even
     * after the field is set to null.
     */
    var ludo: LudoData? = null
        get() {
            if (field == null) {
                field = LudoData()
            }
            return field
        }

    /**
     * The Ludo table's seated players, seat 0 to 3; empty seats are left out.
     */
    val playerList: List<com.bribemex.kisslive.model.LudoPlayer>
        get() = ludo.let { listOfNotNull(it?.player_0, it?.player_1, it?.player_2, it?.player_3) }

    var ludoToken: String? = null

    var ludoRuleUrl: String? = null

    var sudGameData: RespDominoJoinRoom? = null

    var sudGameSeatDetailMap: MutableMap<String, DominoJoinRoom>? = null

    /**
     * Logged on every write; the seat add and remove paths read it to tell whether the logged-in
     * user is moving on or off a seat.
     */
    var isMeOnSeat = false
        set(newValue) {
            DebugLog.e("BGJRFPNPFSXJ", "_")
            DebugLog.e("BGJRFPNPFSXJ", "setMeOnSeat --> newValue = $newValue , oldValue = $field")
            field = newValue
        }

    /**
     * Seat of the logged-in user, -1 when unknown or unparsable.
     */
    var mySeat = -1

    var redEnvelopeRainResult: MutableList<RedEnvelopeEntity> = arrayListOf()

    /**
     * Defaults to 30; setInfo replaces it only with positive server values and releaseData
     * restores 30.
     */
    var roomActivityShowSeconds = 30

    var seatNum = 0

    /**
     * An empty string means no theme is applied; isRoomTheme and isNeedFilterRoomBGMenu test it
     * for non-blank.
     */
    var roomThemeId: String? = ""
    var roomSkinId: String? = ""
    var imgSeatEmpty: String? = ""

    /**
     * 总开关 在线用户座位页动画
     */
    var onLineUserViewAnim: Int = 0

    var imgSeatLock: String? = ""
    /**
     * A linked map, so iteration follows insertion order.
     */
    var seatCoordinateMap: MutableMap<RoomSeatCoordinate, RoomSeatCoordinate> = linkedMapOf()

    var roomNavBannerEntity: BannerEntity? = null

    var addedRoomGreeting = false

    var lotteryGuide = false
    var lotteryShowPay = false

    var roomAddress: MutableList<String>? = null


    /**
     * The timing and diamond or gold totals below log each write and are zeroed by releaseData.
     */
    var inRoomTime = 0L
        set(value) {
            field = value
            log("inRoomTime = $field")
        }
    var inSeatTime = 0L
        set(value) {
            field = value
            log("inSeatTime = $field")
        }
    var saveSeatTime = 0L
        set(value) {
            field = value
            log("saveSeatTime = $field")
        }

    var sendDiamond = 0.0
        set(value) {
            field = value
            log("sendDiamond = $field")
        }
    var getDiamond = 0.0
        set(value) {
            field = value
            log("getDiamond = $field")
        }
    var getGold = 0.0
        set(value) {
            field = value
            log("getGold = $field")
        }
    var sendGold = 0.0
        set(value) {
            field = value
            log("sendGold = $field")
        }

    /**
     * Only the NORMAL and RADIO room types are offered here.
     */
    fun getRoomTypeSettingList(): List<Int> {
        return listOf(
                RoomType.NORMAL.value,
                RoomType.RADIO.value
        )
    }

    var gameButtonShowIcon: GameButtonEntity? = null

    /**
     * True only when the logged-in user is on a seat and that seat entry is marked muted; off-seat
     * reads as false.
     */
    fun isLoginUserOnSeatMute() = mOnSeatUsers[UserAccountProvider.instance().userId]?.isMute == true

    /**
     * Audio is disabled when the seat data imposes a mute or the user muted themselves; if the
     * user is also on a seat, that seat entry's isMuted flag counts too.
     */
    fun isLocalAudioNeedDisable(): Boolean {
        val roomUser = getUserOnSeatInfo(UserAccountProvider.instance().userId)
        if (roomUser == null) {
            return isRemoteMute || muteSelf
        } else {
            return isRemoteMute || getUserOnSeatInfo(UserAccountProvider.instance().userId)!!.isMuted || muteSelf
        }
    }

    /**
     * Reads the per-seat cache, which also holds empty seats, so a muted empty seat still reports
     * true; an unknown seat number reports false.
     */
    fun isSeatMute(seat: Int) = mAllSeatInfoCache[seat]?.isMute == true

    /**
     * Burst-gift bookkeeping; releaseData resets the totals and flags, while burstStartLocation
     * and burstNetTimes are left as they are.
     */
    var burstTotalGold = 0L
    var burstStartLocation: IntArray = IntArray(2)
    var burstGiftShouldReset = false
    var burstGiftDialogIsShow = false
    var burstGoldsGains = 0L
    var burstNetTimes = 0

    /**
     * Null or empty ids return null without touching the map.
     */
    fun getUserOnSeatInfo(userId: String?): RoomUser? {
        if (userId.isNullOrEmpty()) return null
        return mOnSeatUsers[userId]
    }

    //统计耗时
    var onEnterRoomTimeStamp: Long = System.currentTimeMillis()

    //PK结果页动画播放开关
    var showPkResultAnim = true

    //A,B队第几个座位有用户
    var pkLocationA: HashMap<String, IntArray>? = hashMapOf()
    var pkLocationB: HashMap<String, IntArray>? = hashMapOf()
    /**
     * Width used for the PK seat layout, defaulting to 55.
     */
    var pkSeatWidth = 55

    /**
     * Starts at 2 and setInfo sets it back to 2 on each room entry.
     */
    var currentNetWorkType: Int = 2

    var nimLoginSuccess: Boolean = false

    var seatLocation: HashMap<Int, IntArray>? = hashMapOf()
    var seatWidthAndHeight: HashMap<Int, IntArray>? = hashMapOf()

    //打赏对话框可见性，true可见，false不可见
    var giftDialogVisibility = false

    var giftDialogShowBag = false

    var joinIMChatRoomSuccess = false

    /**
     * A copy-on-write list, so listeners can iterate it while another thread replaces its
     * contents.
     */
    var redEnvelopesList: CopyOnWriteArrayList<RedEnvelopesEntity> = CopyOnWriteArrayList()

    /**
     * Sorts in place by the entities' natural order and returns the same list object.
     */
    fun sortRedEnvelopes(): CopyOnWriteArrayList<RedEnvelopesEntity> {
        if (redEnvelopesList.isNotEmpty()) {
            try {
                // Sorting a CopyOnWriteArrayList in place can throw on some platform versions; the
                // fallback below gives the same order without relying on it.
                redEnvelopesList.sort()
            } catch (e: Exception) {
                e.printStackTrace()
                // The fallback sorts a plain ArrayList copy and then refills the original, so
                // references callers already hold see the sorted result.
                val newList = ArrayList(redEnvelopesList)
                newList.sort()
                with(redEnvelopesList) {
                    clear()
                    addAll(newList)
                }
            }
        }
        return redEnvelopesList
    }

    /**
     * Cancelled by releaseData when leaving the room.
     */
    private var talkJob: Job? = null

    var asyncData: ChatRoomAsyncData? = null

    var roomLevel: Int = 0

    var badgeLevel: Int = 0

    var messageBgLevel: Int = 0

    var intoRoomMsgLevel: Int = 0

    var themeLevel: Int = 0

    var messageBgLevelCanUse: String? = null

    var barrageLevel: Int = 0

    var sendImgToggle = false
    var sendImgLevel = 0

    var showAnim = true

    var noSudGameShowAnim = true

    //围观列表
    var beckoningList: ArrayList<Long>? = null
    var beckoningFirstIndex: Int = -1
    /**
     * True only for a non-null, non-empty list; updateBeckoning leaves it null when parsing fails.
     */
    fun beckoningIsOpen() = beckoningList != null && beckoningList!!.isNotEmpty()

    //轮盘实体类
    var gameWheelQueueEntity: RoomWheelQueueEntity? = null
    var currentGameWheelId: String? = null

    /**
     * Maps each queue key to the last accepted data version; filterQueueData compares against it
     * and clearQueueDataVersionLocalCache empties it.
     */
    private val queueDataVersionLocalCache: ConcurrentHashMap<String, String> = ConcurrentHashMap()

    /**
     * Version handling stops once the user is no longer in a chat room or a room is held in the
     * back task; filterQueueData and updateLocalQueueDataVersion check it at several points so
     * late work from a left room is dropped.
     */
    internal val isShutdownHandleQueueDataVersion: Boolean
        get() {
            return !CommonInfoProvider.isInChatRoom || CommonInfoProvider.hasRoomInBackTask
        }

    /**
     * Version filtering runs only while this is true and the IM type is TIM; a thread-pool failure
     * in filterQueueData turns it off.
     */
    private var useQueueDataVersion: Boolean = false    //此新功能是否启用(true 启用, false 不启用)

    /**
     * One worker thread, so queue batches are version-checked in arrival order;
     * clearQueueDataVersionLocalCache swaps it for a new executor.
     */
    private var singleThreadExecutorForFilterQueueData: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Each switch below writes its value to MMKV under its enum key on every assignment, including
     * the restore during init.
     */
    var playGiftAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayGiftAnimationSwitch.name, value)
        }

    var playVehicleAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayVehicleAnimationSwitch.name, value)
        }

    var playRocketAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayRocketAnimationSwitch.name, value)
        }

    var playAvatarFrameAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayAvatarFrameAnimationSwitch.name, value)
        }

    var playCPBestFriendAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayCPBestFriendAnimationSwitch.name, value)
        }

    var playFloatingScreenAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayFloatingScreenAnimationSwitch.name, value)
        }

    var playFullScreenDropAnimationSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayFullScreenDropAnimationSwitch.name, value)
        }

    var playGiftSoundSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayGiftSoundSwitch.name, value)
        }

    var playVehicleSoundSwitch = true
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRPlayVehicleSoundSwitch.name, value)
        }

    var microphoneNoiseReductionSwitch = false
        set(value) {
            field = value
            MMKVUtil.instance.getMMKV().encode(SerializedCacheKeyEnum.VCRMicrophoneNoiseReductionSwitch.name, value)
        }

    /**
     * Restores the switches from MMKV as soon as the singleton is built, before any caller reads
     * them.
     */
    init {
        initRoomTurnoffSoundAnimConfig()
    }

    /**
     * 从本地缓存恢复 动画/声音 开关 以及 麦克风降噪开关
     */
    private fun initRoomTurnoffSoundAnimConfig() {
        // Each animation and sound switch defaults to true when its key is missing; assigning
        // through the setter writes the decoded value straight back.
        DebugLog.e("QXDDPAXOLOMZ", "_")
        DebugLog.e("QXDDPAXOLOMZ", "-------- RoomDataCenter initRoomTurnoffSoundAnimConfig() --------")
        this.playGiftAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayGiftAnimationSwitch.name, true)
        this.playVehicleAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayVehicleAnimationSwitch.name, true)
        this.playRocketAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayRocketAnimationSwitch.name, true)
        this.playAvatarFrameAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayAvatarFrameAnimationSwitch.name, true)
        this.playCPBestFriendAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayCPBestFriendAnimationSwitch.name, true)
        this.playFloatingScreenAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayFloatingScreenAnimationSwitch.name, true)
        this.playFullScreenDropAnimationSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayFullScreenDropAnimationSwitch.name, true)
        this.playGiftSoundSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayGiftSoundSwitch.name, true)
        this.playVehicleSoundSwitch = MMKVUtil.instance.getMMKV().decodeBool(SerializedCacheKeyEnum.VCRPlayVehicleSoundSwitch.name, true)

        // Noise reduction keeps the difference between "never set by the user" and an explicit
        // choice, so the server default can keep applying until the user chooses.
        val noiseReductionKey = SerializedCacheKeyEnum.VCRMicrophoneNoiseReductionSwitch
        val hasUserSet: Boolean
        val defaultNoiseReduction: Boolean
        // No stored key means the user never chose: use
        // CommonInfoProvider.micNoiseCancellationDefaultStatus; otherwise the stored value wins
        // and the false default is never used.
        if (!MMKVUtil.instance.getMMKV().containsKey(noiseReductionKey.name)) {
            DebugLog.e("QXDDPAXOLOMZ", "用户还未设置过麦克风降噪开关, 使用服务器的默认值.")
            defaultNoiseReduction = CommonInfoProvider.micNoiseCancellationDefaultStatus
            DebugLog.e("QXDDPAXOLOMZ", "default = $defaultNoiseReduction")
            hasUserSet = false
        } else {
            DebugLog.e("QXDDPAXOLOMZ", "用户已经设置过麦克风降噪开关, 使用用户设置的值.")
            defaultNoiseReduction = false
            hasUserSet = true
        }
        // Only SDK versions above 23 can enable it; on 23 or lower the switch is forced to false
        // whatever is stored.
        this.microphoneNoiseReductionSwitch = if (Build.VERSION.SDK_INT > 23) {
            MMKVUtil.instance.getMMKV().decodeBool(noiseReductionKey.name, defaultNoiseReduction)
        } else {
            false
        }
        // The setter above has just written the server default into MMKV; removing it keeps the
        // key absent, so next launch again follows the server default, e.g. a default of true
        // changed later to false server-side still takes effect.
        if (!hasUserSet) {
            DebugLog.e("QXDDPAXOLOMZ", "用户还未主动设置过【降噪开关】，先移除本地缓存的值 -->")
            MMKVUtil.instance.getMMKV().remove(noiseReductionKey.name)
        }
        DebugLog.e("QXDDPAXOLOMZ", "playGiftAnimationSwitch = $playGiftAnimationSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playVehicleAnimationSwitch = $playVehicleAnimationSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playRocketAnimationSwitch = $playRocketAnimationSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playAvatarFrameAnimationSwitch = $playAvatarFrameAnimationSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playCPBestFriendAnimationSwitch = $playCPBestFriendAnimationSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playFloatingScreenAnimationSwitch = $playFloatingScreenAnimationSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playGiftSoundSwitch = $playGiftSoundSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "playVehicleSoundSwitch = $playVehicleSoundSwitch")
        DebugLog.e("QXDDPAXOLOMZ", "microphoneNoiseReductionSwitch = $microphoneNoiseReductionSwitch")
    }

    /**
     * Handles a seat that became empty: removes whoever was recorded on that seat number, clears
     * their seat in the member cache, and notifies seat listeners with the empty seat object.
     */
    private fun changeOnSeatUserRemoveFromQueue(user: RoomUser) {

        var userKey: String? = null
        // On-seat users are keyed by user id, so the occupant is found by scanning for the
        // matching seat number; if several match, the last one iterated is removed.
        this.mOnSeatUsers.forEach { entry ->
            if (entry.value.seatNum == user.seatNum) {
                userKey = entry.key
            }
        }

        // Set only when the logged-in user was on a seat and is the one removed, so the controller
        // is told to take the mic down exactly in that case.
        var isMyMicStateChange = false
        if (null != userKey) {
            val userRoomUser: RoomUser? = this.mOnSeatUsers.remove(userKey!!)
            EventBus.getDefault().post(EventRoomThemeOnLineUserChange())
            userRoomUser?.let {
                isMyMicStateChange = isMeOnSeat && isMineUserId(it.userId)
                RoomMemberCache.instance.getMember(roomId, it.userId)?.seat = null
            }
        }

        // Seat listeners are notified even when no occupant was found, so the UI still redraws the
        // seat as empty.
        RoomDataObserver.instance.seatDataListener.forEach {
            it.onSeatUserChange("RoomDataCenter:changeOnSeatUserRemove", user, false)
        }

        if (isMyMicStateChange) {
            this.getController().changeMineMicState("根据最新的麦位数据，登录用户下麦了", false)
        }
    }

    /**
     * Synchronized, so concurrent queue updates to seat state apply one at a time.
     */
    @Synchronized
    fun changeOnSeatUserAddFromQueue(seatInfo: RoomUser) {
        // Every seat, empty or not, is cached by seat number first, so isSeatMute sees the latest
        // seat flags.
        mAllSeatInfoCache[seatInfo.seatNum] = seatInfo

        // An empty userId marks the seat as vacated and hands off to the removal path.
        if (TextUtils.isEmpty(seatInfo.userId)) {
            DebugLog.e("SUSQIQNERNDN", "当前麦位变成【空麦位】了")
            this.changeOnSeatUserRemoveFromQueue(seatInfo)
            return
        } else {
            // 处理 pk位置不变，pk方改变的情况
            if (PkFlag.pking.value == pkState?.status) {
                // During an active PK the user's team flags are recomputed from the current
                // groups; a user found in both groups ends up on team B because B is checked last.
                pkState?.groupA?.forEach {
                    if (it.userId == seatInfo.userId) {
                        seatInfo.pkInATeam = true
                        seatInfo.pkInBTeam = false
                    }
                }
                pkState?.groupB?.forEach {
                    if (it.userId == seatInfo.userId) {
                        seatInfo.pkInATeam = false
                        seatInfo.pkInBTeam = true
                    }
                }
            }

            // Keyed by user id, so a user moving seats replaces their earlier entry rather than
            // adding a second one.
            mOnSeatUsers[seatInfo.userId] = seatInfo
            EventBus.getDefault().post(EventRoomThemeOnLineUserChange())

            // Members not yet in the room member cache are inserted; existing ones only get their
            // seat and mute fields refreshed, keeping the rest of the cached data.
            val cachedMember = RoomMemberCache.instance.getMember(roomId, seatInfo.userId)
            if (cachedMember == null) {
                DebugLog.e("SUSQIQNERNDN", "队列数据变更】有麦上用户还不在本地缓存中,将其插入isLocalMute=${seatInfo.isLocalMute}")
                RoomMemberCache.instance.put("【队列数据变更】有麦上用户还不在本地缓存中,将其插入", roomId, seatInfo)
            } else {
                DebugLog.e("SUSQIQNERNDN", "更新 【房间成员列表】中缓存的用户信息isLocalMute=${seatInfo.isLocalMute}")
                cachedMember.seat = seatInfo.seat
                cachedMember.isLocalMute = seatInfo.isLocalMute
                cachedMember.isMutedByAdmin = seatInfo.isMutedByAdmin
            }

            //是我的userId
            if (isMineUserId(seatInfo.userId)) {
                // The admin mute flag from the seat becomes the logged-in user's remote mute
                // before either branch reads it.
                this.isRemoteMute = seatInfo.isMutedByAdmin
                // The user was off-seat until now, so this update is the move onto a seat: record
                // the seat and self-mute, then have the controller switch the mic state on.
                if (!isMeOnSeat) {
                    DebugLog.e("SUSQIQNERNDN", "登录用户之前在麦下，需要执行上麦操作（比如 变更声网身份 等等。。。)isLocalMute=${seatInfo.isLocalMute}")
                    //此时 登录用户可能是 刚加入房间 或者 之前在麦上的（被抱离麦上了） 。。
                    this.mySeat = try {
                        // A null or non-numeric seat string leaves mySeat at -1.
                        seatInfo.seat?.toInt() ?: -1
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -1
                    }
                    this.muteSelf = seatInfo.isLocalMute
                    this.getController().changeMineMicState("根据最新的麦位数据，登录用户上麦了", true)
                } else {
                    DebugLog.e("SUSQIQNERNDN", "登录用户之前就在麦上isLocalMute=${seatInfo.isLocalMute},isMute=${seatInfo.isMute}")
                    // Already on a seat: the first matching condition wins, checking seat mute,
                    // then remote mute, then self or local mute, and each picks its own flag
                    // combination for muteLocalAudio.
                    if (seatInfo.isMute) {
                        this.getController().muteLocalAudio("麦位信息刷新后, 登录用户所在麦位处于【禁麦】状态", true, true, false)
                    } else {
                        if (this.isRemoteMute) {
                            this.getController().muteLocalAudio("麦位信息刷新后, 登录用户所在麦位处于【禁麦】状态", true, true, false)
                        } else {
                            if (muteSelf || seatInfo.isLocalMute) {
                                this.getController().muteLocalAudio("麦位信息刷新后, 登录用户所在麦位处于【禁麦】状态", true, false, true)
                            } else {
                                this.getController().muteLocalAudio("麦位信息刷新后, 登录用户所在麦位处于【禁麦】状态", false, false, false)
                            }
                        }
                    }
                }
                // Runs for the logged-in user on every seat update, whether they just came up or
                // were already seated.
                this.getController().startOnSeatTaskCountdown()
            }

            //再调用UI 更新
            RoomDataObserver.instance.seatDataListener.forEach {
                // UI listeners are notified last, after the caches and audio state are updated.
                it.onSeatUserChange("RoomDataCenter:changeOnSeatUserAdd", seatInfo, true)
            }
        }
    }

    /**
     * 申请上麦的用户队列增加
     */
    fun changeApplySeatUserAdd() {
        // Tells every apply-seat listener that the queue of users asking for a seat grew.
        RoomDataObserver.instance.applySeatDataListener.forEach {
            it.applySeatUserAdd()
        }
    }

    /**
     * 判断该userId与我的userId是否一致
     */
    private fun isMineUserId(userId: String?) = !TextUtils.isEmpty(userId)
            && TextUtils.equals(userId, UserAccountProvider.instance().userId)

    /**
     * Parses a room-internal PK info message and stores it only if its pkId matches the current
     * pkState; a mismatch or a parse failure leaves pkInfo as it was.
     */
    fun onPKP2PInfoChange(content: String, isFullQueueInfo: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "房内PK : onPKP2PInfoChange (newRoomInPkData) --> isFullQueueInfo = $isFullQueueInfo , content = $content")
        try {
            val newRoomInPkData = GsonManager.parseJson2Bean(content, RoomInPkDataEntity::class.java)
            newRoomInPkData.pkType = Constants.PKTypeEnum.P2PPK

            if (newRoomInPkData.pkId == RoomDataCenter.instance.pkState?.pkId) {
                RoomDataCenter.instance.pkInfo = newRoomInPkData
                RoomDataObserver.instance.roomPKInfoListener.forEach {
                    it.onPKInfoChange(isFullQueueInfo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Validates and applies a room-internal PK state message; rounds judged finished are cleared
     * via gonePK, others replace pkState and notify state listeners.
     */
    fun onPKP2PStateChange(content: String, isFullQueueInfo: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "房内PK : onPKP2PStateChange (newRoomInPkInfo) --> isFullQueueInfo = $isFullQueueInfo , content = $content")
        try {
            val newRoomInPkInfo = GsonManager.parseJson2Bean(content, RoomPKInfoEntity::class.java)
            newRoomInPkInfo.pkType = Constants.PKTypeEnum.P2PPK
            DebugLog.e("QXGCUGGXDFJGXTH", "pkState = ${newRoomInPkInfo.pkStateEnum.desc}")

            // A full queue snapshot that is not in the pking state ends the round, and nothing
            // further is applied.
            if (isFullQueueInfo) {
                if (PkFlag.pking.value != (newRoomInPkInfo.status ?: "")) {
                    val pkId = newRoomInPkInfo.pkId
                    DebugLog.e("QXGCUGGXDFJGXTH", "PK已经结束(请求完整队列信息) : 最新的PK状态 = ${newRoomInPkInfo.pkStateEnum.desc}")
                    this.gonePK(from = "onPKP2PStateChange:PK已经结束(请求完整队列信息)", pkId = pkId)
                    return
                }
            }

            // Time checks use the server-adjusted clock from differTime.
            val assumeCurrentTimeStamp: Long = System.currentTimeMillis() + differTime
            // The last end time stored for this pkId, "0" if none; a non-numeric value makes
            // toLong throw, so the outer catch drops the message.
            val currentPkEndTimeStampCache =
                (MMKVUtil.instance.decodePrimitive("pkEndTimeStamp${newRoomInPkInfo.pkId ?: ""}", String::class.java) as String?) ?: "0"
            val currentPkEndTimeStamp = newRoomInPkInfo.stopTimeStamp ?: "0"

            var filterResult = false
            // Only messages for the current round are checked, and null and empty pkIds count as
            // equal; e.g. with no current round, a message with a null pkId is checked, one with
            // "abc" is not.
            if (isCurrentPk(newRoomInPkInfo.pkId)) {
                // The round is judged over if the end time moved earlier than cached, if it ended
                // more than 10 s ago, or if either team shrank; e.g. stop 100000 with
                // server-adjusted now 111000 gives 110000 < 111000.
                if (currentPkEndTimeStamp.toLong() < currentPkEndTimeStampCache.toLong() || currentPkEndTimeStamp.toLong() + 10000 < assumeCurrentTimeStamp ||
                        (newRoomInPkInfo.groupA.size < (RoomDataCenter.instance.pkState?.groupA?.size ?: 0)) ||
                        (newRoomInPkInfo.groupB.size < (RoomDataCenter.instance.pkState?.groupB?.size ?: 0))) {
                    filterResult = true
                }
            }
            if (filterResult) {
                DebugLog.e("QXGCUGGXDFJGXTH", "PK已经结束(收到单条信令) : 最新的PK状态 = ${newRoomInPkInfo.pkStateEnum.desc} , 经过客户端校验, 本局PK已经结束.")
                this.gonePK(from = "onPKP2PStateChange:PK已经结束(收到单条信令),经过客户端校验,本局PK已经结束.", pkId = newRoomInPkInfo.pkId)
                return
            }

            // Accepted: replace the state and cache its end time so later messages for this pkId
            // are compared against it.
            RoomDataCenter.instance.pkState = newRoomInPkInfo
            DebugLog.e("QXGCUGGXDFJGXTH", "更新 RoomDataCenter.instance.pkState -->")

            MMKVUtil.instance.encodePrimitive("pkEndTimeStamp${newRoomInPkInfo.pkId ?: ""}", currentPkEndTimeStamp)

            DebugLog.e("QXGCUGGXDFJGXTH", "开始通知 onPKStateChange -->")
            // false marks this as the room-internal PK kind for the listeners; the cross-room path
            // passes true.
            RoomDataObserver.instance.roomPKStateListener.forEach {
                it.onPKStateChange(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cross-room counterpart of onPKP2PInfoChange, applying the same pkId match before replacing
     * pkInfo.
     */
    fun onPKR2RInfoChange(content: String, isFullQueueInfo: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "跨房PK : onPKR2RInfoChange (roomOutPkData) --> isFullQueueInfo = $isFullQueueInfo , content = $content")
        try {
            val roomOutPkData = GsonManager.parseJson2Bean(content, RoomInPkDataEntity::class.java)
            roomOutPkData.pkType = Constants.PKTypeEnum.R2RPK

            if (roomOutPkData.pkId == RoomDataCenter.instance.pkState?.pkId) {
                RoomDataCenter.instance.pkInfo = roomOutPkData
                RoomDataObserver.instance.roomPKInfoListener.forEach {
                    it.onPKInfoChange(isFullQueueInfo)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cross-room counterpart of onPKP2PStateChange; differences are the queue-job reset, the
     * accepted statuses, the end-time field and no team-size check.
     */
    fun onPKR2RStateChange(content: String, isFullQueueInfo: Boolean) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "跨房PK : onPKR2RStateChange (roomOutPkInfo) --> isFullQueueInfo = $isFullQueueInfo , content = $content")
        try {
            // Resets the controller's job that requests the room queue again before anything else,
            // even if parsing then fails.
            this.getController().resetReGetRoomQueueJob()

            val roomOutPkInfo = GsonManager.parseJson2Bean(content, RoomPKInfoEntity::class.java)
            roomOutPkInfo.pkType = Constants.PKTypeEnum.R2RPK
            DebugLog.e("QXGCUGGXDFJGXTH", "pkState = ${roomOutPkInfo.pkStateEnum.desc}")

            if (isFullQueueInfo) {
                // Both pking and punishing count as still running for cross-room PK; any other
                // status in a full snapshot ends the round.
                if (PkFlag.pking.value != (roomOutPkInfo.status ?: "") && PkFlag.punishing.value != (roomOutPkInfo.status ?: "")) {
                    val pkId = roomOutPkInfo.pkId
                    DebugLog.e("QXGCUGGXDFJGXTH", "PK已经结束(请求完整队列信息) : 最新的PK状态 = ${roomOutPkInfo.pkStateEnum.desc}")
                    this.gonePK(from = "onPKR2RStateChange:PK已经结束(请求完整队列信息)", pkId = pkId)
                    return
                }
            }

            val assumeCurrentTimeStamp: Long = System.currentTimeMillis() + differTime
            val currentPkEndTimeStampCache =
                (MMKVUtil.instance.decodePrimitive("pkEndTimeStamp${roomOutPkInfo.pkId ?: ""}", String::class.java) as String?) ?: "0"
            // Cross-room rounds are timed by the end of the punishment phase, not the stop time.
            val currentPkEndTimeStamp = roomOutPkInfo.punishmentOvertopTimeStamp ?: "0"
            DebugLog.e("QXGCUGGXDFJGXTH", "currentTimeStampSyncServer = $assumeCurrentTimeStamp , cachePkEndTimeStamp = $currentPkEndTimeStampCache , dataEndTimeStamp = $currentPkEndTimeStamp , 差值 = ${currentPkEndTimeStamp.toLong() - assumeCurrentTimeStamp}")
            var filterResult = false
            if (isCurrentPk(roomOutPkInfo.pkId)) {
                // Filtered when the end time moved earlier than cached or passed more than 10 s
                // ago; team sizes are not compared here.
                if (currentPkEndTimeStamp.toLong() < currentPkEndTimeStampCache.toLong() || currentPkEndTimeStamp.toLong() + 10000 < assumeCurrentTimeStamp) {
                    filterResult = true
                }
            }
            if (filterResult) {
                DebugLog.e("QXGCUGGXDFJGXTH", "PK已经结束(收到单条信令) : 最新的PK状态 = ${roomOutPkInfo.pkStateEnum.desc} , 经过客户端校验, 本局PK已经结束.")
                this.gonePK(from = "onPKR2RStateChange:PK已经结束(收到单条信令),经过客户端校验,本局PK已经结束.", pkId = roomOutPkInfo.pkId)
                return
            }

            // Stored on the shared instance and its end time cached under the same pkEndTimeStamp
            // key scheme as room-internal PK.
            RoomDataCenter.instance.pkState = roomOutPkInfo

            MMKVUtil.instance.encodePrimitive("pkEndTimeStamp${roomOutPkInfo.pkId ?: ""}", currentPkEndTimeStamp)

            RoomDataObserver.instance.roomPKStateListener.forEach {
                it.onPKStateChange(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null and empty pkIds are treated alike; both sides normalise to an empty string before
     * comparing.
     */
    private fun isCurrentPk(pkId: String?): Boolean {
        return (RoomDataCenter.instance.pkState?.pkId ?: "") == (pkId ?: "")
    }

    /**
     * Clears all PK data only when pkId belongs to the current round; an end message for another
     * round does nothing beyond logging.
     */
    private fun gonePK(from: String, pkId: String?) {
        DebugLog.e("QXGCUGGXDFJGXTH", "_")
        DebugLog.e("QXGCUGGXDFJGXTH", "gonePK --> from = $from , pkId = $pkId")
        // Countdowns stop first, then audio, state, team flags and finally the PK views are reset.
        if (isCurrentPk(pkId = pkId)) {
            DebugLog.e("QXGCUGGXDFJGXTH", "gonePK --> 本局PK已经结束, 重置PK相关数据.")
            RoomDataObserver.instance.roomPKInfoListener.forEach {
                it.resetPkCountDownTimer()
            }
            // Passes "1" to the controller's addAudioShield before the PK state is dropped.
            RoomDataCenter.instance.getController().addAudioShield("1")
            RoomDataCenter.instance.pkState = null
            RoomDataCenter.instance.pkInfo = null
            // Team flags are cleared on every seated user so seat views stop showing PK sides.
            RoomDataCenter.instance.mOnSeatUsers.forEach { entry ->
                entry.value.pkInATeam = false
                entry.value.pkInBTeam = false
            }
            RoomDataObserver.instance.roomContainerListener?.showPKMin(false)
            RoomDataObserver.instance.roomContainerListener?.showPKView(false)
        }
    }

    /**
     * The comparison itself is delegated to AppUtil.isServerDataVersionNewer, with a missing local
     * entry passed as null.
     */
    private fun isServerQueueDataNewer(key: String, serverDataVersion: String?): Boolean {
        return AppUtil.isServerDataVersionNewer(this.queueDataVersionLocalCache[key], serverDataVersion)
    }

    /**
     * Skipped after leaving the room, so a late batch cannot repopulate the cache that
     * clearQueueDataVersionLocalCache just emptied.
     */
    private fun updateLocalQueueDataVersion(key: String, serverDataVersion: String?) {
        if (this.isShutdownHandleQueueDataVersion) {
            DebugLog.e("NVCXRPBQHSNP", "-------------------------------------> 中断处理 ① !!!")
            DebugLog.e("NVCXRPBQHSNP", "_")
            return
        }
        this.queueDataVersionLocalCache[key] = (serverDataVersion ?: "")
    }

    /**
     * Shutting down the old executor lets already queued tasks finish but accepts no new ones;
     * those tasks then meet the isShutdownHandleQueueDataVersion checks.
     */
    fun clearQueueDataVersionLocalCache(from: String) {
        DebugLog.e("NVCXRPBQHSNP", "_")
        DebugLog.e("NVCXRPBQHSNP", "clearQueueDataVersionLocalCache --> from = $from")
        try {
            this.singleThreadExecutorForFilterQueueData.shutdown()
        } catch (e: Exception) {
            //ignore
        }
        // A fresh executor is created so filtering can resume for the next room.
        this.singleThreadExecutorForFilterQueueData = Executors.newSingleThreadExecutor()
        this.queueDataVersionLocalCache.clear()
    }

    /**
     * version : (客户端本地存储的value)  <  (服务器返回的value) 此数据的队列调用才是有效的
     */
    fun filterQueueData(from: String, queueDataList: List<Entry<String, String>>, isFullQueueInfo: Boolean, callback: (newQueueDataList: List<Entry<String, String>>) -> Unit) {
        // Recorded so the log lines from the caller, worker and main-thread stages of one batch
        // can be matched.
        val mainThread = OtherTools.isMainThread()
        val timestamp = SystemClock.elapsedRealtime()
        DebugLog.e("NVCXRPBQHSNP", "_")
        DebugLog.e("NVCXRPBQHSNP", "_")
        DebugLog.e("NVCXRPBQHSNP", "_")
        DebugLog.e("NVCXRPBQHSNP", "filterQueueData --> timestamp = $timestamp , isMainThread = $mainThread , from = $from , isFullQueueInfo = $isFullQueueInfo , queueDataList.size = ${queueDataList.size} , IM环境 = ${IMManager.getCurrentIMTypeDesc()}")
        // Without version filtering the callback runs at once, on the calling thread, with the
        // unfiltered list.
        if (this.useQueueDataVersion && IMManager.isTIM()) {
            if (this.isShutdownHandleQueueDataVersion) {
                DebugLog.e("NVCXRPBQHSNP", "-------------------------------------> 中断处理 ② !!!")
                DebugLog.e("NVCXRPBQHSNP", "_")
                return
            }

            try {
                // Filtering runs on the single worker thread, and the callback is delivered later
                // on the main thread.
                this.singleThreadExecutorForFilterQueueData.execute {
                    try {
                        DebugLog.e("NVCXRPBQHSNP", "_")
                        DebugLog.e("NVCXRPBQHSNP", "子线程 --> timestamp = $timestamp , isMainThread = ${OtherTools.isMainThread()} , queueDataList.size = ${queueDataList.size}")
                        // Leaving the room is checked again here, in each loop pass and on the
                        // main thread, since any of these can run after the user left.
                        if (this.isShutdownHandleQueueDataVersion) {
                            DebugLog.e("NVCXRPBQHSNP", "-------------------------------------> 中断处理 ③ !!!")
                            DebugLog.e("NVCXRPBQHSNP", "_")
                            return@execute
                        }
                        val newQueueDataList: MutableList<Entry<String, String>> = mutableListOf()

                        // Entries with an empty key or value are dropped before any version check.
                        val iterator = queueDataList.filter {
                            it.key.isNullOrEmpty().not() && it.value.isNullOrEmpty().not()
                        }.iterator()
                        while (iterator.hasNext()) {

                            val serverQueueData = iterator.next()
                            val key = serverQueueData.key
                            val value = serverQueueData.value
                            DebugLog.e("NVCXRPBQHSNP", "_")
                            DebugLog.e("NVCXRPBQHSNP", "[key = $key] , [value = $value]")
                            if (this.isShutdownHandleQueueDataVersion) {
                                DebugLog.e("NVCXRPBQHSNP", "-------------------------------------> 中断处理 ④ !!!")
                                DebugLog.e("NVCXRPBQHSNP", "_")
                                return@execute
                            }

                            // These two keys bypass versioning and are always passed on.
                            if (key == "tableStatus" || key == "totalCostMoney") {
                                DebugLog.e("NVCXRPBQHSNP", "节点有效 : 特殊节点,不支持version.")
                                newQueueDataList.add(serverQueueData)
                                continue
                            }

                            // Any JSON or decoding failure for one entry drops only that entry;
                            // the loop continues with the next.
                            try {
                                val serverJsonObject = JSONObject(value)
                                var serverDataVersion: String? = serverJsonObject.optString("version")
                                // The version is read from a place that depends on the key; other
                                // keys use the top-level version field.
                                if (key.contains(other = "chatSeatNum")) {
                                    val info = serverJsonObject.optString("info")
                                    serverDataVersion = JSONObject(info).optString("version")
                                } else if (key == "bombChestSync") {
                                    // This value is Base64-encoded JSON, so the version is read
                                    // from the decoded content.
                                    serverDataVersion = JSONObject(StringUtil.getContentFromBase64(value)).optString("version")
                                } else if (key == "seatInfoMap") {
                                    // Only the first seat in the map is inspected and its version
                                    // stands for the whole map; an empty map leaves the top-level
                                    // version.
                                    val seatInfoMapJsonNameArray = serverJsonObject.names()
                                    if (seatInfoMapJsonNameArray != null) {
                                        if (seatInfoMapJsonNameArray.length() > 0) {
                                            val firstSeatKey = seatInfoMapJsonNameArray.getString(0)
                                            val firstSeatValue = serverJsonObject.optString(firstSeatKey)
                                            serverDataVersion = JSONObject(firstSeatValue).optString("version")
                                        }
                                    }
                                }

                                DebugLog.e("NVCXRPBQHSNP", "serverDataVersion = $serverDataVersion")
                                // Entries without a version pass through and leave the local cache
                                // unchanged.
                                if (serverDataVersion.isNullOrEmpty()) {
                                    DebugLog.e("NVCXRPBQHSNP", "节点有效 : 服务器返回的 version 为空")
                                    newQueueDataList.add(serverQueueData)
                                } else {
                                    // Newer versions pass and are recorded, so the next entry for
                                    // the same key must beat this one; equal or older versions are
                                    // dropped.
                                    if (this.isServerQueueDataNewer(key, serverDataVersion)) {
                                        DebugLog.e("NVCXRPBQHSNP", "节点有效 : 服务器返回的 version 更新.")
                                        newQueueDataList.add(serverQueueData)
                                        this.updateLocalQueueDataVersion(key, serverDataVersion)
                                    } else {
                                        DebugLog.e("NVCXRPBQHSNP", "------      节点无效      ------ ")
                                    }
                                }
                            } catch (e: Exception) {
                                DebugLog.e("NVCXRPBQHSNP", "catch_Exception_0 : ${e.message}")
                            }
                        }

                        // Results reach the main thread through the controller context's lifecycle
                        // scope; without a live context there is no scope and the callback does
                        // not run.
                        this.getController().mContext?.get()?.lifecycleScope?.let { scope ->
                            CoroutinesUtil.launchMain(scope) {
                                val mainThreadNow = OtherTools.isMainThread()
                                DebugLog.e("NVCXRPBQHSNP", "_")
                                DebugLog.e("NVCXRPBQHSNP", "主线程 --> timestamp = $timestamp , isMainThread = $mainThreadNow , from = $from , isFullQueueInfo = $isFullQueueInfo , newQueueDataList.size = ${newQueueDataList.size} , IM环境 = ${IMManager.getCurrentIMTypeDesc()}")

                                if (this@RoomDataCenter.isShutdownHandleQueueDataVersion) {
                                    DebugLog.e("NVCXRPBQHSNP", "-------------------------------------> 中断处理 ⑥ !!!")
                                    DebugLog.e("NVCXRPBQHSNP", "_")
                                    return@launchMain
                                }
                                // The callback receives only the accepted entries, possibly an
                                // empty list.
                                callback(newQueueDataList)
                            }
                        }
                    } catch (e: Exception) {
                        DebugLog.e("NVCXRPBQHSNP", "catch_Exception_1 : ${e.message}")
                    }
                }
            } catch (e: Exception) {
                // If submitting the task fails, versioning is turned off, the cache and executor
                // reset, and the callback gets the unfiltered list on the calling thread.
                DebugLog.e("NVCXRPBQHSNP", "catch_Exception_2 : ${e.message}")
                this.useQueueDataVersion = false
                this.clearQueueDataVersionLocalCache(from = "调用线程池抛出异常了")
                callback(queueDataList)
            }
        } else {
            DebugLog.e("NVCXRPBQHSNP", "不使用数据版本号功能, 直接返回原始数据 !!!")
            DebugLog.e("NVCXRPBQHSNP", "_")
            callback(queueDataList)
        }
    }

    /**
     * Parse failures are swallowed, leaving seats unchanged; listeners are told only about a
     * parsed entity.
     */
    @Synchronized
    fun updateMagicSeat(content: String) {
        val magicGiftEntity = try {
            GsonManager.parseJson2Bean(content, MagicGiftEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        magicGiftEntity?.let { magicGift ->
            RoomDataObserver.instance.seatDataListener.forEach {
                // A magicType of "2" passes a null magicId, so listeners get no magic id for that
                // type; a null userId becomes an empty string.
                it.onMagicGiftChange(magicGift.userId
                        ?: "", if (magicGift.magicType.equals("2")) null else magicGift.magicId, magicGift.magicType)
            }
        }
    }

    /**
     * Queues the magic gift animation when one can play; otherwise seat listeners are told to
     * clear the magic with both id and type null.
     */
    @Synchronized
    fun updateMagicSeatWithAnim(content: String) {
        val magicGiftEntity = try {
            GsonManager.parseJson2Bean(content, MagicGiftEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // Playback needs a non-blank magicId, no loading in progress, fast mode off and room
        // animations on.
        magicGiftEntity?.let { magicGift ->
            if (magicGift.magicId?.isNotBlank() == true
                    && (!isHkysLoading)
                    && !UserAccountProvider.instance().isFastMode
                    && showAnim
            ) {
                RoomDataQueueCenter.instance.putMagicGiftAnim(magicGift)
            } else {
                RoomDataObserver.instance.seatDataListener.forEach {
                    it.onMagicGiftChange(magicGift.userId ?: "", null, null)
                }
            }
        }
    }

    /**
     * True only when both a theme id and a theme background URL are set.
     */
    fun isNeedFilterRoomBGMenu(): Boolean {
        return roomThemeId?.isNotBlank() == true && roomThemeBackgroundUrl?.isNotBlank() == true
    }

    /**
     * Guards the refetch in updateRoomTheme: true only while the post-refetch retry runs, so an
     * unmatched topic triggers at most one refetch.
     */
    private var themeRefetched = false


    /**
     * Applies a theme-change message by matching its topicId against the theme list cached in
     * MMKV; an unknown topic or empty cache triggers one refetch of the list and a retry.
     */
    fun updateRoomTheme(content: String) {
        // Blank content is ignored.
        if (content.isNotBlank().not()) return
        try {
            val tempTheme = GsonManager.parseJson2Bean(content, RoomThemeAndSkin::class.java)
            // Unparsable content or a topicId equal to the current theme stops here, so repeated
            // messages for the same theme do nothing.
            if (!(tempTheme != null && this.roomThemeId != tempTheme.topicId)) return
            // The beckoning list is cleared on every accepted theme change.
            beckoningList?.clear()
            this.roomThemeId = tempTheme.topicId
            // The theme list saved by updataRoomThemeAndSkin, read as JSON; missing reads as an
            // empty string.
            val listStr: String = MMKVUtil.instance.decodePrimitive("room_theme_content", String::class.java) as String?
                    ?: ""
            if (listStr.isNotBlank()) {
                // A blank new topic only records the empty id; none of the theme listeners are
                // called.
                if (this.roomThemeId?.isNotBlank() == true) {
                    try {
                        val listTags = mutableListOf<Boolean>()
                        val roomThemeListData: ArrayList<RoomThemeEntity?> = GsonManager.getDefaultGson()
                                .fromJson(listStr, object : TypeToken<ArrayList<RoomThemeEntity?>>() {}.type)
                        if (roomThemeListData.isNotEmpty()) {
                            for (item in roomThemeListData) {
                                // For a matching topic the skin, seat count and background come
                                // from the cached item, then the skin, theme-seat and background
                                // listeners run and both EventBus events are posted.
                                if (item?.topicId == this.roomThemeId) {
                                    listTags.add(true)
                                    this.roomSkinId = item?.skinId
                                    seatNum = item?.chatSeatNum ?: 0
                                    roomThemeBackgroundUrl = item?.bgImgUrl
                                    RoomDataObserver.instance.roomSkinListener.forEach {
                                        it.onSkinUpdate()
                                    }
                                    RoomDataObserver.instance.roomThemeSeatListener?.onThemeUpdate()
                                    RoomDataObserver.instance.roomBackgroundListener.forEach {
                                        it.onRoomBackgroundChange(0)
                                    }
                                    EventBus.getDefault().post(EventRoomThemeChanged().apply {
                                        this.topicId = this@RoomDataCenter.roomThemeId
                                    })
                                    EventBus.getDefault().post(EventRefreshOutRoomInfo().apply {
                                        this.roomId = RoomDataCenter.instance.roomId ?: ""
                                        this.topicId = this@RoomDataCenter.roomThemeId
                                        this.chatRoomBgImg = item?.bgImgUrl ?: ""
                                    })

                                } else {
                                    listTags.add(false)
                                }
                            }
                        }
                        // No cached topic matched and this is not already the retry, so the list
                        // is fetched again.
                        if (!listTags.contains(true) && !themeRefetched) {
                            updataRoomThemeAndSkin(content)
                        }
                    } catch (e: Exception) {
                        LogHelper.e(e.toString())
                    }
                }
            } else if (!themeRefetched) {
                updataRoomThemeAndSkin(content)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the theme and skin lists, stores them in MMKV, then retries updateRoomTheme with the
     * same content; loading is shown for the request.
     */
    fun updataRoomThemeAndSkin(content: String) {
        getController().showLoading()
        AppApi.initRoomThemeAndSkin().compose(RxSchedulersHelper.threadOnIOMain())
                .subscribe(object : DefaultSubscriber<RespRoomThemeAndSkin?>() {
                    override fun onSuccess(resp: RespRoomThemeAndSkin?) {
                        // Without a topic version in the response nothing is stored and only the
                        // loading view is hidden.
                        resp?.chatRoomTopicVersion?.let {
                            // Resetting the theme id lets the retry pass the same-topic check in
                            // updateRoomTheme.
                            this@RoomDataCenter.roomThemeId = ""
                            // Empty topic or skin lists leave the previously cached lists in
                            // place.
                            MMKVUtil.instance.encodePrimitive("room_theme_skin_version", resp.chatRoomTopicVersion)
                            if (!CollectionUtil.isEmpty(resp.topicList)) {
                                MMKVUtil.instance.encodePrimitive("room_theme_content", toJson(resp.topicList))
                            }
                            if (!CollectionUtil.isEmpty(resp.topicSkinList)) {
                                MMKVUtil.instance.encodePrimitive("room_skin_content", toJson(resp.topicSkinList))
                            }
                            getController().mContext?.get()?.lifecycleScope?.let { scope ->
                                CoroutinesUtil.launchMainDelay(scope, {
                                    // Runs 300 ms later on the main thread; themeRefetched is true
                                    // only around the retry, so a second miss does not fetch
                                    // again.
                                    this@RoomDataCenter.getController().hideLoading()
                                    this@RoomDataCenter.themeRefetched = true
                                    this@RoomDataCenter.updateRoomTheme(content)
                                    this@RoomDataCenter.themeRefetched = false
                                }, 300L)
                            }
                        } ?: getController().hideLoading()
                    }

                    override fun onNetError(errorMessage: String) {
                        getController().hideLoading()
                    }

                    override fun onApiError(errorCode: Int, errorMessage: String, responseData: Any?) {
                        getController().hideLoading()
                    }
                })
    }


    /**
     * A parse failure or null value leaves beckoningList null and beckoningFirstIndex -1, which
     * beckoningIsOpen reads as closed.
     */
    @Synchronized
    fun updateBeckoning(value: String?) {
        val beckoningBean = try {
            GsonManager.parseJson2Bean(value, BeckoningEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        beckoningList = beckoningBean?.value
        beckoningFirstIndex = beckoningBean?.maxIndex ?: -1

        RoomDataObserver.instance.seatDataListener.forEach {
            it.onBeckoningChange()
        }
    }

    /**
     * Stores and shows game wheel state; a wheelStatus of 3 is ignored entirely, and a null or
     * unparsable message hides the wheel entry.
     */
    @Synchronized
    fun updateGameWheel(content: String) {
        val wheelQueueEntity = try {
            GsonManager.parseJson2Bean(content, RoomWheelQueueEntity::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        if (wheelQueueEntity != null && wheelQueueEntity.wheelStatus == 3) return
        if (wheelQueueEntity != null) {
            this.gameWheelQueueEntity = wheelQueueEntity
            RoomDataObserver.instance.roomContainerListener?.apply {
                // With the wheel view ready it is redrawn only if visible or if the game id
                // changed; otherwise it is created only for a non-zero status.
                if (isGameWheelReady()) {
                    RoomDataObserver.instance.roomGameWheelListener?.let {
                        if (it.rootVisibility() || currentGameWheelId != wheelQueueEntity.gameId) {
                            it.showCommon(wheelQueueEntity)
                            //update
                            currentGameWheelId = wheelQueueEntity.gameId
                        }
                    }
                } else {
                    if (wheelQueueEntity.wheelStatus != 0) {
                        ensureGameWheel()
                        //update
                        currentGameWheelId = wheelQueueEntity.gameId
                    }
                }
            }
            // The wheel entry shows only to non-creators and only while the stored status is
            // non-zero.
            RoomDataObserver.instance.roomActivityViewListener?.apply {
                showGameWheel(isRoomCreator().not() &&
                        (this@RoomDataCenter.gameWheelQueueEntity != null && this@RoomDataCenter.gameWheelQueueEntity!!.wheelStatus != 0))
            }
        } else {
            RoomDataObserver.instance.roomActivityViewListener?.apply {
                showGameWheel(false)
            }
        }

    }


    /**
     * Each top-info listener gets its own random pick of up to 10 room members, so two listeners
     * can show different users; e.g. 25 members give 10, 4 members give all 4.
     */
    @Synchronized
    fun updateRoomTopUserList() {
        try {
            RoomDataObserver.instance.roomTopInfoListener.forEach {
                val tempList = RoomMemberCache.instance.getMembers(RoomDataCenter.instance.roomId)?.values?.toList()?.shuffled()?.take(10)
                        ?: arrayListOf()
                val topUser = ArrayList(tempList)
                it.updateTopUserList(topUser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            log(e.message)
        }
    }

    /**
     * Resets the room state when the user leaves, so the next room starts from defaults.
     */
    fun releaseData() {
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "_")
        DebugLog.e("SUSQIQNERNDN", "RoomDataCenter : releaseData (用户退房) -->")
        // The version cache goes first so in-flight queue filtering stops before the seat maps are
        // cleared.
        this.clearQueueDataVersionLocalCache(from = "退出房间")
        this.mOnSeatUsers.clear()
        this.seatRelations.clear()
        this.mAllSeatInfoCache.clear()
        // Setting null through the setter only logs; roomId is cleared separately on the next
        // line.
        this.roomInfo = null
        this.roomId = null
        this.isAgoraRTC = true
        this.joinIMChatRoomSuccess = false
        this.canSendImagesInChatroom = false
        this.isMuteSeatOptionEnabled = false
        gameRoomId = ""
        this.isMeOnSeat = false
        this.isFriend = false
        this.sendVideoIgnore = false
        this.sendVideoVipLimit = 0
        this.muteSelf = false
        this.isRemoteMute = false
        this.isMessageMute = false
        // Through the setter, top-info listeners are notified of the reset to "0", and the role
        // reset below posts a role event only if the role changes.
        this.roomTotalIncome = "0"
        this.roomRoleType = RoomUser.RoleType.NORMAL.value.toInt()
        this.messageBgLevelCanUse = null
        this.showAnim = true
        this.noSudGameShowAnim = true
        this.beckoningList = null
        this.beckoningFirstIndex = -1
        this.gameWheelQueueEntity = null
        this.currentGameWheelId = null
        this.talkJob?.cancel()
        redEnvelopesList.clear()
        this.gameButtonShowIcon = null
        redEnvelopesIsOpen = null
        this.asyncData = null
        this.nimLoginSuccess = false
        this.seatNum = 0
        this.mySeat = -1
        this.roomLevel = 0
        // Back to 0, so the next roomInfo assignment computes a fresh clock offset.
        this.differTime = 0
        this.badgeLevel = 0
        this.messageBgLevel = 0
        this.intoRoomMsgLevel = 0
        this.themeLevel = 0
        this.barrageLevel = 0
        this.seatLocation?.clear()
        this.seatWidthAndHeight?.clear()
        this.giftDialogVisibility = false
        this.giftDialogShowBag = false
        this.burstTotalGold = 0L
        this.burstGiftShouldReset = false
        this.burstGiftDialogIsShow = false
        this.burstGoldsGains = 0
        this.sendImgToggle = false
        this.sendImgLevel = 0
        //统计耗时
        this.onEnterRoomTimeStamp = System.currentTimeMillis()
        this.isHkysLoading = false
        this.supportLabel = null
        this.inRoomTime = 0L
        this.inSeatTime = 0L
        this.saveSeatTime = 0L
        this.sendDiamond = 0.0
        this.getDiamond = 0.0
        this.getGold = 0.0
        this.sendGold = 0.0
        // Reading ludo through the getter creates an instance if none exists, then it is cleared
        // and the field set to null.
        ludo?.clear()
        this.ludo = null
        this.ludoToken = null
        this.ludoRuleUrl = null
        this.config = null
        this.pkInfo = null
        this.pkState = null
        //PK结果页动画播放开关
        this.showPkResultAnim = true
        this.sudGameData = null
        this.sudGameSeatDetailMap?.clear()
        this.roomThemeId = ""
        this.roomSkinId = ""
        this.imgSeatEmpty = ""
        this.onLineUserViewAnim = 0
        this.imgSeatLock = ""
        this.lotteryGuide = false
        this.lotteryShowPay = false
        pkLocationA?.clear()
        pkLocationB?.clear()
        this.roomNavBannerEntity = null
        this.roomThemeId = ""
        this.roomAddress?.clear()
        this.roomAddress = null
        addedRoomGreeting = false
        roomBackgroundUrl = ""
        roomBackgroundAnimUrl = ""
        this.roomThemeBackgroundUrl = ""
        this.roomActivityShowSeconds = 30
        this.seatCoordinateMap.clear()

        // Video mode, sound/animation management and game matching are also released on room exit.
        VCRVideoModeManage.release(true)
        VCRTurnOffSoundAnimManage.release(true)
        GameMatchManager.clear()
    }

    /**
     * 最小化房间展示入口时 部分数据需要保存更新
     */
    fun saveInfoForMinimizeRoom(resp: RespChatRoom) {

        // Requires roomInfo to be set; with null the non-null assertion here throws.
        resp.chatRoomInfo = this.roomInfo
        resp.chatRoomInfo!!.roomId = this.roomId
        resp.messageBgLevelCanUse = this.messageBgLevelCanUse
        resp.roomLevel = this.roomLevel
        resp.badgeLevel = this.badgeLevel
        resp.messageBgLevel = this.messageBgLevel
        resp.intoRoomMsgLevel = this.intoRoomMsgLevel
        resp.themeLevel = this.themeLevel
        resp.barrageLevel = this.barrageLevel
        // Booleans are written back in the server's codes, the reverse of setInfo: "1"/"2" for
        // image sending, 2/1 for text sending, 1/2 for the RTC config.
        resp.sendImgToggle = if (this.sendImgToggle) "1" else "2"
        resp.sendImgLevel = this.sendImgLevel
        resp.supportLabel = this.supportLabel
        resp.ludoRuleUrl = this.ludoRuleUrl
        resp.roomThemeId = this.roomThemeId
        resp.roomAddress = this.roomAddress
        resp.addedRoomGreeting = this.addedRoomGreeting
        resp.textSendingStatus = if (this.isMessageMute) 2 else 1
        resp.systemRtcConfig = if (this.isAgoraRTC) 1 else 2
    }

    /**
     * Loads a room-entry response into the fields; the RTC flag is set before roomInfo because the
     * roomInfo setter reads it to pick the channel id and token.
     */
    fun setInfo(resp: RespChatRoom) {
        this.isAgoraRTC = resp.systemRtcConfig == 1
        DebugLog.showDebugToast(if (this.isAgoraRTC) "声网 - RTC" else "腾讯 - RTC")
        DebugLog.e("LJYZZTWZRFMZ", "_")
        DebugLog.e("LJYZZTWZRFMZ", "设置 isAgoraRTC = ${this.isAgoraRTC} ， resp.systemRtcConfig = ${resp.systemRtcConfig}")
        this.roomInfo = resp.chatRoomInfo
        // Kept for the return from the floating view, which enters the room from this cache.
        setRoomInfoCache(resp.toJson())

        this.messageBgLevelCanUse = resp.messageBgLevelCanUse

        // Sorts whatever red envelopes are already held; the response does not replace the list
        // here.
        sortRedEnvelopes()

        roomLevel = resp.roomLevel

        badgeLevel = resp.badgeLevel

        messageBgLevel = resp.messageBgLevel

        intoRoomMsgLevel = resp.intoRoomMsgLevel

        themeLevel = resp.themeLevel

        barrageLevel = resp.barrageLevel

        sendImgToggle = resp.sendImgToggle == "1"

        sendImgLevel = resp.sendImgLevel

        // supportLabel is taken only for public rooms; other rooms keep the previous value.
        if (isPublicRoom()) {
            this.supportLabel = resp.supportLabel
        }
        this.ludoRuleUrl = resp.ludoRuleUrl
        this.roomThemeId = resp.roomThemeId
        this.roomAddress = resp.roomAddress ?: arrayListOf()
        addedRoomGreeting = resp.addedRoomGreeting
        // Zero or negative values keep the current duration.
        if (resp.roomActivityShowSeconds > 0) {
            this.roomActivityShowSeconds = resp.roomActivityShowSeconds
        }
        currentNetWorkType = 2
        // Text sending status 2 means messages are muted; any other value unmutes.
        this.isMessageMute = resp.textSendingStatus == 2
    }

    /**
     * False when roomInfo is null.
     */
    fun isPublicRoom() = roomInfo?.roomTypeId == RoomType.PUBLIC.value

    /**
     * Role checks compare roomRoleType with the numeric RoleType values; admin covers creator as
     * well as admin.
     */
    fun isRoomCreator() = this.roomRoleType == RoomUser.RoleType.CREATOR.value.toInt()

    fun isRoomOnlyAdmin() = this.roomRoleType == RoomUser.RoleType.ADMIN.value.toInt()

    fun isRoomAdmin() = isRoomCreator() || isRoomOnlyAdmin()

    // Property and accessor forms of the checks and flags above, for the callers written that way.
    @get:JvmName("isRoomCreatorOf") val isRoomCreator: Boolean get() = isRoomCreator()
    /**
     * The JvmName annotations give these accessors distinct Java names so they do not clash with
     * the same-named functions above.
     */
    @get:JvmName("isRoomOnlyAdminOf") val isRoomOnlyAdmin: Boolean get() = isRoomOnlyAdmin()
    @get:JvmName("isRoomAdminOf") val isRoomAdmin: Boolean get() = isRoomAdmin()
    @get:JvmName("isPublicRoomOf") val isPublicRoom: Boolean get() = isPublicRoom()
    @get:JvmName("isLoginUserOnSeatMuteOf") val isLoginUserOnSeatMute: Boolean get() = isLoginUserOnSeatMute()
    @get:JvmName("isNotDestroyOf") val isNotDestroy: Boolean get() = isNotDestroy()
    @get:JvmName("categoryToolsListOf") val categoryToolsList: Map<VCRMoreMenuCategory, List<Int>?> get() = getCategoryToolsList()
    /**
     * Property alias over isClickedRedEnvelopeRain, with a renamed Java setter.
     */
    var clickedRedEnvelopeRain: Boolean
        get() = isClickedRedEnvelopeRain
        @JvmName("setClickedRedEnvelopeRainOf") set(value) { isClickedRedEnvelopeRain = value }
    /**
     * Function forms of the isMeOnSeat property; setting through them still goes through the
     * logging setter.
     */
    @JvmName("isMeOnSeatOf") fun isMeOnSeat() = isMeOnSeat
    @JvmName("setMeOnSeatOf") fun setMeOnSeat(value: Boolean) { isMeOnSeat = value }
    @JvmName("setMessageMuteOf") fun setMessageMute(value: Boolean) { isMessageMute = value }
    @JvmName("setHkysLoadingOf") fun setHkysLoading(value: Boolean) { isHkysLoading = value }
    @JvmName("getConfigOf") fun getConfig() = config
    /**
     * Property alias over isRemoteMute, with a renamed Java setter.
     */
    var remoteMute: Boolean
        get() = isRemoteMute
        @JvmName("setRemoteMuteOf") set(value) { isRemoteMute = value }

    /**
     * A literal "null" string or a parse failure both yield a default RoomConfigEntity, so config
     * is non-null afterwards and the config listener is always told.
     */
    fun updateLocalAnimPlaySwitchConfig(content: String) {
        this.config = try {
            if (content == "null") {
                RoomConfigEntity()
            } else {
                GsonManager.parseJson2Bean(content, RoomConfigEntity::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            RoomConfigEntity()
        }
        RoomDataObserver.instance.roomConfigListener?.onConfigChange()
    }

    /**
     * Local time plus the server offset; before the first roomInfo the offset is 0, so this is
     * plain local time.
     */
    fun getCurrentTimeStampSyncServer(): Long {
        return System.currentTimeMillis() + RoomDataCenter.instance.differTime
    }

    /**
     * Returns -99 when the user is not on a seat.
     */
    fun getUserOnSeatNum(userId: String?): Int {
        return getUserOnSeatInfo(userId = userId)?.seatNum ?: -99
    }

    fun isRoomTheme(): Boolean {
        return roomThemeId?.isNotBlank() == true
    }

    /**
     * False when the controller's context is gone or its activity is destroyed, as judged by
     * AppUtil.checkActivityDestroy.
     */
    fun isNotDestroy(): Boolean {
        return !AppUtil.checkActivityDestroy(RoomDataCenter.instance.getController().mContext?.get())
    }

    /**
     * Looks up the logged-in user's seat entry, null when off-seat.
     */
    fun loginUserSeatInfo(): RoomUser? {
        return mOnSeatUsers[UserAccountProvider.instance().userId]
    }

    /**
     * Only logs the value on an IO coroutine, and only when the controller has a live lifecycle
     * scope.
     */
    fun updateBombChestSync(value: String?) {
        getController().mContext?.get()?.lifecycleScope?.let { scope ->
            CoroutinesUtil.launchIO(scope) {
                log("updateBombChestSync = $value")
            }
        }
    }

    /**
     * Chosen from the current role on every call, so a role change switches between the creator
     * and audience controllers.
     */
    fun getController(): RoomController {
        return if (RoomDataCenter.instance.isRoomCreator()) RoomCreatorController.instance else RoomAudienceController.instance
    }

    /**
     * Property form of getController with a renamed Java getter.
     */
    val controller: RoomController
        @JvmName("controllerOf") get() = getController()

    fun getCategoryToolsList(): Map<VCRMoreMenuCategory, List<Int>?> {
        // Creator wins over admin; any other role gets the user menu set.
        val roleType: VCRRoleType = if (this.isRoomCreator()) {
            VCRRoleType.CREATOR
        } else if (this.isRoomOnlyAdmin()) {
            VCRRoleType.ADMIN
        } else {
            VCRRoleType.USER
        }
        return VCRMoreMenuManage.getCategoryMenusByRote(roleType)
    }
}
