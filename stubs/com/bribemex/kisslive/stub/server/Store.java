// Stand-in for the app's REST backend: all server state in memory (accounts, rooms, wallets, moments, events) and the startup catalogs.
package com.bribemex.kisslive.stub.server;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import static com.bribemex.kisslive.stub.server.Call.m;

final class Store {
    final String baseUrl;
    final SecureRandom rnd = new SecureRandom();
    BiConsumer<String, String> codeListener = (to, code) -> { };

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String[]> relationInvites = new HashMap<>(); // inviteId -> {fromUserId, toUserId, goodsId, expire time}
    final Map<String, String> phones = new HashMap<>();   // areaCode|phone -> userId
    final Map<String, String> emails = new HashMap<>();   // e-mail -> userId
    final Map<String, String> thirdParty = new HashMap<>(); // type|openId -> userId
    final Map<String, String> codes = new HashMap<>();    // phone or mail key -> last code sent
    final Map<String, Integer> sendCounts = new HashMap<>();
    final Map<String, float[]> captchas = new HashMap<>(); // captcha token -> {target x}
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<FriendApply> applies = new ArrayList<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> momentMsgs = new HashMap<>();
    final Map<String, WarmUp> warmUps = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> giftRanking = new HashMap<>(); // giftId -> "from:" / "to:" / week(n) + userId -> count
    final Map<String, Long> redEnvelopeGiven = new HashMap<>(); // userId -> diamonds given out
    final Map<String, Long> ludoPoints = new LinkedHashMap<>(); // userId -> the points their finished Ludo games gave them
    final Map<String, Object> objects = new HashMap<>();   // object store: bucket/key -> byte[]
    final Map<String, String> objectNames = new HashMap<>(); // last path segment -> bucket/key
    final Map<String, Table> tables = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> pkInvites = new LinkedHashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> behaviors = new ArrayList<>();
    final List<Map<String, Object>> referrers = new ArrayList<>(); // install referrers the app reported
    final List<Map<String, Object>> detections = new ArrayList<>(); // network detection reports
    int seq = 1000;
    long version = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String next() {
        return String.valueOf(++seq);
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(rnd.nextInt(16), 16));
        return sb.toString();
    }

    String newCode() {
        return String.format("%04d", rnd.nextInt(10_000));
    }

    static String phoneKey(String areaCode, String phone) {
        return "sms:" + areaCode.replace("+", "") + "|" + phone;
    }

    void sendCode(String key, String to) {
        String code = newCode();
        codes.put(key, code);
        sendCounts.merge(key, 1, Integer::sum);
        codeListener.accept(to, code);
    }

    void checkCode(String key, String code) {
        String want = codes.get(key);
        if (want == null || !want.equals(code)) throw Codes.fail("verification code is wrong");
    }

    /** A static asset of the catalogs: served by the object store as a plain placeholder image. */
    String asset(String name) {
        return baseUrl + "/static/" + name + ".png";
    }

    /** The URL of an uploaded file named by its last path segment; other values are kept as they are. */
    String url(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        String key = objectNames.get(name.substring(name.lastIndexOf('/') + 1));
        return key == null ? name : baseUrl + "/" + key;
    }

    // ------------------------------------------------------------------ entities

    static final class User {
        String userId, identityId, nickName = "", headImg = "", sex = "", birthday = "", hometownId = "", descr = "";
        String phone = "", areaCode = "", email = "", pwd = "", language = "en", voice = "", token, imPwd, imSig, rtcSig;
        String thirdType = "", strangerMsg = "1", lat = "", lng = "", inRoomId = "";
        int duration, svipLevel, incognito = 2, imType = 2; // imType: the IM the app uses for this user (1 NIM, 2 Tencent IM)
        boolean cancelled;
        long gold, diamond, crystal, income, spent, charm, registerTime = System.currentTimeMillis(), lastSeen, svipScore;
        List<String> interests = new ArrayList<>(), purposes = new ArrayList<>();
        List<Map<String, Object>> photoWall = new ArrayList<>();
        final Set<String> follows = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), blacks = new LinkedHashSet<>(),
                shields = new LinkedHashSet<>(), hiddenMoments = new LinkedHashSet<>(), hiddenUsers = new LinkedHashSet<>(),
                roomFollows = new LinkedHashSet<>(), tasksDone = new LinkedHashSet<>(), svipOff = new LinkedHashSet<>();
        final List<long[]> visitors = new ArrayList<>(); // {visitorUserId, time}
        final Map<String, Long> dress = new LinkedHashMap<>();   // dressId -> expire time
        final Map<String, String> wearing = new HashMap<>();     // dress category -> dressId
        final Map<String, String> relations = new LinkedHashMap<>(); // userId -> relation type (CP, FRIEND, BROTHER, SISTERS)
        final Map<String, Long> relationSince = new HashMap<>(); // userId -> when the relation began
        int relationCells = 3; // how many relations other than CP the user can hold
        final Map<String, Integer> bag = new LinkedHashMap<>();  // propId -> count
        final Map<String, Long> contributions = new LinkedHashMap<>(); // sender userId -> worth of the gifts they gave
        final Map<String, Integer> medals = new LinkedHashMap<>(); // medalId -> level
        final List<String> medalsWorn = new ArrayList<>();
        final Map<String, String> devices = new LinkedHashMap<>(); // deviceCode -> model
        final List<Map<String, Object>> ledger = new ArrayList<>(); // wallet history
        final List<Map<String, Object>> orders = new ArrayList<>();

        boolean complete() {
            return !nickName.isEmpty() && !sex.isEmpty() && !birthday.isEmpty();
        }

        int age() {
            try {
                return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
            } catch (Exception e) {
                return 0;
            }
        }

        int relationDays(String userId) {
            return (int) ((System.currentTimeMillis() - relationSince.getOrDefault(userId, System.currentTimeMillis())) / 86_400_000L) + 1;
        }

        int costLevel() {
            return (int) Math.min(50, spent / 1000);
        }

        int receiveLevel() {
            return (int) Math.min(50, charm / 1000);
        }

        void book(String kind, String title, long amount) {
            ledger.add(0, m("kind", kind, "title", title, "amount", amount, "time", System.currentTimeMillis()));
        }
    }

    static final class Seat {
        String userId = "";
        boolean locked, muted;
        long beckoning;
    }

    static final class Room {
        String roomId, identityId, ownerId, name = "", cover = "", announcement = "", greeting = "", tagId = "1",
                country = "", pwd = "", bgImgId = "", topicId = "", autoConnMic = "0", beckoning = "0";
        int typeId = 1, videoMode;
        boolean open = true, privateRoom;
        long created = System.currentTimeMillis(), score, chatClearedAt, version = 1, customBgUntil;
        final Seat[] seats = new Seat[10];
        final Set<String> admins = new LinkedHashSet<>(), online = new LinkedHashSet<>(), queue = new LinkedHashSet<>(),
                followers = new LinkedHashSet<>(), club = new LinkedHashSet<>(), mutedText = new LinkedHashSet<>(),
                mutedMic = new LinkedHashSet<>(), visitors = new LinkedHashSet<>();
        final Map<String, Long> kicked = new LinkedHashMap<>(); // userId -> until
        final List<Map<String, Object>> kickLog = new ArrayList<>();
        final Map<String, Long> cost = new HashMap<>(), popularity = new HashMap<>();
        final Map<String, Integer> effects = new LinkedHashMap<>(), permissions = new LinkedHashMap<>();
        final Map<String, String> config = new LinkedHashMap<>();
        final List<Map<String, Object>> customBgs = new ArrayList<>();
        final List<RedEnvelope> envelopes = new ArrayList<>();
        final List<Map<String, Object>> videos = new ArrayList<>();
        final Map<String, Integer> invitations = new HashMap<>(); // invitationInRoomId -> count
        Map<String, Object> video;
        Wheel wheel;
        Pk pk;
        Ludo ludo;

        Room() {
            for (int i = 0; i < seats.length; i++) seats[i] = new Seat();
        }

        int seatOf(String userId) {
            for (int i = 0; i < seats.length; i++) if (seats[i].userId.equals(userId)) return i;
            return -1;
        }

        /** The user's role in the room as the app reads it: "1" owner, "2" admin, "0" anyone else. */
        String role(String userId) {
            return ownerId.equals(userId) ? "1" : admins.contains(userId) ? "2" : "0";
        }

        boolean manager(String userId) {
            return ownerId.equals(userId) || admins.contains(userId);
        }
    }

    static final class RedEnvelope {
        String id, roomId, senderId, type, pwd;
        long total, left, sentAt, waitMs;
        int count;
        final Map<String, Long> taken = new LinkedHashMap<>();
    }

    static final class Wheel {
        int price, max;
        String state = "open";
        final List<String> players = new ArrayList<>();
        String winner, gameId;
    }

    static final class Pk {
        String pkId, otherRoomId, type;
        long start, end, penaltyEnd; // penaltyEnd: a room PK's punishment phase runs from end to here
        final Map<String, Long> scoreA = new LinkedHashMap<>(), scoreB = new LinkedHashMap<>();
        final List<String> groupA = new ArrayList<>(), groupB = new ArrayList<>(); // team PK seats: a user id, "" free or "lock"
        int personNum; // team PK: seats per team
        final Map<String, Long> got = new LinkedHashMap<>(); // team PK: gift value each member received
    }

    static final class Ludo {
        String status = "created";
        int num;
        final Map<String, String> tokens = new LinkedHashMap<>(); // userId -> token
        final Map<String, int[]> chess = new HashMap<>(); // userId -> its four pieces' board places: x, y of each
        final String[] seats = new String[4]; // seat -> userId; a player who left a running game keeps the seat without a token
        final List<String> rank = new ArrayList<>(); // finishing order, the winner first
        String turn;
        int dice;
        boolean open = true;
        java.util.Random rolls; // the game's dice
        String timed; // the turn and roll ("userId:dice") whose time runs
        int turns; // counts the times started, so a time that runs out knows whether it is still the current one
    }

    /** A game hall table (Domino, Baloot, Ludo via SUD ...) in a room. */
    static final class Table {
        String tableId, roomId, type, status = "PREPARING", ownerId;
        int seatsNum, gold, mode, chessNum, item;
        final String[] seats;
        final Set<Integer> locked = new LinkedHashSet<>();

        Table(int seatsNum) {
            this.seatsNum = seatsNum;
            seats = new String[seatsNum];
        }

        int seatOf(String userId) {
            for (int i = 0; i < seats.length; i++) if (userId.equals(seats[i])) return i;
            return -1;
        }

        int taken() {
            int n = 0;
            for (String x : seats) if (x != null) n++;
            return n;
        }
    }

    static final class FriendApply {
        String id, from, to, content, status = "0";
        long time = System.currentTimeMillis();
    }

    static final class Moment {
        String id, userId, type = "1", text = "", title = "", videoCover = "", topicId = "", location = "", activityId = "";
        List<String> images = new ArrayList<>(), dimensions = new ArrayList<>();
        int visibility, commentPermission, shares;
        long time = System.currentTimeMillis(), videoDuration;
        final Set<String> goods = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        int id;
        String userId, toUserId = "", text;
        long time = System.currentTimeMillis();
        final Set<String> goods = new LinkedHashSet<>();
        final List<Comment> replies = new ArrayList<>();
        boolean blocked;
    }

    static final class WarmUp {
        String id, userId, roomId, type, name, desc, img, language, status = "1";
        long startDt, created = System.currentTimeMillis();
        final Set<String> subs = new LinkedHashSet<>();
        final Map<String, Long> scores = new HashMap<>();
    }

    // ------------------------------------------------------------------ lookups

    User user(String userId) {
        return users.get(userId);
    }

    String newUserId() {
        return String.valueOf(100000 + users.size() + 1);
    }

    User createUser() {
        User u = new User();
        u.userId = newUserId();
        u.identityId = String.valueOf(8000000 + users.size() + 1);
        u.imPwd = token();
        u.headImg = asset("head"); // the default head, until the user saves a picture
        users.put(u.userId, u);
        return u;
    }

    /** Issues a new session for the user: a fresh token and IM signatures. */
    void login(User u) {
        u.token = token();
        u.imSig = token();
        u.rtcSig = token();
        u.lastSeen = System.currentTimeMillis();
        // the IM servers take the same account with the signatures this login hands out
        com.netease.nimlib.server.NimServer.registerAccount(u.userId, u.imPwd);
        com.tencent.imsdk.v2.TimServer.registerUser(u.userId, u.imSig);
    }

    Room roomOf(User owner) {
        for (Room r : rooms.values()) if (r.ownerId.equals(owner.userId)) return r;
        return null;
    }

    boolean online(User u) {
        return u.token != null && System.currentTimeMillis() - u.lastSeen < 10 * 60_000L;
    }

    /** Moves the balance of one currency; a short balance is the app's "balance not enough". */
    /** The key that starts a sender's gift count for the week that began on the Monday n weeks before this one's. */
    static String week(int n) {
        return "week " + LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(n) + ":";
    }

    static void pay(User u, String currency, long amount, String title) {
        if (amount < 0) throw Codes.fail("bad amount");
        if ("gold".equals(currency)) {
            if (u.gold < amount) throw new ApiError(Codes.BALANCE_NOT_ENOUGH, "balance not enough");
            u.gold -= amount;
        } else {
            if (u.diamond < amount) throw new ApiError(Codes.BALANCE_NOT_ENOUGH, "balance not enough");
            u.diamond -= amount;
        }
        u.spent += amount;
        u.book(currency, title, -amount);
    }

    // ------------------------------------------------------------------ views (JSON names of the app's beans)

    Map<String, Object> userView(User u, User viewer) {
        Map<String, Object> v = m("userId", u.userId, "identityId", u.identityId, "shortId", u.identityId,
                "nickName", u.nickName, "headImg", url(u.headImg), "sex", u.sex, "birthday", u.birthday, "age", u.age(),
                "descr", u.descr, "country", country(u.hometownId).get("countryName"), "hometown", country(u.hometownId).get("countryName"),
                "hometownId", u.hometownId, "hometownIcon", country(u.hometownId).get("countryIcon"),
                "hometownAbbreviation", country(u.hometownId).get("hometownAbbreviation"),
                "hometownCircularIcon", country(u.hometownId).get("hometownCircularIcon"),
                "interests", u.interests, "purposes", u.purposes, "photoWall", photoWall(u), "maxPhotoNumber", 9,
                "voiceIntroduction", url(u.voice), "duration", u.duration, "language", u.language,
                "costLevel", u.costLevel(), "receiveLevel", u.receiveLevel(), "charm", u.charm, "costMoney", String.valueOf(u.spent),
                "svipLevel", u.svipLevel, "vipInfo", m("vipLevel", u.svipLevel, "vipMaxLevel", 10, "newExp", u.svipScore, "newExpNext", (u.svipLevel + 1) * 1000L),
                "isOnline", online(u) ? "1" : "0", "onlineDesc", online(u) ? "online" : "offline", "inRoomId", u.inRoomId,
                "fansCount", fans(u).size(), "attentionCount", u.follows.size(), "registerTime", u.registerTime,
                "medals", medalsWorn(u), "ownMedalCount", String.valueOf(u.medals.size()),
                "headDress", worn(u, "head"), "horseDress", worn(u, "horse"), "popDress", worn(u, "pop"), "systemImConfig", u.imType);
        Room own = roomOf(u);
        v.put("roomId", own == null ? "" : own.roomId);
        if (viewer != null && viewer != u) {
            v.put("isAttention", viewer.follows.contains(u.userId) ? "1" : "0");
        }
        if (viewer == u) {
            v.putAll(m("phone", u.phone, "authPhone", u.phone, "email", u.email,
                    "authPwd", u.pwd.isEmpty() ? "" : "1", "gold", u.gold, "diamond", u.diamond, "crystal", u.crystal,
                    "diamondIncome", u.income, "income", (int) u.income, "imPwd", u.imPwd, "tencentImUserSig", u.imSig,
                    "tencentRtcUserSig", u.rtcSig, "tk", u.token, "token", u.token, "threeAccount", u.thirdType,
                    "newVisitorsNum", u.visitors.size()));
        }
        return v;
    }

    Map<String, Object> brief(User u) {
        return m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName, "headImg", url(u.headImg),
                "sex", u.sex, "age", u.age(), "costLevel", u.costLevel(), "receiveLevel", u.receiveLevel(),
                "svipLevel", u.svipLevel, "isOnline", online(u) ? "1" : "0", "inRoomId", u.inRoomId);
    }

    List<Map<String, Object>> photoWall(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : u.photoWall) out.add(m("imgId", p.get("imgId"), "imgPath", url(String.valueOf(p.get("imgPath")))));
        return out;
    }

    List<User> fans(User u) {
        List<User> out = new ArrayList<>();
        for (User x : users.values()) if (x.follows.contains(u.userId)) out.add(x);
        return out;
    }

    Map<String, Object> worn(User u, String type) {
        String id = u.wearing.get(type);
        Map<String, Object> d = id == null ? null : Catalog.dress(this, id);
        return d == null ? null : d;
    }

    List<Map<String, Object>> medalsWorn(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : u.medalsWorn) out.add(Catalog.medal(this, id, u.medals.getOrDefault(id, 1), true));
        return out;
    }

    Map<String, String> country(String id) {
        for (String[] c : Catalog.COUNTRIES) {
            if (c[0].equals(id)) {
                return new LinkedHashMap<>(Map.of("countryId", c[0], "countryName", c[1], "hometownAbbreviation", c[2],
                        "countryIcon", asset("flag_" + c[2]), "hometownCircularIcon", asset("flag_round_" + c[2]), "parent", c[3]));
            }
        }
        return new LinkedHashMap<>(Map.of("countryId", "", "countryName", "", "hometownAbbreviation", "", "countryIcon", "",
                "hometownCircularIcon", "", "parent", ""));
    }

    /** The room's background: the one chosen, or the default (room_bg_0) until one is. */
    String roomBg(Room r) {
        return asset("room_bg_" + (r.bgImgId.isEmpty() ? "0" : r.bgImgId));
    }

    Map<String, Object> roomView(Room r, User viewer) {
        User owner = users.get(r.ownerId);
        Map<String, String> c = country(r.country);
        return m("roomId", r.roomId, "identityId", r.identityId, "roomName", r.name, "roomCover", url(r.cover),
                "roomAnnouncement", r.announcement, "roomGreeting", r.greeting, "roomTag", r.tagId,
                "tagName", Catalog.tagName(r.tagId), "tagColor", Catalog.tagColor(r.tagId), "roomTypeId", r.typeId,
                "managerUserId", r.ownerId, "managerNickName", owner.nickName, "managerHeadImg", url(owner.headImg),
                "onlineUser", r.online.size(), "onlineNum", String.valueOf(r.online.size()), "isPrivate", r.pwd.isEmpty() ? "0" : "1",
                "isAdmin", viewer != null && r.admins.contains(viewer.userId) ? "1" : "0",
                "isAttentionRoom", viewer != null && r.followers.contains(viewer.userId) ? "1" : "0",
                "isAttention", viewer != null && viewer.follows.contains(r.ownerId) ? "1" : "0",
                "isJoinClub", viewer != null && r.club.contains(viewer.userId) ? "1" : "0",
                "hometownAbbreviation", c.get("hometownAbbreviation"), "hometownCircularIcon", c.get("hometownCircularIcon"),
                "channelId", r.roomId, "channelToken", viewer == null ? "" : viewer.rtcSig, "inPk", r.pk == null ? 0 : 1,
                "seatNum", r.seats.length, "svipLevel", owner.svipLevel, "topicId", r.topicId, "currentTime", System.currentTimeMillis(),
                "chatRoomBgImg", roomBg(r), "quickReplyContents", List.of("Hi", "Welcome"));
    }

    Map<String, Object> roomUser(Room r, User u, int seat) {
        Map<String, Object> v = m("userId", u.userId, "shortId", u.identityId, "roomId", r.roomId, "nickName", u.nickName,
                "headImg", url(u.headImg), "gender", u.sex, "age", String.valueOf(u.age()), "vipLevel", u.svipLevel,
                "role", r.role(u.userId),
                "seat", seat < 0 ? "" : String.valueOf(seat), "seatNum", seat, "enterTime", System.currentTimeMillis(),
                "isMicMuted", r.mutedMic.contains(u.userId), "receiveLevel", u.receiveLevel(), "nobility", 0,
                "medals", medalsWorn(u), "vip", String.valueOf(u.svipLevel), "userLabelImageUrl", "", "mountPreview", "",
                "officialImg", "", "weekRanking", 0);
        Map<String, Object> head = worn(u, "head");
        if (head != null) v.put("headDressImageUrl", head.get("imageUrl"));
        return v;
    }

    List<Room> openRooms() {
        List<Room> out = new ArrayList<>();
        for (Room r : rooms.values()) if (r.open) out.add(r);
        out.sort((a, b) -> Integer.compare(b.online.size(), a.online.size()) != 0
                ? Integer.compare(b.online.size(), a.online.size()) : Long.compare(b.created, a.created));
        return out;
    }
}
