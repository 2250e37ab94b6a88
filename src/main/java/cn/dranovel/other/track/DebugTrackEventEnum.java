/*
 * Defines the fixed set of debug tracking events the app can report, each paired with a
 * human-readable description (mostly Chinese text) and an integer bit value that defaults to zero.
 * A constant's name usually starts with one of three prefixes, "ce", "bt" or "acdt", though a few
 * early ones have none. The name-building methods strip whatever known prefix a constant has and
 * prepend the one the caller asks for, so any constant can be reported under any of the three
 * prefixes. The bit value is set only through the two-argument constructor, where it is taken from
 * DebugTrackCategoryEnum.VCR.
 */
package cn.dranovel.other.track;

/**
 * Constants are grouped loosely by feature area, with blank lines between groups. The order has no
 * effect on the track names or bit values, but ordinal() and values() still follow it.
 */
public enum  DebugTrackEventEnum {
    /**
     * The first constants carry no recognised prefix, so ignorePrefixEventName returns their whole
     * name. For example, btTrack() on userLoggedOut yields "btuserLoggedOut" and ceTrack() on
     * xingePushRegister yields "cexingePushRegister".
     */
    userLoggedOut("用户在 [个人设置界面] , 点击 [退出登录-按钮], 退出登录, 会在网络请求成功时上报这个打点."),
    userTokenInvalid("用户token无效,被动登出"),
    xingePushRegister("开始启动和注册TPNS"),
    xingeAccountBind("TPNS绑定账号成功"),
    xingeRegisterOrBindResult("注册/绑定 TPNS, 异步回调结果"),
    xingeAccountUnBind("开始解绑TPNS账号"),
    xingeUnBindResult("解绑TPNS账号, 异步回调结果"),
    xingeUnregisterPush("注销TPNS"),
    xingeUnregisterPushResult("注销TPNS, 异步回调结果"),
    xingeTransmissionPushMonitor("监控信鸽透传PUSH"),
    /**
     * The prefix check is case-sensitive and this name starts with an upper-case letter, so
     * nothing is stripped: btTrack() gives "btDownLoadApp" and acdtTrack() gives
     * "acdtDownLoadApp".
     */
    DownLoadApp("有新版本apk弹窗提示, 用户点击[立即更新]"),
    FinishDownLoadApp("新版本apk下载成功"),

    getUserLocation("获取用户地理位置成功"),

    feedsPictureNetLoadingTime("Feeds流中帖子图片网络加载时长"),

    /**
     * A name beginning with "a" is not treated as "acdt" unless all four letters match.
     * avchatCall2 keeps its full name, so acdtTrack() returns "acdtavchatCall2", and
     * isPrefixACDT() is false.
     */
    avchatCall2("连麦主叫方拨打电话"),
    avchatAccept2("连麦被叫方接听电话"),
    avchatCalleeAck("呼叫时, 被叫方的响应回调"),
    avchatCallEstablished("通话建立成功"),

    avchatAssigningRolesEvent("收到分配角色通知"),
    avchatHungup2("主动挂断通话"),
    avchatCallingSdkApiSyncFailure("调用音视频SDK API同步失败"),

    avchatRepeatedCallMatchEvent("重复收到连麦匹配邀请通知"),
    avchatFlirtingMatchEvent("重复收到轻撩匹配通知"),
    avchatCallMatchLostRote("连麦陪伴,缺失角色"),

    /**
     * The description says this event is reported on a cold start. The enum only holds that text;
     * nothing here triggers the report.
     */
    everyStart("APP冷启动时上报此打点"),

    localAntiSpamTimeout("本地黄反检测超过最大耗时上限"),
    sendIMMessageFailed("发送IM消息失败"),
    appWebViewLoadUrlFailed("APP WebView加载URL失败"),

    enterVCR("用户进入语音房(彻底进入成功,可以正常游戏了)"),
    leaveVCR("用户主动离开语音房"),

    ceLostAppUserId("在某些 接口/自定义IM消息 返回的数据中, 丢失了 user_id 字段 (这会导致跳转目标用户的个人主页失败."),
    ceCertificationFailure("认证流程 - onFailure"),

    btLoginRegisterBegin("登录注册流程 - onBegin"),
    btLoginRegisterSuccess("登录注册流程 - onSuccess"),
    ceLoginRegisterFailure("登录注册流程 - onFailure"),
    btRequestRandomNicknameBegin("开始请求随机昵称接口"),
    btRequestRandomNicknameSuccess("请求随机昵称成功"),
    ceRequestRandomNicknameFailure("请求随机昵称失败"),
    btRequestCompleteUserInfoBegin("开始请求完善用户资料接口"),
    btRequestUploadUserAvatarBegin("开始请求上传用户头像接口"),
    btRequestUploadUserAvatarSuccess("请求上传用户头像成功"),
    ceRequestUploadUserAvatarFailure("请求上传用户头像失败"),
    /**
     * Stripping the two-letter prefix turns this into
     * "IMFirstLoginSuccessTimeConsumingForColdBoot". acdtTrack() then gives
     * "acdtIMFirstLoginSuccessTimeConsumingForColdBoot", even though the constant itself is
     * declared with "bt".
     */
    btIMFirstLoginSuccessTimeConsumingForColdBoot("冷启动APP之后, IM首次登录成功的耗时(可以用于监测IM链接其服务器的能力是否有波动)"),
    btRoomInternalPKRemainSecondRollBack("客户端收到的房内PK剩余时间, 发生了回退"),
    btSingleDifferentRoomPKRemainSecondRollBack("客户端收到的单人跨房PK剩余时间, 发生了回退"),
    btPostDetailUserClickSendCommentBtn("帖子详情界面,用户点击了发送评论按钮"),
    btPostDetailUserClickSendGiftBtn("帖子详情界面,用户点击了送礼按钮"),
    acdtActivityLifecycle("Activity生命周期"),
    ceGetOAIDResult("获取OAID结果"),

    btSplashActivityOnCreate("SplashActivity执行了onCreate()"),
    btSplashActivityExecuteGotoRegisterActivity("SplashActivity执行了兜底的gotoRegisterActivity()"),
    btSplashActivityActiveCallFinish("在SplashActivity主动调用finish()方法"),

    btMayHappenAppAutoColdBoot("App在使用过程中, 可能发生了自动冷启动"),

    /**
     * Shows prefix swapping with a "ce" name: ceTrack() returns "ceGlidePreloadFailed" unchanged,
     * btTrack() returns "btGlidePreloadFailed", and acdtTrack() returns "acdtGlidePreloadFailed".
     */
    ceGlidePreloadFailed("SimpleGlidePreloadFuture发生了失败"),
    cePaymentAlipayFailed("支付宝支付失败"),
    cePaymentWXFailed("微信支付失败"),

    btPaymentRequestSkuListSuccess("请求billion/bizPay/skuList接口成功(充值档位接口)"),

    acdtGlobalNewsClientReceiveMsg("客户端收到了1条\"全服广播\"消息"),
    btGlobalNewsUserEnterChatRoomSuccess("客户端进入\"全服广播-聊天室\"成功"),
    btGlobalNewsUserEnterChatRoomFailure("客户端进入\"全服广播-聊天室\"失败"),
    btGlobalNewsUserKickOutFromChatRoom("用户被踢出了 \"全服广播-聊天室\""),
    acdtGlobalNewsChatRoomOnlineStatusChanged("\"全服广播-聊天室\"在线状态发生变化"),
    btGlobalNewsRequestMyServerSuccess("从我们服务器获取到小喇叭消息成功"),
    btGlobalNewsClientIgnore2043("客户端忽略2043消息(在语音房界面弹出一个WebView)"),

    acdtStartingPeriodTimeConsuming("APP启动阶段时间耗时(从用户点击app icon到闪屏界面之后的第一个界面的时间耗时)"),

    acdtMakeCPTabFragmentLoadTime("首页处CP页面加载时长"),
    acdtEnterVoiceRoomSuccessTimeConsuming("用户进入语音房成功时的各阶段耗时"),
    acdtUserCancelEnterVoiceRoomRequestWaitingTimeConsuming("用户进入语音房后,到主动取消加入房间请求时的等待耗时"),
    acdtSplashReleaseToMainMessageQueueIdleTimeConsuming("从闪屏界面释放到主界面消息队列空闲的耗时"),

    btReceivedRiskControlVerificationCode("收到了 [风控验证码]"),
    btReceivedRealNameAndRealPersonAuth("收到了 [实人实名认证]"),

    ceLubanImageCompressFailed("使用Luban压缩图片失败"),
    btH5CallJsBridge("H5调用JsBridge协议"),

    ceRecyclerViewScrollToBottomException("调用OtherTools.recyclerViewScrollToBottom()抛出异常"),
    ceResponseSignFailure("客户端反向验签失败"),

    ceSimpleBaseActivitySuperOnCreateException("执行SimpleBaseActivity的super.onCreate()抛出了异常"),
    ceAppLaunchInitOneTaskFailure("APP启动初始化 - 初始化一个任务失败"),

    ceStartActivityThrowException("启动一个Activity时,抛出了异常"),

    ceCellThrowException("Cell抛出了异常"),

    ceAppHasBeenLaunchedButNoUserLoginForSplash("APP已经启动, 没有用户已登录, 直接关闭界面."),
    ceHandleAppHasBeenLaunchedException("处理APP已经启动的场景发生了异常"),
    ceMakeAppLocalCacheDirFail("APP创建本地缓存目录失败"),

    ceAutoStartActivityFail("APP自动弹出一些界面失败"),
    ceSplashADResRenameFailed("下载开屏广告资源成功了, 但是 file.renameTo 失败"),
    ceSplashADShowFailed("在 AdActivity 弹出时, 用户查看广告物料失败"),
    acdtUserAlbumPhotoNums("上报用户系统相册照片数量"),
    ceJumpUserCenterFailed("跳转个人中心失败"),

    ceEnterUserCenterFragmentButUserIdIsEmpty("进入个人中心页面之后, 发现UserId为空."),

    acdtSingleTaskActivityReentry("一个singleTask的Activity被重入了"),
    ceUserActiveLoginSuccessHandleFail("用户主动登录成功之后的处理失败, 导致无法跳转下一个界面"),

    cePublishMomentFail("发布说说失败"),
    btPhoneCallStateObserver("收到来电/呼出电话"),

    ceParseURLSchemaFailure("客户端解析URLSchema协议失败"),
    ceMMKVHaveNotBeenInit("MMKV还未初始化"),

    ceAppGoBackForegroundHappenedColdBoot("APP从后台返回前台时, 触发了冷启动"),
    ceSimpleBaseActivityOnReleaseCatchException("SimpleBaseActivity类OnRelease方法捕捉到了异常"),

    btPaySuccessDelayRefreshBalanceResult("支付成功之后延迟刷新余额的结果(通过这个打点可以确认延迟时间是否合理)"),

    btAppGotoForeground("APP从后台返回前台"),
    btAppGotoBackground("APP从前台切换到后台"),
    acdtThirdPartySdkInitTimecost("统计第三方SDK初始化耗时"),

    btSimpleZIMFacadeSdkInit("调用SimpleZIMFacadeSdk的init方法"),
    btCallZIMFacadeInstallMethod("执行阿里实人认证SDK初始化方法"),
    btZIMFacadeInstallResultCode("调用阿里实人认证SDK初始化方法返回值"),
    ceZIMFacadeInstallThrowException("调用阿里实人认证SDK初始化方法抛出异常"),
    btNeedUseZIMFacadeButNotInitOK("需要使用阿里实人认证SDK,但是SDK还未初始化成功"),

    ceSensorsDataSdkServerUrlChooseResult("神策SDK选择数据上传URL的结果"),

    /**
     * Uses the two-argument constructor, so bitValue() returns DebugTrackCategoryEnum.VCR's bit
     * value instead of 0. In the list, only this constant, acdtRequestImportantInterfaceFailure
     * and the four acdtOkHttp constants pass a second argument.
     */
    acdtFullScreenPlayQueueDownloadResFailed("FullScreenPlayQueue下载资源失败", DebugTrackCategoryEnum.VCR.bitValue()),


    ceRecordingError("录音异常"),
    btRecording("录音操作"),
    ceSSMediaPlayerOnError("SSMediaPlayer模块执行了OnError"),
    ceSSMediaPlayerCatchException("SSMediaPlayer捕捉到了异常"),
    ceSSMediaPlayerOnCompletionStateError("SSMediaPlayer播放完成时, 内部状态错误"),


    ceServerResponseNotJson("客户端和服务器端, 数据交换协议不匹配(比如说JSON换成了XML)"),
    ceLoginUserInfoLoseIMToken("登录用户信息丢失IM相关参数(yx_token/yx_accid)"),
    ceClientStartNetRequestFailed("客户端发起一个网络请求失败(一定是客户端的原因)"),
    ceServerReturnUserRelationsIncomplete("请求用户关系接口, 服务端返回的数据不完整"),
    ceNetEngineOnSuccessFailure("网络引擎执行onSuccess回调中发生了错误"),
    ceParseServerJsonStringToClientModelFailure("解析服务端返回的JSON串成客户端模型对象失败"),
    acdtRequestImportantInterfaceFailure("请求重要的网络接口失败", DebugTrackCategoryEnum.VCR.bitValue()),
    acdtRequestImportantInterfaceTimeConsuming("请求重要的网络接口的耗时打点"),
    ceHttpApiEncryption406Error("触发406错误(防黑灰API加密报警)"),
    ceServerResponseLostCoreField("服务器传递给客户端的数据中, 关键字段丢失或者类型不正确."),
    acdtServerTimestampRollback("访问服务器接口返回的时间戳,出现了回滚现象(本次时间戳比之前的要小)"),
    ceMyServerDeserted("服务器开小差了，工程师大大正在努力抢修中，请稍后重试"),
    ceStringIndexOutOfBoundsFromServer("服务器返回的字符串索引越界"),
    ceServerResponseLostFrameworkCoreField("服务器返回给客户端的数据中, 丢失了框架级关键字段."),

    /**
     * The OkHttp failure events all take the VCR category bit. Code that masks bitValue() against
     * that bit will select these events along with the other two constants built with
     * VCR.bitValue().
     */
    acdtOkHttpFailure("OkHttp执行失败回调", DebugTrackCategoryEnum.VCR.bitValue()),
    acdtOkHttpResponseIsNull("OkHttp执行成功回调,但是response为空", DebugTrackCategoryEnum.VCR.bitValue()),
    acdtOkHttpResponseBodyIsNull("OkHttp执行成功回调,但是response.body为空", DebugTrackCategoryEnum.VCR.bitValue()),
    acdtOkHttpHttpError("OkHttp执行成功回调,但是发生http错误(code < 200 || code >= 300)", DebugTrackCategoryEnum.VCR.bitValue()),


    /**
     * The 10M limit appears only in this description text. The enum does not enforce or store any
     * size.
     */
    ceUploadFileSizeExceedsLimit("云直传 : 上传文件超过大小限制(最大限制10M)"),
    ceGetUploadFileTokenFail("云直传 : 请求上传文件token接口失败"),
    ceUploadFileFail("云直传 : 上传文件失败"),
    ceMakeUploadFileNameFail("云直传 : 生成上传文件名失败"),


    ceSVGALoadFailure("SVGA加载失败"),
    ceSVGAParserFailure("SVGA解析失败"),
    btRequestRealAppConfigBegin("开始请求bull/index/appConfig接口"),
    btRequestRealAppConfigSuccess("请求bull/index/appConfig接口成功"),
    btRequestRealAppConfigFailure("请求bull/index/appConfig接口失败"),
    ceRequestRealAppConfigSuccessButSvgaInfoIsEmpty("请求bull/index/appConfig接口成功,但是svga.avatar_box_info节点为空"),


    /**
     * These three constants share the same description, so the description cannot tell them apart.
     * Use name() or the track methods to tell the begin, success and failure steps apart.
     */
    btVCRBGMDelSongBegin("大头删除歌曲(可能是清空列表, 可能是删除1首歌曲)"),
    btVCRBGMDelSongSuccess("大头删除歌曲(可能是清空列表, 可能是删除1首歌曲)"),
    btVCRBGMDelSongFailed("大头删除歌曲(可能是清空列表, 可能是删除1首歌曲)"),

    btVCRBGMPlayStatusUpdate("音乐播放状态更新 VoiceChatRoomPlaylistStatus"),
    btVCRBGMAddSong("增加一个音乐文件 VoiceChatRoomSongInfo"),
    btVCRBGMRemoveSong("移除一个音乐文件 WSAVCRSharedDataQueuePoll"),
    btVCRBGMRTCEngineAudioMixingStateERROR("RTCEngine 回调音乐播放状态 ERROR"),
    acdtYunXinIMMessageFromAccountOrFromNickIsNull("云信IMMessage中的FromAccount或者FromNick属性返回null"),
    ceIsLoginedButNoIMToken("APP 已经登录过, 但是本地没有 IM Account 和 Token 的缓存"),
    ceIMSDKLoginFail("IM SDK 主动登录失败"),
    acdtIMOnlineStatusChanged("IM在线状态发生变化"),

    btIMDisabled("需要使用IM功能时,IM还不可用"),
    btInComingCallNotAnswer("收到一个连麦请求, 却无法接听."),

    acdtIMRecentContactsTotal("用户本地最近会话数量"),
    ceIMP2PGetFriendUserIdFailed("私聊界面,获取好友UserId失败"),
    ceIMP2PGetFriendIMUserInfoFailed("私聊界面, 获取好友IM用户信息失败"),
    btIMEnabled("需要使用IM功能时, IM可用"),
    ceJoinGroupLivingRoomFailed("加入家族会客厅群失败"),
    ceIMSDKLoginSuccess("IM SDK 主动登录成功"),
    ceIMOnlineStatusChangeToLogined("IM 登录状态变成LOGINED(已成功登录)"),
    acdtReceiveIMCustomNotificationMsg("客户端收到了1条\"IM自定义通知\"消息"),
    ceSetIMSDKStorageRootPathFailed("设置IMSDK存储路径失败"),
    ceUserSeeSendIMMsgFailedIcon("用户看见了IM消息发送失败的红色感叹号"),

    btWebSocketStartConnect("WebSocket 开始连接"),
    btWebSocketConnectSuccess("WebSocket 连接成功"),
    btWebSocketConnectFailure("WebSocket 连接失败"),
    acdtWebSocketMessageText("WebSocket 收到1条文本类型消息"),
    ceWebSocketMessageParseException("WebSocket 解析收到的消息协议时,抛出了异常"),

    btInternalBrowserOnCreate("SimpleWebViewActivity-OnCreate"),
    btInternalBrowserOnRelease("SimpleWebViewActivity-OnRelease"),
    btInternalBrowserOnPageStarted("SimpleWebViewActivity-OnPageStarted"),
    btInternalBrowserOnPageFinished("SimpleWebViewActivity-OnPageFinished"),
    btInternalBrowserOnAllSourceLoadSucceed("SimpleWebViewActivity-OnAllSourceLoadSucceed"),

    ceWebViewActivityOnCreateException("SimpleWebViewActivity执行onCreate崩溃了"),
    acdtWebViewWaitingTimeConsuming("WebView耗时打点"),
    btInternalBrowserReportRootUrlCookie("上报根URL对应的cookie"),


    btCallStartVoiceChatRoomActivity("调用StartVoiceChatRoomActivity"),
    btStartVoiceChatRoomActivityParamsInvalid("启动语音房Activity入参无效"),

    btBeginEnterVoiceChatRoom("开始进入一个语音房(此时入参格式都合法)"),
    btRequestVoiceChatRoomInfoSuccess("请求语音房房间详情接口成功"),
    btGetUserAgoraInfo("请求用户RTC信息接口成功"),
    ceAgoraJoinChannelTimeOut("加入RTC频道超时"),
    btAgoraJoinChannelSuccess("加入RTC频道成功"),
    btYunxinEnterChatRoomBegin("开始请求加入云信聊天室"),
    btYunxinEnterChatRoomSuccess("加入云信聊天室成功"),
    btYunxinEnterChatRoomFailure("加入云信聊天室失败"),
    acdtVoiceChatRoomFloatWindowShow("显示语音房悬浮窗"),
    acdtVoiceChatRoomFloatWindowHide("隐藏语音房悬浮窗"),

    btRTCEngineTokenExpire("RTC引擎反馈 用户token 过期"),
    /**
     * The description says the user can only be removed from the room in this case. That action is
     * not performed here; the enum holds only the name, the text and the bit value.
     */
    ceRTCEngineFatalError("[RTC引擎] 发生了 [严重错误], 这种情况下, 只能把用户踢出房间!!!"),
    acdtAgoraRtcEngineEventHandler("触发声网重要的回调"),
    ceCallAgoraApiReturnErrorResultCode("调用声网API, 返回了错误的结果代码"),
    btRTCEngineStreamOperate("RTC引擎流操作 : 开始推流 / 停止推流 / 开始拉流 / 停止拉流"),
    btReceivedVCRAnchorInviteSeatMessageInMainActivity("在主界面收到了 [主播邀请用户上麦的1007自定义通知消息]"),
    btOnCreateForAnchorInviteSeatDialogActivity("AnchorInviteSeatDialogActivity执行了onCreate, 可以佐证是否弹出了 邀请弹窗"),
    btClientDiscardRTCMsg("客户端丢弃了1条 IM自定义通知消息"),
    ceVCRCreateSeatControlException("创建目标麦位控件视图时, 抛出了异常, 此时用户将看不见麦位视图区域."),
    ceInitSimpleVoiceChatRoomSdkFailed("初始化SimpleVoiceChatRoomSdk失败"),

    btVoiceChatRoomUserKickOutFromChatRoom("用户被踢出了 \"语音房-聊天室\""),
    btVoiceChatRoomChatRoomOnlineStatusChanged("\"语音房-聊天室\"在线状态发生变化"),
    acdtVoiceChatRoomReceiveImportantMsg("\"语音房-聊天室\"收到1条重要消息"),
    ceChatRoomQueueElementInvalid("云信聊天室队列数据无效"),
    ceVoiceChatRoomThrowException("语音房业务层代码触发了异常"),

    btGuestHoldHandsSuccessfullySendWeddingPictureBegin("相亲房嘉宾牵手成功之后给对方发送婚纱照片-开始"),
    btGuestHoldHandsSuccessfullySendWeddingPicture("相亲房嘉宾牵手成功之后给对方发送婚纱照片-完成"),

    btClientIgnoreIMCustomMsg("客户端忽略了1条\"IM自定义\"消息"),

    ceDatingResultStagePairedSuccessAvatarFailed("相亲房-公布结果阶段-配对成功界面中,用户头像加载失败."),

    ceVCRServerResponseMsgListTabDataError("服务器返回的语音房消息列表分类数据有问题"),

    btVCRSwitchRoomAnimation("主播开/关房间动效的显示"),
    acdtVCRRoomMagicAnimationChange("房间魔法动效发生变化"),

    ceChatRoomCustomMsgVisibilityCheckMsgShowRolesInvalid("云信聊天室 自定义消息 用户可见性检测 - 自定义消息携带的 \"显示规则\" 本身无效."),

    btVCRSDRPKReceive2048IMCustomMsg("收到IM2048自定义消息(开关单人跨房PK的消息)"),
    btVCRSDRPKMeInvitingOther("我主动邀请别人,进行单人-跨房PK"),
    btVCRSDRPKOtherDenyMeInvite("别人拒绝了我发起的单人-跨房PK邀请(靠IM 1014自定义通知 来告知客户端, 对方拒绝了我的邀请)"),
    btVCRSDRPKReceiveOtherInviteMeMsg("我收到了别人的单人-跨房PK邀请消息(靠 IM 1013自定义通知 来告知客户端, 有人发来的PK邀请"),
    btVCRSDRPKReceivePKStatusChangedWSMsg("收到单人-跨房PK, PK状态变化的WebSocket消息(room/link/pk/changeStatus)"),
    btVCRPKClientLocalPKStatusChanged("客户端本地发生PK状态变更"),
    btVCRPKFinish("PK结束了"),
    btVCRSDRPKReceiveLinkInfoWSMsg("收到单人-跨房PK, PK连线信息变化的WebSocket消息(room/link/info)"),
    btVCRSDRPKReceiveTaskStatusChangedWSMsg("收到单人-跨房PK, 任务状态变化的WebSocket消息(room/link/task/changeStatus)"),
    btVCRSDRPKReceiveOtherAnchorOutWSMsg("收到单人-跨房PK, 对方逃跑的WebSocket消息(room/link/pk/outMsg)"),

    btVCRSDRPKAnchorUpdateSettings("主播更新PK相关设置"),

    btVCRSDRPKThisPKManagerOpenPK("本场PK管理者, 主动开启本场PK"),
    btVCRSDRPKThisPKManagerUpdatePKTime("本场PK管理者, 修改本场PK时间"),
    btVCRSDRPKReceiveExpiredWSMsg("收到过期的WebSocket消息(靠PK-ID来区分是否过期)"),
    ceVCRSDRPKOtherAnchorSeatInfoLostRoomId("单人跨房PK-对方主播的麦位信息中, 丢失了room_id"),

    ceVCRERCPPairChangedHasInvalidData("WebSocket Action [room/encounter/cp_score/interactive] 有返回无效数据."),

    btAgoraStartChannelMediaRelayBegin("客户端请求频道转发"),
    btAgoraStartChannelMediaRelayFailedRunNormalRetryStrategy("客户端请求频道转发失败, 执行-常规重试策略"),
    btAgoraStartChannelMediaRelayFailedRunDeepEvadeStrategy("客户端请求频道转发失败, 执行-深度规避策略"),
    btAgoraStartChannelMediaRelaySuccess("客户端请求频道转发成功"),
    btAgoraStopChannelMediaRelayBegin("客户端停止频道转发"),
    btAgoraPauseChannelMediaRelayBegin("客户端暂停频道转发"),
    btAgoraResumeChannelMediaRelayBegin("客户端恢复频道转发"),

    btAgoraOnChannelMediaRelayStateChanged("声网跨频道媒体流转发状态变更回调"),
    btAgoraOnChannelMediaRelayEvent("声网跨频道媒体流转发事件回调"),

    btVCRSDRPKReceive2060IMCustomMsg("收到IM2060自定义消息(开关跨厅PK的消息)"),


    btVCRGPRPKReceiveAnchorsInfoChangedWSMsg("收到跨厅PK, 双方主播信息变化消息(gpr/room/link/pk/seatChange)"),

    ceVCRGameModeIsOutOfWhack("语音房游戏玩法错乱了!!!"),

    btRetryChannelMediaRelayForGPRPKAnchorChanged("[厅房 - 跨房PK] 因为有更换主播发生, 所以重试 [声网频道] 转发."),
    ceVCRPkStageInfoDataRollback("PK信息数据发生了回滚"),

    ceVCRHasCheeringRelationsInRecreationHallRoom("在一个娱乐厅房中, 打开了亲友团功能, 亲友团只能在个播房中出现."),
    btClientDiscardWSMsg("客户端丢弃1条 WebSocket消息"),

    /**
     * The 3000ms figure exists only in the description string. No timeout value is stored as a
     * field, so changing the threshold elsewhere will not update this text.
     */
    ceJank("主线程3000ms无响应"),
    btMemorySample("内存采样打点"),

    ceBuglyCrashCallback("Bugly采集到崩溃时的回调"),

    ceThrowExceptionForUserActiveLogout("调用userActiveLogout()方法时触发了异常."),
    ceThrowExceptionForHandleNewVersionAppTestCompleted("在闪屏界面调用handleNewVersionAppTestCompleted()方法时触发了异常."),
    ceThrowExceptionForUserActiveLoginSuccessHandle("调用userActiveLoginSuccessHandle()方法时触发了异常."),
    ceThrowExceptionForUserActiveLoginSuccessHandleEx("调用userActiveLoginSuccessHandleContainErrorLoginStatus()方法时触发了异常."),
    ceThrowExceptionForSimpleDialogFragmentShow("调用SimpleDialogFragment.show()方法时触发了异常."),

    ceImageTransformError("图片尾缀转化出错"),

    ceGlideTransformError("Glide加载转换后图片出错"),

    btMainActivityTabResDeleteLocalRemoteRes("主界面底部资源-删除本地已下载的远端资源包"),
    btMainActivityTabResDownloadRemoteResBegin("主界面底部资源-开始下载远端资源包"),
    btMainActivityTabResDownloadRemoteResSuccess("主界面底部资源-下载远端资源包成功"),
    ceMainActivityTabResDownloadRemoteResFailure("主界面底部资源-下载远端资源包失败"),
    ceMainActivityTabResLoadRemoteResConfigFailure("主界面底部资源-加载远端资源Config失败"),
    btMainActivityTabResLoadRemoteResConfigSuccess("主界面底部资源-加载远端资源Config成功"),


    acdtRefreshUserConfigSuccess("刷新UserConfig成功"),
    btConfigDisabled("需要使用某个Config时, 发现还未请求成功."),

    btRequestQueryLoginUserOnlineStateInRoomSuccess("请求flamingo/room/user_in_room_state接口成功"),

    ceIMCustomAttachmentParseDataThrowException("IM自定义消息附件, 解析自定义消息协议时, 抛出了异常."),
    ceIMCustomAttachmentPackDataThrowException("IM自定义消息附件, 将附件对象打包成JSON协议时, 抛出了异常."),

    cePAGPlayFailure("播放PAG失败"),
    ceAnimResMapLoadFailure("动画资源映射加载失败"),
    ceAnimResMapDownloadFailure("动画资源映射下载失败"),
    btAnimResMapNeedDownload("动画资源映射需要下载"),

    ceFullScreenGiftVAPPlayFailed("全屏礼物动效播放失败-VAP"),

    btGlideTest("测试Glide加载一些业务场景的图片效果"),

    ceFloatingWindowApplicationAttachFailure("FloatingWindowView 在 Application 中 Attach 失败打点"),
    ceFloatingWindowApplicationDetachFailure("FloatingWindowView 在 Application 中 Detach 失败打点"),
    /**
     * The semicolon ends the constant list; fields, constructors and methods follow. Adding a
     * constant after this point means moving the semicolon to the new last entry.
     */
    ceFloatingWindowApplicationRemoveFailure("FloatingWindowView 在 Application 中 Remove 失败打点");

    /**
     * Holds the description text passed to either constructor. It is set once during construction
     * and not reassigned by any code in this enum, though it is not declared final.
     */
    private String description;

    /**
     * Category bit for the event. It is 0 for every constant built with the single-argument
     * constructor and VCR's value for the few that pass DebugTrackCategoryEnum.VCR.bitValue().
     */
    private int bitValue;

    /**
     * Used by constants that also belong to a category. The int is stored exactly as given, with
     * no validation that it is a single bit.
     */
    DebugTrackEventEnum(String description, int bitValue) {
        this.description = description;
        this.bitValue = bitValue;
    }

    // Name without its "ce", "bt" or "acdt" prefix.
    private String ignorePrefixEventName() {
        // The prefix checks guarantee start is no greater than the name's length, so substring
        // does not throw for the names declared here. The catch is a fallback that returns the
        // full name unchanged.
        try {
            String s = name();
            int start;

            // "ce" and "bt" are tested before "acdt", but the three prefixes start with different
            // letters, so the order does not change which one matches. A name beginning with "ce"
            // or "bt" for any other reason would also lose its first two letters.
            if (s.startsWith("ce") || s.startsWith("bt")) {
                start = 2;
            } else if (s.startsWith("acdt")) {
                start = 4;
            } else {
                start = 0;
            }

            // With both arguments spanning to the end, this equals s.substring(start). For
            // example, "acdtOkHttpFailure" with start 4 gives "OkHttpFailure", and a start of 0
            // returns the whole name.
            return s.substring(start, s.length() );
        } catch (Exception e) {
            return name();
        }
    }

    /**
     * Used by most constants. It sets bitValue to 0, so bitValue() returning 0 means no category
     * rather than an error.
     */
    DebugTrackEventEnum(String description) {
        this.description = description;
        this.bitValue = 0;
    }

    /**
     * Builds the name with the "acdt" prefix whatever prefix the constant was declared with. For
     * example, ceRecordingError gives "acdtRecordingError" and acdtOkHttpFailure gives
     * "acdtOkHttpFailure".
     */
    public String acdtTrack() {
        return "acdt" + ignorePrefixEventName();
    }

    /**
     * Returns the stored category bit. A caller can test membership with a bitwise AND against a
     * category's bit, and the result is zero for uncategorised events.
     */
    public int bitValue() {
        return bitValue;
    }

    /**
     * Same stripping as acdtTrack, but with the "bt" prefix: acdtWebSocketMessageText becomes
     * "btWebSocketMessageText" and btRecording stays "btRecording".
     */
    public String btTrack() {
        return "bt" + ignorePrefixEventName();
    }

    /**
     * Prepends "ce" to the prefix-free name. btIMEnabled becomes "ceIMEnabled" and ceJank stays
     * "ceJank". An unprefixed name such as everyStart becomes "ceeveryStart".
     */
    public String ceTrack() {
        return "ce" + ignorePrefixEventName();
    }

    /**
     * Returns the raw description text. It is not unique across constants and may contain quotes
     * and mixed languages, so it should not be used as a key.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Reports only the prefix the constant was declared with; it does not depend on which track
     * method is later called. It is true for acdtOkHttpFailure and false for avchatCall2 and for
     * every "ce" or "bt" constant.
     */
    public boolean isPrefixACDT() {
        return name().startsWith("acdt");
    }
}
