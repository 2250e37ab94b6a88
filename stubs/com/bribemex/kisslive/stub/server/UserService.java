// Stand-in for the app's REST backend: UserApi's and UserExtendApi's endpoints (profiles, follows, friends, blocks, visitors, e-mail, wallet, store, bag, tasks, relations).
package com.bribemex.kisslive.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class UserService {
    private UserService() {
    }

    /** The relation cards the store sells: {goods id, card type, relation type, gold price}. */
    private static final String[][] RELATION_CARDS = {{"rel_friend", "friendCard", "FRIEND", "100"}, {"rel_cp", "cpCard", "CP", "1000"},
            {"rel_dismiss", "dismissCard", "", "500"}, {"rel_extend", "friendExtendCard", "", "300"},
            {"rel_brother", "brotherCard", "BROTHER", "200"}, {"rel_sisters", "sistersCard", "SISTERS", "200"}};

    static String[] relationCard(String goodsId) {
        for (String[] card : RELATION_CARDS) if (card[0].equals(goodsId)) return card;
        throw Codes.fail("no such relation card");
    }

    /** What an exchange of this type takes from: diamonds (1), gold (2) or the income that gifts earned (3, 4). */
    private static String exchangedFrom(String type) {
        return "1".equals(type) ? "diamond" : "2".equals(type) ? "gold" : "income";
    }

    /** The user's balance of diamonds, gold or income. */
    private static long balance(Store.User u, String kind) {
        return "diamond".equals(kind) ? u.diamond : "gold".equals(kind) ? u.gold : u.income;
    }

    static Map<String, Object> relationInfo(Store s, Store.User u) {
        List<Object> friends = new ArrayList<>(), cps = new ArrayList<>();
        for (Map.Entry<String, String> e : u.relations.entrySet()) {
            Store.User f = s.users.get(e.getKey());
            (e.getValue().equals("CP") ? cps : friends).add(m("userId", f.userId, "identityId", f.identityId, "nickName", f.nickName,
                    "headImg", s.url(f.headImg), "relationType", e.getValue(), "level", 1,
                    "createTime", u.relationSince.getOrDefault(f.userId, 0L), "keepDay", String.valueOf(u.relationDays(f.userId))));
        }
        Map<String, Object> goods = new LinkedHashMap<>(); // each card as TYPEGoodsId and TYPEGoodsAmount, from the table it is sold by
        for (String[] card : RELATION_CARDS) {
            goods.put(card[1] + "GoodsId", card[0]);
            goods.put(card[1] + "GoodsAmount", card[3]);
        }
        return m("maxFriendCellSize", 50, "friendCellSize", u.relationCells, "friendRelationInfo", friends,
                "cpRelationInfo", cps, "multiRelationList", friends, "userRelationGoodsInfo", goods);
    }

    private static List<Object> relationList(Store s) {
        List<Object> out = new ArrayList<>();
        for (String[] card : RELATION_CARDS) { // the store's page takes a brother or sisters card as a plain card (dressType 2)
            double gold = Double.parseDouble(card[3]);
            out.add(m("dressId", card[0], "name", card[1], "dressType", card[1].matches("brotherCard|sistersCard") ? "2" : card[1], "relationType", card[1], "imageUrl", s.asset("relation_" + card[1]),
                    "priceList", List.of(m("priceId", card[0], "day", 30, "price", 0.0, "discountPrice", 0.0, "goldPrice", gold,
                            "discountGoldPrice", gold, "crystalPrice", 0.0, "discountCrystalPrice", 0.0))));
        }
        return out;
    }

    static List<Object> usersOf(Store s, Collection<String> ids, Store.User viewer) {
        return users(s, ids, viewer);
    }

    private static List<Object> users(Store s, Collection<String> ids, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            Store.User u = s.users.get(id);
            if (u != null) out.add(s.userView(u, viewer));
        }
        return out;
    }

    static void follow(Store.User me, Store.User other) {
        if (me == other) throw Codes.fail("you can not follow yourself");
        me.follows.add(other.userId);
    }

    private static String mailKey(Call c, String k) {
        return "mail:" + c.need(k);
    }

    private static void grantItem(Store.User u, String priceId, long days) {
        String id = priceId.split(":")[0];
        long base = Math.max(System.currentTimeMillis(), u.dress.getOrDefault(id, 0L));
        u.dress.put(id, base + days * 86_400_000L);
    }

    /** Buys a store item for the caller (or another user) by priceId "itemId:days"; props go to the bag. */
    static Map<String, Object> buy(Call c, Store.User payer, Store.User owner) {
        String[] p = c.need("priceId").split(":");
        Object[] prop = Catalog.prop(p[0]);
        if (prop != null) {
            int n = p.length > 1 ? Integer.parseInt(p[1]) : 1;
            Store.pay(payer, Catalog.currency(prop), (long) (Integer) prop[3] * n, "buy " + prop[1]);
            owner.bag.merge(p[0], n, Integer::sum);
            return m("dressId", p[0], "name", prop[1], "imageUrl", c.s.asset("prop_" + p[0]));
        }
        Object[] d = Catalog.dressRow(p[0]);
        if (d == null || p.length < 2) throw Codes.fail("item does not exist");
        int days = Integer.parseInt(p[1]);
        Store.pay(payer, Catalog.currency(d), (long) (Integer) d[3] * days / 7, "buy " + d[2]);
        grantItem(owner, c.str("priceId"), days);
        Map<String, Object> v = Catalog.dress(c.s, p[0]);
        v.put("expireTime", owner.dress.get(p[0]));
        v.put("expire", daysLeft(owner.dress.get(p[0])));
        v.put("isOwn", "1");
        return v;
    }

    /** The store's items of a category; with a user, each says whether she owns it now (isOwn "1"). */
    static List<Object> storeList(Store s, Store.User u, String category) {
        List<Object> out = new ArrayList<>();
        for (Object[] d : Catalog.DRESS) {
            if (!d[1].equals(category)) continue;
            Map<String, Object> v = Catalog.dress(s, (String) d[0]);
            if (u != null) v.put("isOwn", u.dress.getOrDefault(d[0], 0L) > System.currentTimeMillis() ? "1" : "0");
            out.add(v);
        }
        return out;
    }

    /** The days left until this end, as the app's rows show them: a part day counts as a day, none once it has passed. */
    private static String daysLeft(long end) {
        return String.valueOf(Math.max(0L, (end - System.currentTimeMillis() + 86_399_999L) / 86_400_000L));
    }

    private static List<Object> myList(Store s, Store.User u, String category) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : u.dress.entrySet()) {
            Object[] d = Catalog.dressRow(e.getKey());
            if (d == null || !d[1].equals(category)) continue;
            Map<String, Object> v = Catalog.dress(s, e.getKey());
            v.put("expireTime", e.getValue());
            v.put("isDressExpire", e.getValue() < System.currentTimeMillis() ? "1" : "0");
            v.put("expire", daysLeft(e.getValue()));
            v.put("isOwn", "1");
            out.add(v);
        }
        return out;
    }

    private static List<Object> propsList(Store s) {
        List<Object> out = new ArrayList<>();
        for (Object[] p : Catalog.PROPS) {
            double price = ((Integer) p[3]).doubleValue();
            boolean gold = "gold".equals(Catalog.currency(p));
            out.add(m("dressId", p[0], "name", p[1], "dressType", "2", "currencyTypeNew", Catalog.currency(p), "imageUrl", s.asset("prop_" + p[0]),
                    "priceList", List.of(m("priceId", p[0] + ":1", "day", 1, "price", gold ? 0.0 : price, "discountPrice", gold ? 0.0 : price,
                            "goldPrice", gold ? price : 0.0, "discountGoldPrice", gold ? price : 0.0))));
        }
        return out;
    }

    /** Tasks the caller can see, each done or not from the state. */
    static List<Object[]> tasks(Store s, Store.User u) {
        boolean gift = u.spent > 0, moment = false, room = s.roomOf(u) != null;
        for (Store.Moment mo : s.moments.values()) if (mo.userId.equals(u.userId)) moment = true;
        return List.of(new Object[]{"profile", "Complete your profile", u.complete(), 20},
                new Object[]{"room", "Create your room", room, 20},
                new Object[]{"gift", "Send a gift", gift, 30},
                new Object[]{"moment", "Post a moment", moment, 10});
    }

    /** The store products as the recharge page lists them. */
    private static List<Object> products(Call c, Object[][] products, String img) {
        List<Object> list = new ArrayList<>();
        for (Object[] p : products) {
            list.add(m("productId", p[0], "ownMoney", String.valueOf(p[1]), "rechargeMoney", p[2], "currencyType", "USD",
                    "currencyChar", "$", "walletImg", c.s.asset(img), "isFirstRecharge", c.me().orders.isEmpty() ? "1" : "0"));
        }
        return list;
    }

    static void register(BackendServer b) {
        // ---- e-mail accounts and passwords
        b.on("/api/user/sendEmailAuthCode", c -> {
            c.s.sendCode(mailKey(c, "email"), c.str("email"));
            return null;
        });
        b.on("/api/user/validateEmailAuthCode", c -> {
            c.s.checkCode(mailKey(c, "email"), c.need("authCode"));
            c.s.codes.put("ok:" + c.str("email"), "1");
            return null;
        });
        b.on("/api/user/emailLogin", c -> {
            String[] acc;
            try {
                acc = ApiCrypto.openAccount(c.need("account"));
            } catch (IllegalArgumentException e) {
                throw Codes.fail("account can not be read");
            }
            String email = acc[0], id = c.s.emails.get(email);
            Store.User u;
            if (!c.str("authCode").isEmpty()) {
                c.s.checkCode("mail:" + email, c.str("authCode"));
                c.s.codes.remove("mail:" + email);
                c.s.codes.remove("ok:" + email); // the sign-in uses up the code check
                if (id == null) {
                    u = c.s.createUser();
                    u.email = email;
                    c.s.emails.put(email, u.userId);
                } else {
                    u = c.s.users.get(id);
                }
                if (!acc[1].isEmpty()) u.pwd = acc[1];
            } else {
                if (id == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
                u = c.s.users.get(id);
                if (u.pwd.isEmpty() || !u.pwd.equals(acc[1])) throw Codes.fail("password is wrong");
            }
            AppService.restore(c, u);
            return AppService.login(c.s, u);
        });
        b.on("/api/user/bindEmail", c -> {
            bindEmail(c, c.me(), c.need("email"));
            return null;
        });
        b.on("/api/user/changeBindEmail", c -> {
            Store.User u = c.me();
            if (!u.email.equals(c.str("oldEmail"))) throw Codes.fail("old e-mail does not match");
            bindEmail(c, u, c.need("newEmail"));
            return null;
        });
        b.on("/api/user/changeBindUserPhone", c -> {
            Store.User u = c.me();
            String key = Store.phoneKey(c.str("areaCode"), c.need("newPhone"));
            c.s.checkCode(key, c.need("authCode"));
            if (c.s.phones.containsKey(key)) throw Codes.fail("phone number is already bound");
            c.s.phones.remove(Store.phoneKey(u.areaCode, u.phone));
            u.phone = c.str("newPhone");
            u.areaCode = c.str("areaCode");
            c.s.phones.put(key, u.userId);
            return m("phone", u.phone);
        });
        b.on("/api/userSetUp/checkHasBeenSetPwd", c -> m("pwd", c.user != null && !c.user.pwd.isEmpty() ? "1" : ""));
        b.on("/api/forget/updateUserPwd", c -> {
            String phone = c.str("phone"), email = c.str("email");
            Store.User u = null;
            if (!email.isEmpty()) {
                if (c.s.codes.remove("ok:" + email) == null) throw Codes.fail("verify the e-mail first");
                u = c.s.users.get(c.s.emails.get(email));
            } else if (!phone.isEmpty()) {
                for (Map.Entry<String, String> e : c.s.phones.entrySet()) {
                    if (e.getKey().endsWith("|" + phone) && c.s.codes.remove("ok:" + e.getKey()) != null) u = c.s.users.get(e.getValue());
                }
                if (u == null && c.user != null && phone.equals(c.user.phone)) u = c.user;
            }
            if (u == null) throw new ApiError(Codes.USER_NOT_EXIST, "user does not exist");
            u.pwd = c.need("pwd");
            return null;
        });

        // ---- profile
        b.on("/api/userExtend/updateSelfInfo", c -> {
            Store.User u = c.me();
            if (!c.str("nickName").isEmpty()) {
                for (String w : Catalog.WORDS) if (c.str("nickName").toLowerCase().contains(w)) throw Codes.fail("nickname contains a sensitive word");
                u.nickName = c.str("nickName");
            }
            if (!c.str("headImg").isEmpty()) u.headImg = c.str("headImg");
            if (!c.str("sex").isEmpty()) u.sex = c.str("sex");
            if (!c.str("birthday").isEmpty()) u.birthday = c.str("birthday");
            if (!c.str("hometownId").isEmpty()) u.hometownId = c.str("hometownId");
            if (c.opt.has("description")) u.descr = c.str("description");
            if (!c.str("voiceIntroduction").isEmpty()) {
                u.voice = c.str("voiceIntroduction");
                u.duration = c.num("duration", 0);
            }
            if (c.opt.has("interests")) u.interests = c.list("interests");
            if (c.opt.has("purposes")) u.purposes = c.list("purposes");
            if (c.opt.has("photoWall") && c.opt.get("photoWall").isJsonArray()) {
                u.photoWall.clear();
                for (JsonElement e : (JsonArray) c.opt.get("photoWall")) {
                    JsonObject o = e.getAsJsonObject();
                    String path = o.has("imgPath") ? o.get("imgPath").getAsString() : "";
                    u.photoWall.add(m("imgId", o.has("imgId") ? o.get("imgId").getAsString() : c.s.next(), "imgPath", path));
                }
            }
            Map<String, Object> out = m("user", c.s.userView(u, u), "tk", u.token, "hometownId", u.hometownId,
                    "hometown", c.s.country(u.hometownId).get("countryName"), "hometownIcon", c.s.country(u.hometownId).get("countryIcon"),
                    "tabConfig", Catalog.tabConfig(c.s), "relationInfo", relationInfo(c.s, u));
            return out;
        });
        b.on("/api/userExtend/updateVoiceIntroduction", c -> {
            c.me().voice = c.str("voiceIntroduction");
            c.me().duration = c.num("duration", 0);
            return null;
        });
        b.on("/api/user/getProfileUserInfo", c -> {
            Store.User me = c.me(), u = c.other("userId");
            if (me != u) {
                u.visitors.removeIf(v -> v[0] == Long.parseLong(me.userId));
                u.visitors.add(0, new long[]{Long.parseLong(me.userId), System.currentTimeMillis() / 1000});
            }
            return m("userInfo", c.s.userView(u, me), "isFollower", u.follows.contains(me.userId) ? "1" : "0",
                    "isFriend", me.friends.contains(u.userId) ? "1" : "0", "isBlack", me.blacks.contains(u.userId) ? "1" : "0",
                    "shieldStatus", me.shields.contains(u.userId) ? "1" : "0", "inRoomId", u.inRoomId, "inPk", 0,
                    "relationInfo", relationInfo(c.s, u), "horseDress", c.s.worn(u, "horse"), "toggleReqFriend", "1",
                    "isPrivate", "0", "defaultTab", 0, "topList", ChatRoomService.ranked(c.s, u.contributions, "money"));
        });
        b.on("/api/user/simpleInfo", c -> {
            Store.User me = c.me(), u = c.other("userId");
            return m("userId", u.userId, "userIdentityId", u.identityId, "userName", u.nickName, "headImg", c.s.url(u.headImg),
                    "isFriend", me.friends.contains(u.userId) ? "1" : "0", "isAttention", me.follows.contains(u.userId) ? "1" : "0",
                    "isFollower", u.follows.contains(me.userId) ? "1" : "0", "inRoomId", u.inRoomId, "svipLevel", u.svipLevel,
                    "transferPermissions", true, "transferMinimumAmount", 1, "transferHandlingFeePercentage", "0",
                    "ignoreFriendLimit", u.strangerMsg);
        });
        b.on("/api/user/getProfileDressUpInfo", c -> {
            Store.User u = c.other("userId");
            return m("headList", myList(c.s, u, "head"), "horseList", myList(c.s, u, "horse"), "medals", c.s.medalsWorn(u));
        });
        b.on("/api/user/getProfileGiftInfo", c -> {
            Store.User u = c.other("userId");
            List<Object> wall = new ArrayList<>();
            for (Map.Entry<String, Map<String, Long>> e : c.s.giftRanking.entrySet()) {
                Long n = e.getValue().get("to:" + u.userId);
                if (n != null) wall.add(m("wallId", e.getKey(), "systemConfigId", e.getKey(), "image", c.s.asset("gift_" + e.getKey()), "count", n.intValue()));
            }
            return m("giftList", wall, "isHideGiftWall", false);
        });
        b.on("/api/user/appInit", c -> {
            Store.User u = c.me();
            List<Object> items = new ArrayList<>();
            // the tab's own entries are fixed; these rows add what only the server opens, each with its bannerType (NavUtil)
            for (String[] t : new String[][]{{"feedback", "Feedback", "10"}, {"parkingLot", "Parking lot", "27"}}) {
                items.add(m("type", t[0], "title", t[1], "imgUrl", c.s.asset("me_" + t[0]), "skip", m("bannerType", t[2]),
                        "showRed", false, "redNum", 0));
            }
            return m("itemsConfig", items, "attentionNumber", u.follows.size(), "fansNumber", c.s.fans(u).size(),
                    "friendNumber", u.friends.size(), "hasDynamicAvatarPermission", false, "vipUrl", c.s.baseUrl + "/static/level.html");
        });
        b.on("/api/user/relationInfo", c -> relationInfo(c.s, c.me()));

        // ---- follows, friends, blocks, shields, visitors
        b.on("/api/user/attentionUser", c -> {
            follow(c.me(), c.other("toUserId"));
            return null;
        });
        b.on("/api/user/attentionCancel", c -> {
            c.me().follows.remove(c.need("toUserId"));
            return null;
        });
        b.on("/api/user/attentionStatus", c -> m("attentionStatus", c.me().follows.contains(c.need("toUserId")) ? "1" : "0"));
        b.on("/api/user/batchAttention", c -> {
            for (String id : c.list("userIds")) {
                Store.User u = c.s.users.get(id);
                if (u != null && u != c.me()) c.me().follows.add(id);
            }
            return null;
        });
        b.on("/api/user/applyFriend", c -> {
            Store.User me = c.me(), u = c.other("toUserId");
            if (me == u) throw Codes.fail("you can not add yourself");
            if (u.blacks.contains(me.userId)) throw Codes.fail("you are blocked by this user");
            if (me.friends.contains(u.userId)) return m("toast", "You are already friends");
            for (Store.FriendApply a : c.s.applies) {
                if (a.from.equals(u.userId) && a.to.equals(me.userId) && "0".equals(a.status)) {
                    a.status = "1";
                    me.friends.add(u.userId);
                    u.friends.add(me.userId);
                    return m("toast", "You are friends now");
                }
            }
            Store.FriendApply a = new Store.FriendApply();
            a.id = c.s.next();
            a.from = me.userId;
            a.to = u.userId;
            a.content = c.str("applyContent");
            c.s.applies.removeIf(x -> x.from.equals(me.userId) && x.to.equals(u.userId) && "0".equals(x.status));
            c.s.applies.add(a);
            ChatRoomService.tell(u, ChatRoomService.FRIEND_REQUESTS, me.nickName + " wants to be your friend");
            return m("toast", "Friend request sent");
        });
        b.on("/api/user/getFriendsApplyList", c -> {
            List<Object> out = new ArrayList<>();
            for (int i = c.s.applies.size() - 1; i >= 0; i--) {
                Store.FriendApply a = c.s.applies.get(i);
                if (a.to.equals(c.me().userId)) {
                    out.add(m("applyId", a.id, "applyContent", a.content, "applyStatus", a.status, "user", c.s.userView(c.s.users.get(a.from), c.me())));
                }
            }
            return m("applyList", c.page(out));
        });
        b.on("/api/user/replyFriendApply", c -> {
            Store.FriendApply a = apply(c);
            if (!"0".equals(a.status)) throw Codes.fail("this request was already answered");
            a.status = c.need("applyStatus");
            if ("1".equals(a.status)) {
                c.me().friends.add(a.from);
                c.s.users.get(a.from).friends.add(a.to);
            }
            return null;
        });
        b.on("/api/user/delFriendsApplyItem", c -> {
            c.s.applies.remove(apply(c));
            return null;
        });
        b.on("/api/user/delFriend", c -> {
            Store.User u = c.other("toUserId");
            c.me().friends.remove(u.userId);
            u.friends.remove(c.me().userId);
            return null;
        });
        b.on("/api/userExtend/friendList", c -> {
            Store.User me = c.me();
            String type = c.str("attentionType");
            Collection<String> ids = "2".equals(type) ? me.follows : "3".equals(type) ? ids(c.s.fans(me)) : me.friends;
            List<Object> list = users(c.s, ids, me);
            return m("friendList", c.page(list), "friendsNum", list.size(), "inviteNumLimit", 20);
        });
        b.on("/api/user/blackOther", c -> {
            Store.User me = c.me(), u = c.other("toUserId");
            if ("1".equals(c.need("blackState"))) {
                me.blacks.add(u.userId);
                me.follows.remove(u.userId);
                me.friends.remove(u.userId);
                u.friends.remove(me.userId);
            } else {
                me.blacks.remove(u.userId);
            }
            return null;
        });
        b.on("/api/user/blackList", c -> m("blackList", c.page(users(c.s, c.me().blacks, c.me()))));
        b.on("/api/user/shieldNew", c -> {
            String id = c.other("userId").userId;
            if (!c.me().shields.remove(id)) c.me().shields.add(id);
            return null;
        });
        b.on("/api/user/shieldList", c -> {
            List<Object> out = new ArrayList<>();
            for (String id : c.me().shields) {
                Store.User u = c.s.users.get(id);
                out.add(m("fromUserId", c.me().userId, "toUserId", id, "identityId", u.identityId, "nickName", u.nickName,
                        "sex", u.sex, "age", u.age(), "headImage", c.s.url(u.headImg), "costLevel", u.costLevel()));
            }
            return m("userShieldList", out);
        });
        b.on("/api/user/footprint", c -> {
            Store.User me = c.me();
            List<Object> out = new ArrayList<>();
            if ("2".equals(c.str("flag"))) {
                for (Store.User u : c.s.users.values()) {
                    for (long[] v : u.visitors) if (v[0] == Long.parseLong(me.userId)) out.add(footprint(c.s, u, v[1]));
                }
            } else {
                for (long[] v : me.visitors) out.add(footprint(c.s, c.s.users.get(String.valueOf(v[0])), v[1]));
            }
            return m("footPrintList", c.page(out));
        });
        b.on("/api/user/reportUser", c -> {
            c.s.reports.add(m("from", c.me().userId, "id", c.other("toUserId").userId, "desc", c.str("reportContent")));
            return null;
        });
        b.on("/api/userExtend/reportInteractiveData", c -> null);
        b.on("/api/setting/specialSwitch", c -> {
            Store.User u = c.me();
            if (c.num("switchType", 0) == 1) u.incognito = u.incognito == 1 ? 2 : 1;
            return null;
        });
        b.on("/api/userExtend/getShareTabIndex", c -> m("tabIndex", c.me().friends.isEmpty() ? 1 : 0));
        b.on("/apiv1/user/getwebtk", c -> m("tk", ApiCrypto.md5(c.me().token + "web")));
        b.on("/api/file/getPath", c -> m("content", c.need("businessType").toLowerCase() + "/" + c.me().userId + "/"));

        // ---- wallet
        b.on("/api/user/assetInfo", c -> m("gold", String.valueOf(c.me().gold)));
        b.on("/api/recharge/googlePayRechargeInfo", c -> {
            List<Object> list = products(c, Catalog.PRODUCTS, "diamond"), goldList = products(c, Catalog.GOLD_PRODUCTS, "gold");
            return m("diamond", c.me().diamond, "gold", c.me().gold, "googlePayRechargeList", list, "googlePayRechargeGoldList", goldList,
                    "rechargeBanner", List.of(), "isShowDiamondExchangeGoldButton", "1", "isShowGoldExchangeDiamondButton", "0");
        });
        b.on("/api/recharge/doRecharge", c -> {
            String id = c.need("rechargeId");
            boolean known = false;
            for (Object[] p : Catalog.PRODUCTS) known |= p[0].equals(id);
            for (Object[] p : Catalog.GOLD_PRODUCTS) known |= p[0].equals(id);
            if (!known) throw Codes.fail("product does not exist");
            String orderId = "o" + c.s.next();
            c.me().orders.add(m("orderId", orderId, "rechargeId", id, "status", "created", "time", System.currentTimeMillis()));
            return m("orderId", orderId, "rechargeId", id);
        });
        b.on("/api/billingCallbackGooglePay/googlePay", c -> {
            // Purchases can not be verified with the store here, so an order stays unpaid.
            throw new ApiError("29005", "purchase could not be verified");
        });
        b.on("/api/billingCallbackHuaWeiPay/huaweiPay", b.route("/api/billingCallbackGooglePay/googlePay"));
        b.on("/api/recharge/firstRechargeRewardNew", c -> m("currencyType", "USD", "rechargeMoney", 0.99, "googleRechargeId", Catalog.PRODUCTS[0][0],
                "rechargeInfo", m("title", "First recharge", "describe", "Recharge once to get a gift", "image", c.s.asset("first_recharge"),
                        "rewardInfo", List.of(m("giftDescribe", "Gold Frame x7 days", "giftImg", c.s.asset("dress_d1"))))));
        b.on("/api/recharge/incomeInfo", c -> m("diamondIncome", (double) c.me().income));
        // exchange types (CurrencyExchangeDialog): 1 diamonds to gold, 2 gold to diamonds, 3 income to gold, 4 income to diamonds
        b.on("/api/recharge/exchangeInfo", c -> m("type", c.str("type"), "canExchangeAmount", String.valueOf(balance(c.me(), exchangedFrom(c.str("type")))),
                "needAmount", "1", "minAmount", "10"));
        b.on("/api/recharge/exchangeIncome", c -> {
            Store.User u = c.me();
            String type = c.str("type");
            long n = c.lnum("exchangeIncome", 0);
            if (n < 10) throw Codes.fail("at least 10 can be exchanged");
            String from = exchangedFrom(type);
            if (n > balance(u, from)) throw new ApiError(Codes.BALANCE_NOT_ENOUGH, "balance not enough");
            String to = "1".equals(type) || "3".equals(type) ? "gold" : "diamond";
            if ("diamond".equals(from)) u.diamond -= n;
            else if ("gold".equals(from)) u.gold -= n;
            else u.income -= n;
            if ("gold".equals(to)) u.gold += n;
            else u.diamond += n;
            u.book(from, "exchange for " + to, -n);
            u.book(to, "exchange of " + from, n);
            // the income page shows the new income on the server's notice 16
            if ("income".equals(from)) ChatRoomService.notice(u, m("msgType", "16", "diamondIncome", String.valueOf(u.income)));
            return null;
        });
        b.on("/api/recharge/crystalList", c -> m("crystal", c.me().crystal, "crystalList", List.of(), "crystalBanner", List.of()));
        b.on("/api/recharge/rechargeDiamondHistory", c -> m("rechargeList", c.page(ledger(c, "diamond"))));
        b.on("/api/recharge/rechargeGoldHistory", c -> m("rechargeList", c.page(ledger(c, "gold"))));
        b.on("/api/recharge/listGoldRecord", c -> m("rechargeList", c.page(ledger(c, "gold"))));
        b.on("/api/recharge/incomeDiamondHistory", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> e : c.me().ledger) {
                if ("income".equals(e.get("kind"))) out.add(m("title", e.get("title"), "income", String.valueOf(e.get("amount")),
                        "incomeTime", e.get("time"), "description", ""));
            }
            return m("incomeList", c.page(out));
        });
        b.on("/api/user/transfer", c -> {
            Store.User me = c.me(), u = c.other("toUserId");
            long gold = c.lnum("gold", 0);
            if (gold <= 0) throw Codes.fail("bad amount");
            if (me == u) throw Codes.fail("you can not transfer to yourself");
            Store.pay(me, "gold", gold, "transfer to " + u.identityId);
            me.spent -= gold;
            u.gold += gold;
            u.book("gold", "transfer from " + me.identityId, gold);
            return null;
        });

        // ---- store, dress-up, bag
        b.on("/api/user/memberDressUpNext", c -> {
            Store.User u = c.me();
            return m("headList", storeList(c.s, u, "head"), "horseList", storeList(c.s, u, "horse"),
                "popList", storeList(c.s, u, "pop"), "profileBgList", storeList(c.s, u, "profile"), "roomBgList", storeList(c.s, u, "roomBg"),
                "propsList", propsList(c.s), "relationList", relationList(c.s), "dressBannerList", List.of(), "defaultIndex", 0,
                "pageList", List.of("head", "horse", "pop", "profile", "room", "props", "relation"));
        });
        b.on("/api/user/myDressNext", c -> {
            Store.User u = c.me();
            return m("headList", myList(c.s, u, "head"), "horseList", myList(c.s, u, "horse"), "popList", myList(c.s, u, "pop"),
                    "profileBgList", myList(c.s, u, "profile"), "rippleList", myList(c.s, u, "ripple"), "officialList", List.of(),
                    "propsList", myList(c.s, u, "props"), "defaultIndex", 0, "pageList", List.of("head", "horse", "pop", "profile", "ripple", "props"),
                    "dressUpHeadId", u.wearing.getOrDefault("head", ""), "dressUpHorseId", u.wearing.getOrDefault("horse", ""),
                    "dressUpPopId", u.wearing.getOrDefault("pop", ""), "dressUpProfileId", u.wearing.getOrDefault("profile", ""),
                    "dressUpRippleId", u.wearing.getOrDefault("ripple", ""));
        });
        b.on("/api/user/purchaseDress", c -> buy(c, c.me(), c.me()));
        b.on("/api/user/purchaseProps", c -> buy(c, c.me(), c.me()));
        b.on("/api/user/purchaseRoomBg", c -> buy(c, c.me(), c.me()));
        b.on("/api/user/presentGoods", c -> {
            Store.User u = c.other("toUserId");
            if (u == c.me()) throw Codes.fail("you can not give it to yourself");
            buy(c, c.me(), u);
            return null;
        });
        b.on("/api/user/useMemberDress", c -> {
            Store.User u = c.me();
            String id = c.need("dressId");
            Long until = u.dress.get(id);
            Object[] d = Catalog.dressRow(id);
            if (until == null || d == null) throw Codes.fail("you do not own this item");
            if (until < System.currentTimeMillis()) throw Codes.fail("this item has expired");
            if ("1".equals(c.str("useStatus"))) u.wearing.put((String) d[1], id);
            else u.wearing.remove((String) d[1], id);
            return null;
        });
        b.on("/api/pack/myPackInfo", c -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : c.me().bag.entrySet()) {
                Object[] p = Catalog.prop(e.getKey());
                // The bag screen groups props by type code (121 treasure chest, 3 other props) and lets "1" be used; bag props
                // are counted, not timed, so none expires (expireDay -1).
                out.add(m("pid", e.getKey(), "propId", e.getKey(), "name", p[1], "number", String.valueOf(e.getValue()),
                        "imageUrl", c.s.asset("prop_" + p[0]), "propType", "box".equals(p[2]) ? "121" : "3", "useType", "1",
                        "give", "1", "content", String.valueOf(p[1]), "expireDay", -1));
            }
            return m("infoList", out);
        });
        b.on("/api/normalBox/preview", c -> m("content", List.of(m("prizeId", "gold", "prizeType", "gold", "count", 1, "prizeAmount", 100,
                "amountType", "gold", "prizeImageUrl", c.s.asset("gold")))));
        b.on("/api/pack/backpackPropUse", c -> {
            Store.User u = c.me();
            String id = c.need("propId");
            int n = Math.max(1, c.num("amount", 1));
            int have = u.bag.getOrDefault(id, 0);
            if (have < n) throw Codes.fail("not enough in the bag");
            Store.User target = c.str("toUserId").isEmpty() ? u : c.other("toUserId");
            if (have == n) u.bag.remove(id);
            else u.bag.put(id, have - n);
            Object[] p = Catalog.prop(id);
            List<Object> prizes = new ArrayList<>();
            if ("box".equals(p[2])) {
                target.gold += 100L * n;
                prizes.add(m("prizeId", "gold", "prizeType", "gold", "prizeAmount", 100 * n, "prizeImageUrl", c.s.asset("gold")));
            } else if (target != u) {
                target.bag.merge(id, n, Integer::sum);
            }
            return m("propId", id, "propNum", u.bag.getOrDefault(id, 0), "exResult", m("propType", p[2], "prizeList", prizes));
        });

        // ---- tasks
        b.on("/api/user/listTaskInfo", c -> {
            List<Object> out = new ArrayList<>();
            for (Object[] t : tasks(c.s, c.me())) {
                out.add(m("taskCode", t[0], "taskI18Name", t[1], "categoryType", "daily", "categoryI18Name", "Tasks",
                        "currentUserIsComplete", t[2], "taskImageUrl", c.s.asset("task_" + t[0]),
                        "prizeList", List.of(m("rewardImage", c.s.asset("gold"), "rewardDesc", t[3] + " gold")),
                        "limitUserNum", 0, "totalUserCompleteNum", 0));
            }
            return m("content", m("taskInfoList", out, "isShowSkipStoreButton", "1"));
        });
        b.on("/api/user/taskReceive", c -> {
            Store.User u = c.me();
            for (Object[] t : tasks(c.s, u)) {
                if (!t[0].equals(c.need("taskId"))) continue;
                if (!(Boolean) t[2]) throw Codes.fail("the task is not done yet");
                if (!u.tasksDone.add((String) t[0])) throw Codes.fail("the reward was already received");
                u.gold += (Integer) t[3];
                u.book("gold", "task " + t[0], (Integer) t[3]);
                return m("toast", "+" + t[3] + " gold");
            }
            throw Codes.fail("task does not exist");
        });
    }

    /** Binds a verified e-mail (validateEmailAuthCode first) that no other account holds. */
    private static void bindEmail(Call c, Store.User u, String email) {
        if (c.s.codes.remove("ok:" + email) == null) throw Codes.fail("verify the e-mail first");
        if (c.s.emails.containsKey(email)) throw Codes.fail("e-mail is already bound");
        c.s.emails.remove(u.email);
        u.email = email;
        c.s.emails.put(email, u.userId);
    }

    private static Store.FriendApply apply(Call c) {
        for (Store.FriendApply a : c.s.applies) {
            if (a.id.equals(c.need("applyId")) && a.to.equals(c.me().userId)) return a;
        }
        throw Codes.fail("friend request does not exist");
    }

    private static List<String> ids(List<Store.User> us) {
        List<String> out = new ArrayList<>();
        for (Store.User u : us) out.add(u.userId);
        return out;
    }

    private static Map<String, Object> footprint(Store s, Store.User u, long time) {
        Map<String, Object> v = s.brief(u);
        v.put("footprintTime", time);
        v.put("isHide", false);
        return v;
    }

    private static List<Object> ledger(Call c, String kind) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : c.me().ledger) {
            if (kind.equals(e.get("kind"))) out.add(m("title", e.get("title"), "ownMoney", String.valueOf(e.get("amount")),
                    "rechargeTime", e.get("time"), "description", ""));
        }
        return out;
    }
}
