// Stand-in for the app's REST backend: the event-style endpoints (warm-up events, lottery, medals, SVIP, friend matching, relations, sign-in, treasure box, bag props in rooms).
package com.bribemex.kisslive.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class ActivityService {
    private ActivityService() {
    }

    /** An event as the caller sees it: status "1" once they booked or host it, "0" while they may book it. */
    private static Map<String, Object> warmUp(Call c, Store.WarmUp w) {
        Store s = c.s;
        String status = !"1".equals(w.status) ? w.status
                : c.user != null && (w.subs.contains(c.user.userId) || w.userId.equals(c.user.userId)) ? "1" : "0";
        Store.Room r = s.rooms.get(w.roomId);
        Store.User u = s.users.get(w.userId);
        return m("id", w.id, "userId", w.userId, "roomId", w.roomId, "roomIdentityId", r == null ? "" : r.identityId,
                "roomName", r == null ? "" : r.name, "avatar", s.url(u.headImg), "activityType", w.type, "activityTypeName", typeName(w.type),
                "activityName", w.name, "activityDesc", w.desc, "activityImg", s.url(w.img), "language", w.language, "startDt", w.startDt,
                "status", status, "reservationCount", String.valueOf(w.subs.size()), "insdt", w.created, "upddt", w.created, "isOfficial", 0);
    }

    private static String typeName(String id) {
        return switch (id) {
            case "1" -> "Party";
            case "2" -> "Music";
            default -> "Chat";
        };
    }

    private static Store.WarmUp event(Call c) {
        Store.WarmUp w = c.s.warmUps.get(c.need("activityId"));
        if (w == null) throw Codes.fail("the event does not exist");
        return w;
    }

    private static int svipLevel(Store.User u) {
        return (int) Math.min(10, u.svipScore / 1000);
    }

    static void register(BackendServer b) {
        // ---- warm-up events
        b.on("/api/activityRoom/baseData", c -> {
            Store.Room r = c.s.roomOf(c.me());
            List<Object> types = new ArrayList<>();
            for (String t : new String[]{"1", "2", "3"}) types.add(m("id", t, "typeName", typeName(t), "cost", 100, "status", "1"));
            return m("roomList", r == null ? List.of() : List.of(m("roomId", r.roomId, "identityId", r.identityId)),
                    "activityRoomTypeList", types, "activityCost", 100);
        });
        b.on("/api/activityRoom/create", c -> {
            Store.User me = c.me();
            Store.Room r = c.room();
            if (!r.ownerId.equals(me.userId)) throw Codes.fail("you can only host events in your own room");
            if (c.lnum("startDt", 0) < System.currentTimeMillis()) throw Codes.fail("the start time has passed");
            Store.pay(me, "gold", 100, "event");
            Store.WarmUp w = new Store.WarmUp();
            w.id = "wu" + c.s.next();
            w.userId = me.userId;
            w.roomId = r.roomId;
            w.type = c.need("activityType");
            w.name = c.need("activityName");
            w.desc = c.str("activityDesc");
            w.img = c.str("activityImg");
            w.language = c.str("language");
            w.startDt = c.lnum("startDt", 0);
            c.s.warmUps.put(w.id, w);
            return null;
        });
        b.on("/api/activityRoom/list", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.WarmUp w : c.s.warmUps.values()) {
                if (!"1".equals(w.status)) continue;
                if (!c.str("roomId").isEmpty() && !c.str("roomId").equals(w.roomId)) continue;
                out.add(warmUp(c, w));
            }
            return m("activityList", c.page(out), "rowStart", c.num("rowStart", 0), "rows", c.num("rows", 20), "isReturnEnd", false);
        });
        b.on("/api/activityRoom/listActive", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.WarmUp w : c.s.warmUps.values()) if ("1".equals(w.status)) out.add(warmUp(c, w));
            return m("activityList", out);
        });
        b.on("/api/activityRoom/myList", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.WarmUp w : c.s.warmUps.values()) if (w.userId.equals(c.me().userId) && !"2".equals(w.status)) out.add(warmUp(c, w));
            return m("activityList", c.page(out));
        });
        b.on("/api/activityRoom/listScheduled", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.WarmUp w : c.s.warmUps.values()) if (w.subs.contains(c.me().userId) && !"2".equals(w.status)) out.add(warmUp(c, w));
            return m("activityList", c.page(out));
        });
        b.on("/api/activityRoom/get", c -> {
            Store.WarmUp w = event(c);
            Store.User u = c.s.users.get(w.userId);
            List<Object> subs = new ArrayList<>();
            for (String id : w.subs) {
                Store.User x = c.s.users.get(id);
                subs.add(m("userId", x.userId, "userName", x.nickName, "userHead", c.s.url(x.headImg), "userSex", x.sex, "userAge", x.age()));
            }
            Map<String, Object> info = warmUp(c, w);
            info.put("reservationCount", w.subs.size());
            info.put("reservedUserList", subs);
            info.put("creatorUserInfo", m("userId", u.userId, "userName", u.nickName, "userHead", c.s.url(u.headImg), "userSex", u.sex, "userAge", u.age()));
            return m("activityInfo", info);
        });
        b.on("/api/activityRoom/sub", c -> {
            Store.WarmUp w = event(c);
            if (!"1".equals(w.status)) throw Codes.fail("the event was cancelled");
            w.subs.add(c.me().userId);
            return null;
        });
        b.on("/api/activityRoom/cancelSub", c -> {
            event(c).subs.remove(c.me().userId);
            return null;
        });
        b.on("/api/activityRoom/cancel", c -> {
            Store.WarmUp w = event(c);
            if (!w.userId.equals(c.me().userId)) throw Codes.fail("only the host can cancel the event");
            w.status = "2";
            return null;
        });
        b.on("/api/activityRoom/notice", c -> {
            // the room's published event under way (the one started last), else its next one to start
            long now = System.currentTimeMillis();
            Store.WarmUp shown = null;
            for (Store.WarmUp w : c.s.warmUps.values()) {
                if (!w.roomId.equals(c.str("roomId")) || !"1".equals(w.status)) continue;
                if (shown == null || (w.startDt <= now ? w.startDt > shown.startDt || shown.startDt > now : shown.startDt > now && w.startDt < shown.startDt)) shown = w;
            }
            return shown == null ? m() : m("activityInfo", warmUp(c, shown));
        });
        b.on("/api/activityRoom/listRanking", c -> {
            Store.WarmUp w = event(c);
            Store.Room r = c.s.rooms.get(w.roomId);
            List<Map.Entry<String, Long>> es = new ArrayList<>(r == null ? List.of() : r.cost.entrySet());
            es.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()));
            List<Object> out = new ArrayList<>();
            long total = 0;
            Map<String, Object> mine = null;
            for (Map.Entry<String, Long> e : es) {
                Store.User u = c.s.users.get(e.getKey());
                Map<String, Object> v = m("userId", u.userId, "identityId", u.identityId, "nickName", u.nickName, "headImg", c.s.url(u.headImg),
                        "sex", u.sex, "costLevel", (long) u.costLevel(), "rank", (long) out.size() + 1, "score", e.getValue());
                out.add(v);
                total += e.getValue();
                if (u == c.me()) mine = v;
            }
            return m("rankingInfo", m("totalNum", out.size(), "totalScore", total, "userBoardCastRankList", out, "userRank", mine));
        });

        // ---- lottery and first recharge
        b.on("/api/activityExtend/popup", c -> m("content", m("times", 0, "timesDesc", "Recharge to get draws", "countdown", 0,
                "prizeList", List.of(m("name", "100 gold", "imgurl", c.s.asset("gold"), "sort", 1)), "taskList", List.of(), "winning", 0)));
        b.on("/api/activityExtend/raffle", c -> {
            throw Codes.fail("no draws left; recharge to get one");
        });
        b.on("/api/activityExtend/guidePopup", c -> m("content", m("result", 0, "banner", List.of())));
        b.on("/api/activityExtend/firstRechargeResult", c -> m("content", m("flag", c.me().orders.isEmpty() ? 0 : 1)));
        b.on("/api/activityExtend/topup", c -> {
            throw Codes.fail("you have no phone top-up prize");
        });

        // ---- medals
        b.on("/api/medal/selfMedalList", c -> {
            Store.User u = c.me();
            earnMedals(c.s, u);
            return medalWall(c.s, u);
        });
        b.on("/api/medal/otherMedalList", c -> {
            // her wall as she sees it, with her avatar and ranking; another user's visit earns her nothing
            Store.User u = c.other("userId");
            Map<String, Object> wall = medalWall(c.s, u);
            wall.put("avator", c.s.url(u.headImg));
            wall.put("ranking", String.valueOf(rank(c.s, u)));
            return wall;
        });
        b.on("/api/medal/useMedal", c -> {
            Store.User u = c.me();
            String id = c.need("medelId");
            if (!u.medals.containsKey(id)) throw Codes.fail("you have not earned this medal");
            if (u.medalsWorn.size() >= 3) throw Codes.fail("at most 3 medals can be worn");
            if (!u.medalsWorn.contains(id)) u.medalsWorn.add(id);
            wornMedals(c.s, u);
            return null;
        });
        b.on("/api/medal/replaceMedal", c -> {
            Store.User u = c.me();
            String id = c.need("medelId"), old = c.need("useMedelId");
            if (!u.medals.containsKey(id)) throw Codes.fail("you have not earned this medal");
            int i = u.medalsWorn.indexOf(old);
            if (i < 0) throw Codes.fail("that medal is not worn");
            u.medalsWorn.set(i, id);
            wornMedals(c.s, u);
            return null;
        });
        b.on("/api/medal/removeMedal", c -> {
            c.me().medalsWorn.remove(c.need("medelId"));
            wornMedals(c.s, c.me());
            return null;
        });
        b.on("/api/medal/medalRanking", c -> {
            List<Store.User> us = new ArrayList<>(c.s.users.values());
            for (Store.User u : us) earnMedals(c.s, u);
            us.sort((a, x) -> x.medals.size() - a.medals.size());
            List<Object> out = new ArrayList<>();
            int above = -1; // the fewest medals of those ranked above the caller: the next place's
            for (Store.User u : us) {
                Map<String, Object> v = c.s.userView(u, c.me());
                v.put("medalAchieveValue", String.valueOf(u.medals.size() * 10));
                out.add(v);
                if (u.medals.size() > c.me().medals.size()) above = u.medals.size();
            }
            // what the caller lacks in medal value to reach the next place; -1 at the first place
            return m("rankingList", c.page(out), "ranking", String.valueOf(rank(c.s, c.me())),
                    "achieveGap", above < 0 ? -1 : (above - c.me().medals.size()) * 10);
        });

        // ---- SVIP
        b.on("/api/svip/listSvipInfo", c -> {
            Store.User u = c.me();
            List<Object> levels = new ArrayList<>(), privileges = new ArrayList<>();
            for (int l = 1; l <= 5; l++) {
                levels.add(m("id", l, "level", l, "isObtained", svipLevel(u) >= l, "requiredScore", l * 1000, "requiredTotalScore", l * 1000,
                        "mineScore", (int) u.svipScore, "accumulatedScore", (int) u.svipScore, "showName", "SVIP" + l,
                        "showImage", c.s.asset("svip_" + l), "showBackground", c.s.asset("svip_bg_" + l), "privilegesIdList", privilegeIds(l),
                        "expirationTime", 0L));
            }
            for (int p = 1; p <= 5; p++) {
                privileges.add(m("id", p, "name", "Privilege " + p, "ownedImage", c.s.asset("svip_p" + p), "notOwnedImage", c.s.asset("svip_p" + p + "_off")));
            }
            return m("content", m("svipDescription", "Spend to level up SVIP", "svipInfoList", levels, "svipPrivilegesList", privileges));
        });
        b.on("/api/svip/listPrivilegesDetail", c -> {
            Store.User u = c.me();
            int level = c.num("svipId", 1);
            List<Object> out = new ArrayList<>();
            for (int p : privilegeIds(level)) {
                boolean on = !u.svipOff.contains(String.valueOf(p));
                out.add(m("id", p, "name", "Privilege " + p, "image", c.s.asset("svip_p" + p), "switchStatus", on ? 1 : 0,
                        "switchShowStatus", svipLevel(u) >= level ? 1 : 0, "switchTitle", "On",
                        "descriptionList", List.of(m("textDescription", "Privilege " + p + " of SVIP" + level, "switchStatus", on ? 1 : 0,
                                "switchShowStatus", 0, "switchTitle", "", "isEnable", svipLevel(u) >= level))));
            }
            return m("content", out);
        });
        b.on("/api/svip/privilegesSwitch", c -> {
            Store.User u = c.me();
            if (svipLevel(u) < 1) throw Codes.fail("become SVIP first");
            String id = String.valueOf(c.num("privilegesId", 0));
            if (c.num("status", 1) == 1) u.svipOff.remove(id);
            else u.svipOff.add(id);
            return null;
        });
        b.on("/api/svip/listSvipRanking", c -> {
            List<Store.User> us = new ArrayList<>(c.s.users.values());
            us.sort(Comparator.comparingLong((Store.User u) -> u.svipScore).reversed());
            List<Object> out = new ArrayList<>();
            Map<String, Object> me = null;
            long prev = 0;
            for (Store.User u : us) {
                if (u.svipScore <= 0) continue;
                Map<String, Object> v = m("rank", out.size() + 1, "score", (int) u.svipScore, "svipLevel", svipLevel(u), "userId", u.userId,
                        "userIdentityId", u.identityId, "userName", u.nickName, "userHead", c.s.url(u.headImg));
                if (u == c.me()) {
                    me = new java.util.LinkedHashMap<>(v);
                    me.put("prevUserCoinsDiff", (int) Math.max(0, prev - u.svipScore));
                }
                out.add(v);
                prev = u.svipScore;
            }
            if (me == null) me = m("rank", 0, "score", (int) c.me().svipScore, "svipLevel", svipLevel(c.me()), "userId", c.me().userId,
                    "userName", c.me().nickName, "userHead", c.s.url(c.me().headImg), "prevUserCoinsDiff", 0);
            return m("content", m("rankingList", out, "currentUserInfo", me));
        });
        b.on("/api/svip/getSvipResourceFile", c -> {
            List<Object> out = new ArrayList<>();
            for (int l = 1; l <= 5; l++) {
                out.add(m("level", l, "labelImage", c.s.asset("svip_label_" + l), "achievementImage", c.s.asset("svip_ach_" + l),
                        "personalPageBackgroundImage", c.s.asset("svip_page_" + l), "enterRoomFloatingScreenImage", c.s.asset("svip_enter_" + l),
                        "userNameColorInfo", m("colorList", List.of("#FFD700", "#FF8C00"))));
            }
            return m("content", m("svipResourceFileVersion", 1, "resourceFileList", out));
        });

        // ---- friend matching and ring calls
        b.on("/api/match/thumbList", c -> {
            Store.User me = c.me();
            List<Object> out = new ArrayList<>();
            for (Store.User u : c.s.users.values()) {
                if (u == me || !u.complete() || me.tasksDone.contains("liked:" + u.userId) || me.tasksDone.contains("passed:" + u.userId)) continue;
                if (!c.str("sex").isEmpty() && !c.str("sex").equals(u.sex)) continue;
                List<String> photos = new ArrayList<>();
                for (Map<String, Object> p : u.photoWall) photos.add(c.s.url(String.valueOf(p.get("imgPath"))));
                Map<String, Object> card = m("userId", u.userId, "nickName", u.nickName, "avatar", c.s.url(u.headImg), "age", u.age(), "sex", u.sex,
                        "photoWall", photos, "location", c.s.country(u.hometownId).get("countryName"),
                        "costLevel", u.costLevel(), "receiveLevel", u.receiveLevel(), "svipLevel", u.svipLevel, "isLike", u.tasksDone.contains("liked:" + me.userId) ? "1" : "0");
                // the card plays the user's voice introduction, when she recorded one
                if (!u.voice.isEmpty()) card.putAll(m("introduce", c.s.url(u.voice), "introduceLen", u.duration));
                out.add(card);
            }
            return m("thumbList", c.page(out));
        });
        b.on("/api/match/thumbLike", c -> {
            Store.User me = c.me(), u = c.other("userId");
            long used = me.tasksDone.stream().filter(x -> x.startsWith("liked:") || x.startsWith("passed:")).count();
            if (used >= 20) throw Codes.fail("no matches left today");
            boolean like = "1".equals(c.str("isLike"));
            me.tasksDone.add((like ? "liked:" : "passed:") + u.userId);
            boolean match = like && u.tasksDone.contains("liked:" + me.userId);
            if (match) {
                me.friends.add(u.userId);
                u.friends.add(me.userId);
            }
            return m("isMatch", match ? "1" : "0", "remainmatchTimes", (int) (19 - used));
        });
        b.on("/api/ring/setting", c -> {
            c.me().tasksDone.remove("ringOff");
            if ("0".equals(c.str("isToggle"))) c.me().tasksDone.add("ringOff");
            return null;
        });
        b.on("/api/ring/test", c -> {
            Store.User u = c.other("testUserId");
            if (u.tasksDone.contains("ringOff")) throw Codes.fail("this user does not take ring calls");
            u.tasksDone.add("ringFrom:" + c.me().userId);
            return null;
        });
        b.on("/api/ring/reply", c -> {
            Store.User me = c.me(), u = c.other("ringUserId");
            if (!me.tasksDone.remove("ringFrom:" + u.userId)) throw new ApiError(Codes.INVITE_EXPIRED, "the call has ended");
            if ("1".equals(c.str("replyType"))) {
                me.friends.add(u.userId);
                u.friends.add(me.userId);
            }
            return null;
        });

        // ---- relations (friend / CP cards)
        b.on("/api/user/userRelationBuy", c -> {
            Store.User me = c.me();
            String[] card = UserService.relationCard(c.need("priceId"));
            if (card[1].equals("friendExtendCard")) {
                if (me.relationCells >= 50) throw Codes.fail("all relation cells are open");
                Store.pay(me, "gold", Long.parseLong(card[3]), "relation card");
                me.relationCells++;
                return m("content", m("targetUserId", ""));
            }
            Store.User u = c.other("targetUserId");
            if (u == me) throw Codes.fail("choose another user");
            if (card[1].equals("dismissCard")) {
                if (!me.relations.containsKey(u.userId)) throw Codes.fail("you have no relation with this user");
                Store.pay(me, "gold", Long.parseLong(card[3]), "relation card");
                me.relations.remove(u.userId);
                u.relations.remove(me.userId);
                me.relationSince.remove(u.userId);
                u.relationSince.remove(me.userId);
                return m("content", m("targetUserId", u.userId));
            }
            if (me.relations.containsKey(u.userId)) throw Codes.fail("you already have a relation with this user");
            if (card[2].equals("CP") && (me.relations.containsValue("CP") || u.relations.containsValue("CP"))) {
                throw Codes.fail("only one CP is allowed");
            }
            if (!card[2].equals("CP") && me.relations.size() - (me.relations.containsValue("CP") ? 1 : 0) >= me.relationCells) {
                throw Codes.fail("no free relation cell");
            }
            Store.pay(me, "gold", Long.parseLong(card[3]), "relation card");
            String id = "rl" + c.s.next();
            long expire = System.currentTimeMillis() + 24 * 3600_000L;
            c.s.relationInvites.put(id, new String[]{me.userId, u.userId, card[0], String.valueOf(expire)});
            String head = me.headImg.isEmpty() ? c.s.asset("head") : c.s.url(me.headImg);
            String invite = com.alibaba.fastjson.JSON.toJSONString(m("type", 254, "data", m("inviteId", id, "relationType", card[1],
                    "title", m("en", card[2] + " invitation"), "content", m("en", me.nickName + " invites you to be " + card[2]),
                    "icon", head, "fromUserHead", head, "expireDate", expire)));
            com.tencent.imsdk.v2.TimServer.sendMessage(me.userId, u.userId, null, com.tencent.imsdk.v2.V2TIMManager.getMessageManager()
                    .createCustomMessage(invite.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            return m("content", m("targetUserId", u.userId));
        });
        b.on("/api/user/progressRelationInvite", c -> {
            Store.User me = c.me();
            String[] inv = c.s.relationInvites.get(c.need("inviteId"));
            if (inv == null || !inv[1].equals(me.userId) || Long.parseLong(inv[3]) < System.currentTimeMillis()) {
                throw new ApiError(Codes.INVITE_EXPIRED, "the invitation has expired");
            }
            c.s.relationInvites.remove(c.str("inviteId"));
            Store.User from = c.s.users.get(inv[0]);
            String[] card = UserService.relationCard(inv[2]);
            boolean taken = card[2].equals("CP") && (me.relations.containsValue("CP") || from.relations.containsValue("CP"));
            if ("1".equals(c.str("isAccept")) && !taken) {
                me.relations.put(from.userId, card[2]);
                from.relations.put(me.userId, card[2]);
                me.relationSince.put(from.userId, System.currentTimeMillis());
                from.relationSince.put(me.userId, System.currentTimeMillis());
                return null;
            }
            from.gold += Long.parseLong(card[3]);
            from.book("gold", "relation card returned", Long.parseLong(card[3]));
            if (taken) throw Codes.fail("only one CP is allowed");
            return null;
        });
        b.on("/api/user/chatRoomRelationInfo", c -> {
            Store.User a = c.other("userIdA"), bb = c.other("userIdB");
            String type = a.relations.get(bb.userId);
            if (type == null) return m("content", null);
            return m("content", m("relationType", type, "userIdA", a.userId, "userIdB", bb.userId, "userNameA", a.nickName, "userNameB", bb.nickName,
                    "userHeadA", c.s.url(a.headImg), "userHeadB", c.s.url(bb.headImg), "currentExp", 0, "currentLevelMaxExp", 100, "relationDays", a.relationDays(bb.userId),
                    "currentRelationLevel", "1", "relationshipEffectsImage", c.s.asset("relation_seat_" + type)));
        });
        b.on("/api/digitalUnion/check", c -> null);

        // ---- sign-in, treasure box, home tasks
        b.on("/api/firstPage/signInitPlus", c -> {
            Store.User u = c.me();
            int days = (int) u.tasksDone.stream().filter(x -> x.startsWith("sign:")).count();
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= 7; i++) list.add(m("rewardNum", String.valueOf(i * 10), "rewardImg", c.s.asset("gold")));
            return m("signList", list, "signIndex", days % 7, "signType", u.tasksDone.contains("sign:" + java.time.LocalDate.now()) ? "1" : "0",
                    "isNew", u.complete() ? "0" : "1", "title", "Daily sign-in", "secondTitle", "");
        });
        b.on("/api/firstPage/receiveReward", c -> {
            Store.User u = c.me();
            int days = (int) u.tasksDone.stream().filter(x -> x.startsWith("sign:")).count();
            if (!u.tasksDone.add("sign:" + java.time.LocalDate.now())) throw Codes.fail("you already signed in today");
            int reward = (days % 7 + 1) * 10;
            u.gold += reward;
            u.book("gold", "sign-in", reward);
            return m("signType", "1", "rewardNum", String.valueOf(reward), "rewardImg", c.s.asset("gold"), "title", "Signed in",
                    "desc", "+" + reward + " gold", "buttonText", "OK");
        });
        b.on("/api/firstPage/taskList", c -> {
            List<Object> out = new ArrayList<>();
            for (Object[] t : UserService.tasks(c.s, c.me())) {
                out.add(m("taskId", t[0], "title", t[1], "totalNumber", 1, "currentNumber", (Boolean) t[2] ? 1 : 0, "rewardNumber", t[3],
                        "rewardImageUrl", c.s.asset("gold"), "isReceive", c.me().tasksDone.contains((String) t[0]) ? "1" : "0"));
            }
            return m("title", "Tasks", "taskList", out);
        });
        b.on("/api/userExtend/treasureInfo", c -> m("treasureBoxInfo", "Stay on a seat to open the box"));
        b.on("/api/firstPage/newUserSignBox", c -> {
            Store.User u = c.me();
            if (!u.tasksDone.add("box:" + c.need("boxId"))) throw Codes.fail("the box was already opened");
            u.gold += 20;
            return m("toast", "+20 gold", "isSendTip", "1");
        });
        b.on("/api/userExtend/userBackpackGift", c -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : c.me().bag.entrySet()) {
                Object[] p = Catalog.prop(e.getKey());
                out.add(m("amId", e.getKey(), "propName", p[1], "propNum", e.getValue(), "image", c.s.asset("prop_" + p[0]),
                        "price", p[3], "goldPrice", p[3], "isExpire", "0"));
            }
            return m("propList", out);
        });
    }

    private static List<Integer> privilegeIds(int level) {
        List<Integer> out = new ArrayList<>();
        for (int p = 1; p <= level; p++) out.add(p);
        return out;
    }

    /**
     * Medals follow what the user did: gifts sent, charm received, moments posted. A medal earned or raised is told to
     * her as system notice 151 (the medal and a text by language), which opens the new-medal pop-up; it goes a second
     * after the call, so that it finds the screen the reply leads to (the moment's publish screen closes on it).
     */
    static void earnMedals(Store s, Store.User u) {
        Map<String, Integer> before = new java.util.HashMap<>(u.medals);
        if (u.spent > 0) u.medals.put("m1", (int) Math.min(5, 1 + u.spent / 5000));
        if (u.charm > 0) u.medals.put("m2", (int) Math.min(5, 1 + u.charm / 5000));
        for (Store.Moment mo : s.moments.values()) if (mo.userId.equals(u.userId)) u.medals.put("m3", 1);
        for (String[] md : Catalog.MEDALS) {
            int level = u.medals.getOrDefault(md[0], 0);
            if (level <= before.getOrDefault(md[0], 0)) continue;
            Map<String, Object> notice = m("msgType", "151", "medal", Catalog.medal(s, md[0], level, u.medalsWorn.contains(md[0])),
                    "text", m("en", "You got the medal " + md[1] + (level > 1 ? " level " + level : "")));
            BackendServer.later(s, 1000, () -> ChatRoomService.notice(u, notice)); // a push that follows the call's reply
        }
    }

    /** After a gift: the sender's medals and the receivers'. */
    static void earnMedals(Store s, Store.User from, List<Store.User> to) {
        earnMedals(s, from);
        for (Store.User u : to) earnMedals(s, u);
    }

    /** A user's medal wall: each medal at her level, the ones she wears, the counts and her medal value. */
    private static Map<String, Object> medalWall(Store s, Store.User u) {
        List<Object> all = new ArrayList<>();
        for (String[] md : Catalog.MEDALS) all.add(Catalog.medal(s, md[0], u.medals.getOrDefault(md[0], 0), u.medalsWorn.contains(md[0])));
        return m("medalList", all, "showMedalList", s.medalsWorn(u), "medalCount", Catalog.MEDALS.length, "ownMedalCount", u.medals.size(),
                "medalAchieveValue", u.medals.size() * 10, "unlockCount", u.medals.size(), "unlockText", "");
    }

    /** Tells her the medals she now wears, as system notice 150, by which the app keeps them for her name. */
    private static void wornMedals(Store s, Store.User u) {
        ChatRoomService.notice(u, m("msgType", "150", "medals", s.medalsWorn(u)));
    }

    private static int rank(Store s, Store.User u) {
        int r = 1;
        for (Store.User x : s.users.values()) if (x.medals.size() > u.medals.size()) r++;
        return r;
    }
}
