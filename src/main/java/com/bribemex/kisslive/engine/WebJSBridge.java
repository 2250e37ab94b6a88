/*
 * Exposes native app actions to JavaScript running in a WebView, through methods marked
 * @JavascriptInterface. Most methods parse an optional JSON string argument with fastjson. They
 * then either post an event on the default EventBus for whichever screen or room subscribes, or
 * navigate directly through Navigator or the controller held by the shared RoomDataCenter. Many
 * first post an EventHaveMethods marker, and many post an EventJsContent whose string type code,
 * together with bridgeName, tells subscribers which action was requested. Room-related methods
 * branch on the static CommonInfoProvider flags that say whether the user is in a chat room that
 * is not sitting in the back task.
 */
package com.bribemex.kisslive.engine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.eventbus.EvenSetLanguage;
import com.bribemex.kisslive.eventbus.EvenUpdateWebToken;
import com.bribemex.kisslive.eventbus.EventBackPag;
import com.bribemex.kisslive.eventbus.EventDeleteAccount;
import com.bribemex.kisslive.eventbus.EventFinishGameConfirm;
import com.bribemex.kisslive.eventbus.EventHaveMethods;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.eventbus.EventJsContent;
import com.bribemex.kisslive.eventbus.EventRecaptchaResult;
import com.bribemex.kisslive.eventbus.EventRoomShowWebDialog;
import com.bribemex.kisslive.eventbus.EventSetAppWebTitle;
import com.bribemex.kisslive.eventbus.EventShowGameDialog;
import com.bribemex.kisslive.eventbus.EventShowLotteryDialog;
import com.bribemex.kisslive.eventbus.EventShowRelationCandidate;
import com.bribemex.kisslive.eventbus.EventShowRelationDirections;
import com.bribemex.kisslive.eventbus.EventShowRelationExpand;
import com.bribemex.kisslive.eventbus.EventShowRelationFinish;
import com.bribemex.kisslive.eventbus.EventShowRelationInvite;
import com.bribemex.kisslive.eventbus.EventWebGetAppVersion;
import com.bribemex.kisslive.eventbus.EventWebSystembarHeight;
import com.bribemex.kisslive.eventbus.EventWebSystembarHeightAndTitle;
import com.bribemex.kisslive.model.BannerEntity;
import com.bribemex.kisslive.navigate.NavUtil;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.bean.resp.RespAppShare;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.ui.widget.dialog.BaseDialogFragment;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.Constants;
import com.bribemex.kisslive.util.LogHelper;
import com.bribemex.kisslive.util.TopLevelKt;
import com.bribemex.kisslive.util.ViewUtil;

import com.bribemex.kisslive.net.okhttp.GsonManager;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe app jsbridge,父窗口(原生H5)方法
 **/
public class WebJSBridge {

    /**
     * Public bridge name strings; inside this class the name copied into events is only the one
     * given through setBridgeName, not these constants.
     */
    public static final String JS_BRIDGE_DIALOG = "UME_Dialog";
    public static final String JS_BRIDGE = "UME";

    //百顺
    public static final String JS_BRIDGE_BAISHUN = "NativeBridge";

    /**
     * Held for the bridge's lifetime and used for the clipboard service, status bar metrics, every
     * Navigator call and startActivity.
     */
    private final Context mContext;
    /**
     * jsbridge name
     */
    private String bridgeName;


    public WebJSBridge(Context context) {
        this.mContext = context;
    }

    /**
     * 获取余额
     */
    @JavascriptInterface
    public void accountBalance() {
        // The balance is not returned here; a subscriber picks the request out by type "31" and
        // the bridge name.
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "31";
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 联系人
     */
    @JavascriptInterface
    public void addressList() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // Navigates directly instead of posting an event, so the page gets nothing back beyond the
        // marker.
        Navigator.navToFriendsList(mContext, 0);
    }

    /**
     * 解析助手信息
     */
    @JavascriptInterface
    public void assistantAction(String json) {
        EventBus.getDefault().post(new EventHaveMethods("2"));
        JSONObject jo = JSON.parseObject(json);
        jo.getString("avatar");
        jo.getString("nickName");
        jo.getString("id");
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void backPageAction() {
        // Posts the same marker and EventBackPag that backpack posts, so subscribers cannot tell
        // the two calls apart.
        EventBus.getDefault().post(new EventHaveMethods("2"));
        EventBackPag eventJsContent = new EventBackPag();
        EventBus.getDefault().post(eventJsContent);

    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void backpack() {
        EventBus.getDefault().post(new EventHaveMethods("2"));
        EventBackPag eventJsContent = new EventBackPag();
        EventBus.getDefault().post(eventJsContent);

    }

    /**
     * 关闭小游戏
     */
    @JavascriptInterface
    public void closeGame( ) {
        // Posts no EventHaveMethods marker, only the confirmation event.
        EventFinishGameConfirm game = new EventFinishGameConfirm();
        EventBus.getDefault().post(game);

    }

    /**
     * 复制到粘贴板
     */
    @JavascriptInterface
    public void copyToBoard(String json) {
        // Any exception from parsing or clipboard access is caught and printed, so the page sees
        // no error; the toast appears only after setPrimaryClip has returned.
        try {
            JSONObject jo = JSON.parseObject(json);
            String content = jo.getString("content");
            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", content);
            clip.setPrimaryClip(mClipData);
            TopLevelKt.toast(R.string.copy_success);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入聊天室
     */
    @JavascriptInterface
    public void enterChatroom(String json) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // Parsing here is not inside a try, unlike copyToBoard, so an exception from bad JSON
        // leaves the method before any event is posted.
        JSONObject jo = JSON.parseObject(json);
        String roomId = jo.getString("roomId");

        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "19";
        eventJsContent.roomId = roomId;
        EventBus.getDefault().post(eventJsContent);

    }

    /**
     * 游戏结束释放游戏内容
     */
    @JavascriptInterface
    public void finishGamePage() {
        EventBus.getDefault().post(new EventHaveMethods("2"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        // Type "8" requests releasing the game content; finishPage uses "7" for the plain page
        // close.
        eventJsContent.type = "8";
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 销毁当前页面
     */
    @JavascriptInterface
    public void finishPage() {
        EventBus.getDefault().post(new EventHaveMethods("2"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        // Type "7" is also posted by navRoomOpenWebDialog when the target room is the one already
        // open.
        eventJsContent.type = "7";
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 谁看过我
     */
    @JavascriptInterface
    public void footPrint() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        Navigator.navToVisitors(mContext);
    }

    /**
     * 获取手机状态栏高度
     */
    @JavascriptInterface
    public int getAppStatusBarHeight() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // The page gets the full pixel height as the return value, while the event carries half of
        // it: for a 96 px status bar, the return is 96 and the event holds 48.
        int height = ViewUtil.getStatusBarHeight(mContext);
        EventWebSystembarHeight eventWebSystembarHeight = new EventWebSystembarHeight(height / 2); //事件中传递一半的状态栏高度
        EventBus.getDefault().post(eventWebSystembarHeight);
        return height;
    }

    /**
     * 获取手机状态栏和标题栏高度
     */
    @JavascriptInterface
    public int getAppTitleAndBarHeight() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // Adds a fixed 44 dp title bar, converted to pixels, to the status bar; for a 72 px status
        // bar and a 44 dp bar that converts to 132 px, both the event and the return value carry
        // 204.
        int height = ViewUtil.getStatusBarHeight(mContext) + ViewUtil.convertDIP2PX(mContext, 44);
        EventWebSystembarHeightAndTitle eventWebSystembarHeight = new EventWebSystembarHeightAndTitle(height);
        EventBus.getDefault().post(eventWebSystembarHeight);
        return height;
    }

    /**
     * 获取apk版本
     */
    @JavascriptInterface
    public void getAppVersion() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventWebGetAppVersion text = new EventWebGetAppVersion();
        EventBus.getDefault().post(text);
    }

    /**
     * 刷新界面语言
     */
    @JavascriptInterface
    public void getNewLanguage() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EvenSetLanguage event = new EvenSetLanguage();
        EventBus.getDefault().post(event);
    }

    /**
     * 跳转到外部浏览器
     */
    @JavascriptInterface
    public void jumpBrowser(String url) {
        // The URL is handed to subscribers unchecked under type "32"; openOuterBrowser instead
        // checks the scheme and launches the browser itself.
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "32";
        eventJsContent.url = url;
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 编辑信息
     */
    @JavascriptInterface
    public void modifyProfile(String json) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        JSONObject jo = JSON.parseObject(json);
        // Same parsing and navigation as personalCenter; a missing userId key passes null to
        // navToProfile.
        String userId = jo.getString("userId");
        Navigator.navToProfile(mContext, userId);
    }

    /**
     * app 内跳转到具体的
     */
    @JavascriptInterface
    public void navBannerEntity(String data) {
        // Null or empty data is ignored. A Gson parse failure or a navigation exception is caught
        // and printed, so a bad banner simply does nothing.
        if (!TextUtils.isEmpty(data)) {
            try {
                BannerEntity banner = GsonManager.getDefaultGson().fromJson(data, BannerEntity.class);
                NavUtil.INSTANCE.nav(mContext, banner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 打开游戏弹框h5
     */
    @JavascriptInterface
    public void navRoomOpenWebDialog(String roomId, String title, String url) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // Three cases. If the user is in a foreground room other than roomId, the dialog request
        // is tagged with the current room id and a join is posted. If roomId is that same room,
        // the page is closed with type "7" and the dialog is shown there. Otherwise (not in a
        // room, or the room is in the back task), the dialog request is posted and the room is
        // joined.
        if (CommonInfoProvider.isInChatRoom && !CommonInfoProvider.hasRoomInBackTask) {//用户已在房间里面 切没有在后台待
            if (!TextUtils.equals(RoomDataCenter.getInstance().getRoomId(), roomId)) {//在非该房间里面
                // The dialog event is posted sticky before the join, so a subscriber that
                // registers after the room switch still receives it.
                EventBus.getDefault().postSticky(new EventRoomShowWebDialog(title, url, RoomDataCenter.getInstance().getRoomId()));
                EventBus.getDefault().post(new EventJoinRoom(roomId, ""));
            } else {
                EventJsContent eventJsContent = new EventJsContent();
                eventJsContent.bridgeName = getBridgeName();
                eventJsContent.type = "7";
                EventBus.getDefault().post(eventJsContent);
                EventBus.getDefault().postSticky(new EventRoomShowWebDialog(title, url));

            }
        } else {
            EventBus.getDefault().postSticky(new EventRoomShowWebDialog(title, url));
            EventBus.getDefault().post(new EventJoinRoom(roomId, ""));
        }

    }

    /**
     * 打开背包礼物列表
     */
    @JavascriptInterface
    public void openGiftDialogShowBag() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "35";
        EventBus.getDefault().post(eventJsContent);

        // The bag flag is set on the shared RoomDataCenter before showGiftView, so it is already
        // in place when the gift view opens.
        RoomDataCenter.getInstance().setGiftDialogShowBag(true);
        RoomDataCenter.getInstance().getController().showGiftView();
    }

    /**
     * 打开礼物列表
     */
    @JavascriptInterface
    public void openGiftList() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        // Same type "35" event as openGiftDialogShowBag, but the bag flag is left as it is.
        eventJsContent.type = "35";
        EventBus.getDefault().post(eventJsContent);
        RoomDataCenter.getInstance().getController().showGiftView();
    }

    /**
     * 跳转到外部浏览器
     */
    @JavascriptInterface
    public void openOuterBrowser(String url) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        String scheme = content_url.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    /**
     * 打开充值渠道
     */
    @JavascriptInterface
    public void openRecharge() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "21";
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 打开游戏内的页面
     */
    @JavascriptInterface
    public void openWebPage(String json) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        JSONObject jo = JSON.parseObject(json);
        String url = jo.getString("url");
        // Full screen is chosen only when "fullScreen" is the string "1"; a missing key or any
        // other value opens the normal HTML page.
        boolean fullScreen = jo.containsKey("fullScreen") && jo.getString("fullScreen").equals("1");
        if (fullScreen) {
            Navigator.navToHtmlFullScreen(mContext, url, "");
        } else {
            Navigator.navToHtml(mContext, url, "");
        }
    }

    /**
     * 充值
     */
    @JavascriptInterface
    public void pay() {
        // With no room in the foreground (no room at all, or the room in the back task), the
        // wallet screen opens; otherwise the gold payment is shown over the current room.
        if (CommonInfoProvider.hasRoomInBackTask || !CommonInfoProvider.isInChatRoom) {
            Navigator.navToWallet(mContext);
        } else {
            RoomDataCenter.getInstance().getController().showPayGold("1");
        }

    }

    /**
     * 跳转到个人中心
     */
    @JavascriptInterface
    public void personalCenter(String json) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        JSONObject jo = JSON.parseObject(json);
        String userId = jo.getString("userId");
        Navigator.navToProfile(mContext, userId);
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void phoneCall(String phone) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // The raw string from the page is passed unchanged to AppUtil.callPhone.
        AppUtil.callPhone(mContext, phone);
    }

    /**
     * 播放动画
     */
    @JavascriptInterface
    public void playAnimation(String json) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "36";
        // Only "url" is read from the JSON; a missing key leaves url null in the type "36" event.
        JSONObject jo = JSON.parseObject(json);
        String url = jo.getString("url");
        eventJsContent.url = url;
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 退出游戏
     */
    @JavascriptInterface
    public void quitGame() {
        // The room's web dialog is dismissed only if it exists and is visible.
        // dismissAllowingStateLoss lets this happen even after the host has saved its state. The
        // game dialog event is posted in either case.
        BaseDialogFragment fragment = RoomDataCenter.getInstance().getController().getRoomWebDialog();
        if (fragment != null && fragment.isSupportVisible()) {
            fragment.dismissAllowingStateLoss();
        }
        EventBus.getDefault().post(new EventShowGameDialog());
    }

    /**
     * 注册验证
     * 点击邮箱注册按钮页面
     * verifyCallback回调
     */
    @JavascriptInterface
    public void reCaptchaResult(String json) {
        try {
            JSONObject jo = JSON.parseObject(json);
            // Logs the whole payload before the type check, including any token in "data".
            LogHelper.e(jo.toJSONString());
            String types = jo.getString("data");
            String veryType = jo.getString("type");
            // Only type "verifyCallback" posts a result; other types are logged and dropped. A
            // null "data" becomes an empty token, so subscribers never receive null.
            if ("verifyCallback".equals(veryType)) {
                EventRecaptchaResult text = new EventRecaptchaResult();
                if (types == null) {
                    types = "";
                }
                text.token = types;
                EventBus.getDefault().post(text);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置webView标题
     */
    @JavascriptInterface
    public void setAppWebTitle(String json) {
        EventBus.getDefault().post(new EventHaveMethods("2"));
        JSONObject jo = JSON.parseObject(json);
        String title = jo.getString("title");
        // A missing "title" key passes null to the event constructor.
        EventSetAppWebTitle setTitle = new EventSetAppWebTitle(title);
        EventBus.getDefault().post(setTitle);
    }

    /**
     * 展示大转盘抽奖
     */
    @JavascriptInterface
    public void showLotteryDialog() {
        EventShowLotteryDialog dialog = new EventShowLotteryDialog();
        // Marks the lottery dialog as opened from the web, so its subscriber can use the web
        // behavior.
        dialog.shouldBehavior = true;
        dialog.behavior = Constants.LotteryDialogBehavior.web;
        EventBus.getDefault().post(dialog);
    }

    /**
     * 展示转出游戏选择对象的dialog
     *
     * @param json {
     *             relationType 拓展关系类型
     *             }
     */
    @JavascriptInterface
    public void showRelationCandidate(String json) {
        try {
            // Parse errors are caught and printed; a missing relationType posts the event with a
            // null field.
            JSONObject jo = JSON.parseObject(json);
            String relationType = jo.getString("relationType");
            EventShowRelationCandidate candidate = new EventShowRelationCandidate();
            candidate.relationType = relationType;
            EventBus.getDefault().post(candidate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示玩法详情dialog
     *
     * @param json {
     *             relationType 拓展关系类型
     *             }
     */
    @JavascriptInterface
    public void showRelationDirectionsDialog(String json) {
        try {
            // Same shape as showRelationCandidate, but it posts the directions event.
            JSONObject jo = JSON.parseObject(json);
            String relationType = jo.getString("relationType");
            EventShowRelationDirections finish = new EventShowRelationDirections();
            finish.relationType = relationType;
            EventBus.getDefault().post(finish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 展示关系完成的dialog
     *
     * @param json {"relationType":"3", //拓展关系类型"userId":""
     *             }
     */
    @JavascriptInterface
    public void showRelationFinishDialog(String json) {
        try {
            JSONObject jo = JSON.parseObject(json);
            String relationType = jo.getString("relationType");
            String userId = jo.getString("userId");
            jo.getString("userName");
            String userHead = jo.getString("userHead");
            // Forwards relationType, userId and userHead; an absent key leaves the matching field
            // null.
            EventShowRelationFinish finish = new EventShowRelationFinish();
            finish.relationType = relationType;
            finish.userId = userId;
            finish.userHead = userHead;
            EventBus.getDefault().post(finish);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示关系邀请的dialog
     *
     * @param json {
     *             relationType 拓展关系类型
     *             userId       发起游戏的人的 userId
     *             userName     发起游戏的人的 userName
     *             userHead     发起游戏的人的 userHead
     *             }
     */
    @JavascriptInterface
    public void showRelationInviteDialog(String json) {
        try {
            JSONObject jo = JSON.parseObject(json);
            String relationType = jo.getString("relationType");
            String userId = jo.getString("userId");
            String userName = jo.getString("userName");
            String userHead = jo.getString("userHead");
            // All four fields are copied as read, with null for any key the page omits.
            EventShowRelationInvite invite = new EventShowRelationInvite();
            invite.relationType = relationType;
            invite.userId = userId;
            invite.userName = userName;
            invite.userHead = userHead;
            EventBus.getDefault().post(invite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 谁看过我
     */
    @JavascriptInterface
    public void sneakUpMe() {
        // Same marker and navigation as footPrint.
        EventBus.getDefault().post(new EventHaveMethods("1"));
        Navigator.navToVisitors(mContext);
    }

    /**
     * 刷新web token
     */
    @JavascriptInterface
    public void updateWebToken() {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        // The token itself is not handled here; the event only asks a subscriber to refresh it.
        EvenUpdateWebToken eventJsContent = new EvenUpdateWebToken();
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 上传大图片
     */
    @JavascriptInterface
    public void uploadBigImg() {
        // Methods marked @JavascriptInterface run on a WebView-owned thread rather than the UI
        // thread; these lines log which thread the call arrived on.
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "uploadBigImg --> isMainThread = " + (OtherTools.isMainThread()));
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        // Type "6" is the large-image upload; uploadImg uses "5".
        eventJsContent.type = "6";
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 上传图片
     */
    @JavascriptInterface
    public void uploadImg() {
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "uploadImg --> isMainThread = " + (OtherTools.isMainThread()));
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "5";
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * 上传视频
     */
    @JavascriptInterface
    public void uploadImgVideo(String json) {
        JSONObject jo = JSON.parseObject(json);
        // Defaults to 30 seconds when "time" is absent, and {"time":"15"} gives 15. A non-numeric
        // value throws NumberFormatException before the event is built.
        int second = 30;
        if (jo.containsKey("time")) {
            second = Integer.parseInt(jo.getString("time"));
        }
        EventJsContent eventJsContent = new EventJsContent();
        eventJsContent.bridgeName = getBridgeName();
        eventJsContent.type = "37";
        eventJsContent.duration = second;
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * webView分享
     */
    @JavascriptInterface
    public void webShareConfig(String data) {
        EventBus.getDefault().post(new EventHaveMethods("1"));
        EventJsContent eventJsContent = new EventJsContent();
        JSONObject jo = JSON.parseObject(data);
        eventJsContent.bridgeName = getBridgeName();
        // "canShareThirdParty" must be a JSON array string, parsed into a list of strings. No type
        // code is set on this event, so subscribers see only bridgeName and shareData.
        eventJsContent.shareData = new RespAppShare(jo.getString("title"), jo.getString("content"), jo.getString("shareUrl"), jo.getString("previewImg"), JSON.parseArray(jo.getString("canShareThirdParty"), String.class), false, null);
        EventBus.getDefault().post(eventJsContent);
    }

    /**
     * Opens the share screen with optional activity details. When "param" is present, its three
     * string fields fill an EventInfo; otherwise null is passed. Full screen follows the same "1"
     * rule as openWebPage.
     */
    @JavascriptInterface
    public void webShareEventThird(String json) {
        JSONObject jo = JSON.parseObject(json);
        boolean fullScreen = jo.containsKey("fullScreen") && jo.getString("fullScreen").equals("1");
        RespAppShare.EventInfo info = null;
        if (jo.containsKey("param")) {
            info = new RespAppShare.EventInfo();
            JSONObject param = jo.getJSONObject("param");
            info.activityCode = param.getString("activityCode");
            info.activityScore = param.getString("activityScore");
            info.activityContent = param.getString("activityContent");
        }
        Navigator.navToWebShare(mContext, jo.getString("title"), jo.getString("content"), jo.getString("shareUrl"), jo.getString("previewImg"), JSON.parseArray(jo.getString("canShareThirdParty"), String.class), fullScreen, info);
    }

    /**
     * webView分享
     */
    @JavascriptInterface
    public void webShareThird(String json) {
        JSONObject jo = JSON.parseObject(json);
        boolean fullScreen = jo.containsKey("fullScreen") && jo.getString("fullScreen").equals("1");
        // Same as webShareEventThird, but it never passes activity info.
        Navigator.navToWebShare(mContext, jo.getString("title"), jo.getString("content"), jo.getString("shareUrl"), jo.getString("previewImg"), JSON.parseArray(jo.getString("canShareThirdParty"), String.class), fullScreen, null);
    }

    /**
     * Posts EventHaveMethods with no argument, unlike the "1" and "2" markers posted before other
     * actions.
     */
    @JavascriptInterface
    public void appShareConfirm() {
        EventBus.getDefault().post(new EventHaveMethods());
    }

    /**
     * Does nothing except post the same argument-less marker as appShareConfirm.
     */
    @JavascriptInterface
    public void bannerShatrConfig() {
        EventBus.getDefault().post(new EventHaveMethods());
    }

    /**
     * Returns null until setBridgeName is called, and every EventJsContent copies this value at
     * the time it is posted.
     */
    public String getBridgeName() {
        return bridgeName;
    }

    /**
     * 查看老H5是否存在新的方法
     */
    @JavascriptInterface
    public void haveMethods() {
        EventBus.getDefault().post(new EventHaveMethods());
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void logOut() {
        // Account deletion is left entirely to the subscriber of EventDeleteAccount.
        EventBus.getDefault().post(new EventDeleteAccount());
    }

    /**
     * 打开发布动态
     */
    @JavascriptInterface
    public void openSendDynamic() {
        // Navigates directly, without posting any EventHaveMethods marker.
        Navigator.nav2PublishDynamic(mContext);
    }

    /**
     * 进入个人装扮
     */
    @JavascriptInterface
    public void personalDress() {
        Navigator.navToDressUp(mContext);
    }

    /**
     * 充值钻石（房间内）
     */
    @JavascriptInterface
    public void roomRecharge() {
        // Unlike pay, makes no CommonInfoProvider check and calls the shared room controller
        // directly.
        RoomDataCenter.getInstance().getController().showPayDiamond(false);
    }

    /**
     * 金币充值（房间内）
     */
    @JavascriptInterface
    public void roomRechargeGold() {
        // Calls the no-argument showPayGold, while pay passes "1".
        RoomDataCenter.getInstance().getController().showPayGold();
    }

    /**
     * Should be called before the page invokes any method that builds an EventJsContent, so those
     * events carry a name.
     */
    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    /**
     * 提示展开
     */
    @JavascriptInterface
    public void showRelationExpandDialog() {
        // Posts the event with no payload; the subscriber decides what to expand.
        EventBus.getDefault().post(new EventShowRelationExpand());
    }

}
