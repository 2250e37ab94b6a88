/*
 * Builds Intents for the app's screens and passes them to the two startActivity wrappers near the
 * end. Those wrappers drop a null Context and catch and log any exception thrown during launch.
 * The room-entry methods share state with the room layer: CommonInfoProvider.isInChatRoom decides
 * whether a live room is exited through the RoomDataCenter controller or a room id persisted in
 * MMKV is left through IMManager. RoomDataCenter then gets a fresh entry time before RoomActivity
 * starts with a join type. A few helpers pass data through NativeDataHolder or MMKV instead of
 * extras, and each one writes that data before launching.
 */
package com.bribemex.kisslive.navigate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.im.manager.IMManager;
import com.bribemex.kisslive.im.manager.RecentManager;
import com.bribemex.kisslive.model.RoomTagEntity;
import com.bribemex.kisslive.model.RoomTimeOutEntity;
import com.bribemex.kisslive.model.TopicEntity;
import com.bribemex.kisslive.net.apis.AppApi;
import com.bribemex.kisslive.net.bean.resp.RespAppShare;
import com.bribemex.kisslive.net.bean.resp.RespLogin;
import com.bribemex.kisslive.net.util.TouchUtil;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.room.model.RoomUser;
import com.bribemex.kisslive.room.ui.activity.KickOutListSearchActivity;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.AccountSecurityActivity;
import com.bribemex.kisslive.ui.activity.AccountSwitchActivity;
import com.bribemex.kisslive.ui.activity.AppLanguageActivity;
import com.bribemex.kisslive.ui.activity.BindEmailActivity;
import com.bribemex.kisslive.ui.activity.BindPhoneActivity;
import com.bribemex.kisslive.ui.activity.BindingDeviceListActivity;
import com.bribemex.kisslive.ui.activity.BlackListActivity;
import com.bribemex.kisslive.ui.activity.CreateRoomActivity;
import com.bribemex.kisslive.ui.activity.DressUpActivity;
import com.bribemex.kisslive.ui.activity.DynamicActivity;
import com.bribemex.kisslive.ui.activity.DynamicMessageActivity;
import com.bribemex.kisslive.ui.activity.DynamicPublishActivity;
import com.bribemex.kisslive.ui.activity.DynamicTopicDetailActivity;
import com.bribemex.kisslive.ui.activity.EmailLoginActivity;
import com.bribemex.kisslive.ui.activity.FeedBackActivity;
import com.bribemex.kisslive.ui.activity.FirstPayActivity;
import com.bribemex.kisslive.ui.activity.ForgetPasswordActivity;
import com.bribemex.kisslive.ui.activity.FriendsActivity;
import com.bribemex.kisslive.ui.activity.FriendsRequestsActivity;
import com.bribemex.kisslive.ui.activity.GoldDetailActivity;
import com.bribemex.kisslive.ui.activity.HomeSearchActivity;
import com.bribemex.kisslive.ui.activity.HtmlWebViewX5Activity;
import com.bribemex.kisslive.ui.activity.LoginActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.MedalActivity;
import com.bribemex.kisslive.ui.activity.MedalRankingActivity;
import com.bribemex.kisslive.ui.activity.MyBagActivity;
import com.bribemex.kisslive.ui.activity.MyDressUpActivity;
import com.bribemex.kisslive.ui.activity.NetDetectionActivity;
import com.bribemex.kisslive.ui.activity.P2PMessageActivity;
import com.bribemex.kisslive.ui.activity.ParkingLotActivity;
import com.bribemex.kisslive.ui.activity.PayActivity;
import com.bribemex.kisslive.ui.activity.PhoneActivity;
import com.bribemex.kisslive.ui.activity.PhoneBindActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivity;
import com.bribemex.kisslive.ui.activity.PhoneLoginActivityNew;
import com.bribemex.kisslive.ui.activity.PhoneRegisterActivityNew;
import com.bribemex.kisslive.ui.activity.PkInviteListActivity;
import com.bribemex.kisslive.ui.activity.PkSettingActivity;
import com.bribemex.kisslive.ui.activity.PlayVideoActivity;
import com.bribemex.kisslive.ui.activity.ProfileActivity;
import com.bribemex.kisslive.ui.activity.ProfileSettingActivity;
import com.bribemex.kisslive.ui.activity.ProfileUpDataActivity;
import com.bribemex.kisslive.ui.activity.RoomEditBackgroundActivity;
import com.bribemex.kisslive.ui.activity.RoomHangUpActivity;
import com.bribemex.kisslive.ui.activity.RoomHangUpKickOutActivity;
import com.bribemex.kisslive.ui.activity.RoomTextEditActivity;
import com.bribemex.kisslive.ui.activity.SVIPActivity;
import com.bribemex.kisslive.ui.activity.SVIPDetailsActivity;
import com.bribemex.kisslive.ui.activity.SVIPRankingActivity;
import com.bribemex.kisslive.ui.activity.SelectBGMActivity;
import com.bribemex.kisslive.ui.activity.SettingActivity;
import com.bribemex.kisslive.ui.activity.ShareActivity;
import com.bribemex.kisslive.ui.activity.ShareFriendsListActivity;
import com.bribemex.kisslive.ui.activity.SongsLocalActivity;
import com.bribemex.kisslive.ui.activity.SystemNoticeActivity;
import com.bribemex.kisslive.ui.activity.TaskCenterActivity;
import com.bribemex.kisslive.ui.activity.UploadWarmUpActivity;
import com.bribemex.kisslive.ui.activity.VisitorsActivity;
import com.bribemex.kisslive.ui.activity.WalletActivity;
import com.bribemex.kisslive.ui.activity.WalletDetailActivity;
import com.bribemex.kisslive.ui.activity.WarmUpActivity;
import com.bribemex.kisslive.ui.activity.WarmUpDetailsActivity;
import com.bribemex.kisslive.ui.activity.WarmUpRankingActivity;
import com.bribemex.kisslive.ui.activity.WebAnimationActivity;
import com.bribemex.kisslive.ui.activity.WorldRoomListActivity;
import com.bribemex.kisslive.ui.view.floatingview.FloatingView;
import com.bribemex.kisslive.ui.widget.dialog.JoinRoomPwdInputDialog;
import com.bribemex.kisslive.util.ActivityCollector;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.LogHelper;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.mmkv.MMKVUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state and exposes only static methods. Every method that takes a Context returns
 * without doing anything when it is null, so the caller gets no sign that nothing opened.
 */
public class Navigator {

    /**
     * 弹出加入房间的密码输入框
     */
    public static void showJoinRoomPwdInput(@NotNull EventJoinRoom event) {
        // The event goes to the dialog as a Serializable fragment argument rather than through a
        // setter, so EventJoinRoom has to stay Serializable for Bundle.putSerializable to accept
        // it.
        JoinRoomPwdInputDialog dialog = new JoinRoomPwdInputDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("event", event);
        dialog.setArguments(bundle);
        // The host is whatever activity ActivityCollector reports as current, not one supplied by
        // the caller. When it reports none, the dialog is built but never shown, and nothing is
        // reported back.
        FragmentActivity activity = ActivityCollector.getCurrentActivity();
        if (activity != null) {
            // The string is the fragment tag in the support FragmentManager. The current activity
            // is also passed as the third argument to the dialog's show overload.
            dialog.show(activity.getSupportFragmentManager(), "JoinRoomPwdInput", activity);
        }
    }

    /**
     * 退出应用内悬浮后，首次开房进入房间
     */
    public static void nav2FirstOpenRoom(Context ctx, String roomCover, String roomName, String roomGonNotice) {
        // The diagnostic logging runs before the null check on ctx, so room state is recorded even
        // when the method then returns without navigating.
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "nav2FirstOpenRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask);
        DebugLog.e("SUSQIQNERNDN", "roomName = " + roomName);
        DebugLog.e("SUSQIQNERNDN", "roomAnnouncement = " + roomGonNotice);
        DebugLog.e("SUSQIQNERNDN", "roomCover = " + roomCover);
        // Writes the same state plus the previous room id from RoomDataCenter through
        // Constants.tooLargeExceptionLog. This also happens before the null check.
        Constants.tooLargeExceptionLog("nav2FirstOpenRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask + ", lastRoomId = " + RoomDataCenter.getInstance().getRoomId());
        if (ctx == null) return;
        // The current room is left before a new one is entered. In a live chat room, the floating
        // window is removed, hasRoomInBackTask is cleared and the room controller exits the room.
        // This is the same teardown used by nav2JoinRoom and nav2OpenRoom.
        if (CommonInfoProvider.isInChatRoom) {
            FloatingView.getInstance().remove();
            CommonInfoProvider.hasRoomInBackTask = false;
            RoomDataCenter.getInstance().getController().exitRoom();
        } else {
            // When no room is active, a room id may still be stored under last_join_room_id.
            // TextUtils.isEmpty treats both null and "" as nothing to leave. Otherwise the IM chat
            // room with that id is exited and the key is reset to "", so the next entry skips this
            // branch. Example: stored "123" leads to exitChatRoom("123") and then "".
            String lastId = StringUtil.getStringFromObject(MMKVUtil.getInstance().decodePrimitive("last_join_room_id", String.class));
            DebugLog.e("SUSQIQNERNDN", "lastId = " + lastId);
            if (!TextUtils.isEmpty(lastId)) {
                IMManager.INSTANCE.exitChatRoom(lastId);
                MMKVUtil.getInstance().encodePrimitive("last_join_room_id", "");
            }
        }
        // The wall-clock entry time is written after the old room is left and before the launch,
        // so it always marks the start of this entry.
        RoomDataCenter.getInstance().setInRoomTime(System.currentTimeMillis());
        Intent intent = new Intent(ctx, RoomActivity.class);
        // FIRST_OPEN selects the first-open entry flow. The extra key comes from
        // RoomActivity.getJoinRoomType(), so sender and receiver use one key.
        intent.putExtra(RoomActivity.getJoinRoomType(), RoomUser.JoinType.FIRST_OPEN.getValue());
        DebugLog.e("SUSQIQNERNDN", "JoinType = FIRST_OPEN");
        // Cover, name and announcement travel as plain string extras. A null argument is stored as
        // a null extra rather than being left out.
        intent.putExtra("roomCover", roomCover);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomAnnouncement", roomGonNotice);
        // The cover URL is also written to MMKV under loadingImage, where it outlives this intent.
        // The write comes before startActivity so the value is already stored when the room screen
        // starts.
        MMKVUtil.getInstance().encodePrimitive("loadingImage", roomCover);
        startActivity(ctx, intent);
    }

    /**
     * 退出应用内悬浮后，加入房间
     */
    public static void nav2JoinRoom(Context ctx, String roomId) {
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "nav2JoinRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask);
        DebugLog.e("SUSQIQNERNDN", "initEvent = " + roomId);
        Constants.tooLargeExceptionLog("nav2JoinRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask + ", lastRoomId = " + RoomDataCenter.getInstance().getRoomId() + " , initEvent = " + roomId);
        if (ctx == null) return;
        // Same teardown as nav2FirstOpenRoom. The live room is exited through the controller, or
        // else the persisted IM chat room id is left and cleared.
        if (CommonInfoProvider.isInChatRoom) {
            FloatingView.getInstance().remove();
            CommonInfoProvider.hasRoomInBackTask = false;
            RoomDataCenter.getInstance().getController().exitRoom();
        } else {
            String lastId = StringUtil.getStringFromObject(MMKVUtil.getInstance().decodePrimitive("last_join_room_id", String.class));
            DebugLog.e("SUSQIQNERNDN", "lastId = " + lastId);
            if (!TextUtils.isEmpty(lastId)) {
                IMManager.INSTANCE.exitChatRoom(lastId);
                MMKVUtil.getInstance().encodePrimitive("last_join_room_id", "");
            }
        }
        // The entry time is set only after the teardown, so a room that was just exited cannot
        // keep the new timestamp.
        RoomDataCenter.getInstance().setInRoomTime(System.currentTimeMillis());
        Intent intent = new Intent(ctx, RoomActivity.class);
        // JOIN entries carry the target room id under the key from
        // RoomActivity.getJoinRoomEvent(). No cover or name is sent here, and the loadingImage
        // value in MMKV is left untouched.
        intent.putExtra(RoomActivity.getJoinRoomType(), RoomUser.JoinType.JOIN.getValue());
        DebugLog.e("SUSQIQNERNDN", "JoinType = JOIN");
        intent.putExtra(RoomActivity.getJoinRoomEvent(), roomId);
        startActivity(ctx, intent);
    }

    /**
     * 打开自己的房间
     */
    public static void nav2OpenRoom(Context ctx) {
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "nav2OpenRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask);
        Constants.tooLargeExceptionLog("nav2OpenRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask + ", lastRoomId = " + RoomDataCenter.getInstance().getRoomId());
        if (ctx == null) return;
        // Same teardown as the other entry methods before the user's own room is opened.
        if (CommonInfoProvider.isInChatRoom) {
            FloatingView.getInstance().remove();
            CommonInfoProvider.hasRoomInBackTask = false;
            RoomDataCenter.getInstance().getController().exitRoom();
        } else {
            String lastId = StringUtil.getStringFromObject(MMKVUtil.getInstance().decodePrimitive("last_join_room_id", String.class));
            DebugLog.e("SUSQIQNERNDN", "lastId = " + lastId);
            if (!TextUtils.isEmpty(lastId)) {
                IMManager.INSTANCE.exitChatRoom(lastId);
                MMKVUtil.getInstance().encodePrimitive("last_join_room_id", "");
            }
        }
        RoomDataCenter.getInstance().setInRoomTime(System.currentTimeMillis());
        Intent intent = new Intent(ctx, RoomActivity.class);
        // OPEN sends no room id. The loading image saved to MMKV is the current user's head image
        // from UserAccountProvider, not a room cover.
        intent.putExtra(RoomActivity.getJoinRoomType(), RoomUser.JoinType.OPEN.getValue());
        DebugLog.e("SUSQIQNERNDN", "JoinType = OPEN");
        MMKVUtil.getInstance().encodePrimitive("loadingImage", UserAccountProvider.instance().getHeadImg());
        startActivity(ctx, intent);
    }

    /**
     * 返回房间
     */
    public static void nav2ReturnRoom(Context ctx) {
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "_");
        DebugLog.e("SUSQIQNERNDN", "nav2ReturnRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask);
        Constants.tooLargeExceptionLog("nav2ReturnRoom --> isInChatRoom = " + CommonInfoProvider.isInChatRoom + ", hasRoomInBackTask = " + CommonInfoProvider.hasRoomInBackTask + ", lastRoomId = " + RoomDataCenter.getInstance().getRoomId());
        // Unlike the other entry methods, nothing is exited here and the in-room time is not
        // reset. The existing room state in RoomDataCenter is left as it is.
        if (ctx == null) return;
        Intent intent = new Intent(ctx, RoomActivity.class);
        intent.putExtra(RoomActivity.getJoinRoomType(), RoomUser.JoinType.RETURN.getValue());
        DebugLog.e("SUSQIQNERNDN", "JoinType = RETURN");
        // getRunningTasks returns at most the given number of tasks, so Integer.MAX_VALUE asks for
        // every task the system will report. Newer Android versions may report only the caller's
        // own tasks.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        // 房间页已在某个任务栈顶时不再重复打开
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            // Stops without launching when RoomActivity is the top activity of any reported task.
            // Example: tasks topped by MainActivity and RoomActivity lead to a return, while tasks
            // topped only by MainActivity fall through to the launch.
            if (task.topActivity.getClassName().equals(RoomActivity.class.getName())) {
                return;
            }
        }
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK. This is what Android
        // needs when ctx is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ctx, intent);
    }

    public static void navToMain(Context ctx) {
        if (ctx == null) return;
        // Starts MainActivity with no extras and does not touch any room state.
        startActivity(ctx, MainActivity.class);
    }

    public static void navToMain(Context ctx, String defaultIndex) {
        if (ctx == null) return;
        // The tab index is stored through NativeDataHolder under mainDefaultIndex instead of being
        // sent as an extra, so it is saved before MainActivity starts.
        NativeDataHolder.saveData("mainDefaultIndex", defaultIndex);
        // A live room is minimized through the controller rather than exited as the room-entry
        // methods do. The floating window and hasRoomInBackTask are not changed here.
        if (CommonInfoProvider.isInChatRoom) {
            RoomDataCenter.getInstance().getController().minimizeRoom();
        }
        startActivity(ctx, MainActivity.class);
    }

    public static void navProfileToMain(Context ctx) {
        if (ctx == null) return;
        // Sets autoShowLotteryDialog to true in NativeDataHolder before opening MainActivity. The
        // intent itself carries no extras.
        NativeDataHolder.saveData("autoShowLotteryDialog", true);
        startActivity(ctx, MainActivity.class);
    }

    public static void navToPkInviteList(Context ctx, String mode) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PkInviteListActivity.class);
        // The mode string is stored under the key PkInviteListActivity exposes, so both sides stay
        // in step.
        intent.putExtra(PkInviteListActivity.getInviteMode(), mode);
        startActivity(ctx, intent);
    }

    public static void navToPkSetting(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, PkSettingActivity.class);
    }

    public static void nav2WrapUp(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WarmUpActivity.class);
        startActivity(ctx, intent);
    }

    public static void nav2UploadWrapUp(Context ctx, String rspWarmUpBean) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, UploadWarmUpActivity.class);
        // The string is attached only when it is non-empty. Null or "" opens a blank upload screen
        // with no resend extra.
        if (!TextUtils.isEmpty(rspWarmUpBean)) {
            intent.putExtra(UploadWarmUpActivity.getReSendWarmUp(), rspWarmUpBean);
        }
        startActivity(ctx, intent);
    }

    public static void nav2UploadWrapUp(Context ctx, String roomId, String roomIdentityId) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, UploadWarmUpActivity.class);
        // This overload targets one room and sends its room id and identity id under keys taken
        // from UploadWarmUpActivity, not the resend extra.
        intent.putExtra(UploadWarmUpActivity.getOnlyOneRoomId(), roomId);
        intent.putExtra(UploadWarmUpActivity.getOnlyOneRoomIdentityId(), roomIdentityId);
        startActivity(ctx, intent);
    }

    public static void nav2WrapUpDetails(Context ctx, String wrapUpId) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WarmUpDetailsActivity.class);
        // The id goes under the key WarmUpDetailsActivity provides.
        intent.putExtra(WarmUpDetailsActivity.getWarmUpDetailsActivityId(), wrapUpId);
        startActivity(ctx, intent);
    }

    public static void nav2WarmUpRanking(Context ctx, String wranUpId) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WarmUpRankingActivity.class);
        // Uses the literal key JUMP_WARM_UP_RANKING, which must match the key read on the ranking
        // screen.
        intent.putExtra("JUMP_WARM_UP_RANKING", wranUpId);
        startActivity(ctx, intent);
    }

    //按国家打开世界房间列表
    public static void nav2WorldRoomListCountry(Context ctx, String id, String title) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WorldRoomListActivity.class);
        // isCountry true marks id as a country id. nav2WorldRoomListTag sends the same keys with
        // false, so the target tells the two apart by this flag alone.
        intent.putExtra("isCountry", true);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        startActivity(ctx, intent);
    }

    public static void nav2WorldRoomListTag(Context ctx, String id, String title) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WorldRoomListActivity.class);
        // Same keys as the country variant. Only isCountry differs, and here it marks id as a tag
        // id.
        intent.putExtra("isCountry", false);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        startActivity(ctx, intent);
    }


    public static void navToAccountSwitch(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, AccountSwitchActivity.class);
    }

    public static void navToBindEmail(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, BindEmailActivity.class);
    }

    public static void navToBindPhone(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, BindPhoneActivity.class);
    }

    public static void navToBindPhoneList(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, BindingDeviceListActivity.class);
    }

    public static void navToAppLanguage(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, AppLanguageActivity.class);
    }

    public static void navToAccountSecurity(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, AccountSecurityActivity.class);
    }

    public static void navToFriendsRequestsActivity(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, FriendsRequestsActivity.class);
    }

    public static void navToLogin(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, LoginActivity.class);
    }

    public static void navToDynamicMessageActivity(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, DynamicMessageActivity.class);
    }

    public static void nav2DynamicTopicDetail(Context ctx, String data) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, DynamicTopicDetailActivity.class);
        // The topic data is passed through unchanged as the string extra topicJson.
        intent.putExtra("topicJson", data);
        startActivity(ctx, intent);
    }

    public static void nav2DynamicDetail(Context ctx, String dynamicId, boolean isFromC) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, DynamicActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        // The caller's flag goes under isFromCommentClick.
        intent.putExtra("isFromCommentClick", isFromC);
        startActivity(ctx, intent);
    }

    public static void nav2PublishDynamic(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, DynamicPublishActivity.class);
    }

    public static void nav2PublishDynamic(Context ctx, TopicEntity entity) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, DynamicPublishActivity.class);
        // TopicEntity is sent as an extra, so it must be Serializable or Parcelable for an
        // Intent.putExtra overload to accept it.
        intent.putExtra("topic", entity);
        startActivity(ctx, intent);
    }

    public static void navToPayDiamond(Context ctx, boolean autoDismiss, boolean isGold) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PayActivity.class);
        // setFlags replaces any flags with FLAG_ACTIVITY_NEW_TASK, so this can be called with the
        // application context. autoDismiss and isGold are plain boolean extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("autoDismiss", autoDismiss);
        intent.putExtra("isGold", isGold);
        startActivity(ctx, intent);
    }

    public static void navRoomEditBackground(Context ctx) {
        if (ctx == null) return;
        // Beyond the null check, nothing is launched when AppUtil.checkActivityDestroy reports
        // that ctx is a destroyed activity.
        if (AppUtil.checkActivityDestroy(ctx)) return;
        Intent intent = new Intent(ctx, RoomEditBackgroundActivity.class);
        startActivity(ctx, intent);
    }

    public static void navToBgmSelect(Context ctx) {
        if (ctx == null) return;
        // The behavior event is uploaded before launching, so it is sent even if the launch then
        // fails inside the wrapper.
        AppApi.uploadBehavior("聊天室页面", null, "点击", "音乐");
        startActivity(ctx, SelectBGMActivity.class);
    }

    public static void navToEmailLogin(Context ctx, int operateType, String input) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, EmailLoginActivity.class);
        // The operation type and the typed email go under keys taken from EmailLoginActivity.
        intent.putExtra(EmailLoginActivity.getOperateTypeTag(), operateType);
        intent.putExtra(EmailLoginActivity.getEmailTag(), input);
        startActivity(ctx, intent);
    }

    public static void navToForgetPassword(Context ctx, int operateType, String input) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, ForgetPasswordActivity.class);
        // Same shape as navToEmailLogin, with keys supplied by ForgetPasswordActivity.
        intent.putExtra(ForgetPasswordActivity.getOperateTypeTag(), operateType);
        intent.putExtra(ForgetPasswordActivity.getInputStrTag(), input);
        startActivity(ctx, intent);
    }

    public static void navToPhone(Context ctx, String operateType) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PhoneActivity.class);
        // The operation type is a String here, while navToPhoneLogin sends an int. Each target's
        // own key defines what it reads.
        intent.putExtra(PhoneActivity.getTypeTag(), operateType);
        startActivity(ctx, intent);
    }

    public static void navToPhoneLogin(Context ctx, int operateType) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PhoneLoginActivityNew.class);
        // Targets PhoneLoginActivityNew and sends only the int operation type.
        intent.putExtra(PhoneLoginActivityNew.getOperateTypeTag(), operateType);
        startActivity(ctx, intent);
    }

    public static void navToPhoneRegister(Context ctx, String phone) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PhoneRegisterActivityNew.class);
        // The phone number is stored under the key PhoneRegisterActivityNew exposes.
        intent.putExtra(PhoneRegisterActivityNew.getInputPhoneTag(), phone);
        startActivity(ctx, intent);
    }

    public static void navToPhoneBind(Context ctx, String phone) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PhoneBindActivity.class);
        // The phone number travels under the generic key account.
        intent.putExtra("account", phone);
        startActivity(ctx, intent);
    }

    public static void navToProfileEdit(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, ProfileSettingActivity.class);
    }

    public static void navToProfile(Context ctx, String userId) {
        if (ctx == null) return;
        // Skips the launch when the context is a destroyed activity, just like
        // navRoomEditBackground.
        if (!AppUtil.checkActivityDestroy(ctx)) {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("USER_ID", userId);
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing ProfileActivity in this task to
            // the front instead of stacking a new one. In that case the new USER_ID arrives
            // through onNewIntent rather than a fresh onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(ctx, intent);
        }
    }

    public static void navToProfileUpData(Context ctx, Boolean isFromLogin, String hometownId, String hometown, String icon) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, ProfileUpDataActivity.class);
        // isFromLogin is sent as showSkip. The hometown id, name and icon each go as separate
        // string extras.
        intent.putExtra("showSkip", isFromLogin);
        intent.putExtra("hometownId", hometownId);
        intent.putExtra("hometown", hometown);
        intent.putExtra("hometownIcon", icon);
        startActivity(ctx, intent);
    }

    public static void navToSetting(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, SettingActivity.class);
    }

    public static void navToSearch(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, HomeSearchActivity.class);
    }

    public static void navToWallet(Context ctx, boolean isRechange) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WalletActivity.class);
        // The flag is stored under navGold.
        intent.putExtra("navGold", isRechange);
        startActivity(ctx, intent);
    }

    public static void navToWallet(Context ctx) {
        if (ctx == null) return;
        // Defaults navGold to false by calling the overload above.
        navToWallet(ctx, false);
    }

    public static void navToWalletDetail(Context ctx, boolean isRecharge, boolean isGold) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, WalletDetailActivity.class);
        // Two independent booleans, isRecharge and isGold, describe which detail list to show.
        intent.putExtra("isRecharge", isRecharge);
        intent.putExtra("isGold", isGold);
        startActivity(ctx, intent);
    }

    public static void navToFriendsList(Context ctx, int index) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, FriendsActivity.class);
        // The index is an int extra with no range check here.
        intent.putExtra("index", index);
        startActivity(ctx, intent);
    }

    public static void navToSongsLocal(Context ctx) {
        if (ctx == null) return;
        // Passes -1 when no play type is given.
        navToSongsLocal(ctx, -1);
    }

    public static void navToSongsLocal(Context ctx, int destPlayType) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, SongsLocalActivity.class);
        // destPlayType is stored under the key count.
        intent.putExtra("count", destPlayType);
        startActivity(ctx, intent);
    }

    public static void navToGoldDetail(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, GoldDetailActivity.class);
    }

    public static void navToVisitors(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, VisitorsActivity.class);
    }

    public static void navToDynamicShare(Context ctx, String dynamicId) {
        if (ctx == null) return;
        // Returns without launching when TouchUtil.isFastClick reports a repeated tap. Every share
        // helper opens the same ShareActivity and picks its mode by which extra is set: dynamicId,
        // warmUpInfo, the sud pair, userId, roomId, roomId with redEnvelopes, or webShare.
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(ctx, ShareActivity.class);
        intent.putExtra("dynamicId", dynamicId);
        startActivity(ctx, intent);
    }

    public static void navToWarmUpShare(Context ctx, String data) {
        if (ctx == null) return;
        //数据为空时无法分享
        if (TextUtils.isEmpty(data)) return;
        // The empty-data check comes before the fast-click check, so an empty call returns without
        // ever asking TouchUtil.
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(ctx, ShareActivity.class);
        intent.putExtra("warmUpInfo", data);
        startActivity(ctx, intent);
    }

    public static void navToDominoShareAddInStation(Context ctx) {
        if (ctx == null) return;
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(ctx, ShareActivity.class);
        // Both flags are the string "1", not booleans or ints, and no id is sent.
        intent.putExtra("sudShareGameType", "1");
        intent.putExtra("isSudInStation", "1");
        startActivity(ctx, intent);
    }

    public static void navToUserShare(Context ctx, String data) {
        if (ctx == null) return;
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(ctx, ShareActivity.class);
        // The user id travels under userId.
        intent.putExtra("userId", data);
        startActivity(ctx, intent);
    }

    public static void navToRoomShare(Context ctx, String data) {
        if (ctx == null) return;
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(ctx, ShareActivity.class);
        // The room id travels under roomId with no other marker.
        intent.putExtra("roomId", data);
        startActivity(ctx, intent);
    }

    public static void navToRoomRedEnvelopesShare(Context ctx, String data) {
        if (ctx == null) return;
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(ctx, ShareActivity.class);
        intent.putExtra("roomId", data);
        // Same roomId extra as navToRoomShare, plus redEnvelopes true to tell the two modes apart.
        intent.putExtra("redEnvelopes", true);
        startActivity(ctx, intent);
    }

    public static void navToFirstPay(Context ctx, String type) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, FirstPayActivity.class);
        // The caller's type string is stored under from.
        intent.putExtra("from", type);
        startActivity(ctx, intent);
    }

    public static void nav2PlayVideo(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PlayVideoActivity.class);
        startActivity(ctx, intent);
    }

    public static void navToHtml(Context ctx, String url, String title) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, HtmlWebViewX5Activity.class);
        // HTML_URL and HTML_TITLE are the keys shared by all three HTML helpers.
        intent.putExtra("HTML_URL", url);
        intent.putExtra("HTML_TITLE", title);
        startActivity(ctx, intent);
    }

    public static void navToHtmlFullScreen(Context ctx, String url, String title) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, HtmlWebViewX5Activity.class);
        intent.putExtra("HTML_URL", url);
        intent.putExtra("HTML_TITLE", title);
        // Adds HTML_FULL_SCREEN true on top of the plain HTML extras.
        intent.putExtra("HTML_FULL_SCREEN", true);
        startActivity(ctx, intent
        );
    }

    public static void navToHtmlFullScreen(Context ctx, String url, String title, String from, String to) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, HtmlWebViewX5Activity.class);
        intent.putExtra("HTML_URL", url);
        intent.putExtra("HTML_TITLE", title);
        intent.putExtra("HTML_FULL_SCREEN", true);
        // Same as the other full-screen overload, with the source and target user ids added as
        // HTML_FROM_USERID and HTML_TO_USERID.
        intent.putExtra("HTML_FROM_USERID", from);
        intent.putExtra("HTML_TO_USERID", to);
        startActivity(ctx, intent
        );
    }

    public static void navToSVIP(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, SVIPActivity.class);
    }

    public static void navToSVIPRanking(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, SVIPRankingActivity.class);
    }

    public static void navToDressUp(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, DressUpActivity.class);
    }

    public static void navToDressUp(Context ctx, String defaultData) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, DressUpActivity.class);
        // Without this extra, the plain overload above opens DressUpActivity with no preset.
        intent.putExtra("defaultFlagDressUp", defaultData);
        startActivity(ctx, intent);
    }

    public static void navToMyDressUp(Context ctx, String defaultData) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, MyDressUpActivity.class);
        // The value goes under dressId.
        intent.putExtra("dressId", defaultData);
        startActivity(ctx, intent);
    }

    public static void navToSVIPDetails(Context ctx, int navIndex, int selectedIndex) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, SVIPDetailsActivity.class);
        // navIndex is stored under sVipId and selectedIndex under selectedSVipId, both as ints.
        intent.putExtra("sVipId", navIndex);
        intent.putExtra("selectedSVipId", selectedIndex);
        startActivity(ctx, intent);
    }

    public static void navToMyBag(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, MyBagActivity.class);
        startActivity(ctx, intent);
    }

    public static void navToMyBag(Context ctx, String propId) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, MyBagActivity.class);
        // The prop id is optional. The no-argument overload above just leaves out the extra.
        intent.putExtra("propId", propId);
        startActivity(ctx, intent);
    }

    public static void nav2Medal(Context ctx) {
        if (ctx == null) return;
        // Delegates with a null id, so the userId extra is present but null.
        nav2Medal(ctx, null);
    }

    public static void nav2Medal(Context ctx, String medalNumberId) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, MedalActivity.class);
        // The medal id is stored under the key userId.
        intent.putExtra("userId", medalNumberId);
        startActivity(ctx, intent);
    }

    public static void nav2MedalRanking(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, MedalRankingActivity.class);
        startActivity(ctx, intent);
    }

    public static void navToThirdLoginSaveInfo(Context ctx, RespLogin respLogin) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, PhoneLoginActivity.class);
        // Only the isThirdRegisterSuccess flag goes on the intent.
        intent.putExtra("isThirdRegisterSuccess", true);
        // The login response is handed over through NativeDataHolder under thirdFirstLogin instead
        // of the intent, and it is saved before the launch.
        NativeDataHolder.saveData("thirdFirstLogin", respLogin);
        startActivity(ctx, intent);
    }

    /**
     * Launcher for screens with no extras. Any exception from Context.startActivity, such as
     * ActivityNotFoundException, is caught and only its message logged, so callers never see a
     * failed launch.
     */
    public static void startActivity(Context ctx, Class clazz) {
        if (ctx == null) return;
        try {
            Intent intent = new Intent(ctx, clazz);
            ctx.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
    }

    /**
     * The Intent form of the same guarded launcher. Extras and flags set by the callers are passed
     * through unchanged.
     */
    public static void startActivity(Context ctx, Intent intent) {
        if (ctx == null) return;
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
    }

    public static void nav2ParkingLot(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, ParkingLotActivity.class);
        // No extras, so this has the same effect as the Class-based wrapper.
        startActivity(ctx, intent);
    }

    public static void nav2CreateRoom(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, CreateRoomActivity.class);
        startActivity(ctx, intent);
    }

    public static void nav2BlackList(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, BlackListActivity.class);
    }

    public static void nav2KickOutLogSearchActivity(Context ctx) {
        if (ctx == null) return;
        startActivity(ctx, KickOutListSearchActivity.class);
    }

    public static void nav2FeedBack(Context ctx) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, FeedBackActivity.class);
        startActivity(ctx, intent);
    }

    public static void nav2NetDetection(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, NetDetectionActivity.class);
        startActivity(context, intent);
    }

    public static void navToShareFriendsList(Context context, RespAppShare event) {
        if (context == null) return;
        Intent intent = new Intent(context, ShareFriendsListActivity.class);
        // The share response object is sent as the extra data, so it must be Serializable or
        // Parcelable.
        intent.putExtra("data", event);
        startActivity(context, intent);
    }

    public static void navToWebAnimation(Context context, String animationUrl) {
        if (context == null) return;
        Intent intent = new Intent(context, WebAnimationActivity.class);
        intent.putExtra("ANIMATION_URL", animationUrl);
        // FLAG_ACTIVITY_NEW_TASK allows the launch from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    public static void navToRoomHangUp(RoomTimeOutEntity entity, String data, int from) {
        // Takes no Context and launches from AppApplication.mContext. An application context needs
        // FLAG_ACTIVITY_NEW_TASK, which is set below. The int from is stored under overTime.
        Intent intent = new Intent(AppApplication.mContext, RoomHangUpActivity.class);
        intent.putExtra("data", entity);
        intent.putExtra("roomId", data);
        intent.putExtra("overTime", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(AppApplication.mContext, intent);
    }

    public static void navToRoomHangUpKickOut(RoomTimeOutEntity entity, String roomId) {
        // Same as navToRoomHangUp, launched from the application context with NEW_TASK, but with
        // no overTime value.
        Intent intent = new Intent(AppApplication.mContext, RoomHangUpKickOutActivity.class);
        intent.putExtra("data", entity);
        intent.putExtra("roomId", roomId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(AppApplication.mContext, intent);
    }

    public static void navToTaskCenter(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, TaskCenterActivity.class);
        startActivity(context, intent);
    }

    public static void navToWebShare(Context context, String shareTitle,
                                     String shareContent, String shareImg, String shareUrl,
                                     List<String> warnUpSafeAreaBeans, boolean isRecevieGift,
                                     RespAppShare.EventInfo inviteAwardShowAdvice) {
        if (context == null) return;
        // Taps are throttled in the same way as the other share helpers.
        if (TouchUtil.INSTANCE.isFastClick()) return;
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("webShare", true);
        // The separate fields are packed into one new RespAppShare in constructor order, and
        // webShare true marks the mode. Swapping two string arguments would silently swap fields.
        intent.putExtra("webShareData", new RespAppShare(
                shareTitle,
                shareContent, shareImg, shareUrl, warnUpSafeAreaBeans, isRecevieGift, inviteAwardShowAdvice));
        startActivity(context, intent);
    }

    public static void navToSystemNotice(Context context, String account) {
        if (context == null) return;
        // The unread count for this account is cleared in RecentManager before launching, so it is
        // reset even if the screen then fails to open.
        RecentManager.INSTANCE.cleanRecentUnRead(account, false);
        Intent intent = new Intent(context, SystemNoticeActivity.class);
        intent.putExtra("account", account);
        startActivity(context, intent);
    }

    /**
     * ctx is the third parameter here. type, title and the tag entity go under from_key,
     * content_key and tag_key.
     */
    public static void navToRoomTextEditActivity(int type, String title, Context ctx, RoomTagEntity data) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, RoomTextEditActivity.class);
        intent.putExtra("from_key", type);
        intent.putExtra("content_key", title);
        intent.putExtra("tag_key", data);
        startActivity(ctx, intent);
    }

    public static void navToP2PMessage(Context context, String account) {
        if (context == null) return;
        // Unread is cleared in the same way as in navToSystemNotice before the chat opens.
        RecentManager.INSTANCE.cleanRecentUnRead(account, false);
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        startActivity(context, intent);
    }
}
