// Stand-in for the app's REST backend: DynamicApi's endpoints (moments, likes, comments and replies, topics, moment messages).
package com.bribemex.kisslive.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class DynamicService {
    private DynamicService() {
    }

    private static Map<String, Object> owner(Store s, String userId) {
        Store.User u = s.users.get(userId);
        return m("userId", u.userId, "nickName", u.nickName, "headImg", s.url(u.headImg), "identityId", u.identityId);
    }

    private static Map<String, Object> topic(Store s, String id) {
        for (String[] t : Catalog.TOPICS) {
            if (t[0].equals(id)) {
                int n = 0;
                for (Store.Moment mo : s.moments.values()) if (id.equals(mo.topicId)) n++;
                return m("topicId", t[0], "topicName", t[1], "dynamicAmount", n);
            }
        }
        return null;
    }

    static Map<String, Object> view(Store s, Store.Moment mo, Store.User viewer) {
        Store.User u = s.users.get(mo.userId);
        List<Object> goods = new ArrayList<>();
        for (String id : mo.goods) if (goods.size() < 10) goods.add(s.brief(s.users.get(id)));
        List<String> imgs = new ArrayList<>();
        for (String i : mo.images) imgs.add(s.url(i));
        int comments = 0;
        for (Store.Comment c : mo.comments) comments += 1 + c.replies.size();
        return m("dynamicId", mo.id, "userId", u.userId, "userIdentityId", u.identityId, "nickName", u.nickName, "avatar", s.url(u.headImg),
                "type", mo.type, "textTitle", mo.title, "textContent", mo.text, "imgContent", imgs, "videoCover", s.url(mo.videoCover),
                "videoDuration", mo.videoDuration, "fileDimensionsList", new Gson().toJson(mo.dimensions), "publishTimestamp", mo.time,
                "goodAmount", mo.goods.size(), "commentAmount", comments, "shareAmount", mo.shares, "goodList", goods,
                "isGood", viewer != null && mo.goods.contains(viewer.userId) ? "1" : "0",
                "isAttention", viewer != null && viewer.follows.contains(u.userId) ? "1" : "0", "visibility", mo.visibility,
                "commentPermission", mo.commentPermission, "commentAble", canComment(s, mo, viewer), "location", mo.location,
                "topic", topic(s, mo.topicId), "inRoomId", u.inRoomId, "activityId", mo.activityId);
    }

    private static boolean canComment(Store s, Store.Moment mo, Store.User u) {
        if (u == null) return false;
        if (mo.userId.equals(u.userId) || mo.commentPermission == 0) return true;
        return s.users.get(mo.userId).friends.contains(u.userId);
    }

    private static boolean visible(Store s, Store.Moment mo, Store.User u) {
        if (mo.userId.equals(u.userId)) return true;
        if (u.hiddenMoments.contains(mo.id) || u.hiddenUsers.contains(mo.userId) || u.blacks.contains(mo.userId)) return false;
        Store.User owner = s.users.get(mo.userId);
        if (owner.blacks.contains(u.userId)) return false;
        return mo.visibility == 0 || (mo.visibility == 1 && owner.friends.contains(u.userId));
    }

    private static Map<String, Object> commentView(Store s, Store.Comment c, Store.User viewer) {
        List<Object> replies = new ArrayList<>();
        for (Store.Comment r : c.replies) if (!r.blocked) replies.add(replyView(s, c, r, viewer));
        return m("commentId", c.id, "textContent", c.text, "createTimestamp", c.time, "goodAmount", c.goods.size(),
                "isGood", viewer != null && c.goods.contains(viewer.userId), "userInfo", owner(s, c.userId),
                "replyList", replies.subList(0, Math.min(3, replies.size())), "replyTotal", replies.size(),
                "replyNextCursor", replies.size() > 3 ? "3" : "");
    }

    private static Map<String, Object> replyView(Store s, Store.Comment c, Store.Comment r, Store.User viewer) {
        return m("replyId", r.id, "commentId", c.id, "textContent", r.text, "createTimestamp", r.time, "goodAmount", r.goods.size(),
                "isGood", viewer != null && r.goods.contains(viewer.userId), "userInfo", owner(s, r.userId),
                "toUserInfo", r.toUserId.isEmpty() ? null : owner(s, r.toUserId), "commentOwnerId", c.userId);
    }

    private static Store.Moment moment(Call c) {
        Store.Moment mo = c.s.moments.get(c.need("dynamicId"));
        if (mo == null) throw Codes.fail("the moment was deleted");
        return mo;
    }

    private static Store.Comment comment(Store.Moment mo, int id) {
        for (Store.Comment x : mo.comments) if (x.id == id) return x;
        throw Codes.fail("the comment was deleted");
    }

    private static Store.Comment reply(Store.Comment cm, int id) {
        for (Store.Comment x : cm.replies) if (x.id == id) return x;
        throw Codes.fail("the reply was deleted");
    }

    private static void notify(Store s, String to, Store.User from, Store.Moment mo, String type, String text, Integer commentId) {
        if (to.equals(from.userId) || !s.users.containsKey(to)) return;
        String done = "good".equals(type) ? "liked your moment" : ("comment".equals(type) ? "commented: " : "replied: ") + text;
        s.momentMsgs.computeIfAbsent(to, k -> new ArrayList<>()).add(0, m("msgId", "mm" + s.next(), "msgType", type, "dynamicId", mo.id,
                "userId", from.userId, "nickName", from.nickName, "avatar", s.url(from.headImg), "textContent", text,
                "commentId", commentId, "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "dynamicSender", mo.userId,
                "operateTypeDesc", done));
        ChatRoomService.tell(s.users.get(to), ChatRoomService.MOMENT_NOTICES, from.nickName + " " + done);
    }

    private static List<Object> list(Call c, String userId, String topicId, boolean following) {
        Store.User me = c.me();
        List<Store.Moment> all = new ArrayList<>(c.s.moments.values());
        List<Object> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.Moment mo = all.get(i);
            if (!userId.isEmpty() && !userId.equals(mo.userId)) continue;
            if (!topicId.isEmpty() && !topicId.equals(mo.topicId)) continue;
            if (following && !me.follows.contains(mo.userId)) continue;
            if (visible(c.s, mo, me)) out.add(view(c.s, mo, me));
        }
        return c.page(out);
    }

    private static void toggle(java.util.Set<String> goods, String userId, Call c) {
        boolean like = c.opt.has("status") ? c.num("status", 1) == 1 : !"0".equals(c.str("isGood"));
        if (like) goods.add(userId);
        else goods.remove(userId);
    }

    private static List<String> images(String raw) {
        List<String> out = new ArrayList<>();
        if (raw.isEmpty()) return out;
        if (raw.startsWith("[")) {
            for (JsonElement e : (JsonArray) JsonParser.parseString(raw)) out.add(e.getAsString());
        } else {
            for (String x : raw.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    static void register(BackendServer b) {
        b.on("/api/dynamic/publish", c -> {
            Store.User me = c.me();
            Store.Moment mo = new Store.Moment();
            mo.id = "dy" + c.s.next();
            mo.userId = me.userId;
            mo.type = c.str("type").isEmpty() ? "1" : c.str("type");
            mo.text = c.str("textContent");
            mo.title = c.str("textTitle");
            mo.images = images(c.str("imgContent"));
            mo.videoCover = c.str("videoCover");
            mo.dimensions = images(c.str("fileDimensionsArray"));
            mo.videoDuration = c.lnum("videoDuration", 0);
            mo.topicId = c.str("topicId");
            mo.location = c.str("location");
            mo.visibility = c.num("visibility", 0);
            mo.commentPermission = c.num("commentPermission", 0);
            mo.activityId = c.str("activityId");
            if (mo.text.isEmpty() && mo.images.isEmpty() && mo.videoCover.isEmpty()) throw Codes.fail("the moment is empty");
            for (String w : Catalog.WORDS) if (mo.text.toLowerCase().contains(w)) throw Codes.fail("contains a sensitive word");
            c.s.moments.put(mo.id, mo);
            ActivityService.earnMedals(c.s, me);
            return m("dynamicDetail", view(c.s, mo, me));
        });
        b.on("/api/dynamic/getList", c -> m("dynamicList", list(c, "", c.str("topicId"), "1".equals(c.str("type"))),
                "bannerList", List.of(), "title", Map.of("en", "Moments")));
        b.on("/api/dynamic/userDynamicList", c -> m("dynamicList", list(c, c.need("userId"), "", false), "bannerList", List.of()));
        b.on("/api/dynamic/getDynamicDetail", c -> {
            Store.Moment mo = moment(c);
            if (!visible(c.s, mo, c.me())) throw Codes.fail("you can not see this moment");
            return m("dynamicDetail", view(c.s, mo, c.me()));
        });
        b.on("/api/dynamic/getRecommendUserList", c -> {
            List<Object> out = new ArrayList<>();
            for (Store.User u : c.s.users.values()) {
                if (u != c.me() && !c.me().follows.contains(u.userId) && u.complete() && out.size() < 10) out.add(c.s.userView(u, c.me()));
            }
            return m("recommendUserList", out);
        });
        b.on("/api/dynamic/delete", c -> {
            Store.Moment mo = moment(c);
            if (!mo.userId.equals(c.me().userId)) throw Codes.fail("you can only delete your own moment");
            c.s.moments.remove(mo.id);
            return null;
        });
        b.on("/api/dynamic/good", c -> {
            Store.Moment mo = moment(c);
            toggle(mo.goods, c.me().userId, c);
            if (mo.goods.contains(c.me().userId)) notify(c.s, mo.userId, c.me(), mo, "good", "", null);
            return null;
        });
        b.on("/api/dynamic/goodComment", c -> {
            toggle(comment(moment(c), c.num("commentId", -1)).goods, c.me().userId, c);
            return null;
        });
        b.on("/api/dynamic/goodReply", c -> {
            toggle(reply(comment(moment(c), c.num("commentId", -1)), c.num("replyId", -1)).goods, c.me().userId, c);
            return null;
        });
        b.on("/api/dynamic/sendComment", c -> {
            Store.Moment mo = moment(c);
            if (!canComment(c.s, mo, c.me())) throw Codes.fail("comments are closed");
            Store.Comment cm = new Store.Comment();
            cm.id = Integer.parseInt(c.s.next());
            cm.userId = c.me().userId;
            cm.text = c.need("content");
            mo.comments.add(cm);
            notify(c.s, mo.userId, c.me(), mo, "comment", cm.text, cm.id);
            return m("resultInfo", commentView(c.s, cm, c.me()));
        });
        b.on("/api/dynamic/sendReply", c -> {
            Store.Moment mo = moment(c);
            if (!canComment(c.s, mo, c.me())) throw Codes.fail("comments are closed");
            Store.Comment cm = comment(mo, c.num("commentId", -1));
            Store.Comment r = new Store.Comment();
            r.id = Integer.parseInt(c.s.next());
            r.userId = c.me().userId;
            r.toUserId = c.str("toUserId").isEmpty() ? cm.userId : c.str("toUserId");
            r.text = c.need("content");
            cm.replies.add(r);
            notify(c.s, r.toUserId, c.me(), mo, "reply", r.text, cm.id);
            Map<String, Object> v = replyView(c.s, cm, r, c.me());
            return m("resultInfo", v);
        });
        b.on("/api/dynamic/listComment", c -> {
            Store.Moment mo = moment(c);
            List<Object> all = new ArrayList<>();
            List<Store.Comment> cs = new ArrayList<>(mo.comments);
            if (c.num("sortType", 0) == 1) cs.sort((x, y) -> y.goods.size() - x.goods.size());
            for (Store.Comment cm : cs) if (!cm.blocked) all.add(commentView(c.s, cm, c.me()));
            return cursor(c, all);
        });
        b.on("/api/dynamic/listReply", c -> {
            Store.Moment mo = moment(c);
            Store.Comment cm = comment(mo, c.num("commentId", -1));
            List<Object> all = new ArrayList<>();
            for (Store.Comment r : cm.replies) if (!r.blocked) all.add(replyView(c.s, cm, r, c.me()));
            return cursor(c, all);
        });
        b.on("/api/dynamic/commentDetail", c -> {
            Store.Moment mo = moment(c);
            Store.Comment cm = comment(mo, c.num("commentId", -1));
            return m("commentInfo", m("commentId", cm.id, "dynamicSender", mo.userId, "textContent", cm.text,
                    "isGood", cm.goods.contains(c.me().userId), "goodAmount", cm.goods.size(), "createTimestamp", cm.time),
                    "userInfo", owner(c.s, cm.userId));
        });
        b.on("/api/dynamic/removeComment", c -> {
            Store.Moment mo = moment(c);
            Store.Comment cm = comment(mo, c.num("commentId", -1));
            if (!cm.userId.equals(c.me().userId) && !mo.userId.equals(c.me().userId)) throw Codes.fail("you can not delete this comment");
            mo.comments.remove(cm);
            return null;
        });
        b.on("/api/dynamic/removeReply", c -> {
            Store.Moment mo = moment(c);
            Store.Comment cm = comment(mo, c.num("commentId", -1));
            Store.Comment r = reply(cm, c.num("replyId", -1));
            if (!r.userId.equals(c.me().userId) && !mo.userId.equals(c.me().userId)) throw Codes.fail("you can not delete this reply");
            cm.replies.remove(r);
            return null;
        });
        b.on("/api/dynamic/blockComment", c -> {
            Store.Moment mo = moment(c);
            if (!mo.userId.equals(c.me().userId)) throw Codes.fail("only the author can hide comments");
            comment(mo, c.num("commentId", -1)).blocked = true;
            return null;
        });
        b.on("/api/dynamic/blockReply", c -> {
            Store.Moment mo = moment(c);
            if (!mo.userId.equals(c.me().userId)) throw Codes.fail("only the author can hide replies");
            reply(comment(mo, c.num("commentId", -1)), c.num("replyId", -1)).blocked = true;
            return null;
        });
        b.on("/api/dynamic/filterId", c -> {
            c.me().hiddenMoments.add(moment(c).id);
            return null;
        });
        b.on("/api/dynamic/filterUser", c -> {
            c.me().hiddenUsers.add(c.other("userId").userId);
            return null;
        });
        b.on("/api/dynamic/topicList", c -> {
            List<Object> out = new ArrayList<>();
            for (String[] t : Catalog.TOPICS) out.add(topic(c.s, t[0]));
            return m("topicList", out);
        });
        b.on("/api/dynamic/topicDetail", c -> {
            Map<String, Object> t = topic(c.s, c.need("topicId"));
            if (t == null) throw Codes.fail("topic does not exist");
            java.util.Set<String> joined = new java.util.HashSet<>();
            for (Store.Moment mo : c.s.moments.values()) if (c.str("topicId").equals(mo.topicId)) joined.add(mo.userId);
            return m("title", t.get("topicName"), "topicDesc", "Moments about " + t.get("topicName"), "dynamicAmount", String.valueOf(t.get("dynamicAmount")),
                    "joinAmount", String.valueOf(joined.size()), "bannerList", List.of(), "dynamicList", list(c, "", c.str("topicId"), false));
        });
        b.on("/api/dynamic/msgList", c -> m("msgList", c.page(new ArrayList<>(c.s.momentMsgs.getOrDefault(c.me().userId, List.of())))));
        b.on("/api/dynamic/deleteMsg", c -> {
            List<Map<String, Object>> msgs = c.s.momentMsgs.getOrDefault(c.me().userId, new ArrayList<>());
            String id = c.str("msgId");
            if (id.isEmpty()) msgs.clear();
            else msgs.removeIf(x -> id.equals(x.get("msgId")));
            return null;
        });
    }

    private static Map<String, Object> cursor(Call c, List<Object> all) {
        int start = 0;
        try {
            start = c.str("cursor").isEmpty() ? 0 : Integer.parseInt(c.str("cursor"));
        } catch (NumberFormatException e) {
            start = 0;
        }
        int end = Math.min(all.size(), start + 20);
        return m("resultList", start >= all.size() ? List.of() : all.subList(start, end), "nextCursor", end < all.size() ? String.valueOf(end) : "");
    }
}
