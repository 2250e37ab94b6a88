// Stand-in for the app's REST backend: RoomApi's, RoomThemeApi's, the game hall's (SUD / Domino tables), Ludo's and the web games' endpoints.
package com.bribemex.kisslive.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class RoomService {
    private RoomService() {
    }

    static Map<String, Object> theme(Store s, Object[] t, Store.User owner) {
        Long until = owner == null ? null : owner.dress.get((String) t[0]);
        boolean own = (Integer) t[2] == 0 || (until != null && until > System.currentTimeMillis());
        return m("topicId", t[0], "topicName", t[1], "topicPreviewImg", s.asset("theme_" + t[0]), "topicThumbnailImg", s.asset("theme_" + t[0]),
                "topicBgImg", s.asset("theme_bg_" + t[0]), "skinId", t[0], "ownStatus", own ? "1" : "0", "topicType", (Integer) t[2] == 0 ? 1 : 2,
                "expireTime", until == null ? 0L : until, "chatSeatNum", 10, "isShowAuditorium", 1, "wheatConfig", SEATS);
    }

    /** Where the theme puts its 10 seats on a 375 x 300 stage: the host's seat on top, two rows below. */
    static final String SEATS;

    static {
        List<Object> seats = new ArrayList<>();
        seats.add(m("x", 157.5, "y", 10.0, "w", 60.0, "h", 60.0, "type", "2", "num", "0", "anim", 0));
        for (int i = 1; i < 10; i++) {
            int col = (i - 1) % 5, row = (i - 1) / 5;
            seats.add(m("x", 17.5 + col * 70.0, "y", 100.0 + row * 95.0, "w", 60.0, "h", 60.0, "type", "1", "num", String.valueOf(i), "anim", 0));
        }
        SEATS = BackendServer.GSON.toJson(m("size", m("w", 375.0, "h", 300.0), "seat", seats));
    }

    private static Object[] themeRow(String id) {
        for (Object[] t : Catalog.THEMES) if (t[0].equals(id)) return t;
        throw Codes.fail("theme does not exist");
    }

    static List<Map<String, Object>> tablesOf(Store s, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Table t : s.tables.values()) if (type.isEmpty() || type.equals(t.type)) out.add(tableView(s, t, null));
        return out;
    }

    static Map<String, Object> tableView(Store s, Store.Table t, Store.User viewer) {
        Map<String, Object> seatMap = new LinkedHashMap<>();
        List<Object> seatList = new ArrayList<>();
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] == null) continue;
            Store.User u = s.users.get(t.seats[i]);
            seatMap.put(String.valueOf(i), seat(s, t, u));
            seatList.add(m("seatId", i, "tableId", t.tableId, "userId", u.userId, "identityId", u.identityId, "nickName", u.nickName,
                    "headImage", s.url(u.headImg)));
        }
        String pot = String.valueOf(t.gold * t.seatsNum);
        Map<String, Object> cfg = m("seats", t.seatsNum, "ticket", t.gold, "rewardGolds", pot, "rewardGoldsJson", pot);
        return m("tableId", t.tableId, "roomId", t.roomId, "gameTableType", t.type, "gameType", t.type, "tableStatus", t.status,
                "seatsNum", t.seatsNum, "onSeatNum", t.taken(), "seatDetailMap", seatMap, "tableSeatUserDetailList", seatList,
                "gameTableConfig", cfg, "userRole", viewer == null ? "2" : viewer.userId.equals(t.ownerId) ? "0" : t.seatOf(viewer.userId) >= 0 ? "1" : "2",
                "config", m("chessNum", t.chessNum, "item", t.item, "mode", t.mode), "netEaseRoomId", t.roomId,
                "sudTechRoomInfo", m("roomId", t.tableId, "mgId", Catalog.mgId(t.type), "roundId", t.tableId));
    }

    /**
     * The table's seats as its game room's queue carries them, each seat's number to a DominoJoinRoom as JSON: a player's
     * ids, name and picture, "-1" for a locked seat and {} for a free one, so a seat a player left reads free again; and
     * under "tableStatus" the table's status as text (PREPARING, RUNNING), whose turn to RUNNING starts the game on the panel.
     */
    static Map<String, String> tableQueue(Store s, Store.Table t) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < t.seats.length; i++) {
            Store.User u = t.seats[i] == null ? null : s.users.get(t.seats[i]);
            out.put(String.valueOf(i), BackendServer.GSON.toJson(u != null ? seat(s, t, u) : t.locked.contains(i) ? m("userId", "-1") : m()));
        }
        out.put("tableStatus", t.status);
        return out;
    }

    /** A player on the table's seat, as its seat map and its game room's queue carry her. */
    private static Map<String, Object> seat(Store s, Store.Table t, Store.User u) {
        return m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName,
                "headImage", s.url(u.headImg), "role", u.userId.equals(t.ownerId) ? "owner" : "player");
    }

    /** The table's players hear its seats as its game room's queue: NIM's queue update, Tencent IM's message 302. */
    private static void pushTable(Store s, Store.Table t) {
        Map<String, String> q = tableQueue(s, t);
        com.netease.nimlib.server.NimServer.batchUpdateQueue(t.tableId, q);
        ChatRoomService.groupMessage(t.tableId, 302, q);
    }

    private static Store.Table table(Call c) {
        Store.Table t = c.s.tables.get(c.need("tableId"));
        if (t == null) throw Codes.fail("game table does not exist");
        return t;
    }

    private static void sit(Store.Table t, Store.User u, int seat) {
        if (t.seatOf(u.userId) >= 0) return;
        if (seat < 0) for (int i = 0; i < t.seats.length && seat < 0; i++) if (t.seats[i] == null && !t.locked.contains(i)) seat = i;
        if (seat < 0 || seat >= t.seats.length) throw Codes.fail("no free seat");
        if (t.seats[seat] != null || t.locked.contains(seat)) throw Codes.fail("the seat is taken");
        Store.pay(u, "gold", t.gold, "game ticket");
        t.seats[seat] = u.userId;
    }

    private static void stand(Store.Table t, Store.User u) {
        int i = t.seatOf(u.userId);
        if (i < 0) return;
        t.seats[i] = null;
        u.gold += t.gold;
    }

    /**
     * Ends the table: each seated player's stake comes back and it leaves the hall; the room's members hear the game
     * closed as the server's room message 291, which closes its panel.
     */
    static void endTable(Store s, Store.Table t) {
        for (String id : t.seats) if (id != null) stand(t, s.users.get(id));
        t.status = "CLOSED";
        s.tables.remove(t.tableId);
        Store.Room r = s.rooms.get(t.roomId);
        if (r != null) ChatRoomService.roomMessage(r, 291, m());
    }

    static final int HORN_PACK = 5;

    /** Tells the user their horn count (system notice 153), as the app keeps it from the login until then. */
    private static void hornCount(Store.User u) {
        ChatRoomService.notice(u, m("msgType", "153", "loudspeakerNum", u.bag.getOrDefault("p4", 0)));
    }

    static void register(BackendServer b) {
        b.on("/api/more/networkDetection", c -> {
            // each probe sends nothing; the finished detection sends its whole report
            if (!c.str("detectionResult").isEmpty()) c.s.detections.add(m("from", c.user == null ? "" : c.user.userId, "report", c.str("detectionResult")));
            return null;
        });
        b.on("/api/chatRoom/closeRecommend", c -> {
            List<Object> rooms = new ArrayList<>();
            for (Store.Room r : c.s.openRooms()) if (!r.roomId.equals(c.str("roomId")) && rooms.size() < 6) rooms.add(c.s.roomView(r, c.me()));
            return m("roomList", rooms, "userList", List.of());
        });
        b.on("/api/gift/header", c -> {
            Map<String, Long> rank = c.s.giftRanking.getOrDefault(c.need("giftId"), Map.of());
            String top = null;
            long best = 0;
            for (Map.Entry<String, Long> e : rank.entrySet()) {
                if (e.getKey().startsWith("from:") && e.getValue() > best) {
                    best = e.getValue();
                    top = e.getKey().substring(5);
                }
            }
            // a described gift's route: its page (NavUtil's banner type 1); with a banner, its picture and the words its Details show
            String[] d = Catalog.giftDesc(c.str("giftId"));
            Map<String, Object> route = d == null ? null
                    : m("bannerType", "1", "bannerUrl", c.s.baseUrl + "/static/gift_" + ((String) Catalog.gift(d[0])[1]).replace(' ', '_') + ".html");
            if (d != null && d.length > 2) route.putAll(m("bannerImg", c.s.baseUrl + "/static/gift_banner_" + d[0] + ".svga", "bannerImgDesc", d[1]));
            return m("userInfo", top == null ? null : c.s.userView(c.s.users.get(top), c.me()), "closeGiftBanner",
                    c.me().tasksDone.contains("banner:" + c.str("giftId")) ? "1" : "0", "giftDesc", d == null ? "" : d[1], "giftDescRoute", route,
                    "insertTime", 1L);
        });
        b.on("/api/gift/closeBanner", c -> {
            c.me().tasksDone.add("banner:" + c.need("giftId"));
            return null;
        });
        b.on("/api/gift/ranking", c -> {
            Object[] g = Catalog.gift(c.need("giftId"));
            if (g == null) throw Codes.fail("gift does not exist");
            Map<String, Long> rank = c.s.giftRanking.getOrDefault(c.str("giftId"), Map.of());
            // type "1" counts this week's sends, "2" last week's
            boolean last = "2".equals(c.str("type"));
            String week = Store.week(last ? 1 : 0);
            List<Map.Entry<String, Long>> es = new ArrayList<>();
            for (Map.Entry<String, Long> e : rank.entrySet()) if (e.getKey().startsWith(week)) es.add(e);
            es.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
            List<Object> users = new ArrayList<>();
            String mine = "0";
            for (Map.Entry<String, Long> e : es) {
                Store.User u = c.s.users.get(e.getKey().substring(week.length()));
                Map<String, Object> v = c.s.userView(u, c.me());
                v.put("giftNum", String.valueOf(e.getValue()));
                users.add(v);
                if (u == c.me()) mine = String.valueOf(users.size());
            }
            // this week's Rush shows to all but the first, with the gifts that take her one past the first's count
            boolean rush = !last && !"1".equals(mine);
            long top = es.isEmpty() ? 0 : es.get(0).getValue();
            return m("userInfo", users, "ranking", mine, "showButton", rush ? "1" : "0", "imgUrl", c.s.asset("gift_" + c.str("giftId")),
                    "rushNum", rush ? (int) (top - rank.getOrDefault(week + c.me().userId, 0L) + 1) : 0,
                    "webUrl", c.s.baseUrl + "/static/gift_ranking_" + ((String) g[1]).replace(' ', '_') + ".html");
        });
        // A horn is sold in packs of HORN_PACK for the pack's gold price (the app's prompt: "Buy num horn(s) for price gold?").
        b.on("/api/loudspeaker/price", c -> m("price", (Integer) Catalog.prop("p4")[3] * HORN_PACK, "num", HORN_PACK));
        b.on("/api/loudspeaker/buy", c -> {
            int packs = Math.max(1, c.num("num", HORN_PACK) / HORN_PACK);
            Store.pay(c.me(), "gold", (long) (Integer) Catalog.prop("p4")[3] * HORN_PACK * packs, "horn");
            c.me().bag.merge("p4", HORN_PACK * packs, Integer::sum);
            hornCount(c.me());
            return null;
        });
        b.on("/api/loudspeaker/msg", c -> {
            Store.User u = c.me();
            int have = u.bag.getOrDefault("p4", 0);
            if (have <= 0) throw new ApiError(Codes.BALANCE_NOT_ENOUGH, "buy a horn first");
            for (String w : Catalog.WORDS) if (c.str("msg").toLowerCase().contains(w)) throw Codes.fail("contains a sensitive word");
            u.bag.put("p4", have - 1);
            hornCount(u);
            // every signed-in user hears the horn (system notice 154, its text in Base64), with the room it was sent from
            String text = java.util.Base64.getEncoder().encodeToString(c.str("msg").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (Store.User to : c.s.users.values()) {
                if (c.s.online(to)) ChatRoomService.notice(to, m("msgType", "154", "msg", text, "roomId", c.str("roomId"), "userEntity", c.s.brief(u)));
            }
            return null;
        });

        // ---- room themes
        b.on("/api/chatRoomTopic/listTopic", c -> {
            List<Object> mine = new ArrayList<>(), rec = new ArrayList<>();
            Store.Room r = c.room();
            Store.User owner = c.s.users.get(r.ownerId);
            // all themes are active until the soonest end among them (buyVip gives each the same end), in ms as the app reads it
            long vipUntil = Long.MAX_VALUE;
            for (Object[] t : Catalog.THEMES) {
                Map<String, Object> v = theme(c.s, t, owner);
                ("1".equals(v.get("ownStatus")) ? mine : rec).add(v);
                vipUntil = Math.min(vipUntil, (Long) v.get("expireTime"));
            }
            return m("mineList", mine, "recommendList", rec, "topicVipRemainingTime", Math.max(0L, vipUntil - System.currentTimeMillis()),
                    "topicVipConfigDay", 30, "topicVipConfigGold", 3000);
        });
        b.on("/api/chatRoomTopic/list", c -> {
            List<Object> out = new ArrayList<>();
            for (Object[] t : Catalog.THEMES) out.add(theme(c.s, t, c.s.users.get(c.room().ownerId)));
            return m("topicList", out);
        });
        b.on("/api/chatRoomTopicPrice/list", c -> {
            Object[] t = themeRow(c.need("topicId"));
            List<Object> out = new ArrayList<>();
            for (int days : new int[]{7, 30}) {
                out.add(m("topicPriceId", t[0] + ":" + days, "topicId", t[0], "name", t[1], "day", String.valueOf(days),
                        "priceDayDesc", days + " days", "price", (Integer) t[2] * days / 7));
            }
            return m("topicPriceList", out);
        });
        b.on("/api/chatRoomTopic/buy", c -> {
            String[] p = c.need("topicPriceId").split(":");
            Object[] t = themeRow(p[0]);
            int days = p.length > 1 ? Integer.parseInt(p[1]) : 7;
            Store.pay(c.me(), "gold", (long) (Integer) t[2] * days / 7, "theme " + t[1]);
            long until = Math.max(System.currentTimeMillis(), c.me().dress.getOrDefault(p[0], 0L)) + days * 86_400_000L;
            c.me().dress.put(p[0], until);
            return m("topicId", p[0], "expireTime", until);
        });
        b.on("/api/chatRoomTopic/buyVip", c -> {
            Store.pay(c.me(), "gold", 3000, "all themes");
            // each theme's 30 days run from its current end while it is active, as buy adds its days; the answer is the soonest end
            long until = Long.MAX_VALUE;
            for (Object[] t : Catalog.THEMES) {
                long end = Math.max(System.currentTimeMillis(), c.me().dress.getOrDefault((String) t[0], 0L)) + 30 * 86_400_000L;
                c.me().dress.put((String) t[0], end);
                until = Math.min(until, end);
            }
            return m("topicVipRemainingTime", until - System.currentTimeMillis(), "customBackGroundRemainingTime", 0L);
        });
        b.on("/api/chatRoomTopic/change", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            Map<String, Object> v = theme(c.s, themeRow(c.need("topicId")), c.s.users.get(r.ownerId));
            if (!"1".equals(v.get("ownStatus"))) throw Codes.fail("buy this theme first");
            r.topicId = c.str("topicId");
            r.version++;
            // the room's members hear of the new theme as the IM server's queue update (302) with its roomChangeTopic
            String topic = BackendServer.GSON.toJson(m("topicId", r.topicId, "topicSkinId", r.topicId, "roomId", r.roomId, "version", String.valueOf(r.version)));
            ChatRoomService.roomMessage(r, 302, m("roomChangeTopic", topic));
            return null;
        });
        b.on("/api/chatRoomTopic/changeRandomBg", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            r.bgImgId = String.valueOf(1 + c.s.rnd.nextInt(4));
            r.version++;
            ChatRoomService.roomBackground(c.s, r);
            return null;
        });
        b.on("/api/chatRoomTopicSeat/unlock", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            for (Store.Seat s : r.seats) s.locked = false;
            r.version++;
            return null;
        });

        // ---- game hall tables
        b.on("/api/gameHallTable/config", c -> {
            Map<String, Object> rewards = new LinkedHashMap<>();
            String type = c.str("gameTableType");
            // keyed as the start pages read it: game type, players and stake, e.g. "umo_6_500"; a Paid page's stakes
            // are all above 0 (its first is its default), as the Free page opens its free tables with a stake of 0 of its own
            for (int gold : new int[]{100, 500, 1000}) for (int seats : new int[]{2, 3, 4, 6}) {
                rewards.put(type + "_" + seats + "_" + gold, m("gameId", type, "gameType", type, "ticket", gold,
                        "seats", seats, "rewardGolds", gold * seats, "rewardGoldsJson", String.valueOf(gold * seats)));
            }
            return m("gameRule", "Take turns; the first to finish wins the pot.", "configGoldList", List.of("100", "500", "1000"),
                    "configRewardGoldMap", rewards);
        });
        b.on("/api/gameHallTable/create", c -> {
            Store.Room r = c.room();
            for (Store.Table t : c.s.tables.values()) {
                if (t.roomId.equals(r.roomId) && !"CLOSED".equals(t.status)) throw Codes.fail("a game is already open in this room");
            }
            Store.Table t = new Store.Table(Math.max(2, c.num("seatsNum", 4)));
            t.tableId = "tb" + c.s.next();
            t.roomId = r.roomId;
            t.type = c.need("gameTableType");
            t.gold = c.num("gold", 0);
            t.mode = c.num("mode", 0);
            t.chessNum = c.num("chessNum", 0);
            t.item = c.num("item", 0);
            t.ownerId = c.me().userId;
            sit(t, c.me(), c.num("seatIndex", -1));
            c.s.tables.put(t.tableId, t);
            // the table's game room, which each player's app joins: its chat room (NIM) and group (Tencent IM)
            com.netease.nimlib.server.NimServer.createRoom(t.tableId, t.ownerId);
            com.tencent.imsdk.v2.TimServer.createGroup(t.tableId);
            pushTable(c.s, t);
            // the room's members hear of the open game as the server's room message 268, which shows them Play
            ChatRoomService.roomMessage(r, 268, m());
            return tableView(c.s, t, c.me());
        });
        b.on("/api/gameHallTable/joinIn", c -> {
            Store.Table t = table(c);
            return tableView(c.s, t, c.me());
        });
        b.on("/api/gameHallTable/quickMatch", c -> {
            for (Store.Table t : c.s.tables.values()) {
                if (t.type.equals(c.str("gameTableType")) && "PREPARING".equals(t.status) && t.taken() < t.seatsNum) {
                    sit(t, c.me(), -1);
                    pushTable(c.s, t);
                    return tableView(c.s, t, c.me());
                }
            }
            throw Codes.fail("no game to join right now");
        });
        b.on("/api/gameHallTable/seat", c -> {
            Store.Table t = table(c);
            if (!"PREPARING".equals(t.status)) throw Codes.fail("the game has started");
            sit(t, c.me(), c.num("seatNum", -1));
            if (t.taken() == t.seatsNum) t.status = "RUNNING";
            pushTable(c.s, t);
            return null;
        });
        b.on("/api/gameHallTable/quit", c -> {
            Store.Table t = table(c);
            stand(t, c.me());
            pushTable(c.s, t);
            return null;
        });
        b.on("/api/gameHallTable/close", c -> {
            Store.Table t = table(c);
            Store.Room r = c.s.rooms.get(t.roomId);
            if (!t.ownerId.equals(c.me().userId) && (r == null || !r.manager(c.me().userId))) throw Codes.fail("only the host can close the game");
            endTable(c.s, t);
            return null;
        });
        b.on("/api/gameHallTable/kickOut", c -> {
            Store.Table t = table(c);
            if (!t.ownerId.equals(c.me().userId)) throw Codes.fail("only the host can kick players");
            int s = c.num("seatNum", -1);
            if (s >= 0 && s < t.seats.length && t.seats[s] != null) {
                Store.User kicked = c.s.users.get(t.seats[s]);
                stand(t, kicked);
                // the player hears that she was removed as the server's notice 292
                ChatRoomService.notice(kicked, m("msgType", "292"));
            }
            pushTable(c.s, t);
            return null;
        });
        b.on("/api/gameHallTable/lockSeat", c -> {
            Store.Table t = table(c);
            if (!t.ownerId.equals(c.me().userId)) throw Codes.fail("only the host can lock seats");
            int s = c.num("seatNum", -1);
            if (s < 0 || s >= t.seats.length || t.seats[s] != null) throw Codes.fail("the seat can not be locked");
            t.locked.add(s);
            pushTable(c.s, t);
            return null;
        });
        b.on("/api/gameHallTable/unlockSeat", c -> {
            Store.Table t = table(c);
            if (!t.ownerId.equals(c.me().userId)) throw Codes.fail("only the host can unlock seats");
            t.locked.remove(c.num("seatNum", -1));
            pushTable(c.s, t);
            return null;
        });
        b.on("/api/gameHallTable/inviteFriend", c -> {
            Store.Table t = table(c);
            if (!c.me().friends.contains(c.need("friendUserId"))) throw Codes.fail("you can only invite friends");
            t.ownerId = t.ownerId == null ? c.me().userId : t.ownerId;
            return null;
        });
        b.on("/api/gameHallTable/userInTableInfo", c -> {
            for (Store.Table t : c.s.tables.values()) if (t.seatOf(c.me().userId) >= 0) return tableView(c.s, t, c.me());
            // one seated nowhere hears of the table open in the room she is in, whose game room the app then joins
            for (Store.Table t : c.s.tables.values()) {
                Store.Room r = c.s.rooms.get(t.roomId);
                if (r != null && r.online.contains(c.me().userId)) return tableView(c.s, t, c.me());
            }
            return m();
        });
        b.on("/api/gameHallTable/listPage", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : tablesOf(c.s, c.str("gameTableType"))) out.add(t);
            return m("content", c.page(out));
        });
        b.on("/api/gameHallTable/listPageByRoom", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Table t : c.s.tables.values()) if (t.roomId.equals(c.str("roomId"))) out.add(tableView(c.s, t, c.me()));
            return m("content", c.page(out));
        });
        b.on("/api/gameHallTable/entrance", c -> {
            boolean show = false;
            for (Store.Table t : c.s.tables.values()) show |= t.roomId.equals(c.str("roomId"));
            return m("show", show);
        });
        b.on("/api/gameHallTable/playFriend", c -> {
            List<Object> out = new ArrayList<>();
            for (String id : c.me().friends) {
                Store.User u = c.s.users.get(id);
                out.add(m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName, "headImage", c.s.url(u.headImg)));
            }
            return m("playFriendList", out);
        });
        b.on("/api/sudTech/getCode", c -> m("code", ApiCrypto.md5(c.me().token + "sud"), "expireTime", System.currentTimeMillis() + 3_600_000L));
        b.on("/api/baishun/getConfig", c -> m("content", m("appChannel", "kiss_live", "appId", 1L, "userId", c.me().userId,
                "code", ApiCrypto.md5(c.me().token + "bs"), "roomId", "", "gameMode", "3", "language", c.me().language, "gsp", 101,
                "gameConfig", m("sceneMode", 0, "currencyIcon", c.s.asset("gold")))));
        b.on("/api/baishun/getGameInfo", c -> m("content", m("gameId", c.str("gameId"), "name", "Game " + c.str("gameId"),
                "downloadUrl", c.s.baseUrl + "/static/game_" + c.str("gameId") + ".zip", "previewUrl", c.s.asset("game_" + c.str("gameId")),
                "gameMode", "3", "gameOrientation", 1, "gameVersion", "1", "safeHeight", 1000)));
        b.on("/api/yomi/getGameInfo", c -> m("yomiConfig", "{\"roomId\":\"" + c.str("roomId") + "\",\"gameId\":\"" + c.str("gameId") + "\"}",
                "yomiDownloadUrl", c.s.baseUrl + "/static/yomi_" + c.str("gameId") + ".html"));

        // ---- Ludo
        b.on("/api/ludo/public", c -> {
            Store.Ludo l = c.room().ludo;
            return m("status", l == null || l.open ? "1" : "0");
        });
        b.on("/api/ludo/authorize", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            if (r.ludo == null) r.ludo = new Store.Ludo();
            r.ludo.open = "1".equals(c.str("status"));
            return null;
        });
        b.on("/api/ludo/create", c -> {
            Store.Room r = c.room();
            if (r.ludo != null && !"created".equals(r.ludo.status) && !"over".equals(r.ludo.status)) throw Codes.fail("a Ludo game is running");
            boolean open = r.ludo == null || r.ludo.open;
            r.ludo = new Store.Ludo();
            r.ludo.open = open;
            r.ludo.num = Math.max(2, Math.min(4, c.num("num", 4)));
            Long seed = Long.getLong(LUDO_SEED_PROPERTY);
            r.ludo.rolls = seed == null ? c.s.rnd : new java.util.Random(seed);
            String token = ludoJoin(c, r);
            ludoChanged(c.s, r);
            return m("token", token);
        });
        b.on("/api/ludo/join", c -> {
            Store.Room r = c.room();
            if (r.ludo == null || r.ludo.num == 0) throw Codes.fail("no Ludo game in this room");
            String token = ludoJoin(c, r);
            ludoChanged(c.s, r);
            return m("token", token);
        });
        b.on("/api/ludo/start", c -> {
            Store.Ludo l = ludo(c);
            if (!"created".equals(l.status)) throw Codes.fail("the game has started");
            if (l.tokens.size() < 2) throw Codes.fail("at least 2 players are needed");
            l.status = "running";
            l.turn = l.tokens.keySet().iterator().next();
            ludoChanged(c.s, c.room());
            return null;
        });
        b.on("/api/ludo/dice", c -> {
            Store.Ludo l = ludo(c);
            if (!"running".equals(l.status) || !c.me().userId.equals(l.turn) || l.dice != 0) throw Codes.fail("it is not your turn");
            l.dice = 1 + l.rolls.nextInt(6);
            ludoChanged(c.s, c.room());
            return m("dice", l.dice);
        });
        b.on("/api/ludo/chess", c -> {
            Store.Ludo l = ludo(c);
            if (!c.me().userId.equals(l.turn) || l.dice == 0) return m("errorCode", 1);
            int[] pos = l.chess.get(c.me().userId);
            int id = c.num("chessId", 0);
            if (id < 0 || id >= 4 || c.num("dice", l.dice) != l.dice) return m("errorCode", 2);
            // the app computes the piece's new place on the board (x, y); a piece at an end cell next to the centre is home
            pos[2 * id] = c.num("x", pos[2 * id]);
            pos[2 * id + 1] = c.num("y", pos[2 * id + 1]);
            boolean won = true;
            for (int i = 0; i < 4; i++) won &= Math.abs(pos[2 * i]) + Math.abs(pos[2 * i + 1]) == 1;
            if (won) ludoOver(c.s, c.room(), c.me().userId);
            else if (l.dice != 6) l.turn = ludoNext(l);
            l.dice = 0;
            ludoChanged(c.s, c.room());
            return m("errorCode", 0);
        });
        b.on("/api/ludo/exit", c -> {
            Store.Room r = c.room();
            Store.Ludo l = ludo(c);
            String me = c.me().userId;
            l.tokens.remove(me);
            if (!"running".equals(l.status)) {
                l.chess.remove(me);
                for (int i = 0; i < 4; i++) if (me.equals(l.seats[i])) l.seats[i] = null;
            } else if (l.tokens.size() < 2) {
                ludoOver(c.s, r, l.tokens.isEmpty() ? null : l.tokens.keySet().iterator().next());
            } else if (me.equals(l.turn)) {
                l.turn = ludoNext(l);
                l.dice = 0;
            }
            ludoChanged(c.s, r);
            return null;
        });
        b.on("/api/ludo/kick", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            if (r.ludo != null && "created".equals(r.ludo.status)) {
                r.ludo.tokens.remove(c.need("userId"));
                r.ludo.chess.remove(c.str("userId"));
                for (int i = 0; i < 4; i++) if (c.str("userId").equals(r.ludo.seats[i])) r.ludo.seats[i] = null;
                ludoChanged(c.s, r);
            }
            return null;
        });
        b.on("/api/ludo/rank", c -> {
            // the players of finished Ludo games by the points those games gave them, the most first (the first to reach them first);
            // the user's own row, with their place ("-" before they played)
            List<String> ids = new ArrayList<>(c.s.ludoPoints.keySet());
            ids.sort(Comparator.comparingLong((String id) -> c.s.ludoPoints.get(id)).reversed());
            List<Object> out = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> v = c.s.userView(c.s.users.get(id), c.me());
                v.put("score", String.valueOf(c.s.ludoPoints.get(id)));
                out.add(v);
            }
            Map<String, Object> mine = c.s.userView(c.me(), c.me());
            mine.put("score", String.valueOf(c.s.ludoPoints.getOrDefault(c.me().userId, 0L)));
            int place = ids.indexOf(c.me().userId);
            mine.put("ranking", place < 0 ? "-" : String.valueOf(place + 1));
            return m("rankingList", c.page(out), "userData", mine);
        });
    }

    private static String ludoJoin(Call c, Store.Room r) {
        Store.Ludo l = r.ludo;
        String token = l.tokens.get(c.me().userId);
        if (token != null) return token;
        if (!"created".equals(l.status)) throw Codes.fail("the game has started");
        if (l.tokens.size() >= l.num) throw Codes.fail("the game is full");
        token = c.s.token();
        l.tokens.put(c.me().userId, token);
        l.chess.put(c.me().userId, new int[8]); // every piece at home, the board's centre (0, 0)
        for (int i = 0; i < l.num; i++) {
            if (l.seats[i] == null) {
                l.seats[i] = c.me().userId;
                break;
            }
        }
        return token;
    }

    /** The next player still in the game after the one whose turn it is, in seat order. */
    private static String ludoNext(Store.Ludo l) {
        int at = java.util.Arrays.asList(l.seats).indexOf(l.turn);
        for (int k = 1; k <= 4; k++) {
            String id = l.seats[(at + k) % 4];
            if (id != null && l.tokens.containsKey(id)) return id;
        }
        return l.turn;
    }

    /**
     * The game is over: the winner ranks first, then the others still playing by seat, then those who left (isEsc); the room
     * hears the ranking (message 251). Each player who stayed scores 10 points for each player ranked below; one who left, 0;
     * the points add to each player's total in the Ludo ranking.
     */
    private static void ludoOver(Store s, Store.Room r, String winner) {
        Store.Ludo l = r.ludo;
        l.status = "over";
        l.turn = null;
        if (winner != null) l.rank.add(winner);
        for (String id : l.seats) if (id != null && !l.rank.contains(id) && l.tokens.containsKey(id)) l.rank.add(id);
        int stayed = l.rank.size();
        for (String id : l.seats) if (id != null && !l.rank.contains(id)) l.rank.add(id);
        List<Object> rank = new ArrayList<>();
        for (String id : l.rank) {
            Map<String, Object> v = s.userView(s.users.get(id), null);
            long score = rank.size() < stayed ? 10L * (l.rank.size() - 1 - rank.size()) : 0;
            v.put("score", String.valueOf(score));
            v.put("isEsc", rank.size() >= stayed);
            s.ludoPoints.merge(id, score, Long::sum);
            rank.add(v);
        }
        ChatRoomService.signal(r, s.users.get(r.ownerId), 251, m("rank", BackendServer.GSON.toJson(rank)));
    }

    /**
     * The room hears its Ludo game's new state with its queue. Each new turn and each roll starts a time, after which the
     * player whose turn it is passes it on: a roll that leaves no piece to move shows for a second; otherwise the app counts
     * 10 down to 0, a second each, and then hosts its own player, who is given a second more to play
     * ({@value #LUDO_TURN_PROPERTY} sets these 12 seconds for a run); after a roll that moves a piece, the app starts its
     * count when the roll's animation ends, so the time is a second longer.
     */
    private static void ludoChanged(Store s, Store.Room r) {
        r.version++;
        ChatRoomService.pushQueue(s, r);
        Store.Ludo l = r.ludo;
        if (!"running".equals(l.status) || (l.turn + ":" + l.dice).equals(l.timed)) return;
        l.timed = l.turn + ":" + l.dice;
        int at = ++l.turns;
        BackendServer.later(s, l.dice != 0 && !ludoMovable(l) ? 1000 : Integer.getInteger(LUDO_TURN_PROPERTY, 12) * 1000L + (l.dice != 0 ? 1000 : 0), () -> {
            if (r.ludo != l || l.turns != at || !"running".equals(l.status)) return;
            l.turn = ludoNext(l);
            l.dice = 0;
            ludoChanged(s, r);
        });
    }

    /** The system properties that set a Ludo turn's time in seconds, and a seed from which each game's dice fall the same way, for a run. */
    static final String LUDO_TURN_PROPERTY = "kisslive.stub.ludoTurnSeconds", LUDO_SEED_PROPERTY = "kisslive.stub.ludoSeed";
    /** The board's places where pieces of any seats may stand together (the app's CoordinateUtil). */
    private static final List<String> LUDO_SAFE = List.of("-5,-1", "-6,1", "-1,5", "1,6", "5,1", "6,-1", "-1,-6", "1,-5");

    /** Whether the roll moves a piece of the player whose turn it is, as the app's board counts it (CoordinateUtil.canMoveSteps). */
    private static boolean ludoMovable(Store.Ludo l) {
        int seat = java.util.Arrays.asList(l.seats).indexOf(l.turn);
        int[] pos = l.chess.get(l.turn);
        for (int k = 0; k < 4; k++) if (ludoStep(l, seat, pos[2 * k], pos[2 * k + 1], l.dice) != null) return true;
        return false;
    }

    /**
     * Where a piece of this seat lands after these steps, or null if it can't move: it leaves home only on a 6, onto its seat's
     * start; it ends exactly on its lane's last place; off the safe places, it can't land where two or more pieces of other
     * seats stand.
     */
    private static int[] ludoStep(Store.Ludo l, int seat, int x, int y, int steps) {
        if (x == 0 && y == 0) return steps == 6 ? ludoNextPlace(0, 0, seat) : null;
        int[] at = {x, y};
        for (int i = 0; i < steps && at != null; i++) at = ludoNextPlace(at[0], at[1], seat);
        if (at == null || LUDO_SAFE.contains(at[0] + "," + at[1])) return at;
        int others = 0;
        for (int i = 0; i < 4; i++) {
            int[] p = i == seat || l.seats[i] == null ? null : l.chess.get(l.seats[i]);
            for (int k = 0; p != null && k < 4; k++) if (p[2 * k] == at[0] && p[2 * k + 1] == at[1]) others++;
        }
        return others > 1 ? null : at;
    }

    /** The next place forward for a piece of this seat (the app's CoordinateUtil.getNext): round the board, then into the seat's own lane; null past its end. */
    private static int[] ludoNextPlace(int x, int y, int seat) {
        if (x == 0 && y == 0) return seat == 1 ? new int[]{-6, 1} : seat == 2 ? new int[]{1, 6} : seat == 3 ? new int[]{6, -1} : new int[]{-1, -6};
        if (seat == 0 && x == 0 && y < -1) return new int[]{0, y + 1};
        if (seat == 1 && y == 0 && x < -1) return new int[]{x + 1, 0};
        if (seat == 2 && x == 0 && y > 1) return new int[]{0, y - 1};
        if (seat == 3 && y == 0 && x > 1) return new int[]{x - 1, 0};
        if (x == 0) return y == -7 ? new int[]{-1, -7} : y == 7 ? new int[]{1, 7} : null;
        if (y == 0) return x == -7 ? new int[]{-7, 1} : x == 7 ? new int[]{7, -1} : null;
        if (y < -1) return x < 0 ? (y == -2 ? new int[]{-2, -1} : new int[]{x, y + 1}) : (y == -7 ? new int[]{0, -7} : new int[]{x, y - 1});
        if (y > 1) return x < 0 ? (y == 7 ? new int[]{0, 7} : new int[]{x, y + 1}) : (y == 2 ? new int[]{2, 1} : new int[]{x, y - 1});
        if (y == 1) return x < 0 ? (x == -2 ? new int[]{-1, 2} : new int[]{x + 1, 1}) : (x == 7 ? new int[]{7, 0} : new int[]{x + 1, 1});
        return x < 0 ? (x == -7 ? new int[]{-7, 0} : new int[]{x - 1, -1}) : (x == 2 ? new int[]{1, -2} : new int[]{x - 1, -1});
    }

    /**
     * The room's Ludo game as its queue carries it, each entry a JSON object: the state (ludoState: 1 created, 2 running, 3 over), each seat's player
     * (player_0..3: y 0 no seat in this game, 1 free, 2 taken, 3 left; l "1" the creator; r the place once over), each piece's
     * place (chess_seat_piece: x, y) and whose turn it is (curU: u, the seat i, n 1 to roll or 2 to move, d the dice rolled; {} no one's).
     */
    static Map<String, String> ludoQueue(Store s, Store.Room r) {
        Map<String, String> out = new LinkedHashMap<>();
        Store.Ludo l = r.ludo;
        if (l == null || l.num == 0) return out;
        boolean over = "over".equals(l.status);
        out.put("ludoState", BackendServer.GSON.toJson(m("ludoState", "created".equals(l.status) ? "1" : over ? "3" : "2")));
        for (int i = 0; i < 4 && !over; i++) {
            Store.User u = l.seats[i] == null ? null : s.users.get(l.seats[i]);
            out.put("player_" + i, BackendServer.GSON.toJson(u == null ? m("i", i, "y", i < l.num ? 1 : 0)
                    : m("u", u.userId, "name", u.nickName, "avator", s.url(u.headImg), "i", i, "y", l.tokens.containsKey(u.userId) ? 2 : 3,
                    "l", i == 0 ? "1" : "0", "r", 0)));
            int[] pos = u == null ? new int[8] : l.chess.get(u.userId);
            for (int k = 0; k < 4 && u != null; k++) out.put("chess_" + i + "_" + k, BackendServer.GSON.toJson(m("x", pos[2 * k], "y", pos[2 * k + 1])));
        }
        int turnSeat = java.util.Arrays.asList(l.seats).indexOf(l.turn);
        out.put("curU", l.turn == null ? "{}" : BackendServer.GSON.toJson(m("u", l.turn, "i", turnSeat, "n", l.dice == 0 ? 1 : 2,
                "d", l.dice == 0 ? List.of() : List.of(l.dice))));
        return out;
    }

    private static Store.Ludo ludo(Call c) {
        Store.Room r = c.room();
        Store.Ludo l = r.ludo;
        if (l == null || !c.need("token").equals(l.tokens.get(c.me().userId))) throw Codes.fail("you are not in this Ludo game");
        return l;
    }
}
