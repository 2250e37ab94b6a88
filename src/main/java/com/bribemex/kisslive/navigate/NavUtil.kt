/*
 * Turns a BannerEntity into one app action picked by its bannerType string, which is compared in
 * order against literal codes and NavEntity values, so the first match wins. Most outcomes are one
 * of three kinds: a Navigator call with the given context, an EventBus event that another screen
 * handles, or a call on RoomDataCenter's controller that opens something inside the current room.
 * Several room branches read CommonInfoProvider's isInChatRoom and hasRoomInBackTask to choose
 * between acting in place and joining a room first. A type that matches nothing shows an upgrade
 * toast.
 */
package com.bribemex.kisslive.navigate

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bribemex.kisslive.R
import com.bribemex.kisslive.ToolsForThisProject
import com.bribemex.kisslive.app.CommonInfoProvider
import com.bribemex.kisslive.engine.provider.UserAccountProvider
import com.bribemex.kisslive.eventbus.EventHomeGame
import com.bribemex.kisslive.eventbus.EventJoinRandomRoom
import com.bribemex.kisslive.eventbus.EventJoinRoom
import com.bribemex.kisslive.eventbus.EventJsContent
import com.bribemex.kisslive.eventbus.EventMainExit
import com.bribemex.kisslive.eventbus.EventRoomAutoApplySeat
import com.bribemex.kisslive.eventbus.EventRoomShowUserProfile
import com.bribemex.kisslive.eventbus.EventRoomShowWebDialog
import com.bribemex.kisslive.eventbus.EventShowRoomEnvelope
import com.bribemex.kisslive.eventbus.EventShowRoomGift
import com.bribemex.kisslive.model.BannerEntity
import com.bribemex.kisslive.room.data.RoomDataCenter
import com.bribemex.kisslive.room.observer.RoomDataObserver
import com.bribemex.kisslive.ui.activity.CommentDetailActivity
import com.bribemex.kisslive.ui.activity.RoomDecorationActivity
import com.bribemex.kisslive.ui.view.floatingview.FloatingView
import com.bribemex.kisslive.util.ActivityCollector
import com.bribemex.kisslive.util.AppUtil
import com.bribemex.kisslive.util.GooglePlayUtil
import com.bribemex.kisslive.util.behavior
import com.bribemex.kisslive.util.toast
import com.bribemex.kisslive.util.toastNow
import com.bribemex.kisslive.util.enum_.NavEntity
import org.greenrobot.eventbus.EventBus

object NavUtil {
    /**
     * context may be null. Most Navigator calls receive it as is, while the branches that launch
     * an activity or quit the app act only when it is non-null or an Activity. Every branch is an
     * equality test on the type string, so any type with no match reaches the final else.
     */
    fun nav(context: Context?, entity: BannerEntity) {
        if (entity.bannerType == "1") {
            Navigator.navToHtml(
                context,
                entity.bannerUrl,
                null
            )
        } else if (entity.bannerType == "2") {
            // The three placeholders are replaced in turn, and a null bannerUrl stays null through
            // the safe calls. The language comes from AppUtil, the version is the fixed text
            // "4.3.3", and the user id is the signed-in account's.
            val url: String? = entity.bannerUrl?.replace(
                "\${language}",
                AppUtil.getAPILanguage()
            )
                ?.replace("\${appVersion}", "4.3.3")
                ?.replace(
                    "\${userId}",
                    UserAccountProvider.instance().userId
                )
            Navigator.navToHtmlFullScreen(
                context,
                url,
                null
            )
        } else if (entity.bannerType == "3") {
            Navigator.navToProfile(context, entity.userId)
        } else if (entity.bannerType == "4") {
            // Unlike the joins in types 20 to 25, this join is posted sticky, so EventBus keeps it
            // and also delivers it to a subscriber that registers after the post.
            EventBus.getDefault().postSticky(EventJoinRoom(entity.roomId, ""))
        } else if (entity.bannerType == "10") {
            // Records a behavior event before opening feedback.
            behavior("我的页面", true, "意见反馈")
            Navigator.nav2FeedBack(context)
        } else if (entity.bannerType == "11") {
            Navigator.navToWallet(context)
        } else if (entity.bannerType == NavEntity.MY_BAG.value) {
            Navigator.navToMyBag(context, entity.dressId ?: "")
        } else if (entity.bannerType == "13") {
            Navigator.navToDressUp(context)
        } else if (entity.bannerType == "14") {
            // Opens the store only when the entity's currentVersionCode is above the fixed 433.
            // For example, 440 opens it, while 433 or less shows the update_expired toast. A
            // context that is not an Activity falls back to ActivityCollector's current activity.
            if (433 < entity.currentVersionCode) {
                GooglePlayUtil.openGooglePlay(context as? Activity ?: ActivityCollector.getCurrentActivity())
            } else {
                toast(R.string.update_expired)
            }
        } else if (entity.bannerType == "15") {
            Navigator.navToMain(context, "friend")
        } else if (entity.bannerType == "16") {
            Navigator.navToProfileEdit(context)
        } else if (entity.bannerType == "17") {
            // A null or blank userId opens the signed-in user's own profile instead.
            Navigator.navToProfile(
                context,
                if (entity.userId.isNullOrBlank()) {
                    UserAccountProvider.instance().userId
                } else {
                    entity.userId
                }
            )
        } else if (entity.bannerType == "18") {
            // Exceptions from the controller are swallowed, so this type silently does nothing
            // when the call fails.
            try {
                RoomDataCenter.instance.controller
                    .showWebDialog(entity.bannerUrl, entity.ratio)
            } catch (ignore: Exception) {
            }
        } else if (entity.bannerType == "19") {
            Navigator.navToMain(context)
        } else if (entity.bannerType == "20") { //进房送礼物
            // The sticky event is posted before the join, so EventBus already holds it when the
            // room screen registers and can deliver it then. The join itself is a plain post.
            // Types 21, 24 and 25 follow the same order.
            EventBus.getDefault().postSticky(EventShowRoomGift())
            EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
        } else if (entity.bannerType == "21") { //进房自动抢红包
            EventBus.getDefault().postSticky(EventShowRoomEnvelope())
            EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
        } else if (entity.bannerType == "22") { //进房
            EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
        } else if (entity.bannerType == "23") { //绑定手机号
            val helper = UserAccountProvider.instance().user
            // Also navigates when there is no user, since helper?.authPhone is then null. A user
            // who already has a phone gets no action.
            if (helper?.authPhone.isNullOrBlank()) {
                Navigator.navToBindPhone(context)
            }
        } else if (entity.bannerType == "24") { //进房上麦
            EventBus.getDefault().postSticky(EventRoomAutoApplySeat())
            EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
        } else if (entity.bannerType == "25") { //进房显示xxx资料卡
            EventBus.getDefault().postSticky(EventRoomShowUserProfile(entity.userId))
            EventBus.getDefault().post(EventJoinRoom(entity.roomId, ""))
        } else if (entity.bannerType == "26") {
            Navigator.navToTaskCenter(context)
        } else if (entity.bannerType == "27") {
            Navigator.nav2ParkingLot(context)
        } else if (entity.bannerType == "28") {
            Navigator.nav2DynamicDetail(context, entity.dynamicId, false)
        } else if (entity.bannerType == "29") { //房间内弹W弹窗
            try {
                // roomIdAndUrl is read as "roomId,url[,width]". For "r1,u,300", roomId is r1, url
                // is u and width is "300". "r1,u" gives a null width. "r1" alone throws on
                // data[1], and the catch turns the tap into a no-op. A url containing a comma is
                // cut at that comma.
                val data = entity.roomIdAndUrl.split(",")
                val roomId = data[0]
                val url = data[1]
                val width = if (data.size > 2) data[2] else null
                // Outside a room, or with a room in the back task, the dialog is queued sticky and
                // the target room is joined.
                if (!CommonInfoProvider.isInChatRoom || CommonInfoProvider.hasRoomInBackTask) {
                    EventBus.getDefault().postSticky(EventRoomShowWebDialog(url, width))
                    EventBus.getDefault().post(EventJoinRoom(roomId, ""))
                } else if (!TextUtils.equals(RoomDataCenter.instance.roomId, roomId)) {
                    EventBus.getDefault().postSticky(
                        EventRoomShowWebDialog(
                            url,
                            width,
                            RoomDataCenter.instance.roomId
                        )
                    )
                    EventBus.getDefault().post(EventJoinRoom(roomId, ""))
                } else {
                    // Already in the target room, only the dialog is posted and no join happens.
                    EventBus.getDefault().postSticky(EventRoomShowWebDialog(url, width))
                }
            } catch (ignore: Exception) {
            }
        } else if (entity.bannerType == "31") { //房间内打开游戏或红包
            // Any other content value falls through with no action.
            when (entity.content) {
                "ludo" -> {
                    RoomDataCenter.instance.ludo?.run {
                        // Nothing happens when ludo is null. State "1" or "2" shows the existing
                        // game, and any other state opens the create view.
                        if (this.ludoState == "1" || this.ludoState == "2") {
                            RoomDataCenter.instance.controller.showLudo()
                        } else {
                            RoomDataCenter.instance.controller.showLudoCreate()
                        }
                    }
                }

                "wheel" -> {
                    // If wheelCommonInfo or the container listener is null, nothing is shown. The
                    // wheel settings listener is read only after ensureGameWheel has run.
                    CommonInfoProvider.wheelCommonInfo?.let {
                        // make sure the game wheel exists before showing its settings
                        RoomDataObserver.instance.roomContainerListener?.let { listener ->
                            listener.ensureGameWheel()
                            RoomDataObserver.instance.roomGameWheelListener?.showSetting(it)
                        }
                    }
                }

                "redEnvelopes" -> {
                    RoomDataCenter.instance.controller.showSendRedPacketDialog()
                }
            }
        } else if (entity.bannerType == NavEntity.WARMUP.value) {
            Navigator.nav2WrapUp(context)
        } else if (entity.bannerType == NavEntity.BANNER_ENTITY.value) { //房间内js跳转
            // The entity is stored in every case, including the return and join paths, before the
            // room state is checked.
            RoomDataCenter.instance.roomNavBannerEntity = entity
            if (CommonInfoProvider.isInChatRoom && !CommonInfoProvider.hasRoomInBackTask) { //在房间内
                // In a foreground room, a type "7" js event on the "UME" bridge is posted. The
                // controller's autoBannerEntity then runs only if mChatRoomController is non-null.
                val eventJsContent = EventJsContent()
                eventJsContent.bridgeName = "UME"
                eventJsContent.type = "7"
                EventBus.getDefault().post(eventJsContent)
                RoomDataCenter.instance.controller.mChatRoomController?.autoBannerEntity()
            } else if (CommonInfoProvider.hasRoomInBackTask) {//在后台
                try {
                    // A failed return is only logged, and the floating view is removed either way.
                    Navigator.nav2ReturnRoom(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                FloatingView.getInstance().remove()
            } else {
                // Not in any room: this join event carries the whole entity, unlike the other
                // joins, which pass only a room id.
                EventBus.getDefault()
                    .post(EventJoinRoom(entity.roomId, entity, ""))
            }
        } else if (entity.bannerType == NavEntity.RANDOM_GET_ROOM.value) {
            EventBus.getDefault().post(EventJoinRandomRoom())
        } else if (entity.bannerType == NavEntity.OPEN_PAY.value) { //充值
            // Opens in-room gold payment through the room controller, whereas OPEN_PAY_WALLET
            // opens the wallet page with its flag set.
            RoomDataCenter.instance.controller.showPayGold("1")
        } else if (entity.bannerType == NavEntity.OPEN_PAY_WALLET.value) { //充值
            Navigator.navToWallet(context, true)
        } else if (entity.bannerType == NavEntity.TOPIC_LIST.value) { //打开话题详情
            // Null content is passed as an empty topic.
            Navigator.nav2DynamicTopicDetail(context, entity.content ?: "")
        } else if (entity.bannerType == NavEntity.SVIP_HOME.value) { //打开SVIP 首页
            Navigator.navToSVIP(context)
        } else if (entity.bannerType == NavEntity.SVIP_RANKING.value) { //打开SVIP 排行榜
            Navigator.navToSVIPRanking(context)
        } else if (entity.bannerType == NavEntity.SVIP_DETAILS.value) { //打开SVIP 详情
            Navigator.navToSVIPDetails(context, entity.sVipId, entity.sVipDetailsId)
        } else if (entity.bannerType == NavEntity.MY_DRESS.value) { //打开我的装扮
            Navigator.navToMyDressUp(context, entity.dressId ?: "")
        } else if (entity.bannerType == NavEntity.ROOM_OUT_OPEN_GAME.value) { // 房间外打开game
            EventBus.getDefault().post(EventHomeGame(entity.content ?: ""))
        } else if (entity.bannerType == NavEntity.TO_LOGIN.value) { // 退出到登录页
            // The exit event carries content as its reason and asks for a dialog to be shown.
            EventBus.getDefault().post(
                EventMainExit().also {
                    it.exitReason = entity.content ?: ""
                    it.showDialog = true
                })
        } else if (entity.bannerType == NavEntity.CLOSE_APP.value) { // 退出应用
            // With a null or non-Activity context, nothing happens.
            if (context is Activity) {
                ToolsForThisProject.quitApp("NavEntity.CLOSE_APP", context)
            }
        } else if (entity.bannerType == NavEntity.INTENT_ROOM_DRESS.value) { // 打开房间装扮
            context?.run {
                // Launches only with a non-null context, and the dress fields are passed
                // unchanged.
                RoomDecorationActivity.intent(
                    this,
                    entity.dressId,
                    entity.dressType,
                    entity.intentDressRoomId
                )
            }
        } else if (entity.bannerType == NavEntity.INTENT_COMMENT_DETAIL.value) { // 打开评论详情
            context?.run {
                CommentDetailActivity.intent(
                    this,
                    entity.commentId,
                    entity.commentOwnerId,
                    entity.dynamicId,
                    false
                )
            }
        } else if (entity.bannerType == NavEntity.OLD_VERSION.value) {
            // 旧版本类型不做处理
        } else {
            // A null context passes a null message to toastNow.
            toastNow(context?.getString(R.string.upgrade_to_new_version))
        }
    }
}
