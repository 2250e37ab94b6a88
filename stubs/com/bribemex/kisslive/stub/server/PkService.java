// Stand-in for the app's REST backend: PkApi's endpoints (room-vs-room invites and matches, in-room team PK, scores from gifts).
package com.bribemex.kisslive.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class PkService {
    /** How long a room PK's punishment phase lasts once its battle is over. */
    private static final long PENALTY_MS = 60_000;
    /** The system property that sets an in-room team PK's length in seconds for a run (the start screen's choice otherwise). */
    static final String PK_SECONDS_PROPERTY = "kisslive.stub.pkSeconds";

    private PkService() {
    }

    /** A gift sent while a PK runs: the receiver's side scores the value; in a room PK, the room's own side (each room's Pk is its own). */
    static void score(Store.Room r, String from, String to, long value) {
        Store.Pk pk = r.pk;
        if (pk == null || System.currentTimeMillis() > pk.end) return;
        if ("room".equals(pk.type)) {
            pk.scoreA.merge(from, value, Long::sum);
        } else if (pk.groupA.contains(to)) {
            pk.scoreA.merge(from, value, Long::sum);
            pk.got.merge(to, value, Long::sum);
        } else if (pk.groupB.contains(to)) {
            pk.scoreB.merge(from, value, Long::sum);
            pk.got.merge(to, value, Long::sum);
        }
    }

    /** Side B's gifts: in a room PK those sent in the rival room (which that room's Pk counts as its side A), else team B's. */
    private static Map<String, Long> sideB(Store s, Store.Pk pk) {
        Store.Room o = "room".equals(pk.type) && pk.otherRoomId != null ? s.rooms.get(pk.otherRoomId) : null;
        return o != null && o.pk != null ? o.pk.scoreA : pk.scoreB;
    }

    private static long sum(Map<String, Long> m) {
        long t = 0;
        for (long v : m.values()) t += v;
        return t;
    }

    private static List<Object> top(Store s, Map<String, Long> scores) {
        List<Map.Entry<String, Long>> es = new ArrayList<>(scores.entrySet());
        es.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : es) {
            Store.User u = s.users.get(e.getKey());
            out.add(m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName, "headImg", s.url(u.headImg),
                    "score", String.valueOf(e.getValue())));
        }
        return out;
    }

    /** A team's seats: each member with the gift value they received in this PK, a free seat, or a locked one. */
    private static List<Object> team(Store s, Store.Pk pk, List<String> seats) {
        List<Object> out = new ArrayList<>();
        for (String id : seats) {
            Store.User u = s.users.get(id);
            out.add(u == null ? m("userId", "", "lock", "lock".equals(id)) : m("userId", u.userId, "identityId", u.identityId,
                    "nickName", u.nickName, "headImg", s.url(u.headImg), "score", String.valueOf(pk.got.getOrDefault(id, 0L)), "lock", false));
        }
        return out;
    }

    static Map<String, Object> pkView(Store s, Store.Room r) {
        Store.Pk pk = r.pk;
        long a = sum(pk.scoreA), b = sum(sideB(s, pk));
        if ("room".equals(pk.type)) return roomPkView(s, r, a, b);
        return m("pkId", pk.pkId, "type", "room".equals(pk.type) ? 2 : 1, "status", System.currentTimeMillis() < pk.end ? "1" : "2",
                "rivalId", pk.otherRoomId == null ? "" : pk.otherRoomId, "startTimeStamp", String.valueOf(pk.start),
                "stopTimeStamp", String.valueOf(pk.end), "pkPersonNum", String.valueOf(pk.personNum),
                "groupA", team(s, pk, pk.groupA), "groupB", team(s, pk, pk.groupB), "version", String.valueOf(r.version),
                "result", pkData(s, r));
    }

    /**
     * A PK's scores as the room's queue carries them (a team PK's newRoomInPkData, a room PK's roomOutPkData) and as a team
     * PK's result: each side's gift value and top senders, when they were counted (timeStamp), and the winner ("A", "B" or
     * "draw") once it is over.
     */
    static Map<String, Object> pkData(Store s, Store.Room r) {
        Store.Pk pk = r.pk;
        Map<String, Long> sideB = sideB(s, pk);
        long a = sum(pk.scoreA), b = sum(sideB), now = System.currentTimeMillis();
        return m("pkId", pk.pkId, "groupAScore", String.valueOf(a), "groupBScore", String.valueOf(b), "timeStamp", String.valueOf(now),
                "winner", now < pk.end ? "" : a > b ? "A" : b > a ? "B" : "draw", "groupASendTop", top(s, pk.scoreA),
                "groupBSendTop", top(s, sideB), "version", String.valueOf(r.version));
    }

    /** A room PK as each of its rooms sees it: side A is this room's owner, side B the rival room's; the winner as "1" (this room) or "0". */
    private static Map<String, Object> roomPkView(Store s, Store.Room r, long a, long b) {
        Store.Pk pk = r.pk;
        long now = System.currentTimeMillis();
        String status = now < pk.end ? "1" : now < pk.penaltyEnd ? "2" : "3";
        Store.Room o = s.rooms.get(pk.otherRoomId);
        return m("pkId", pk.pkId, "type", 2, "status", status, "rivalId", o.roomId, "startTimeStamp", String.valueOf(pk.start),
                "battleOverstopTimeStamp", String.valueOf(pk.end), "punishmentOvertopTimeStamp", String.valueOf(pk.penaltyEnd),
                "groupA", List.of(side(s, r, a)), "groupB", List.of(side(s, o, b)), "version", String.valueOf(r.version),
                "result", m("groupAScore", String.valueOf(a), "groupBScore", String.valueOf(b), "pkId", pk.pkId,
                        "winner", "1".equals(status) || a == b ? "" : a > b ? "1" : "0"));
    }

    private static Map<String, Object> side(Store s, Store.Room r, long score) {
        Store.User u = s.users.get(r.ownerId);
        return m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName, "headImg", s.url(u.headImg), "score", String.valueOf(score));
    }

    private static Map<String, Object> inviteMade(Store s, Store.Room from, Store.Room to, Store.User me, int duration, String mode) {
        String id = "iv" + s.next();
        Map<String, Object> inv = m("inviteId", id, "fromRoomId", from.roomId, "toRoomId", to.roomId, "fromUserId", me.userId,
                "toUserId", to.ownerId, "status", "open", "duration", duration);
        s.pkInvites.put(id, inv);
        ChatRoomService.notice(s.users.get(to.ownerId), m("msgType", "276", "pkInviteData",
                m("inviteId", id, "fromRoomId", from.roomId, "fromUserId", me.userId, "inviteType", mode)));
        return inv;
    }

    /** Each room of a room PK hears of a change: its seat queue with the PK's new state. */
    private static void pushBoth(Store s, Store.Room r) {
        Store.Room o = s.rooms.get(r.pk.otherRoomId);
        r.version++;
        o.version++;
        ChatRoomService.pushQueue(s, r);
        ChatRoomService.pushQueue(s, o);
    }

    /** After a gift in one room of a room PK, the rival room hears its queue again: its bar shows this room's new score. */
    static void rivalHears(Store s, Store.Room r) {
        Store.Room o = r.pk == null || !"room".equals(r.pk.type) ? null : s.rooms.get(r.pk.otherRoomId);
        if (o == null || o.pk == null) return;
        o.version++;
        ChatRoomService.pushQueue(s, o);
    }

    /** Whether the room's PK still runs (a room PK until its punishment phase is over). */
    private static boolean inPk(Store.Room r) {
        return r.pk != null && System.currentTimeMillis() < Math.max(r.pk.end, r.pk.penaltyEnd);
    }

    private static Map<String, Object> invite(Call c) {
        Map<String, Object> inv = c.s.pkInvites.get(c.need("inviteId"));
        if (inv == null || !"open".equals(inv.get("status"))) throw new ApiError(Codes.INVITE_EXPIRED, "the invitation has expired");
        return inv;
    }

    private static void startRoomPk(Store s, Store.Room a, Store.Room b, int seconds) {
        long now = System.currentTimeMillis();
        String id = "pk" + s.next();
        for (Store.Room[] pair : new Store.Room[][]{{a, b}, {b, a}}) {
            Store.Pk pk = new Store.Pk();
            pk.pkId = id;
            pk.type = "room";
            pk.otherRoomId = pair[1].roomId;
            pk.start = now;
            pk.end = now + seconds * 1000L;
            pk.penaltyEnd = pk.end + PENALTY_MS;
            pair[0].pk = pk;
        }
        pushBoth(s, a);
        for (Store.Room[] pair : new Store.Room[][]{{a, b}, {b, a}}) {
            // the countdown to the PK, in each room, with the rival room's owner
            Store.User rival = s.users.get(pair[1].ownerId);
            ChatRoomService.signal(pair[0], rival, 277, m("userName", rival.nickName, "userHead", s.url(rival.headImg)));
        }
    }

    private static Map<String, Object> searchView(Store s, Store.Room r) {
        return m("roomId", r.roomId, "identityId", r.identityId, "roomName", r.name, "roomImg", s.url(r.cover), "userId", r.ownerId,
                "flag", r.pk == null ? 0 : 3); // 3: the room is in a PK
    }

    static void register(BackendServer b) {
        b.on("/api/roomPK/inlet", c -> m("content", m("flag", 1, "crossRoom", m("isView", 1, "crossRoomImg", c.s.asset("pk_cross")),
                "insideRoom", m("insideRoomImg", c.s.asset("pk_inside")))));
        b.on("/api/roomPK/home", c -> {
            Store.Room r = c.room();
            return m("content", m("isInvite", r.config.getOrDefault("pkInvite", "1").equals("1") ? 1 : 0,
                    "isAllowHear", r.config.getOrDefault("pkHear", "1").equals("1") ? 1 : 0));
        });
        b.on("/api/roomPK/option", c -> m("content", m("isInvite", "1".equals(c.room().config.getOrDefault("pkInvite", "1")) ? 1 : 0, "roomId", c.room().roomId)));
        b.on("/api/roomPK/updateOption", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            r.config.put("pkInvite", String.valueOf(c.num("isInvite", 1)));
            r.config.put("pkHear", String.valueOf(c.num("isAllowHear", 1)));
            return m("content", m("flag", 1, "isAllowHear", c.num("isAllowHear", 1)));
        });
        b.on("/api/roomPK/inviteList", c -> {
            Store.Room r = c.room();
            List<Object> list = new ArrayList<>(), recreation = new ArrayList<>();
            for (Map<String, Object> inv : c.s.pkInvites.values()) {
                if (!r.roomId.equals(inv.get("toRoomId")) || !"open".equals(inv.get("status"))) continue;
                Store.User u = c.s.users.get((String) inv.get("fromUserId"));
                // qualifying (matched link-mic) invitations and recreation (room picked by name) ones are listed apart
                (inv.containsKey("recreation") ? recreation : list).add(m("inviteId", inv.get("inviteId"), "roomId", inv.get("fromRoomId"), "userId", u.userId, "nickName", u.nickName,
                        "headImg", c.s.url(u.headImg), "duration", inv.get("duration")));
            }
            return m("content", m("connectMicrophone", list, "recreation", recreation,
                    "isInvite", "1".equals(r.config.getOrDefault("pkInvite", "1")) ? 1 : 0,
                    "isAllowHear", "1".equals(r.config.getOrDefault("pkHear", "1")) ? 1 : 0));
        });
        b.on("/api/roomPK/entertainmentStart", c -> {
            Store.Room from = c.s.rooms.get(c.need("fromRoomId")), to = c.s.rooms.get(c.need("toRoomId"));
            if (from == null || to == null || from == to) throw Codes.fail("room does not exist");
            ChatRoomService.manage(from, c.me());
            // the app's answers: flag 3, that room is in a PK; flag 2, it takes no invitations
            if (inPk(to)) return m("content", m("flag", 3));
            if ("0".equals(to.config.getOrDefault("pkInvite", "1"))) return m("content", m("flag", 2));
            Map<String, Object> inv = inviteMade(c.s, from, to, c.me(), Math.max(60, c.num("roundTimeSeconds", 300)), "4");
            inv.put("recreation", true);
            return m("content", m("inviteId", inv.get("inviteId"), "inviteTime", 30, "flag", 1, "userId", to.ownerId));
        });
        b.on("/api/roomPK/linkWheatStarts", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            for (Store.Room o : c.s.openRooms()) {
                if (o == r || o.pk != null || "0".equals(o.config.getOrDefault("pkInvite", "1"))) continue;
                Map<String, Object> inv = inviteMade(c.s, r, o, c.me(), 300, "2");
                return m("content", m("inviteId", inv.get("inviteId"), "inviteTime", 30, "flag", 1, "userId", o.ownerId));
            }
            return m("content", m("inviteId", "", "inviteTime", 0, "flag", 0, "userId", ""));
        });
        b.on("/api/roomPK/acceptLinkWheat", c -> {
            Map<String, Object> inv = c.s.pkInvites.get(c.need("inviteId"));
            // the app's answers: flag 5, the invitation is no longer open; flag 6, one of the rooms is by now in a PK
            if (inv == null || !"open".equals(inv.get("status"))) return m("content", m("flag", 5));
            Store.Room to = c.s.rooms.get((String) inv.get("toRoomId")), from = c.s.rooms.get((String) inv.get("fromRoomId"));
            ChatRoomService.manage(to, c.me());
            if (inPk(from) || inPk(to)) {
                inv.put("status", "expired");
                return m("content", m("flag", 6));
            }
            inv.put("status", "accepted");
            startRoomPk(c.s, from, to, (Integer) inv.get("duration"));
            return m("content", m("flag", 1));
        });
        b.on("/api/roomPK/rejectInvite", c -> {
            Map<String, Object> inv = invite(c);
            ChatRoomService.manage(c.s.rooms.get((String) inv.get("toRoomId")), c.me());
            inv.put("status", "rejected");
            ChatRoomService.notice(c.s.users.get((String) inv.get("fromUserId")), m("msgType", "280"));
            return null;
        });
        b.on("/api/roomPK/cancelInvite", c -> {
            Map<String, Object> inv = invite(c);
            if (!c.me().userId.equals(inv.get("fromUserId"))) throw Codes.fail("only the inviter can cancel");
            inv.put("status", "cancelled");
            return null;
        });
        b.on("/api/roomPK/randomRival", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.Room o : c.s.openRooms()) if (!o.roomId.equals(c.str("roomId")) && o.pk == null && out.size() < 10) out.add(searchView(c.s, o));
            return m("content", out);
        });
        b.on("/api/roomPK/searchRival", c -> {
            for (Store.Room o : c.s.rooms.values()) {
                if (o.identityId.equals(c.need("roomIdentityId")) && !o.roomId.equals(c.str("roomId"))) return m("content", searchView(c.s, o));
            }
            throw Codes.fail("room does not exist");
        });
        b.on("/api/roomPK/updateMuteCloudTranscoder", c -> {
            Store.Room r = c.room();
            r.config.put("pkMuteOther", c.str("isClose"));
            return null;
        });
        b.on("/api/roomPK/updateCloudTranscoder", c -> {
            if (c.room().pk == null) throw Codes.fail("no PK in this room");
            return null;
        });
        b.on("/api/roomPK/endOfPKCase", c -> {
            Store.Room r = c.s.roomOf(c.me());
            if (r == null || r.pk == null || !r.pk.pkId.equals(c.need("pkId"))) throw Codes.fail("no such PK");
            Store.Room o = r.pk.otherRoomId == null ? null : c.s.rooms.get(r.pk.otherRoomId);
            if (o != null && o.pk != null) {
                // both rooms see the PK over before it leaves their queues
                long now = System.currentTimeMillis();
                for (Store.Pk pk : new Store.Pk[]{r.pk, o.pk}) {
                    pk.end = Math.min(pk.end, now);
                    pk.penaltyEnd = Math.min(pk.penaltyEnd, now);
                }
                pushBoth(c.s, r);
            }
            r.pk = null;
            if (o != null) o.pk = null;
            return null;
        });
        b.on("/api/roomPK/turnOnPenaltyTime", c -> {
            Store.Room r = c.s.roomOf(c.me());
            if (r == null || r.pk == null || !r.pk.pkId.equals(c.need("pkId"))) throw Codes.fail("no such PK");
            r.pk.end = Math.min(r.pk.end, System.currentTimeMillis());
            if ("room".equals(r.pk.type)) pushBoth(c.s, r);
            return null;
        });

        // ---- in-room team PK
        b.on("/api/chatRoom/startRoomInPk", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            if (r.pk != null && System.currentTimeMillis() < r.pk.end) throw Codes.fail("a PK is already running");
            Store.Pk pk = new Store.Pk();
            pk.pkId = "pk" + c.s.next();
            pk.type = "team";
            pk.start = System.currentTimeMillis();
            pk.end = pk.start + Integer.getInteger(PK_SECONDS_PROPERTY, Math.max(60, c.num("roundTimeSeconds", 300))) * 1000L;
            // the start screen sends its seats of each team, a free one as "" and a locked one as "lock"
            pk.personNum = Math.max(1, c.num("pkPersonNum", 1));
            for (String k : new String[]{"groupAUserId", "groupBUserId"}) {
                List<String> seats = new ArrayList<>(List.of(c.str(k).split(",", -1)));
                for (int i = 0; i < pk.personNum; i++) {
                    String id = i < seats.size() ? seats.get(i).trim() : "";
                    (k.equals("groupAUserId") ? pk.groupA : pk.groupB).add(c.s.users.containsKey(id) || "lock".equals(id) ? id : "");
                }
            }
            r.pk = pk;
            r.version++;
            ChatRoomService.pushQueue(c.s, r);
            // when its time is up, the room hears the PK is over, with its winner
            BackendServer.later(c.s, pk.end - System.currentTimeMillis() + 1, () -> {
                if (r.pk != pk) return;
                r.version++;
                ChatRoomService.pushQueue(c.s, r);
            });
            return null;
        });
        b.on("/api/chatRoom/updateRoomInPk", c -> {
            Store.Room r = c.room();
            Store.Pk pk = r.pk;
            if (pk == null || !pk.pkId.equals(c.need("pkId"))) throw Codes.fail("no such PK");
            String who = c.str("groupUser").isEmpty() ? c.me().userId : c.str("groupUser");
            List<String> team = "A".equals(c.str("type")) ? pk.groupA : pk.groupB;
            if (!team.contains("")) throw Codes.fail("the team is full");
            pk.groupA.replaceAll(id -> id.equals(who) ? "" : id);
            pk.groupB.replaceAll(id -> id.equals(who) ? "" : id);
            team.set(team.indexOf(""), who);
            r.version++;
            ChatRoomService.pushQueue(c.s, r);
            return m("content", pkView(c.s, r));
        });
        b.on("/api/chatRoom/queryRoundRankList", c -> {
            Store.Room r = c.room();
            if (r.pk == null) return m("content", m("groupASendTop", List.of(), "groupBSendTop", List.of()));
            return m("content", m("groupASendTop", top(c.s, r.pk.scoreA), "groupBSendTop", top(c.s, sideB(c.s, r.pk))));
        });
        b.on("/api/chatRoom/terminalRoomInPk", c -> {
            Store.Room r = c.room();
            ChatRoomService.manage(r, c.me());
            if (r.pk == null || !r.pk.pkId.equals(c.need("pkId"))) throw Codes.fail("no such PK");
            // the room hears the PK ended now, and its queue carries it no more
            r.pk.end = Math.min(r.pk.end, System.currentTimeMillis());
            r.version++;
            ChatRoomService.pushQueue(c.s, r);
            r.pk = null;
            return null;
        });
    }
}
