// Stand-in for the app's REST backend: ChatRoomApi's endpoints (enter and leave, seats and the mic queue, admins, kick-outs, settings, gifts, red envelopes, wheel, club, video, looks).
package com.bribemex.kisslive.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class ChatRoomService {
    private ChatRoomService() {
    }

    static final String[] PERMISSIONS = {"adminMuteMic", "adminLockMic", "adminKickOffMic", "adminChangeWallpaper", "adminChangeTopic",
            "adminVideoMode", "adminMuteUser", "adminEndSudGameEarly", "adminSudGameMode", "adminChangePwd", "adminPwdFreeEnterRoom",
            "adminBlackUser", "adminChangeOnMicType", "adminBanText", "onMic", "playMusic"};
    static final String[] EFFECTS = {"mountAnimationSwitch", "avatarFrameAnimationSwitch", "giftAnimationSwitch", "mountSoundSwitch",
            "relationAnimationSwitch", "giftSoundSwitch", "rocketAnimationSwitch", "floatingScreenAnimationSwitch", "fullScreenGiftFallAnimationSwitch"};
    /** The gold a Lucky Box burst's winnings reach for the room to hear of it (message 257): three winning boxes of 500. */
    static final int BURST_STANDARD = 1500;

    /**
     * Checks password and kick-out list; a room owner, admin or invitee passes the password, as does a user whose
     * verifyJoin gave the room's current password (the join that follows sends none). A missing password answers
     * 32213 (the app asks for it), a wrong one 32211.
     */
    static void verify(Call c, Store.Room r, Store.User u) {
        if (!r.open && !r.ownerId.equals(u.userId)) throw Codes.fail("the room is closed");
        Long until = r.kicked.get(u.userId);
        if (until != null && until > System.currentTimeMillis()) throw Codes.fail("you were kicked out of this room");
        boolean invited = r.invitations.containsKey(c.str("invitationInRoomId"));
        if (!r.pwd.isEmpty() && !r.manager(u.userId) && !invited && !r.pwd.equals(c.str("roomPwd"))
                && !r.pwd.equals(r.config.get("pwdPassed:" + u.userId))) {
            throw c.str("roomPwd").isEmpty() ? new ApiError("32213", "this room needs a password") : new ApiError("32211", "room password is wrong");
        }
    }

    /**
     * Puts the user in the room (leaving any other), tells the room's members of her entry as its custom message 300
     * (see {@link #entrant}) and answers RespChatRoom.
     */
    static Map<String, Object> enter(Call c, Store.Room r, Store.User u) {
        verify(c, r, u);
        if (!u.inRoomId.isEmpty() && !u.inRoomId.equals(r.roomId)) {
            Store.Room old = c.s.rooms.get(u.inRoomId);
            if (old != null) leave(old, u);
        }
        r.open = true;
        r.online.add(u.userId);
        r.visitors.add(u.userId);
        u.inRoomId = r.roomId;
        r.version++;
        roomMessage(r, 300, entrant(c.s, r, u));
        Map<String, Object> info = c.s.roomView(r, u);
        return m("chatRoomInfo", info, "roomLevel", level(r), "textSendingStatus", r.mutedText.contains(u.userId) ? 2 : 1,
                "effectConfig", effects(r), "systemRtcConfig", 2, "videoModeStatus", r.videoMode, "videoInfo", playing(r),
                "roomThemeId", r.topicId, "background", r.bgImgId.isEmpty() ? "" : c.s.asset("room_bg_" + r.bgImgId),
                "version", r.version, "redEnvelopesList", envelopes(c.s, r, u), "supportLabel", List.of(),
                "canSendImagesInChatroom", true, "isMuteSeatOptionEnabled", true, "sendImgToggle", "1", "roomActivityShowSeconds", 5,
                "timeOutInfo", hangUp(c.lang()));
    }

    /**
     * An entrant as the room's message 300 (UserExtAttachment) carries her: who she is, her levels, her role in the
     * room, her incognito mode and the head dress and car she wears, whose entrance the members' apps play.
     */
    private static Map<String, Object> entrant(Store s, Store.Room r, Store.User u) {
        Map<String, Object> v = m("userId", u.userId, "identityId", u.identityId, "shortId", u.identityId, "nickName", u.nickName,
                "headImg", s.url(u.headImg), "age", u.age(), "sex", u.sex, "nobility", 0, "costLevel", u.costLevel(),
                "svipLevel", u.svipLevel, "identityIdLevel", 0, "isOurUser", false, "incognitoMode", u.incognito,
                "role", r.role(u.userId), "userLabelImageUrl", "");
        Map<String, Object> head = s.worn(u, "head"), car = s.worn(u, "horse");
        if (head != null) v.put("headerDressImageUrl", head.get("imageUrl"));
        if (car != null) v.putAll(m("horseDressId", car.get("dressId"), "horseDressAnimationUrl", car.get("animationUrl"),
                "horseDressAnimationType", car.get("animationType"), "horseDressInRoomColor", car.get("inRoomColor"),
                "horseDressNickNameColor", car.get("nickNameColor"), "horseDressImageUrl", car.get("imageUrl")));
        return v;
    }

    /**
     * The idle hang-up settings (RoomTimeOutEntity): the idle seconds before each prompt, the prompt's countdown and
     * its texts by language. The system property {@value #HANG_UP_PROPERTY} sets the first idle span for a run.
     */
    static Map<String, Object> hangUp(String lang) {
        int idle = Integer.getInteger(HANG_UP_PROPERTY, 1800);
        Map<String, Object> texts = m("confirmPopup", m("img", "", "textContent", "Are you still here?", "confirm", "I'm here",
                "bottomText", "You will leave the room in ${time} seconds"),
                "getOutInfo", m("img", "", "textContent", "You left the room after being idle", "confirm", "Back to the room", "cancel", "Close"));
        return m("timeOutList", new ArrayList<>(List.of(idle, 2 * idle)), "confirmPopupTimeOut", 30, "languageInfo", m(lang, texts));
    }

    static final String HANG_UP_PROPERTY = "kisslive.stub.hangUpSeconds";

    static void leave(Store.Room r, Store.User u) {
        r.online.remove(u.userId);
        r.queue.remove(u.userId);
        int s = r.seatOf(u.userId);
        if (s >= 0) r.seats[s].userId = "";
        if (u.inRoomId.equals(r.roomId)) u.inRoomId = "";
        r.version++;
    }

    static int level(Store.Room r) {
        return (int) Math.min(30, r.score / 10000);
    }

    static Map<String, Object> effects(Store.Room r) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("version", r.version);
        for (String k : EFFECTS) e.put(k, r.effects.getOrDefault(k, 1));
        return e;
    }

    /** The room's video as the app reads it: while it plays (1), its time moves on with the seconds played since the last control. */
    static Map<String, Object> playing(Store.Room r) {
        if (r.video == null) return null;
        Map<String, Object> v = new LinkedHashMap<>(r.video);
        long at = (Long) v.remove("heldAt");
        if (Integer.valueOf(1).equals(v.get("videoPlayingStatus")))
            v.put("videoStartDuration", (Long) v.get("videoStartDuration") + (System.currentTimeMillis() - at) / 1000);
        return v;
    }

    /** Sends an in-room signal (the app's custom message of this type) into the room's IM group, from the user who caused it. */
    static void signal(Store.Room r, Store.User from, int type, Map<String, Object> data) {
        data.put("time", System.currentTimeMillis());
        byte[] json = BackendServer.GSON.toJson(m("type", type, "data", data)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        com.tencent.imsdk.v2.TimServer.sendMessage(from.userId, null, r.roomId,
                com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createCustomMessage(json));
    }

    /**
     * Sends a room message of this type from the user, with their name and avatar in its custom data, where the chat
     * rows that show their sender (a gift, an opened red envelope) read them.
     */
    static void said(Store s, Store.Room r, Store.User from, int type, Map<String, Object> data) {
        com.tencent.imsdk.v2.V2TIMMessage msg = com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createCustomMessage(
                BackendServer.GSON.toJson(m("type", type, "data", data)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        msg.setCloudCustomData(BackendServer.GSON.toJson(m("nickName", from.nickName, "headImg", s.url(from.headImg))));
        com.tencent.imsdk.v2.TimServer.sendMessage(from.userId, null, r.roomId, msg);
    }

    /** Writes a one-to-one custom message of this type into from's conversation with to, in the IM that to's sign-ins name. */
    static void p2p(Store.User from, Store.User to, int type, Map<String, Object> data) {
        String json = BackendServer.GSON.toJson(m("type", type, "data", data));
        if (to.imType == 1) com.netease.nimlib.server.NimServer.deliverMessage(from.userId, com.netease.nimlib.sdk.msg.MessageBuilder.createCustomMessage(to.userId,
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, json, new com.bribemex.kisslive.nim.session.extension.CustomAttachParser().parse(json)));
        else com.tencent.imsdk.v2.TimServer.sendMessage(from.userId, to.userId, null, com.tencent.imsdk.v2.V2TIMManager.getMessageManager()
                .createCustomMessage(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    static void announce(Store.Room r, Store.User from) {
        signal(r, from, 90, m("roomAnnouncement", java.util.Base64.getEncoder().encodeToString(r.announcement.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
    }

    static void manage(Store.Room r, Store.User u) {
        if (!r.manager(u.userId)) throw Codes.fail("only the room owner or an admin can do this");
    }

    static void owner(Store.Room r, Store.User u) {
        if (!r.ownerId.equals(u.userId)) throw Codes.fail("only the room owner can do this");
    }

    /** The seat list the IM room queue carries: seatInfoMap and totalCostMoney. */
    static Map<String, String> queue(Store s, Store.Room r) {
        Map<String, Object> seats = new LinkedHashMap<>();
        for (int i = 0; i < r.seats.length; i++) {
            Store.Seat seat = r.seats[i];
            Store.User u = seat.userId.isEmpty() ? null : s.users.get(seat.userId);
            Map<String, Object> v = u == null ? m("seat", String.valueOf(i), "seatNum", i, "roomId", r.roomId) : s.roomUser(r, u, i);
            int state = seat.locked ? 2 : seat.muted ? 3 : u == null ? 0 : 1;
            v.put("seatStateInt", state);
            v.put("seatState", String.valueOf(state));
            v.put("version", String.valueOf(r.version));
            seats.put(String.valueOf(i), BackendServer.GSON.toJson(v));
        }
        // The beckoning board as BeckoningEntity: each seat's value by seat number and the leading seat (-1: none); empty while off.
        List<Long> beckoning = new ArrayList<>();
        int lead = -1;
        for (int i = 0; "1".equals(r.beckoning) && i < r.seats.length; i++) {
            beckoning.add(r.seats[i].beckoning);
            if (r.seats[i].beckoning > 0 && (lead < 0 || r.seats[i].beckoning > r.seats[lead].beckoning)) lead = i;
        }
        long total = 0;
        for (long x : r.cost.values()) total += x;
        Map<String, String> out = new LinkedHashMap<>();
        out.put("seatInfoMap", BackendServer.GSON.toJson(seats));
        out.put("totalCostMoney", String.valueOf(total));
        out.put("chatRoomBeckoning", BackendServer.GSON.toJson(m("version", String.valueOf(r.version), "maxIndex", lead, "value", beckoning)));
        if (r.pk != null) out.put("room".equals(r.pk.type) ? "roomOutPkInfo" : "newRoomInPkInfo", BackendServer.GSON.toJson(PkService.pkView(s, r)));
        if (r.pk != null) out.put("room".equals(r.pk.type) ? "roomOutPkData" : "newRoomInPkData", BackendServer.GSON.toJson(PkService.pkData(s, r)));
        if (r.wheel != null) {
            // The lucky wheel as RoomWheelQueueEntity: 1 open for players, 2 spun, 0 closed.
            List<Object> players = new ArrayList<>();
            for (String id : r.wheel.players) {
                Store.User u = s.users.get(id);
                players.add(m("id", u.userId, "nick", u.nickName, "avatar", s.url(u.headImg), "weedOut", 0,
                        "totalBonus", id.equals(r.wheel.winner) ? r.wheel.price * r.wheel.players.size() : 0));
            }
            int status = "open".equals(r.wheel.state) ? 1 : "done".equals(r.wheel.state) ? 2 : 0;
            out.put("wheelObject", BackendServer.GSON.toJson(m("version", String.valueOf(r.version), "wheelStatus", status,
                    "gameId", r.wheel.gameId, "maxJoinNumber", r.wheel.max, "ticketsPrice", r.wheel.price, "userList", players)));
        }
        out.putAll(RoomService.ludoQueue(s, r));
        // Party mode as RoomConfigEntity, as the room's manager last saved it (updateConfig); a new room's is the default.
        out.put("chatRoomConfig", r.config.getOrDefault("config",
                BackendServer.GSON.toJson(m("animLimitNum", 0, "animLimit", "2", "mountLimit", "2"))));
        for (int i = 0; i < r.seats.length; i++) out.put("relationKey_" + i, BackendServer.GSON.toJson(seatRelation(s, r, i)));
        return out;
    }

    /**
     * The seat's relation connectors as RoomUserRelation: its user and the neighbour on each side she holds a relation
     * with, with that relation's seat effect. A seat with no such neighbour carries none, which clears what it held.
     */
    private static Map<String, Object> seatRelation(Store s, Store.Room r, int i) {
        Store.User u = s.users.get(r.seats[i].userId);
        Map<String, Object> v = m("version", String.valueOf(r.version), "currentUserId", u == null ? "" : u.userId);
        for (int side = -1; u != null && side <= 1; side += 2) {
            Store.User n = i + side < 0 || i + side >= r.seats.length ? null : s.users.get(r.seats[i + side].userId);
            String type = n == null ? null : u.relations.get(n.userId);
            String at = side < 0 ? "left" : "right";
            if (type != null) v.putAll(m(at + "UserId", n.userId, at + "SeatEffect", s.asset("relation_seat_" + type), at + "RelationDismiss", false));
        }
        return v;
    }

    /** Tells the room's members its new seats, as the IM server's queue update (custom message 302) does. */
    static void pushQueue(Store s, Store.Room r) {
        roomMessage(r, 302, queue(s, r));
    }

    static List<Object> envelopes(Store s, Store.Room r, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.RedEnvelope e : r.envelopes) {
            Long got = viewer == null ? null : e.taken.get(viewer.userId);
            if (e.left <= 0 && got == null) continue;
            Map<String, Object> one = envelope(s, e, e.pwd == null ? "" : e.pwd);
            // the viewer's own grab travels as the envelope's result (RedEnvelopesResult), as the grab answered it: the
            // room shows it opened with the share taken, and counts it no more
            if (got != null) one.put("result", grabbed(s, e, got));
            out.add(one);
        }
        return out;
    }

    /** A user's grab of an envelope (RedEnvelopesResult): the share taken, the sender's picture and the words shown. */
    private static Map<String, Object> grabbed(Store s, Store.RedEnvelope e, long got) {
        return m("diamond", (int) got, "avatar", s.url(s.users.get(e.senderId).headImg), "receiveDesc", Map.of("en", "You got " + got));
    }

    private static Map<String, Object> envelope(Store s, Store.RedEnvelope e, String pwd) {
        Store.User from = s.users.get(e.senderId);
        return m("redEnvelopesId", e.id, "redEnvelopesType", e.type, "sendTimestamp", e.sentAt, "waitMilliseconds", e.waitMs,
                "diamond", e.total, "nickName", from.nickName, "avatar", s.url(from.headImg), "pwd", pwd);
    }

    /** Tells the room's members of a new red envelope (custom message 210; the password travels in Base64). */
    static void pushEnvelope(Store s, Store.Room r, Store.RedEnvelope e) {
        String pwd = java.util.Base64.getEncoder().encodeToString((e.pwd == null ? "" : e.pwd).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        said(s, r, s.users.get(e.senderId), 210, m("redEnvelopesObject", BackendServer.GSON.toJson(envelope(s, e, pwd))));
    }

    static void seatOn(Store.Room r, Store.User u, int seat) {
        if (seat < 0 || seat >= r.seats.length) throw Codes.fail("seat does not exist");
        Store.Seat s = r.seats[seat];
        if (s.locked) throw Codes.fail("the seat is locked");
        if (!s.userId.isEmpty() && !s.userId.equals(u.userId)) throw Codes.fail("the seat is taken");
        int old = r.seatOf(u.userId);
        if (old >= 0) r.seats[old].userId = "";
        s.userId = u.userId;
        r.queue.remove(u.userId);
        r.version++;
    }

    static int freeSeat(Store.Room r, int want) {
        if (want >= 0 && want < r.seats.length && r.seats[want].userId.isEmpty() && !r.seats[want].locked) return want;
        for (int i = 1; i < r.seats.length; i++) if (r.seats[i].userId.isEmpty() && !r.seats[i].locked) return i;
        throw Codes.fail("no free seat");
    }

    static List<Object> ranked(Store s, Map<String, Long> scores, String moneyKey) {
        List<Map.Entry<String, Long>> es = new ArrayList<>(scores.entrySet());
        es.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : es) {
            Map<String, Object> v = s.brief(s.users.get(e.getKey()));
            v.put(moneyKey, String.valueOf(e.getValue()));
            out.add(v);
        }
        return out;
    }

    /** Sends gifts: the sender pays price x count x receivers, each receiver earns the value, rankings add up. */
    static Map<String, Object> sendGift(Call c, Store.Room r, Store.User me, List<String> to, String giftId, int num) {
        Object[] g = Catalog.gift(giftId);
        if (g == null) throw Codes.fail("gift does not exist");
        if (num <= 0 || to.isEmpty()) throw Codes.fail("bad gift count");
        int diamond = (Integer) g[2], gold = (Integer) g[3];
        long each = (long) (gold > 0 ? gold : diamond) * num;
        Store.pay(me, gold > 0 ? "gold" : "diamond", each * to.size(), "gift " + g[1]);
        List<Store.User> receivers = new ArrayList<>();
        for (String id : to) {
            Store.User u = c.s.users.get(id);
            if (u == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
            receivers.add(u);
            u.charm += each;
            u.income += each;
            u.contributions.merge(me.userId, each, Long::sum);
            u.book("income", "gift " + g[1] + " from " + me.identityId, each);
            Map<String, Long> rank = c.s.giftRanking.computeIfAbsent(giftId, k -> new LinkedHashMap<>());
            rank.merge("to:" + id, (long) num, Long::sum);
            rank.merge("from:" + me.userId, (long) num, Long::sum);
            rank.merge(Store.week(0) + me.userId, (long) num, Long::sum);
            if (r != null) {
                r.popularity.merge(id, each, Long::sum);
                int seat = r.seatOf(id);
                if (seat >= 0 && "1".equals(r.beckoning)) r.seats[seat].beckoning += each;
                if (r.pk != null) PkService.score(r, me.userId, id, each);
            }
        }
        if (r != null) {
            r.cost.merge(me.userId, each * to.size(), Long::sum);
            r.score += each * to.size();
            r.version++;
            pushQueue(c.s, r);
            PkService.rivalHears(c.s, r);
            // the room hears the gift as the sender's room message 305 (NewGiftAttachment: the gift, its count and
            // worth for each receiver, the sender and the receivers), which each member's chat shows as a gift row
            // and plays as the gift's flight to the seat and its banner; a dearer gift carries its full-screen animation
            // (giftAnim, giftAnimUrl: the catalog's), which a room plays instead where its Party mode lets it
            List<Object> infos = new ArrayList<>();
            for (Store.User u : receivers) infos.add(m("userId", u.userId, "nickName", u.nickName, "headImg", c.s.url(u.headImg)));
            String[] anim = Catalog.giftAnim(c.s, g);
            said(c.s, r, me, 305, m("present", 4, "count", num, "sendMoney", each, "receivedMoney", each, "isDiamond", gold > 0 ? "0" : "1",
                    "giftImg", c.s.asset("gift_" + g[0]), "giftNameMap", m("en_US", g[1]), "giftContinue", num, "toUserInfos", infos,
                    "giftAnim", anim[0], "giftAnimUrl", anim[1],
                    "fromUserId", me.userId, "fromNickName", me.nickName, "fromUserHeadImg", c.s.url(me.headImg)));
        } else {
            // a gift outside a room (a private chat's) goes into the conversation as the sender's one-to-one message 8
            // (P2PGiftAttachment: the gift, its count and what it cost and earned), as a private emoji does
            for (Store.User u : receivers) {
                p2p(me, u, 8, m("presentId", g[0], "giftName", g[1], "presentName", g[1], "imagePath", c.s.asset("gift_" + g[0]),
                        "isDiamond", gold > 0 ? "0" : "1", "isRandom", "0", "presentNum", num, "sendMoney", each, "receivedMoney", each));
            }
        }
        me.svipScore += each * to.size();
        me.svipLevel = (int) Math.min(10, me.svipScore / 1000);
        ActivityService.earnMedals(c.s, me, receivers);
        return m("diamond", me.diamond, "gold", me.gold, "crystal", me.crystal, "beckoningIsNotOpen", r != null && "1".equals(r.beckoning) ? 0 : 1);
    }

    static void register(BackendServer b) {
        serviceAccounts(b.store);
        b.on("/api/chatRoom/verifyJoin", c -> {
            verify(c, c.room(), c.me());
            if (!c.str("roomPwd").isEmpty()) c.room().config.put("pwdPassed:" + c.me().userId, c.str("roomPwd"));
            return m();
        });
        b.on("/api/chatRoom/joinChatRoom", c -> enter(c, c.room(), c.me()));
        b.on("/api/chatRoom/openChatRoom", c -> {
            Store.User u = c.me();
            Store.Room r = c.s.roomOf(u);
            if (r == null) throw Codes.fail("create your room first");
            return enter(c, r, u);
        });
        b.on("/api/chatRoom/outChatRoom", c -> {
            leave(c.room(), c.me());
            pushQueue(c.s, c.room());
            return null;
        });
        b.on("/api/chatRoom/closeChatRoom", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            // the room's game table (running or preparing) ends with it as its host's Close ends it: each stake still held comes back
            for (Store.Table t : new ArrayList<>(c.s.tables.values())) if (t.roomId.equals(r.roomId)) RoomService.endTable(c.s, t);
            for (String id : new ArrayList<>(r.online)) leave(r, c.s.users.get(id));
            r.open = false;
            // each member's app leaves the closed room on the room-closed message 296 (RoomClosedAttachment)
            roomMessage(r, 296, m());
            return null;
        });
        b.on("/api/chatRoom/chatRoomCloseInfo", c -> {
            Store.Room r = c.room();
            List<Object> others = new ArrayList<>();
            for (Store.Room o : c.s.openRooms()) if (o != r && others.size() < 6) others.add(c.s.roomView(o, c.me()));
            long coins = 0;
            for (long x : r.cost.values()) coins += x;
            return m("chatRoomList", others, "score", r.score, "kCoins", coins, "viewers", (long) r.visitors.size(), "newFan", (long) r.followers.size());
        });
        b.on("/api/chatRoom/getChatRoomInfoPlus", c -> {
            Store.Room r = c.room();
            Map<String, Object> perms = new LinkedHashMap<>();
            for (String k : PERMISSIONS) perms.put(k, r.permissions.getOrDefault(k, 1));
            return m("roomLevel", level(r), "roomMaxLevel", 30, "totalLevelScore", r.score, "levelMinScore", level(r) * 10000L,
                    "levelMaxScore", (level(r) + 1) * 10000L, "roomAnnouncement", r.announcement, "clubAmount", String.valueOf(r.club.size()),
                    "maxClubAmount", "500", "language", c.s.users.get(r.ownerId).language, "country", r.country,
                    "currentTag", m("tagId", r.tagId, "tagName", Catalog.tagName(r.tagId), "tagColor", Catalog.tagColor(r.tagId)),
                    "roomTagList", Catalog.tags(), "permissionConfigInfo", perms, "roomInfoBannerList", List.of(),
                    "levelWebUrl", c.s.baseUrl + "/static/room_level.html?roomId=" + r.roomId);
        });
        b.on("/api/chatRoom/getChatRoomQueueInfo", c -> {
            // a game table's room (Tencent IM's group of the table) answers with the table's seats
            Store.Table t = c.s.tables.get(c.str("roomId"));
            return m("queueInfo", t != null ? RoomService.tableQueue(c.s, t) : queue(c.s, c.room()));
        });
        b.on("/api/chatRoom/listOnlineUser", c -> {
            Store.Room r = c.room();
            List<Object> out = new ArrayList<>();
            for (String id : r.online) out.add(c.s.roomUser(r, c.s.users.get(id), r.seatOf(id)));
            return m("roomId", r.roomId, "content", out);
        });
        b.on("/api/chatRoom/asynchronousData", c -> m("translationStatus", "1",
                "invitationInRoom", m("invitationInRoomEveryoneMax", 20, "invitationInRoomTag", List.of(1, 2), "invitationDefaultIndex", 0)));
        b.on("/api/chatRoom/otherData", c -> {
            Store.Room r = c.room();
            return m("redEnvelopesIsOpen", "1", "redEnvelopesList", envelopes(c.s, r, c.me()), "chatRoomBannerList", List.of(),
                    "continuousMicTaskSwitch", true, "continuousMicTaskMinutes", 10, "sendImgToggle", "1", "gameMatchDataList", List.of(),
                    "continuousMicTaskRewardList", List.of(m("rewardImage", c.s.asset("gold"), "rewardDesc", "10 gold")));
        });

        // ---- seats and the mic queue
        b.on("/api/chatRoom/applySeat", c -> {
            Store.Room r = c.room();
            Store.User u = c.me();
            int want = c.num("seatNum", -1);
            if (r.manager(u.userId) || "1".equals(r.autoConnMic)) {
                seatOn(r, u, freeSeat(r, want));
                pushQueue(c.s, r);
                return m("toast", "");
            }
            r.queue.add(u.userId);
            r.config.put("applySeat:" + u.userId, String.valueOf(want));
            return m("toast", "Waiting for the host to accept");
        });
        b.on("/api/chatRoom/applyMicUser", c -> {
            Store.Room r = c.room();
            List<Object> out = new ArrayList<>();
            for (String id : r.queue) {
                Map<String, Object> v = c.s.roomUser(r, c.s.users.get(id), -1);
                // the seat the user asked for, which the host's accept sends back (none asked: left out)
                int want = Integer.parseInt(r.config.getOrDefault("applySeat:" + id, "-1"));
                if (want >= 0) v.put("applySeatNum", want);
                out.add(v);
            }
            return m("autoConnMic", r.autoConnMic, "list", out);
        });
        b.on("/api/chatRoom/updateAutoConnMic", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.autoConnMic = "1".equals(r.autoConnMic) ? "0" : "1";
            return m("status", r.autoConnMic);
        });
        b.on("/api/chatRoom/onSeat", c -> {
            Store.Room r = c.room();
            Store.User u = c.str("userId").isEmpty() ? c.me() : c.other("userId");
            if (u != c.me()) manage(r, c.me());
            else if (!r.manager(u.userId) && !"1".equals(r.autoConnMic) && !r.queue.contains(u.userId)) {
                Integer onMic = r.permissions.get("onMic");
                if (onMic != null && onMic == 0) throw Codes.fail("apply for the seat first");
            }
            seatOn(r, u, freeSeat(r, c.num("seatNum", -1)));
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/offSeat", c -> {
            Store.Room r = c.room();
            Store.User u = c.str("userId").isEmpty() ? c.me() : c.other("userId");
            if (u != c.me()) manage(r, c.me());
            int s = r.seatOf(u.userId);
            if (s >= 0) r.seats[s].userId = "";
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/exchangeMic", c -> {
            Store.Room r = c.room();
            int from = c.num("currentSeatNum", -1), to = c.num("targetSeatNum", -1);
            if (from < 0 || from >= r.seats.length || !r.seats[from].userId.equals(c.me().userId)) throw Codes.fail("you are not on that seat");
            seatOn(r, c.me(), to);
            pushQueue(c.s, r);
            return m("toast", "");
        });
        b.on("/api/chatRoom/invitationMic", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Store.User u = c.other("otherUserId");
            if (!r.online.contains(u.userId)) throw Codes.fail("the user is not in the room");
            String id = "inv" + c.s.next();
            r.invitations.put(id, c.num("seatNum", -1));
            r.config.put("micInvite:" + id, u.userId);
            // the invitee alone hears of it in the room (custom message 81)
            byte[] json = BackendServer.GSON.toJson(m("type", 81, "data", m("invitationId", id, "nickName", c.me().nickName,
                    "otherUserId", u.userId, "time", System.currentTimeMillis()))).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            com.tencent.imsdk.v2.TimServer.sendToMember(c.me().userId, r.roomId, u.userId, com.tencent.imsdk.v2.V2TIMManager.getMessageManager()
                    .createCustomMessage(json));
            return null;
        });
        b.on("/api/chatRoom/operationMic", c -> {
            Store.User u = c.me();
            String id = c.need("invitationId");
            for (Store.Room r : c.s.rooms.values()) {
                String who = r.config.remove("micInvite:" + id);
                if (who == null) continue;
                if (!who.equals(u.userId)) throw Codes.fail("this invitation is not for you");
                Integer seat = r.invitations.remove(id);
                // the app accepts with status "2" and refuses with "1"
                if ("2".equals(c.str("status"))) seatOn(r, u, freeSeat(r, seat == null ? -1 : seat));
                pushQueue(c.s, r);
                return null;
            }
            throw new ApiError(Codes.INVITE_EXPIRED, "the invitation has expired");
        });
        b.on("/api/chatRoom/kickOffSeat", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            int s = r.seatOf(c.need("userId"));
            if (s < 0) throw Codes.fail("the user is not on a seat");
            r.seats[s].userId = "";
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/agora/kickOff", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            String kicked = c.need("kickedIdentityId");
            for (Store.Seat s : r.seats) {
                Store.User u = s.userId.isEmpty() ? null : c.s.users.get(s.userId);
                if (u != null && u.identityId.equals(kicked)) {
                    s.userId = "";
                    r.version++;
                    pushQueue(c.s, r);
                    return m("ret", true, "identityId", c.me().identityId, "kickedIdentityId", kicked);
                }
            }
            return m("ret", false, "identityId", c.me().identityId, "kickedIdentityId", kicked);
        });
        b.on("/api/chatRoom/toggleOnOffSeat", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            int s = c.num("seatNum", -1);
            if (s < 0 || s >= r.seats.length) throw Codes.fail("seat does not exist");
            r.seats[s].locked = "2".equals(c.str("type")); // the app sends "1" to open a seat and "2" to close it
            if (r.seats[s].locked) r.seats[s].userId = "";
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/micMute", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            int s = c.num("seatNum", -1);
            if (s < 0 || s >= r.seats.length) throw Codes.fail("seat does not exist");
            r.seats[s].muted = c.num("muteStatus", 0) == 1;
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/prohibitMic", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            boolean mute = "1".equals(c.str("status"));
            if (mute) r.mutedMic.add(c.need("userId"));
            else r.mutedMic.remove(c.need("userId"));
            pushQueue(c.s, r);
            // a manager's mute of another user is heard in the room (custom message 112): that user's app turns the mic off
            // or lets it on again; a manager's own mic switch, which sends this request too, is not such a mute
            if (!c.need("userId").equals(c.me().userId)) {
                roomMessage(r, 112, m("userId", c.need("userId"), "optValue", mute ? "1" : "0"));
            }
            return null;
        });
        b.on("/api/chatRoom/prohibitWord", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            boolean mute = "1".equals(c.str("status"));
            if (mute) r.mutedText.add(c.need("userId"));
            else r.mutedText.remove(c.need("userId"));
            // the room's chat refuses the user's lines, or takes them again, and the room hears of it (custom message 299)
            com.tencent.imsdk.v2.TimServer.setMuted(r.roomId, c.need("userId"), mute);
            roomMessage(r, 299, m("userId", c.need("userId"), "operationStatus", mute));
            return null;
        });
        b.on("/api/chatRoom/localMicMute", c -> {
            Store.Room r = c.room();
            if (c.num("muteStatus", 0) == 1) r.mutedMic.add(c.me().userId);
            else r.mutedMic.remove(c.me().userId);
            return m("code", 0, "msg", "");
        });
        b.on("/api/rtc/anchorUserList", c -> {
            Store.Room r = c.room();
            List<Object> out = new ArrayList<>();
            for (Store.Seat s : r.seats) {
                if (s.userId.isEmpty()) continue;
                Store.User u = c.s.users.get(s.userId);
                out.add(m("userId", u.userId, "nickName", u.nickName, "headImg", c.s.url(u.headImg), "identityId", u.identityId));
            }
            return m("memberList", out);
        });
        b.on("/api/user/claimContinuousMicTaskReward", c -> {
            Store.Room r = c.room();
            if (r.seatOf(c.me().userId) < 0) throw Codes.fail("you are not on a seat");
            if (!c.me().tasksDone.add("mic:" + r.roomId + ":" + java.time.LocalDate.now())) throw Codes.fail("the reward was already received today");
            c.me().gold += 10;
            c.me().book("gold", "on-mic task", 10);
            return null;
        });

        // ---- admins, kick-outs, user card
        b.on("/api/chatRoom/queryAdmin", c -> {
            Store.Room r = c.room();
            List<Object> out = new ArrayList<>();
            for (String id : r.admins) out.add(c.s.roomUser(r, c.s.users.get(id), r.seatOf(id)));
            return m("list", out, "autoConnMic", r.autoConnMic, "maxAdminNumber", 10, "privateSwitch", r.pwd.isEmpty() ? "0" : "1");
        });
        b.on("/api/chatRoom/updateAdmin", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            Store.User u = c.other("otherUserId");
            if ("1".equals(c.str("status"))) {
                if (r.admins.size() >= 10) throw Codes.fail("no more admins can be added");
                r.admins.add(u.userId);
            } else {
                r.admins.remove(u.userId);
            }
            // the room hears of the change (custom message 298), so the user gains or loses the role at once
            roomMessage(r, 298, m("userId", u.userId, "operationStatus", r.admins.contains(u.userId)));
            return null;
        });
        b.on("/api/chatRoom/updateAllAdmin", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            r.admins.clear();
            for (String id : c.list("otherUserIds")) if (c.s.users.containsKey(id)) r.admins.add(id);
            return null;
        });
        b.on("/api/chatRoom/kickOut", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Store.User u = c.other("userId");
            if (r.ownerId.equals(u.userId)) throw Codes.fail("the owner can not be kicked out");
            int minutes = c.num("kicioutMinute", 60);
            r.kicked.put(u.userId, System.currentTimeMillis() + minutes * 60_000L);
            r.kickLog.add(0, m("userId", u.userId, "operatorId", c.me().userId, "insdt", System.currentTimeMillis(), "type", 1, "status", "1"));
            leave(r, u);
            // the kicked user's app leaves the room on the system notice 297, the others' seats follow the queue and their chat shows 231
            notice(u, m("msgType", "297", "roomId", r.roomId));
            pushQueue(c.s, r);
            roomMessage(r, 231, m("nickName", u.nickName, "msg", BackendServer.GSON.toJson(m(c.lang(), "was kicked out of the room"))));
            return null;
        });
        b.on("/api/chatRoom/getKickOutList", c -> {
            Store.Room r = c.room();
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : r.kicked.entrySet()) {
                if (e.getValue() < System.currentTimeMillis()) continue;
                Store.User u = c.s.users.get(e.getKey());
                out.add(m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName, "headImg", c.s.url(u.headImg)));
            }
            return m("kickoutList", out);
        });
        b.on("/api/chatRoom/terminalKickOut", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.kicked.remove(c.need("targetUserId"));
            r.kickLog.add(0, m("userId", c.str("targetUserId"), "operatorId", c.me().userId, "insdt", System.currentTimeMillis(), "type", 2, "status", "0"));
            return m();
        });
        b.on("/api/chatRoom/getKickOutLogList", c -> {
            Store.Room r = c.room();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : r.kickLog) {
                Store.User u = c.s.users.get((String) e.get("userId")), op = c.s.users.get((String) e.get("operatorId"));
                if (!c.str("userIdentityId").isEmpty() && !u.identityId.equals(c.str("userIdentityId"))) continue;
                out.add(m("roomId", r.roomId, "insdt", e.get("insdt"), "type", e.get("type"), "status", e.get("status"),
                        "userId", u.userId, "userIdentityId", u.identityId, "userNickName", u.nickName, "userHeadImgUrl", c.s.url(u.headImg),
                        "operatorId", op.userId, "operatorIdentityId", op.identityId, "operatorNickName", op.nickName,
                        "operatorHeadImgUrl", c.s.url(op.headImg)));
            }
            return m("kickOutLogList", c.page(out));
        });
        b.on("/api/chatRoom/selectUserInfo", c -> {
            Store.User me = c.me(), u = c.other("userId");
            Store.Room r = c.str("roomId").isEmpty() ? null : c.s.rooms.get(c.str("roomId"));
            return m("userInfo", c.s.userView(u, me), "isFriend", me.friends.contains(u.userId) ? "1" : "0",
                    "isAttention", me.follows.contains(u.userId) ? "1" : "0", "isJoinClub", r != null && r.club.contains(u.userId) ? "1" : "0",
                    "isAdmin", r != null && r.admins.contains(u.userId) ? 1 : 0, "svipLevel", u.svipLevel,
                    "textSendingStatus", r != null && r.mutedText.contains(u.userId) ? 2 : 1,
                    "shieldStatus", me.shields.contains(u.userId) ? "1" : "0", "headDress", c.s.worn(u, "head"),
                    "countryIcon", c.s.country(u.hometownId).get("countryIcon"), "sendList", List.of(), "rankingList", List.of());
        });
        b.on("/api/publicChatRoom/text", c -> {
            Store.User u = c.other("operatedUserId");
            return m("banMsg", "Ban " + u.nickName + "?", "kickMsg", "Kick " + u.nickName + " out?", "muteMsg", "Mute " + u.nickName + "?");
        });
        b.on("/api/publicChatRoom/admin", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Store.User u = c.other("operatedUserId");
            int type = c.num("type", 0);
            if (type == 1) r.mutedText.add(u.userId);
            else if (type == 2) {
                r.kicked.put(u.userId, System.currentTimeMillis() + 3_600_000L);
                leave(r, u);
            } else r.mutedMic.add(u.userId);
            return null;
        });
        b.on("/api/user/lock", c -> {
            throw Codes.fail("you have no permission to ban accounts");
        });
        b.on("/api/chatroom/gmLock", c -> {
            throw Codes.fail("you have no permission to lock rooms");
        });

        // ---- settings
        b.on("/api/chatRoom/updateChatRoomInfoPlus", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            for (String w : Catalog.WORDS) if ((c.str("roomName") + c.str("roomAnnouncement")).toLowerCase().contains(w)) throw Codes.fail("contains a sensitive word");
            if (!c.str("roomName").isEmpty()) r.name = c.str("roomName");
            if (!c.str("roomCover").isEmpty()) r.cover = c.str("roomCover");
            if (!c.str("roomAnnouncement").isEmpty()) r.announcement = c.str("roomAnnouncement");
            if (!c.str("roomTarget").isEmpty()) r.tagId = c.str("roomTarget");
            r.version++;
            // the room hears of a new name (room message 110) or notice (90, in Base64)
            if (!c.str("roomName").isEmpty()) signal(r, c.me(), 110, m("roomName", r.name));
            if (!c.str("roomAnnouncement").isEmpty()) announce(r, c.me());
            return null;
        });
        b.on("/api/chatRoom/updateChatRoomAnnouncement", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.announcement = c.str("roomAnnouncement");
            announce(r, c.me());
            return null;
        });
        b.on("/api/chatRoom/updateChatRoomTag", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.tagId = c.need("roomTag");
            return null;
        });
        b.on("/api/chatRoom/typeToggle", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            r.typeId = c.num("roomTypeId", 1);
            return null;
        });
        b.on("/api/chatRoom/updateConfig", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.config.put("config", c.need("config"));
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/updatePermissionConfig", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            r.permissions.put(c.need("configKey"), c.num("configValue", 1));
            return null;
        });
        b.on("/api/chatRoom/getEffectConfig", c -> m("effectConfig", effects(c.room()), "version", c.room().version));
        b.on("/api/chatRoom/updateEffectConfig", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.effects.put(c.need("configKey"), c.num("configValue", 1));
            r.version++;
            return null;
        });
        b.on("/api/chatRoom/openRoomPwd", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.pwd = c.need("pwd");
            return null;
        });
        b.on("/api/chatRoom/closeRoomPwd", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.pwd = "";
            return null;
        });
        b.on("/api/chatRoom/checkRoomPrivate", c -> m("canPrivate", c.me().bag.containsKey("p2") ? "1" : "0", "propId", "p2",
                "goldPrice", ((Integer) Catalog.prop("p2")[3]).longValue(), "days", "1")); // as the props page sells it
        b.on("/api/chatRoom/buyRoomPrivate", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            Store.pay(c.me(), "gold", (Integer) Catalog.prop("p2")[3], "room lock"); // the gold price checkRoomPrivate shows
            c.me().bag.merge("p2", 1, Integer::sum);
            return m("diamond", c.me().diamond, "content", "The room lock is ready");
        });
        b.on("/api/chatRoom/clearPublicChat", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.chatClearedAt = System.currentTimeMillis();
            r.version++;
            // the room's other members' apps clear their chat on the server's room message 310, as the owner's did
            roomMessage(r, 310, m());
            return null;
        });
        b.on("/api/chatRoom/checkMusicPermission", c -> {
            Store.Room r = c.room();
            if (r.manager(c.me().userId)) return null;
            if (!r.club.contains(c.me().userId)) throw new ApiError("25001", "join the room club to play music");
            Integer play = r.permissions.get("playMusic");
            if (play != null && play == 0) throw new ApiError("25002", "only admins can play music");
            return null;
        });
        b.on("/api/chatRoom/attention", c -> {
            Store.Room r = c.room();
            if ("1".equals(c.str("isAttentionRoom"))) {
                r.followers.add(c.me().userId);
                c.me().roomFollows.add(r.roomId);
            } else {
                r.followers.remove(c.me().userId);
                c.me().roomFollows.remove(r.roomId);
            }
            return null;
        });
        b.on("/api/chatRoom/batchAttention", c -> {
            for (String id : c.list("roomIds")) {
                Store.Room r = c.s.rooms.get(id);
                if (r != null) {
                    r.followers.add(c.me().userId);
                    c.me().roomFollows.add(id);
                }
            }
            return null;
        });

        // ---- rankings, parking lot
        b.on("/api/chatRoom/chatRoomCostList", c -> {
            Store.Room r = c.room();
            long total = 0;
            for (long x : r.cost.values()) total += x;
            return m("costList", c.page(ranked(c.s, r.cost, "costMoney")), "totalCostMoney", String.valueOf(total));
        });
        b.on("/api/chatRoom/popularityList", c -> m("popularityList", c.page(ranked(c.s, c.room().popularity, "money"))));
        b.on("/api/chatRoom/getCarPark", c -> {
            // opened outside a room (the Me tab's row), the app names no room: the lot of the caller's own room, if any
            Store.Room r = c.str("roomId").isEmpty() ? c.s.roomOf(c.me()) : c.room();
            List<Object> out = new ArrayList<>();
            for (String id : r == null ? List.<String>of() : r.online) {
                Store.User u = c.s.users.get(id);
                Map<String, Object> car = c.s.worn(u, "horse");
                if (car != null) out.add(m("userData", c.s.brief(u), "dressData", car));
            }
            return m("carList", out);
        });

        // ---- gifts and props
        b.on("/api/gift/list", c -> {
            List<Object> gifts = new ArrayList<>(), types = new ArrayList<>();
            String type = c.str("typeId");
            for (Object[] g : Catalog.GIFTS) if (type.isEmpty() || type.equals(g[4])) gifts.add(Catalog.giftView(c.s, g));
            for (String[] t : Catalog.GIFT_TYPES) types.add(m("typeId", t[0], "typeName", t[1]));
            return m("content", m("giftInfoList", gifts, "giftTypeList", types, "sendGiftNumberConfig", List.of(1, 10, 66, 99, 188),
                    "selectedGiftTypeId", type.isEmpty() ? "1" : type, "insertTime", 1L));
        });
        b.on("/api/redPackage/sendMoreGift", c -> {
            // a gift outside a room (a private chat's gift panel) comes with room id "1"
            Store.Room r = c.str("roomId").isEmpty() || "1".equals(c.str("roomId")) ? null : c.room();
            int times = Math.max(1, c.num("times", 1));
            return sendGift(c, r, c.me(), c.list("toUserIds"), c.need("giftId"), c.num("giftNum", 1) * times);
        });
        b.on("/api/redPackage/sendLuckyBoxGift", c -> {
            Store.Room r = c.room();
            Store.User me = c.me();
            List<String> to = c.list("targetUserIds");
            int num = c.num("giftNum", 1) * Math.max(1, c.num("times", 1));
            sendGift(c, r, me, to, c.need("giftId"), num);
            List<Integer> gains = new ArrayList<>();
            int total = 0;
            for (int i = 0; i < num; i++) {
                int g = c.s.rnd.nextInt(10) == 0 ? 500 : 0;
                gains.add(g);
                total += g;
            }
            me.gold += total;
            // one burst's sends (its first resets) keep its id; continueCount counts its boxes and totalGoldsGain what it has won so far, the sum its settlement shows
            String[] run = r.config.getOrDefault("burst:" + me.userId, "").split(":");
            if ("true".equals(c.str("resetContinue")) || run.length != 4 || !run[1].equals(c.str("giftId"))) run = new String[]{c.s.next(), c.str("giftId"), "0", "0"};
            int before = Integer.parseInt(run[3]);
            run[2] = String.valueOf(Integer.parseInt(run[2]) + num);
            run[3] = String.valueOf(before + total);
            r.config.put("burst:" + me.userId, String.join(":", run));
            // the send that first takes a burst's winnings to the standard tells the room, once for that burst, as the room's
            // message 257 (BurstGoldReachesTheStandardAttachment: her name and what the burst has won so far), which each
            // member's room shows as its banner
            if (before < BURST_STANDARD && before + total >= BURST_STANDARD)
                roomMessage(r, 257, m("nickName", me.nickName, "goldsGain", (long) (before + total)));
            return m("totalGoldsGain", Integer.parseInt(run[3]), "goldsGains", gains, "gold", (int) me.gold, "continueId", run[0], "continueCount", run[2]);
        });
        b.on("/api/pack/sendMoreGiftProp", c -> {
            Store.User me = c.me();
            String id = c.need("amId");
            List<String> to = c.list("toUserIds");
            int n = Math.max(1, c.num("propNum", 1)) * Math.max(1, c.num("times", 1));
            int have = me.bag.getOrDefault(id, 0);
            if (have < n * to.size()) throw Codes.fail("not enough in the bag");
            for (String t : to) if (c.s.users.get(t) == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
            // the sender's count goes to the receivers; an item she has none left of leaves her bag
            if (have == n * to.size()) me.bag.remove(id);
            else me.bag.put(id, have - n * to.size());
            for (String t : to) c.s.users.get(t).bag.merge(id, n, Integer::sum);
            return m("amId", id, "propNum", me.bag.getOrDefault(id, 0));
        });
        b.on("/api/redPackage/searchMsg", c -> m("fromUserId", c.str("fromUserId"), "msgId", c.str("msgId"), "isExpire", "0", "grade", "0"));
        b.on("/api/expression/getExpression", c -> {
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= 8; i++) list.add(m("id", "e" + i, "name", "emoji " + i, "image", c.s.asset("emoji_" + i)));
            return m("insertTime", 1L, "expressionInfoList", List.of(m("typeIcon", c.s.asset("emoji_1"), "expressionInfo", list)));
        });
        b.on("/api/expression/specialExpression", c -> {
            String id = c.need("id"), img = id.matches("e[1-8]") ? c.s.asset("emoji_" + id.substring(1)) : null;
            if (img == null) throw Codes.fail("expression does not exist");
            if (c.str("roomId").isEmpty()) {
                // in a private chat (userId, no roomId) the server writes the emoji into the conversation as the sender's
                // one-to-one message 61 (EmojiAttachment: the animation, an SVGA as the chat plays it, then the result
                // picture), in the IM the receiver's sign-ins name
                Store.User me = c.me(), u = c.other("userId");
                if (u.blacks.contains(me.userId)) throw Codes.fail("you are blocked by this user");
                if ("0".equals(u.strangerMsg) && !u.friends.contains(me.userId)) throw Codes.fail("this user only takes messages from friends");
                p2p(me, u, 61, m("gifUrl", img.replace(".png", ".svga"), "resultUrl", img));
                return null;
            }
            Store.Room r = c.room();
            if (!r.online.contains(c.me().userId)) throw Codes.fail("you are not in the room");
            // the room hears the emoji as the user's room message 61 (EmojiAttachment): its animation and the result
            // picture, played on the sender's seat too when they sit on one
            Map<String, Object> emoji = m("gifUrl", img, "resultUrl", img);
            if (r.seatOf(c.me().userId) >= 0) emoji.putAll(m("seatGifUrl", img, "seatResultUrl", img));
            signal(r, c.me(), 61, emoji);
            return null;
        });
        b.on("/api/user/sendMessage", c -> {
            Store.User me = c.me();
            boolean toRoom = c.num("sendType", 1) == 2; // 1 one-to-one, 2 a room's chat
            Store.User u = toRoom ? null : c.other("toUserId");
            if (toRoom) c.room();
            else if (u.blacks.contains(me.userId)) throw Codes.fail("you are blocked by this user");
            else if ("0".equals(u.strangerMsg) && !u.friends.contains(me.userId)) throw Codes.fail("this user only takes messages from friends");
            // the server sends the uploaded picture (msgType 1) or video (2) as the user, under the id the client filed it with
            String id = c.need("msgId");
            com.tencent.imsdk.v2.V2TIMMessage msg = c.num("msgType", 1) == 2
                    ? com.tencent.imsdk.v2.TimServer.videoMessage(id, c.s.url(c.str("videoUrl")), c.s.url(c.str("videoThumbUrl")),
                    c.num("videoThumbWidth", 0), c.num("videoThumbHeight", 0), c.num("videoDuration", 0))
                    : com.tencent.imsdk.v2.TimServer.imageMessage(id, c.s.url(c.str("imageUrl")), c.num("imageWidth", 0), c.num("imageHeight", 0));
            msg.setCloudCustomData(c.str("ext"));
            com.tencent.imsdk.v2.TimServer.sendMessage(me.userId, toRoom ? null : u.userId, toRoom ? c.str("roomId") : null, msg);
            return null;
        });

        // ---- red envelopes
        b.on("/api/redEnvelopes/giveOut", c -> {
            Store.Room r = c.room();
            Store.User me = c.me();
            long diamond = c.lnum("diamond", 0);
            int n = c.num("number", 0);
            if (diamond < 100 || n <= 0 || n > diamond) throw Codes.fail("bad red envelope");
            Store.pay(me, "gold", diamond, "red envelope"); // the send panel shows and spends gold (the amount travels as "diamond")
            Store.RedEnvelope e = new Store.RedEnvelope();
            e.id = "re" + c.s.next();
            e.roomId = r.roomId;
            e.senderId = me.userId;
            e.type = c.str("redEnvelopesType").isEmpty() ? "1" : c.str("redEnvelopesType");
            e.pwd = c.str("pwd");
            e.total = e.left = diamond;
            e.count = n;
            e.sentAt = System.currentTimeMillis();
            e.waitMs = "1".equals(c.str("countDownId")) ? 60_000 : 0;
            r.envelopes.add(e);
            c.s.redEnvelopeGiven.merge(me.userId, diamond, Long::sum);
            pushEnvelope(c.s, r, e);
            // a world envelope (sent with redEnvelopesSort 0) at the client config's floating-screen threshold rains
            if ("0".equals(c.str("redEnvelopesSort")) && diamond >= RAIN_THRESHOLD) rain(c.s, r, e);
            return null;
        });
        b.on("/api/redEnvelopes/receive", c -> {
            Store.User me = c.me();
            Store.RedEnvelope e = envelope(c);
            if (System.currentTimeMillis() < e.sentAt + e.waitMs) throw Codes.fail("the red envelope is not open yet");
            if (e.taken.containsKey(me.userId)) throw Codes.fail("you already took one");
            if (e.left <= 0) throw Codes.fail("the red envelope is empty");
            long got = take(c.s, e, me);
            // the room hears the grab as the user's room message 212 (RedEnvelopesReceiveAttachment), which its chat
            // shows as a row: who opened whose red envelope and won how much
            said(c.s, c.s.rooms.get(e.roomId), me, 212, m("receiveObject", BackendServer.GSON.toJson(
                    m("giveOutNickName", c.s.users.get(e.senderId).nickName, "receiveNickName", me.nickName, "money", got))));
            return grabbed(c.s, e, got);
        });
        b.on("/api/redEnvelopes/receiveRoster", c -> {
            Store.RedEnvelope e = envelope(c);
            long best = 0;
            for (long v : e.taken.values()) best = Math.max(best, v);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> t : e.taken.entrySet()) {
                Store.User u = c.s.users.get(t.getKey());
                out.add(m("avatar", c.s.url(u.headImg), "nickName", u.nickName, "diamond", t.getValue().intValue(),
                        "bestHand", e.left == 0 && t.getValue() == best ? 1 : 0));
            }
            return m("receiveRoster", out);
        });
        b.on("/api/redEnvelopes/ranking", c -> {
            List<Map.Entry<String, Long>> es = new ArrayList<>(c.s.redEnvelopeGiven.entrySet());
            es.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
            List<Object> out = new ArrayList<>();
            int mine = 0;
            for (Map.Entry<String, Long> e : es) {
                Store.User u = c.s.users.get(e.getKey());
                out.add(m("userId", u.userId, "nickName", u.nickName, "avatar", c.s.url(u.headImg), "diamond", e.getValue().intValue()));
                if (u == c.me()) mine = out.size();
            }
            return m("rankingInfo", out, "myRanking", m("ranking", mine, "nickName", c.me().nickName, "avatar", c.s.url(c.me().headImg),
                    "todayGiveOutDiamond", c.s.redEnvelopeGiven.getOrDefault(c.me().userId, 0L).intValue()),
                    "title", Map.of("en", "Red envelope ranking"), "subtitle", Map.of("en", ""));
        });

        // ---- lucky wheel
        b.on("/api/wheel/open", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            if (r.wheel != null && !"closed".equals(r.wheel.state)) throw Codes.fail("a wheel is already running");
            r.wheel = new Store.Wheel();
            r.wheel.gameId = "wheel" + c.s.next();
            r.wheel.price = c.num("ticketsPrice", 0);
            r.wheel.max = c.num("maxJoinNumber", 8);
            if ("1".equals(c.str("roomManagerIsJoin"))) wheelJoin(r, c.me());
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/wheel/join", c -> {
            Store.Room r = c.room();
            if (r.wheel == null || !"open".equals(r.wheel.state)) throw Codes.fail("no wheel to join");
            wheelJoin(r, c.me());
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/wheel/start", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Store.Wheel w = r.wheel;
            if (w == null || !"open".equals(w.state)) throw Codes.fail("no wheel to start");
            if (w.players.size() < 2) throw Codes.fail("at least 2 players are needed");
            w.state = "done";
            w.winner = w.players.get(c.s.rnd.nextInt(w.players.size()));
            Store.User win = c.s.users.get(w.winner);
            long pot = (long) w.price * w.players.size();
            win.gold += pot;
            win.book("gold", "lucky wheel", pot);
            r.version++;
            pushQueue(c.s, r);
            // The stages (200): the players still on the wheel, one knocked out (weedOut 1) each, until the winner is left.
            List<String> left = new ArrayList<>(w.players), losers = new ArrayList<>(w.players);
            losers.remove(w.winner);
            java.util.Collections.shuffle(losers, c.s.rnd);
            for (String out : losers) {
                List<Object> users = new ArrayList<>();
                for (String id : left) users.add(wheelUser(c.s, id, id.equals(out) ? 1 : 0, left.size() == 2 && id.equals(w.winner) ? pot : 0));
                roomMessage(r, 200, m("userList", users));
                left.remove(out);
            }
            // The winner (203) once the panels are done: a 3 s count-down, 4 s of spin and 2 s of knock-out a stage, 4 s of
            // winner, and 4 s to spare for a slow panel (the chat takes the line only once the panel is closed).
            BackendServer.later(c.s, 3000 + 6000L * (w.players.size() - 1) + 8000, () -> {
                roomMessage(r, 203, m("user", wheelUser(c.s, w.winner, 0, pot), "bonus", pot,
                        "contents", Map.of("en_US", " won ${diamond} gold on the lucky wheel")));
                if (r.wheel != w || !"done".equals(w.state)) return;
                w.state = "closed";
                r.version++;
                pushQueue(c.s, r);
            });
            return m("winner", w.winner, "gold", pot);
        });
        b.on("/api/wheel/close", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Store.Wheel w = r.wheel;
            if (w == null) throw Codes.fail("no wheel to close");
            if ("open".equals(w.state)) {
                for (String id : w.players) {
                    c.s.users.get(id).gold += w.price;
                }
            }
            w.state = "closed";
            r.version++;
            pushQueue(c.s, r);
            return null;
        });

        // ---- club and invitations
        b.on("/api/chatRoom/clubInfo", c -> {
            Store.Room r = c.room();
            return m("clubTitle", r.name + " club", "clubAmount", String.valueOf(r.club.size()), "maxClubAmount", "500",
                    "clubDesc", List.of(m("title", "Members badge", "imageUrl", c.s.asset("club_badge"))));
        });
        b.on("/api/chatRoom/addClub", c -> {
            Store.Room r = c.room();
            if ("2".equals(c.str("isAddClub"))) r.club.remove(c.me().userId);
            else r.club.add(c.me().userId);
            if ("1".equals(c.str("cancelAttentionRoom"))) r.followers.remove(c.me().userId);
            // the member's app hears of it as a system notice (msgType 138), which sets the room's joined state
            notice(c.me(), m("msgType", "138", "roomId", r.roomId, "status", r.club.contains(c.me().userId) ? "1" : "0"));
            return null;
        });
        b.on("/api/chatRoom/clubList", c -> {
            Store.Room r = c.room();
            return m("memberList", c.page(clubMembers(c.s, r, r.club, c.me())), "clubAmount", String.valueOf(r.club.size()), "maxClubAmount", "500");
        });
        b.on("/api/chatRoom/clubListQuery", c -> {
            Store.Room r = c.room();
            String q = c.str("queryMsg").toLowerCase();
            List<String> hits = new ArrayList<>();
            for (String id : r.club) {
                Store.User u = c.s.users.get(id);
                if (u.identityId.equals(q) || u.nickName.toLowerCase().contains(q)) hits.add(id);
            }
            return m("memberList", clubMembers(c.s, r, hits, c.me()), "clubAmount", String.valueOf(r.club.size()), "maxClubAmount", "500");
        });
        b.on("/api/chatRoom/removeClub", c -> {
            // clubJoinId is "roomId:userId", as the club list gives it
            String[] id = c.need("clubJoinId").split(":", 2);
            Store.Room r = c.s.rooms.get(id[0]);
            if (r == null || id.length < 2 || !r.club.contains(id[1])) throw Codes.fail("member does not exist");
            // as the app offers it: the owner removes anyone but herself, an admin only plain members
            String me = r.role(c.me().userId), who = r.role(id[1]);
            if ("0".equals(me) || "1".equals(who) || "2".equals(me) && "2".equals(who)) {
                throw Codes.fail("only the room owner or an admin can remove this member");
            }
            r.club.remove(id[1]);
            return null;
        });
        b.on("/api/chatRoom/invitationUserJoinClub", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Store.User u = c.other("userId");
            r.config.put("clubInvite:" + r.roomId + ":" + u.userId, "1");
            return null;
        });
        b.on("/api/chatRoom/operationInvitationJoinClub", c -> {
            String id = c.need("joinClubId");
            Store.Room r = c.s.rooms.get(id);
            if (r == null || r.config.remove("clubInvite:" + id + ":" + c.me().userId) == null) {
                throw new ApiError(Codes.INVITE_EXPIRED, "the invitation has expired");
            }
            if ("1".equals(c.str("inviteStatus"))) r.club.add(c.me().userId);
            return null;
        });
        b.on("/api/chatRoom/getRoomInvitationInfo", c -> {
            List<Store.User> online = clubOnline(c.s, c.room(), c.me());
            return m("content", m("gold", String.valueOf(INVITE_GOLD * online.size()), "clubOnlineUserNum", String.valueOf(online.size())));
        });
        b.on("/api/chatRoom/sendRoomInvitation", c -> {
            // Each online club member outside the room gets the room's invitation card (custom message 111) from the
            // sender, who pays INVITE_GOLD gold for each.
            Store.Room r = c.room();
            Store.User me = c.me();
            manage(r, me);
            List<Store.User> online = clubOnline(c.s, r, me);
            if (online.isEmpty()) throw Codes.fail("no club member is online");
            Store.pay(me, "gold", INVITE_GOLD * online.size(), "room invitation");
            String id = "ir" + c.s.next();
            r.invitations.put(id, online.size());
            String card = BackendServer.GSON.toJson(m("type", 111, "data", m("roomId", r.roomId, "roomName", r.name, "roomIntroduce", "",
                    "roomCoverImage", r.cover, "inviteId", id, "inviteFromIdentity", r.ownerId.equals(me.userId) ? 0 : 1,
                    "inviteFromNickName", me.nickName, "inviteContent", BackendServer.GSON.toJson(Map.of("en", me.nickName + " invites you to " + r.name)))));
            for (Store.User u : online) {
                com.tencent.imsdk.v2.TimServer.sendMessage(me.userId, u.userId, null, com.tencent.imsdk.v2.V2TIMManager.getMessageManager()
                        .createCustomMessage(card.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            return null;
        });
        b.on("/api/chatRoom/invitationInRoom", c -> {
            Store.Room r = c.room();
            if (!r.online.contains(c.me().userId)) throw Codes.fail("you are not in the room");
            String id = "ir" + c.s.next();
            r.invitations.put(id, c.list("invitationUsers").size());
            return m("invitationInRoomId", id, "inviteContent", Map.of("en", c.me().nickName + " invites you to " + r.name),
                    "tagName", Map.of("en", "Invite"), "tagColor", "#FF4081");
        });

        // ---- beckoning board
        b.on("/api/chatRoom/beckoningSwitch", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.beckoning = "1".equals(c.str("isOpen")) ? "1" : "0";
            r.version++;
            pushQueue(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/getBeckoningConfigure", c -> m("chatRoomBeckoningStatus", c.room().beckoning));
        b.on("/api/chatRoom/updateBeckoningValue", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            List<String> seats = c.list("seatNums");
            for (String s : seats) {
                int i = Integer.parseInt(s);
                if (i >= 0 && i < r.seats.length) r.seats[i].beckoning = 0;
            }
            r.version++;
            pushQueue(c.s, r);
            return null;
        });

        // ---- video room
        b.on("/api/chatRoom/setVideoMode", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            r.videoMode = c.num("videoModeStatus", 0);
            r.version++;
            signal(r, c.me(), 314, m("videoModeStatus", r.videoMode, "version", r.version));
            return null;
        });
        b.on("/api/chatRoomVideo/manage", c -> {
            Store.Room r = c.room();
            // an added video comes as its YouTube link alone (watch?v= or youtu.be/): its id is taken from the link
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("https?://(?:www\\.|m\\.)?(?:youtube\\.com/watch\\?(?:[^#]*&)?v=|youtu\\.be/)([\\w-]{11})(?![\\w-]).*")
                    .matcher(c.str("url").trim());
            if (c.num("type", 1) != 2 && !link.matches()) throw Codes.fail("this is not a YouTube video link");
            String id = c.num("type", 1) == 2 ? c.need("videoId") : link.group(1);
            Map<String, Object> v = m("videoId", id, "url", c.str("url"), "roomId", r.roomId, "videoTitle", c.str("url"),
                    "videoCreateTimestamp", System.currentTimeMillis());
            if (c.num("type", 1) == 2) r.videos.removeIf(x -> x.get("videoId").equals(id));
            else {
                r.videos.removeIf(x -> x.get("videoId").equals(id));
                r.videos.add(v);
            }
            signal(r, c.me(), 312, m("manageType", c.num("type", 1), "operatorUserId", c.me().userId, "videoList", List.of(v), "version", ++r.version));
            if (c.flag("isPlay")) r.video = m("videoId", id, "videoPlayingStatus", 1, "videoStartDuration", 0L,
                    "videoModeStatus", r.videoMode, "version", ++r.version, "heldAt", System.currentTimeMillis());
            if (c.flag("isPlay")) signal(r, c.me(), 313, m("controlPlayBackType", 1, "operatorUserId", c.me().userId,
                    "videoInfo", m("videoId", id, "videoStartDuration", 0L), "version", r.version));
            return m("videoInfo", v);
        });
        b.on("/api/chatRoomVideo/playList", c -> m("videoList", c.room().videos));
        b.on("/api/chatRoomVideo/hotList", c -> {
            List<Object> all = new ArrayList<>();
            for (Store.Room r : c.s.rooms.values()) all.addAll(r.videos);
            return m("videoList", all);
        });
        b.on("/api/chatRoomVideo/getPlayInfo", c -> m("version", c.room().version, "videoModeStatus", c.room().videoMode, "videoInfo", playing(c.room())));
        b.on("/api/chatRoomVideo/controlPlayBack", c -> {
            Store.Room r = c.room();
            // playing (1) a video of the room's list makes it the room's video, from its start or the progress sent
            if (c.num("type", 1) == 1 && r.videos.stream().anyMatch(x -> x.get("videoId").equals(c.str("videoId"))))
                r.video = m("videoId", c.str("videoId"), "videoModeStatus", r.videoMode);
            if (r.video == null || !c.str("videoId").equals(r.video.get("videoId"))) throw Codes.fail("this video is not playing");
            // the room's video plays (1) or is paused (0): a seek (3) keeps that state while it moves the time
            if (c.num("type", 1) != 3) r.video.put("videoPlayingStatus", c.num("type", 1) == 1 ? 1 : 0);
            r.video.put("videoStartDuration", (long) c.num("duration", 0));
            r.video.put("heldAt", System.currentTimeMillis());
            r.video.put("version", ++r.version);
            signal(r, c.me(), 313, m("controlPlayBackType", c.num("type", 1), "operatorUserId", c.me().userId,
                    "videoInfo", m("videoId", c.str("videoId"), "videoStartDuration", (long) c.num("duration", 0)), "version", r.version));
            return null;
        });

        // ---- looks: backgrounds, dress, sounds, games menu
        b.on("/api/chatRoom/queryBackground", c -> {
            // the owner asks with no room id: the owner's own room
            Store.Room r = c.str("roomId").isEmpty() ? c.s.roomOf(c.me()) : c.room();
            if (r == null) throw Codes.fail("create your room first");
            List<Object> imgs = new ArrayList<>();
            for (int i = 1; i <= 4; i++) imgs.add(m("imgId", String.valueOf(i), "imgUrl", c.s.asset("room_bg_" + i), "canUse", "1", "type", "1", "roomLevel", 0));
            for (Map<String, Object> bg : r.customBgs) imgs.add(bg);
            // the store's room backgrounds, and those the owner holds among the room's own
            List<Object> store = new ArrayList<>();
            Store.User owner = c.s.users.get(r.ownerId);
            for (Object[] d : Catalog.DRESS) {
                if (!"roomBg".equals(d[1])) continue;
                boolean own = owner.dress.getOrDefault((String) d[0], 0L) > System.currentTimeMillis();
                Map<String, Object> v = Catalog.dress(c.s, (String) d[0]);
                v.put("isOwn", own ? "1" : "0");
                store.add(v);
                if (own) imgs.add(m("imgId", d[0], "imgUrl", c.s.asset("dress_" + d[0]), "canUse", "1", "type", "1", "roomLevel", 0));
            }
            return m("imgId", r.bgImgId, "imgList", imgs, "roomBgList", store, "customBackGroundOpen", r.customBgUntil > System.currentTimeMillis() ? "1" : "0",
                    "customBackGroundRemainingTime", Math.max(0, r.customBgUntil - System.currentTimeMillis()), "customBackGroundOpenCost", "500");
        });
        b.on("/api/chatRoom/useBackground", c -> {
            Store.Room r = c.room();
            manage(r, c.me());
            Object[] d = Catalog.dressRow(c.need("imgId"));
            if (d != null && c.s.users.get(r.ownerId).dress.getOrDefault((String) d[0], 0L) < System.currentTimeMillis()) throw Codes.fail("buy this background first");
            r.bgImgId = c.need("imgId");
            r.version++;
            roomBackground(c.s, r);
            return null;
        });
        b.on("/api/chatRoom/payCustomBackground", c -> {
            Store.Room r = c.s.roomOf(c.me());
            if (r == null) throw Codes.fail("create your room first");
            Store.pay(c.me(), "gold", 500, "custom background");
            r.customBgUntil = Math.max(System.currentTimeMillis(), r.customBgUntil) + 30 * 86_400_000L;
            return m("customBackGroundRemainingTime", r.customBgUntil - System.currentTimeMillis(), "topicVipRemainingTime", 0L);
        });
        b.on("/api/chatRoom/queryCustomBackground", c -> {
            Store.Room r = c.s.roomOf(c.me());
            return m("backgrounds", r == null ? List.of() : r.customBgs, "maxSize", "5");
        });
        b.on("/api/chatRoom/UploadCustomBackground", c -> {
            Store.Room r = c.s.roomOf(c.me());
            if (r == null) throw Codes.fail("create your room first");
            if (r.customBgUntil < System.currentTimeMillis()) throw Codes.fail("buy custom backgrounds first");
            if (r.customBgs.size() >= 5) throw Codes.fail("no more backgrounds can be added");
            r.customBgs.add(m("imgId", "c" + c.s.next(), "imgUrl", c.s.url(c.need("imageUrl")), "type", "2", "canUse", "1", "audit", true));
            return null;
        });
        b.on("/api/chatRoom/DeleteCustomBackground", c -> {
            Store.Room r = c.s.roomOf(c.me());
            List<String> ids = c.list("idStr");
            if (r != null) r.customBgs.removeIf(x -> ids.contains(String.valueOf(x.get("imgId"))));
            return null;
        });
        b.on("/api/chatRoom/deleteBackground", c -> {
            Store.Room r = c.s.roomOf(c.me());
            if (r != null) r.customBgs.removeIf(x -> c.str("id").equals(String.valueOf(x.get("imgId"))));
            return null;
        });
        b.on("/api/chatRoom/dressList", c -> {
            Store.Room r = c.room();
            Map<String, Object> info = m("roomName", r.name, "roomCover", c.s.url(r.cover), "roomAnnouncement", r.announcement);
            List<Object> skins = new ArrayList<>(), marks = new ArrayList<>();
            Store.User owner = c.s.users.get(r.ownerId);
            for (Map.Entry<String, Long> e : owner.dress.entrySet()) {
                Object[] d = Catalog.dressRow(e.getKey());
                if (d == null || !"roomBg".equals(d[1]) && !"cornerMark".equals(d[1])) continue;
                ("roomBg".equals(d[1]) ? skins : marks).add(m("dressId", e.getKey(), "dressImageUrl", c.s.asset("dress_" + e.getKey()), "roomInfo", info,
                        "wearStatus", e.getKey().equals(owner.wearing.get((String) d[1])) ? 1 : 0, "timeLeftMillis", e.getValue() - System.currentTimeMillis()));
            }
            return m("roomInfo", info, "skinList", skins, "cornerMarkList", marks);
        });
        b.on("/api/chatRoom/dressWear", c -> {
            Store.Room r = c.room();
            owner(r, c.me());
            String id = c.need("dressId");
            Object[] d = Catalog.dressRow(id);
            if (d == null || !c.me().dress.containsKey(id)) throw Codes.fail("you do not own this item");
            if (c.num("wearStatus", 1) == 1) c.me().wearing.put((String) d[1], id);
            else c.me().wearing.remove((String) d[1], id);
            return null;
        });
        b.on("/api/chatRoom/ambientSoundEffectsList", c -> {
            List<Object> out = new ArrayList<>();
            for (String n : new String[]{"applause", "laugh", "cheer"}) {
                out.add(m("name", n, "iconUrl", c.s.asset("sound_" + n), "ambientSoundEffectsUrl", c.s.baseUrl + "/static/sound_" + n + ".mp3"));
            }
            return m("content", out, "insertTime", 1L);
        });
        b.on("/api/chatRoom/gameList", c -> {
            // The room's game menu: each button once per room role allowed to use it (the app keeps its own role's).
            Store.Room r = c.room();
            c.me();
            List<Object> room = new ArrayList<>(), games = new ArrayList<>();
            for (String[] g : Catalog.ROOM_GAMES) {
                for (String role : g[3].split(",")) {
                    (g[4].equals("room") ? room : games).add(m("identity", g[0], "type", g[1], "titleDesc", g[2], "role", role,
                            "imgUrl", c.s.asset("game_" + g[0]), "url", c.s.baseUrl + "/static/game_" + g[0] + ".html?roomId=" + r.roomId,
                            "ratio", "1.0", "gameCategory", g[4].equals("room") ? 1 : 2, "fullScreenStatus", 0));
                }
            }
            return m("content", List.of(m("gameCategoryName", "Room", "gameCategoryId", 1, "gameList", room),
                    m("gameCategoryName", "Games", "gameCategoryId", 2, "gameList", games)), "insertTime", 1L);
        });
    }

    /** Takes the user's share of an envelope, in the gold it was sent in; answers the share. */
    private static long take(Store s, Store.RedEnvelope e, Store.User me) {
        int leftCount = e.count - e.taken.size();
        long got = leftCount == 1 ? e.left : Math.max(1, Math.min(e.left - (leftCount - 1), 1 + s.rnd.nextInt((int) Math.max(1, 2 * e.left / leftCount))));
        e.left -= got;
        e.taken.put(me.userId, got);
        me.gold += got;
        me.book("gold", "red envelope", got);
        return got;
    }

    static final long RAIN_THRESHOLD = 1000;
    static final String RAIN_SECONDS = "10";

    /**
     * A world envelope rains in its room: the other open rooms see its streamer (custom message 272), whose tap takes
     * the user to the room where the rain falls; the room itself hears the rain (271). The rain is the envelope's
     * pool, grabbed through /api/redEnvelop/lottery.
     */
    static void rain(Store s, Store.Room r, Store.RedEnvelope e) {
        Store.User from = s.users.get(e.senderId);
        Map<String, Object> rain = m("activityType", "redEnvelopes", "activityId", e.id, "showTime", RAIN_SECONDS, "imgBg", s.asset("rain_bg"));
        for (Store.Room o : s.openRooms()) {
            if (o == r) continue;
            Map<String, Object> streamer = new LinkedHashMap<>(rain);
            streamer.putAll(m("roomId", r.roomId, "avatar", s.url(from.headImg), "svgaBgNew", "red_envelope_rain",
                    "svgaBgNewUrl", s.baseUrl + "/static/red_envelope_rain.svga.zip", "commonContent", BackendServer.GSON.toJson(
                            Map.of("en_US", from.nickName + " sent " + e.total + " gold: red envelopes rain in " + r.name))));
            roomMessage(o, 272, streamer);
        }
        signal(r, from, 271, new LinkedHashMap<>(rain));
    }

    /** A grab in a rain: the user's share of the rain's envelope as one prize, or no prize once taken or emptied. */
    static Map<String, Object> lottery(Call c) {
        Store.User me = c.me();
        String id = c.need("activityId");
        for (Store.Room r : c.s.rooms.values()) {
            for (Store.RedEnvelope e : r.envelopes) {
                if (!e.id.equals(id)) continue;
                if (e.taken.containsKey(me.userId) || e.left <= 0) return m("rewardPrizeList", List.of());
                long got = take(c.s, e, me);
                return m("rewardPrizeList", List.of(m("id", e.id + ":" + me.userId, "prizeId", e.id, "rewardPrizeId", e.id, "prizeType", "gold",
                        "rewardType", "gold", "rewardAmount", got, "prizeAmount", got, "prizeImageUrl", c.s.asset("gold"), "status", "1",
                        "insdt", System.currentTimeMillis())));
            }
        }
        throw Codes.fail("this rain is over");
    }

    /** Gold a room invitation costs for each member it reaches. */
    static final long INVITE_GOLD = 10;

    /** Club members as the club list shows them: each with her role in the room and the id she is removed by. */
    @SuppressWarnings("unchecked")
    private static List<Object> clubMembers(Store s, Store.Room r, java.util.Collection<String> ids, Store.User viewer) {
        List<Object> out = UserService.usersOf(s, ids, viewer);
        for (Object o : out) {
            Map<String, Object> v = (Map<String, Object>) o;
            v.put("role", r.role((String) v.get("userId")));
            v.put("clubJoinId", r.roomId + ":" + v.get("userId"));
        }
        return out;
    }

    /** The room's club members who are online and not in the room, the sender left out. */
    private static List<Store.User> clubOnline(Store s, Store.Room r, Store.User me) {
        List<Store.User> out = new ArrayList<>();
        for (String id : r.club) {
            Store.User u = s.users.get(id);
            if (u != me && s.online(u) && !r.online.contains(id)) out.add(u);
        }
        return out;
    }

    /**
     * Tells a user something as the server's system notice, a signal that the app acts on and that no message list
     * keeps: in the IM the user's sign-ins name, a NIM custom notification from the system account 00000000, or a
     * Tencent IM online-only custom message 306 from it.
     */
    static void notice(Store.User to, Map<String, Object> data) {
        if (to.imType == 1) {
            com.netease.nimlib.server.NimServer.sendCustomNotification(SYSTEM_ACCOUNT, to.userId, BackendServer.GSON.toJson(data));
            return;
        }
        byte[] json = BackendServer.GSON.toJson(m("type", 306, "data", data)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        com.tencent.imsdk.v2.TimServer.sendOnlineMessage(SYSTEM_ACCOUNT, to.userId,
                com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createCustomMessage(json));
    }

    static final String SYSTEM_ACCOUNT = "00000000", FRIEND_REQUESTS = "10009905", MOMENT_NOTICES = "10009906";

    /**
     * Writes a user a text from a service account, in the IM the user's sign-ins name; the Messages tab lists the
     * account's conversation, whose row opens the account's screen (friend requests, moment notices).
     */
    static void tell(Store.User to, String account, String text) {
        if (to.imType == 1) {
            com.netease.nimlib.server.NimServer.deliverMessage(account, com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(to.userId,
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, text));
        } else {
            com.tencent.imsdk.v2.TimServer.sendMessage(account, to.userId, null, com.tencent.imsdk.v2.V2TIMManager.getMessageManager().createTextMessage(text));
        }
    }

    /** Gives the service accounts their accounts, names and pictures on both IM servers. */
    private static void serviceAccounts(Store s) {
        for (String[] a : new String[][]{{FRIEND_REQUESTS, "Friend requests", "friend_requests"}, {MOMENT_NOTICES, "Moment notices", "moment_notices"}}) {
            com.netease.nimlib.server.NimServer.registerAccount(a[0], s.token());
            com.netease.nimlib.server.NimServer.setProfile(a[0], a[1], s.asset(a[2]));
            com.tencent.imsdk.v2.TimServer.registerUser(a[0], s.token());
            com.tencent.imsdk.v2.TimServer.setProfile(a[0], a[1], s.asset(a[2]));
        }
    }

    private static Store.RedEnvelope envelope(Call c) {
        String id = c.need("redEnvelopesId");
        for (Store.Room r : c.s.rooms.values()) for (Store.RedEnvelope e : r.envelopes) if (e.id.equals(id)) return e;
        throw Codes.fail("red envelope does not exist");
    }

    /** A wheel player as RoomWheelUser. */
    private static Map<String, Object> wheelUser(Store s, String id, int weedOut, long bonus) {
        Store.User u = s.users.get(id);
        return m("id", u.userId, "nick", u.nickName, "avatar", s.url(u.headImg), "weedOut", weedOut, "totalBonus", bonus);
    }

    /** The room's new background to its members, as the room's message 78 (ChatRoomBackgroundAttachment) carries it. */
    static void roomBackground(Store s, Store.Room r) {
        roomMessage(r, 78, m("imgUrl", s.roomBg(r)));
    }

    /** Tells the room's members something, as a custom message of this type from the server. */
    static void roomMessage(Store.Room r, int type, Map<String, ?> data) {
        groupMessage(r.roomId, type, data);
    }

    /** A server message of the given type to a Tencent IM group: a room's, or a game table's. */
    static void groupMessage(String groupId, int type, Map<String, ?> data) {
        byte[] json = BackendServer.GSON.toJson(m("type", type, "data", data)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        com.tencent.imsdk.v2.TimServer.sendMessage("admin", null, groupId,
                com.tencent.imsdk.v2.TimServer.appSession().messageManager().createCustomMessage(json));
    }

    private static void wheelJoin(Store.Room r, Store.User u) {
        Store.Wheel w = r.wheel;
        if (w.players.contains(u.userId)) throw Codes.fail("you already joined");
        if (w.players.size() >= w.max) throw Codes.fail("the wheel is full");
        Store.pay(u, "gold", w.price, "lucky wheel ticket");
        w.players.add(u.userId);
    }
}
