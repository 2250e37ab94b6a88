// Stand-in for the app's REST backend: AppApi's endpoints (sign-in and registration, startup config, home lists, search, share, settings, feedback).
package com.bribemex.kisslive.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.bribemex.kisslive.stub.server.Call.m;

final class AppService {
    private AppService() {
    }

    static final String NEWEST_VERSION_PROPERTY = "kisslive.stub.newestVersion", SUPPORTED_VERSION_PROPERTY = "kisslive.stub.supportedVersion",
            VERSION_NOTES_PROPERTY = "kisslive.stub.versionNotes";

    /** The reply of every sign-in: RespLogin. */
    static Map<String, Object> login(Store s, Store.User u) {
        s.login(u);
        Store.Room own = s.roomOf(u);
        return m("user", s.userView(u, u), "tk", u.token, "agoraId", u.userId, "isGm", "0", "isLockUserGm", "0",
                "roomInfo", own == null ? null : m("roomId", own.roomId, "roomName", own.name, "roomCorver", s.url(own.cover),
                        "roomAnnouncement", own.announcement, "onlineNum", own.online.size()),
                "jumpToData", u.complete() ? "0" : "1", "isSkipUserInfoPage", "0", "isNewUser", u.complete() ? "0" : "1",
                "hometown", s.country(u.hometownId).get("countryName"), "hometownId", u.hometownId,
                "hometownIcon", s.country(u.hometownId).get("countryIcon"), "incognitoMode", u.incognito, "simpleMode", 2,
                "isWhite", "1", "isOpenGift", "1", "incomePageIsShow", "0", "isRingToggle", "1", "matchMax", 20,
                "maxInterestsLength", 5, "maxPurposesLength", 3, "loudspeakerNum", u.bag.getOrDefault("p4", 0),
                "incomePageWithdrawalButton", "1" /* no cash-out here: the income page hides its button */,
                "registerTaskSwitch", false, "dailyLoginTaskSwitch", false, "tabConfig", Catalog.tabConfig(s),
                "relationInfo", UserService.relationInfo(s, u), "nearbySwitch", Map.of("isOpen", "1"),
                "dynamicSwitch", Map.of("isOpen", "1"), "publicChatRoomToggle", "0");
    }

    private static String[] account(Call c) {
        try {
            return ApiCrypto.openAccount(c.need("account"));
        } catch (IllegalArgumentException e) {
            throw Codes.fail("account can not be read");
        }
    }

    private static String phoneKey(Call c, String phone) {
        return Store.phoneKey(c.str("areaCode"), phone);
    }

    /** Sends the code a getImgCode / validateImgCode / reCaptcha call asked for. */
    private static Map<String, Object> send(Call c) {
        String email = c.str("email");
        String key = email.isEmpty() ? phoneKey(c, c.need("phone")) : "mail:" + email;
        c.s.sendCode(key, email.isEmpty() ? "+" + c.str("areaCode").replace("+", "") + " " + c.str("phone") : email);
        int n = c.s.sendCounts.get(key);
        return m("sendNum", n, "dailySendCount", n, "tipThreshold", 5, "type", "0", "openFlag", "0");
    }

    static void register(BackendServer b) {
        b.on("/api/app/loginType", c -> {
            List<Map<String, Object>> types = new ArrayList<>();
            String[] names = {"phone", "email", "google", "facebook", "line", "twitter", "tiktok"};
            for (int i = 0; i < names.length; i++) types.add(m("loginTypeId", i + 1, "name", names[i], "sort", String.valueOf(i + 1), "logo", c.s.asset("login_" + names[i])));
            return m("isDisplay", "1", "loginTypeConfig", types, "countryId", "1", "sendSmsCountDown", Map.of("default", 60L),
                    "sendEmailCountDown", 60L, "fileUploadType", 1, "googleReCaptchaUrl", c.s.baseUrl + "/static/recaptcha.html");
        });
        b.on("/api/app/getImgCode", c -> {
            String email = c.str("email");
            String key = email.isEmpty() ? phoneKey(c, c.need("phone")) : "mail:" + email;
            // From the fourth code on, a slider captcha must be solved first (validateImgCode).
            if (c.s.sendCounts.getOrDefault(key, 0) >= 3) {
                String token = c.s.token();
                float x = 0.2f + c.s.rnd.nextInt(60) / 100f;
                c.s.captchas.put(token, new float[]{x});
                return m("type", "1", "token", token, "b", ObjectStore.base64("captcha_bg"), "s", ObjectStore.base64("captcha_piece"),
                        "rateY", 0.4f, "sendNum", c.s.sendCounts.get(key), "tipThreshold", 5);
            }
            return send(c);
        });
        b.on("/api/app/validateImgCode", c -> {
            float[] want = c.s.captchas.remove(c.need("token"));
            float x = (float) c.lnum("rateX", -1) >= 0 ? Float.parseFloat(c.str("rateX")) : -1;
            if (want == null || Math.abs(x - want[0]) > 0.05f) throw Codes.fail("captcha check failed");
            return send(c);
        });
        b.on("/api/app/reCaptcha", c -> {
            c.need("captcha");
            return send(c);
        });
        b.on("/api/app/checkUser", c -> {
            String id = c.s.phones.get(phoneKey(c, c.need("phone")));
            // a signed-in user who names their own bound number has verified it (the phone route to set a password)
            if (id != null && c.user != null && id.equals(c.user.userId)) c.s.codes.put("own:" + id, "1");
            return m("userId", id == null ? "" : id, "desc", id == null ? "not registered" : "registered");
        });
        b.on("/api/app/checkAuthCode", c -> {
            String key = phoneKey(c, c.need("phone"));
            c.s.checkCode(key, c.need("authCode"));
            c.s.codes.put("ok:" + key, "1");
            return null;
        });
        b.on("/api/app/appRegister", c -> {
            String[] acc = account(c);
            String key = phoneKey(c, acc[0]);
            c.s.checkCode(key, c.need("authCode"));
            if (c.s.phones.containsKey(key)) throw Codes.fail("phone number is already registered");
            Store.User u = c.s.createUser();
            u.phone = acc[0];
            u.areaCode = c.str("areaCode");
            u.pwd = acc[1];
            c.s.phones.put(key, u.userId);
            c.s.codes.remove(key);
            device(c, u);
            return login(c.s, u);
        });
        b.on("/api/app/apiLogin", c -> {
            String[] acc = account(c);
            String id = c.s.phones.get(phoneKey(c, acc[0]));
            if (id == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
            Store.User u = c.s.users.get(id);
            if (u.pwd.isEmpty() || !u.pwd.equals(acc[1])) throw Codes.fail("password is wrong");
            restore(c, u);
            device(c, u);
            return login(c.s, u);
        });
        b.on("/api/app/apiThirdLoginEx", c -> {
            String key = c.need("type") + "|" + c.need("account");
            String id = c.s.thirdParty.get(key);
            Store.User u = id == null ? c.s.createUser() : c.s.users.get(id);
            u.thirdType = c.str("type");
            c.s.thirdParty.put(key, u.userId);
            restore(c, u);
            device(c, u);
            return login(c.s, u);
        });
        // Nothing is exchanged with TikTok in this stub: the open id is "tt" plus the first 16 hex
        // digits of the MD5 of the code. The same code always gives the same id, and every code is
        // accepted. The app's backend obtains the account's open id from TikTok with that code.
        b.on("/api/app/getTikTokInfo", c -> m("openId", "tt" + ApiCrypto.md5(c.need("code")).substring(0, 16)));
        b.on("/api/app/appForgetPwd", c -> {
            String[] acc = account(c);
            String key = phoneKey(c, acc[0]);
            c.s.checkCode(key, c.need("authCode"));
            String id = c.s.phones.get(key);
            if (id == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
            c.s.users.get(id).pwd = acc[1];
            c.s.codes.remove(key);
            return null;
        });
        b.on("/api/app/apiUpdatePwd", b.route("/api/app/appForgetPwd"));
        b.on("/api/app/appLogout", c -> {
            // the app sends this call without a user id (ReqLogout), so usually no session is named
            Store.User u = c.user;
            if (u != null) {
                u.token = null;
                u.inRoomId = "";
            }
            return m("userId", u == null ? "" : u.userId);
        });
        b.on("/api/userSetUp/bindUserPhone", c -> {
            Store.User u = c.me();
            String key = phoneKey(c, c.need("phone"));
            c.s.checkCode(key, c.need("authCode"));
            if (c.s.phones.containsKey(key)) throw Codes.fail("phone number is already bound");
            c.s.phones.remove(Store.phoneKey(u.areaCode, u.phone));
            u.phone = c.str("phone");
            u.areaCode = c.str("areaCode");
            if (!c.str("password").isEmpty()) u.pwd = c.str("password");
            c.s.phones.put(key, u.userId);
            return m("phone", u.phone, "authCode", "", "isBandPhone", "1");
        });
        b.on("/api/userSetUp/checkUserPwd", c -> {
            boolean ok = c.me().pwd.equals(c.str("pwd"));
            return m("isPass", ok ? "1" : "0", "desc", ok ? "" : "password is wrong");
        });
        b.on("/api/userSetUp/updateUserPwd", c -> {
            Store.User u = c.me();
            // without the old password, only a user who has just passed the e-mail code, SMS code or bound-phone check
            boolean oldOk = !u.pwd.isEmpty() && u.pwd.equals(c.str("oldPwd"));
            if (!oldOk && c.s.codes.remove("ok:" + u.email) == null && c.s.codes.remove("ok:" + Store.phoneKey(u.areaCode, u.phone)) == null
                    && c.s.codes.remove("own:" + u.userId) == null) {
                throw Codes.fail(c.str("oldPwd").isEmpty() ? "verify your phone or e-mail first" : "password is wrong");
            }
            u.pwd = c.need("newPwd");
            return m();
        });
        b.on("/api/userSetUp/updateUserLanguage", c -> {
            c.me().language = c.need("language");
            return m();
        });
        b.on("/api/user/bindDeviceList", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> d : c.me().devices.entrySet()) {
                list.add(m("deviceCode", d.getKey(), "deviceModel", d.getValue(), "userId", c.me().userId, "lastLoginTime", c.me().lastSeen));
            }
            return m("deviceList", list, "tipMsg1", "Devices that signed in to this account", "tipMsg2", "");
        });
        b.on("/api/user/unbindDevice", c -> {
            // the account switcher names the account to unbind from this device; the Devices screen sends none (the signed-in one)
            (c.str("userId").isEmpty() ? c.me() : c.other("userId")).devices.remove(c.need("deviceCode"));
            return null;
        });
        b.on("/api/app/appGetUserByDevice", c -> m("userIdList", usersOnDevice(c)));
        b.on("/api/app/appDeleteUserByDevice", c -> {
            Store.User u = c.other("userId");
            // without a code, the device is the request's own (its header), as appGetUserByDevice reads it
            u.devices.remove(c.str("deviceCode").isEmpty() ? deviceId(c) : c.str("deviceCode"));
            return null;
        });

        // ---- startup config
        b.on("/api/system/getSystemConfig", c -> m("fileUploadType", 1, "svipResourceFileVersion", 1,
                "userInfoInterests", Catalog.i18n(Catalog.INTERESTS), "userInfoPurposes", Catalog.i18n(Catalog.PURPOSES),
                "chatRoomUserToolsList", List.of(3, 20, 23), "adminToolsList", List.of(1, 2, 3, 4), "masterToolsList", List.of(1, 2, 3, 4, 5),
                // the room's more-menu by role: atmosphere tools, then manage tools (ids as the room's tool grid knows them)
                "chatRoomAdminToolsList", List.of(List.of(3, 4, 13, 17, 23), List.of(8, 12, 19, 20, 22)),
                "chatRoomManagerToolsList", List.of(List.of(3, 4, 13, 17, 23, 7), List.of(8, 10, 12, 19, 20, 22, 24, 25, 26)),
                "welcomeBtn", "1", "welcomeList", List.of("Welcome!", "Hello, nice to meet you"),
                "requestGiftInterfaceInterval", 600_000L, "roomPkPersonNumbersList", "1,2,4,6", "roomInPkLevelScoreList", "1000,5000,20000,100000", "roomQueueTimeOut", "30",
                "roomInPkTimeOperationList", "300,600,900", "clientDataConfigVersion", "1", "chatRoomTopicVersion", "1",
                "sensitiveWordsVersion", "1", "openBackGroundNotification", "0", "switchDomainTimeout", 3000,
                "userChangePhoneLimitDay", "30", "userChangeEmailLimitDay", "30", "micNoiseCancellationDefaultStatus", 1,
                "iosDeleteAccount", c.s.baseUrl + "/static/delete_account.html",
                // the cars' entrances, where the parking lot and a room's entrance find a car's animation by its name or id
                "horseAnimationInfo", UserService.storeList(c.s, null, "horse"),
                // the team PK's Rules: a banner (type 1, a web page) as a JSON string
                "roomInPkHelpPageUrl", BackendServer.GSON.toJson(m("bannerType", "1", "bannerUrl", c.s.baseUrl + "/static/team_pk_rules.html", "ratio", ""))));
        b.on("/api/app/getClientConfig", c -> {
            List<Map<String, Object>> levels = new ArrayList<>();
            for (int i = 0; i <= 50; i += 10) levels.add(m("level", i, "tagImage", c.s.asset("level_" + i)));
            return m("version", "1", "config", m("userCostLevel", levels, "userReceiveLevel", levels,
                    "luckyBoxConfig", m("callCoolDownTime", 1000L, "continueTime", 3000L, "effectContinueTime", 3000L, "burstGiftSettlementDownTime", 3000L),
                    "redEnvelopesInfo", m("roomDiamondOptions", List.of(100, 500, 1000), "worldDiamondOptions", List.of(1000, 5000),
                            "roomSendRedEnvelopsNumOptions", List.of(5, 10, 20), "worldSendRedEnvelopsNumOptions", List.of(10, 50),
                            "sendRedEnvelopsNumOptions", List.of(5, 10, 20), "redEnvelopsFloatingScreenThreshold", 1000,
                            "sendRedEnvelopsTimeOptions", List.of(m("id", "0", "name", Map.of("en_US", "Now"), "value", 0),
                                    m("id", "1", "name", Map.of("en_US", "1 min"), "value", 60)),
                            "redEnvelopesConfig", List.of(m("redEnvelopesType", "1", "name", "Lucky", "minRedMoney", 100, "pwdLength", 0,
                                    "countDownDefault", "0", "countDownOption", List.of(m("id", "0", "name", Map.of("en_US", "Now"), "value", 0),
                                            m("id", "1", "name", Map.of("en_US", "1 min"), "value", 60))))),
                    // the wheel's player counts: at least the 2 it starts with, at most the 9 slices its view colours
                    "wheelCommonInfo", m("wheelJoinListChoice", List.of(2, 4, 6, 8), "wheelMinPlayer", 2, "maxJoinNumberDefault", 8,
                            "ticketsPriceDefault", 10, "ticketsPriceMax", 1000, "ticketsPriceMin", 0,
                            // texts by the app's language code
                            "ticketsPriceTipsText", Map.of("en_US", "Ticket price: 0 to 1000 gold"),
                            "wheelJoinTipsText", Map.of("en_US", "Join the lucky wheel for ${price} gold"),
                            "wheelJoinPromptText", Map.of("en_US", "Waiting for the wheel to start"),
                            "wheelNotJoinPromptText", Map.of("en_US", "The wheel starts with ${minPlayer} players"),
                            "wheelIntroduceUrl", Map.of("en_US", c.s.baseUrl + "/static/wheel_rules.html"))));
        });
        b.on("/api/sys/sensitiveWords", c -> m("sensitiveWordsVersion", "1", "userInfoWord", List.of(Catalog.WORDS),
                "roomInfoWord", List.of(Catalog.WORDS), "messageWord", List.of(Catalog.WORDS)));
        b.on("/api/chatRoomTopic/init", c -> {
            List<Map<String, Object>> topics = new ArrayList<>(), skins = new ArrayList<>();
            for (Object[] t : Catalog.THEMES) {
                topics.add(RoomService.theme(c.s, t, null));
                skins.add(m("topicSkinId", t[0], "themeGift", c.s.asset("skin_" + t[0] + "_gift"), "themeSend", c.s.asset("skin_" + t[0] + "_send")));
            }
            return m("chatRoomTopicVersion", "1", "topicList", topics, "topicSkinList", skins);
        });
        b.on("/api/user/reportImeiInfo", c -> null);
        b.on("/api/referrer/googleReferrer", c -> {
            c.s.referrers.add(m("from", c.me().userId, "referrer", c.need("referrer")));
            return null;
        });
        b.on("/api/system/reportPushInfo", c -> null);
        b.on("/api/yiDun/check", c -> null);
        b.on("/api/more/behaviorBatch", c -> {
            if (c.opt.has("data") && c.opt.get("data").isJsonArray()) {
                for (com.google.gson.JsonElement e : c.opt.getAsJsonArray("data")) {
                    Map<String, Object> event = BackendServer.GSON.fromJson(e, Map.class);
                    event.put("from", c.user == null ? "" : c.user.userId);
                    c.s.behaviors.add(event);
                }
            }
            return null;
        });
        b.on("/api/more/syncData", c -> {
            Store.User u = c.me();
            String data = c.str("refreshChatRoomLiveTime");
            if (data.startsWith("{")) {
                JsonObject o = JsonParser.parseString(data).getAsJsonObject();
                if (o.has("roomId")) u.inRoomId = o.get("roomId").getAsString();
            }
            return null;
        });
        b.on("/api/user/getTencentImUserSig", c -> m("content", c.me().imSig));
        b.on("/api/app/hotRegisteCountry", c -> m("hotCountry", List.of("Egypt,EG+20", "Saudi Arabia,SA+966", "India,IN+91", "United States,US+1")));
        b.on("/api/firstPage/queryCountryInfo", c -> m("data", Catalog.continents(c.s)));
        b.on("/api/system/getSystemAgreement", c -> m("url", c.s.baseUrl + "/static/agreement_" + c.str("agreement") + ".html"));
        // the newest version and the oldest one still supported come from a run's system properties (the app's own 433,
        // which asks nothing, when unset); the prompt's titles name the newest, its text is the property's notes
        b.on("/api/system/getNewestVersion", c -> {
            int supported = Integer.getInteger(SUPPORTED_VERSION_PROPERTY, 433), newest = Math.max(supported, Integer.getInteger(NEWEST_VERSION_PROPERTY, 433));
            String v = "V" + String.join(".", String.valueOf(newest).split(""));
            return m("supportVersionCode", supported, "currentVersionCode", newest, "forceTitle", "Update to " + v,
                    "optionalTitle", v + " is out", "copywriting", System.getProperty(VERSION_NOTES_PROPERTY, ""));
        });
        b.on("/api/system/getSplashAD", c -> m());
        b.on("/api/system/getAppHint", c -> m("dynamicPublishHint", "Share something", "updateUserInfo",
                m("profileNicknameHint", "Your name", "profileBioHint", "About you"), "friendDefaultContent", Map.of("en", "Hi, let's be friends")));
        // No storage credentials are issued in this stub. The key id is "stub-" plus the user id,
        // the secret is the user's session token, and the session token is a fresh random token.
        // The endpoint is this server's base URL. The upload signing services issue short-lived
        // storage credentials instead.
        b.on("/api/hw/getSign", c -> m("endpoint", c.s.baseUrl, "bucketName", "upload", "AccessKeyId", "stub-" + c.me().userId,
                "SecretAccessKey", c.me().token, "SessionToken", c.s.token(), "expiration", System.currentTimeMillis() / 1000 + 3600));
        b.on("/api/aws/getSign", c -> m("bucketName", "upload", "AccessKeyId", "stub-" + c.me().userId, "SecretAccessKey", c.me().token,
                "SessionToken", c.s.token(), "expiration", System.currentTimeMillis() + 3_600_000L));
        // the service account: a user of the stand-in's own, made before any registration, whom "Contact us" opens a chat with
        Store.User service = b.store.createUser();
        service.nickName = "Customer service";
        b.store.login(service);
        b.on("/api/more/serviceList", c -> m("serviceList", Map.of("en", service.nickName), "serviceId", service.userId));
        b.on("/api/friendPage/config", c -> m("pageConfig", List.of("friendMatch", "nearby"), "defaultIndex", 0));
        // This stub does not translate: the reply is the text as sent, prefixed with the requested
        // target language code in brackets (for example "[fr] hello"). The app's backend returns
        // the text translated into that language.
        b.on("/api/text/translation", c -> m("target", "[" + c.str("targetLanguage") + "] " + c.need("text")));

        // ---- home
        b.on("/api/firstPage/about", c -> m("myRoom", myRoom(c), "defaultIndex", 0, "roomTagList", Catalog.mineTags()));
        b.on("/api/firstPage/aboutRoomList", c -> {
            // the Mine page's list that its tag names: 998 the rooms she follows, 997 the rooms she visited, 996 the rooms
            // whose club she joined; for an empty 998 or 996, open rooms of others that she doesn't follow or whose club she hasn't joined
            Store.User me = c.me();
            String tag = c.str("tagId");
            List<Object> list = new ArrayList<>(), suggested = new ArrayList<>();
            for (Store.Room r : c.s.openRooms()) {
                Set<String> in = "998".equals(tag) ? r.followers : "997".equals(tag) ? r.visitors : "996".equals(tag) ? r.club : Set.of();
                if (in.contains(me.userId)) list.add(c.s.roomView(r, me));
                else if (!"997".equals(tag) && !r.ownerId.equals(me.userId) && suggested.size() < 10) suggested.add(c.s.roomView(r, me));
            }
            return m("myRoom", myRoom(c), "chatRoomList", c.page(list), "chatRoomExtendList", list.isEmpty() ? suggested : List.of());
        });
        b.on("/api/firstPage/whole", c -> m("firstBanner", List.of(), "secondBanner", List.of(), "bannerList", List.of(),
                "roomTagList", Catalog.tags(), "defaultIndex", 0));
        b.on("/api/firstPage/wholeRoomList", c -> m("chatRoomList", c.page(rooms(c, c.str("tagId"), "")),
                "firstBanner", List.of(), "secondBanner", List.of(), "bannerList", List.of()));
        b.on("/api/firstPage/world", c -> {
            List<Object> hot = new ArrayList<>(), users = new ArrayList<>();
            for (String[] k : Catalog.COUNTRIES) hot.add(c.s.country(k[0]));
            List<Object> rooms = rooms(c, "", "");
            for (Store.User u : c.s.users.values()) if (c.s.online(u) && users.size() < 10) users.add(c.s.brief(u));
            return m("hotCountryList", hot, "hotRoomList", rooms.subList(0, Math.min(10, rooms.size())),
                    "roomTagList", Catalog.tags(), "popularUsers", users, "bannerList", List.of());
        });
        b.on("/api/firstPage/getRoomList", c -> m("roomList", c.page(rooms(c, c.str("tagId"), c.str("countryId"))), "recommendRoomList", List.of()));
        b.on("/api/firstPage/pageList", c -> m("chatRoomList", c.page(rooms(c, c.str("tag"), c.str("country"))),
                "firstBanner", List.of(), "secondBanner", List.of(), "roomTagList", Catalog.tags(), "isComplete", c.me().complete() ? "1" : "0",
                "countryInfo", c.s.country(c.str("country"))));
        b.on("/api/firstPage/other", c -> m("isComplete", c.me().complete() ? "1" : "0"));
        b.on("/api/homepage/listGame", c -> {
            List<Object> list = new ArrayList<>();
            for (String[] g : Catalog.GAMES) list.add(m("identity", g[0], "type", g[0], "titleDesc", g[1], "imgUrl", c.s.asset("game_" + g[0])));
            return m("content", list);
        });
        b.on("/api/firstPage/search", c -> {
            String q = c.need("identityId");
            List<Object> out = new ArrayList<>();
            for (Store.User u : c.s.users.values()) {
                if (u.identityId.equals(q) || u.userId.equals(q) || (!u.nickName.isEmpty() && u.nickName.toLowerCase().contains(q.toLowerCase()))) {
                    Map<String, Object> v = c.s.userView(u, c.me());
                    v.put("objType", "user");
                    out.add(v);
                }
            }
            for (Store.Room r : c.s.rooms.values()) {
                if (r.identityId.equals(q) || r.roomId.equals(q) || r.name.toLowerCase().contains(q.toLowerCase())) {
                    Map<String, Object> v = c.s.roomView(r, c.me());
                    v.put("objType", "room");
                    out.add(v);
                }
            }
            return m("content", out);
        });
        b.on("/api/firstPage/roomDefault", c -> {
            Store.User u = c.me();
            return m("roomName", u.nickName.isEmpty() ? "Room " + u.identityId : u.nickName + "'s room", "roomCover", c.s.url(u.headImg),
                    "roomAnnouncement", "Welcome to my room");
        });
        b.on("/api/firstPage/openChatRoom", c -> {
            Store.User u = c.me();
            Store.Room r = c.s.roomOf(u);
            if (r == null) {
                r = new Store.Room();
                r.roomId = String.valueOf(500000 + c.s.rooms.size() + 1);
                r.identityId = u.identityId;
                r.ownerId = u.userId;
                r.country = u.hometownId;
                c.s.rooms.put(r.roomId, r);
                // the room's chat room (NIM) and group (Tencent IM)
                com.netease.nimlib.server.NimServer.createRoom(r.roomId, u.userId);
                com.tencent.imsdk.v2.TimServer.createGroup(r.roomId);
            }
            r.name = c.str("roomName").isEmpty() ? r.name : c.str("roomName");
            if (!c.str("roomCover").isEmpty()) r.cover = c.str("roomCover");
            if (!c.str("roomAnnouncement").isEmpty()) r.announcement = c.str("roomAnnouncement");
            return ChatRoomService.enter(c, r, u);
        });

        // ---- games tab
        b.on("/api/game/getGameInfo", c -> {
            List<Object> games = new ArrayList<>(), types = new ArrayList<>();
            // the first type lists every game's rooms (listGameRoom with no gameId), then one type per game
            types.add(m("gameId", "", "gameName", "All", "gameIcon", c.s.asset("game_icon_all"), "isSelected", true));
            for (String[] g : Catalog.GAMES) {
                games.add(m("gameId", g[0], "gameImage", c.s.asset("game_" + g[0]), "isLargeImage", false));
                types.add(m("gameId", g[0], "gameName", g[1], "gameIcon", c.s.asset("game_icon_" + g[0]), "isSelected", false));
            }
            return m("gameList", games, "gameTypeList", types, "bannerList", List.of(), "rankShowStatus", 0);
        });
        b.on("/api/game/listGameRoom", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : RoomService.tablesOf(c.s, c.str("gameId"))) {
                Store.Room r = c.s.rooms.get((String) t.get("roomId"));
                if (r != null && r.open) list.add(m("roomId", r.roomId, "roomName", r.name, "roomCover", c.s.url(r.cover),
                        "roomAnnouncement", r.announcement, "gameImage", c.s.asset("game_" + c.str("gameId")), "isEmptyType", false));
            }
            return m("roomList", list, "nextCursor", "");
        });
        b.on("/api/game/match", c -> {
            for (Map<String, Object> t : RoomService.tablesOf(c.s, c.str("gameId"))) {
                if ("PREPARING".equals(t.get("tableStatus"))) return m("roomId", t.get("roomId"));
            }
            return m("roomId", ""); // none open: the app then opens a room of its own for the game
        });
        b.on("/api/hkys/getGameUrl", c -> m("gameUrl", c.s.baseUrl + "/static/game_" + (c.str("identity").isEmpty() ? c.str("type") : c.str("identity"))
                + ".html?roomId=" + c.str("roomId")
                + "&token=" + c.me().token));

        // ---- share, report, feedback, settings
        b.on("/api/app/getShareData", c -> m("title", "Come and join me", "content", "Join me", "contentSms", "Join me",
                "shareUrl", c.s.baseUrl + "/static/share.html?type=" + c.str("type") + "&roomId=" + c.str("roomId") + "&userId="
                        + c.str("userId") + "&dynamicId=" + c.str("dynamicId"),
                "previewImg", c.s.asset("share"), "canShareThirdParty", List.of("facebook", "whatsapp", "twitter", "line"),
                "roomId", c.str("roomId"), "userId", c.str("userId"), "dynamicId", c.str("dynamicId")));
        b.on("/api/app/getShareJumpData", c -> {
            String type = c.need("type"), params = c.str("params");
            return m("type", type, "bannerType", type, "roomId", "room".equals(type) ? params : "", "userId", "user".equals(type) ? params : "",
                    "dynamicId", "dynamic".equals(type) ? params : "");
        });
        b.on("/api/system/reportShare", c -> {
            if (c.num("shareLabel", 0) == 4) { // a moment's share, its id the content: the moment lists the count as shareAmount
                Store.Moment mo = c.s.moments.get(c.need("content"));
                if (mo == null) throw Codes.fail("the moment does not exist");
                mo.shares++;
            }
            return m("shareResult", true);
        });
        b.on("/api/report/report", c -> {
            c.s.reports.add(m("from", c.me().userId, "id", c.need("id"), "type", c.str("reportType")));
            return null;
        });
        b.on("/api/feedback/list", c -> m("activityList", List.of("Bug", "Suggestion", "Recharge", "Other")));
        b.on("/api/feedbackReport/list", c -> m("activityList", List.of("Spam", "Abuse", "Fraud", "Other")));
        b.on("/api/feedback/commit", c -> {
            c.s.feedback.add(m("from", c.me().userId, "type", c.need("type"), "desc", c.str("desc"), "material", c.str("material")));
            return null;
        });
        b.on("/api/feedbackReport/commit", c -> {
            c.s.reports.add(m("from", c.me().userId, "id", c.need("toUserId"), "type", c.str("type"), "desc", c.str("desc"),
                    "material", c.str("material")));
            return null;
        });
        b.on("/api/setting/getInfo", c -> m("incognitoButtonShow", 1, "receiveStrangerMsg", c.me().strangerMsg,
                "networkDetectionInfo", m("swServerThreshold", "60,100", "umeServerThreshold", "300,600", "nimServerThreshold", "300,600")));
        b.on("/api/setting/strangerMsg", c -> {
            c.me().strangerMsg = c.need("strangerSwitch");
            return null;
        });

        // ---- nearby
        b.on("/api/nearby/reportPosition", c -> {
            c.me().lat = c.str("lat");
            c.me().lng = c.str("lng");
            return null;
        });
        b.on("/api/nearby/nearbyUserSearch", c -> m("genderList", List.of(m("name", "All", "value", ""), m("name", "Male", "value", "1"),
                m("name", "Female", "value", "2")), "nationalityList", List.of(m("name", "All", "value", "")),
                "timeList", List.of(m("name", "Any time", "value", "")), "genderDefaultIndex", 0, "nationalityDefaultIndex", 0, "timeDefaultIndex", 0));
        b.on("/api/nearby/nearbyUser", c -> {
            Store.User me = c.me();
            List<Object> out = new ArrayList<>();
            for (Store.User u : c.s.users.values()) {
                if (u == me || u.lat.isEmpty() || me.lat.isEmpty()) continue;
                if (!c.str("gender").isEmpty() && !c.str("gender").equals(u.sex)) continue;
                Map<String, Object> v = c.s.brief(u);
                v.put("distance", String.format("%.1fkm", distance(me, u)));
                v.put("interests", u.interests);
                v.put("onlineMsg", c.s.online(u) ? "Online" : "Offline");
                out.add(v);
            }
            // the app shows noDataDoc whenever it comes: only when nobody is near
            return m("nearbyUsers", c.page(out), "noDataDoc", out.isEmpty() ? "Nobody nearby yet" : null);
        });

        // ---- events on the home page
        b.on("/api/banner/list", c -> m("bannerList", List.of()));
        b.on("/api/redEnvelop/lottery", ChatRoomService::lottery); // a grab in a red envelope rain
    }

    /** A cancelled account signs in again only when the sign-in asks to restore it. */
    static void restore(Call c, Store.User u) {
        if (!u.cancelled) return;
        if (!c.flag("restoreAccountFlag")) throw new ApiError(Codes.ACCOUNT_CANCELLED, "account is cancelled");
        u.cancelled = false;
    }

    private static void device(Call c, Store.User u) {
        JsonObject d = c.common.has("device") && c.common.get("device").isJsonObject() ? c.common.getAsJsonObject("device") : null;
        if (d != null && d.has("deviceId")) {
            u.devices.put(d.get("deviceId").getAsString(), d.has("udid") ? d.get("udid").getAsString() : "");
        }
    }

    private static List<String> usersOnDevice(Call c) {
        List<String> out = new ArrayList<>();
        String device = deviceId(c);
        if (device.isEmpty()) return out;
        for (Store.User u : c.s.users.values()) if (u.devices.containsKey(device)) out.add(u.userId);
        return out;
    }

    /** The calling device's id, from the request's common header ("" without one). */
    private static String deviceId(Call c) {
        JsonObject d = c.common.has("device") && c.common.get("device").isJsonObject() ? c.common.getAsJsonObject("device") : null;
        return d == null || !d.has("deviceId") ? "" : d.get("deviceId").getAsString();
    }

    private static Object myRoom(Call c) {
        Store.Room r = c.s.roomOf(c.me());
        return r == null ? null : m("roomId", r.roomId, "roomName", r.name, "roomCorver", c.s.url(r.cover),
                "roomAnnouncement", r.announcement, "onlineNum", String.valueOf(r.online.size()));
    }

    private static List<Object> rooms(Call c, String tagId, String country) {
        List<Object> out = new ArrayList<>();
        for (Store.Room r : c.s.openRooms()) {
            if (!tagId.isEmpty() && !"0".equals(tagId) && !tagId.equals(r.tagId)) continue;
            if (!country.isEmpty() && !country.equals(r.country)) continue;
            out.add(c.s.roomView(r, c.user));
        }
        return out;
    }

    private static double distance(Store.User a, Store.User b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(a.lat)), la2 = Math.toRadians(Double.parseDouble(b.lat));
            double dl = Math.toRadians(Double.parseDouble(b.lng) - Double.parseDouble(a.lng));
            return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
