// Stand-in for the app's REST backend: the fixed catalogs a backend serves (countries, tags, gifts, props, dress-up, medals, SVIP, themes, games, products, words).
package com.bribemex.kisslive.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.bribemex.kisslive.stub.server.Call.m;

final class Catalog {
    private Catalog() {
    }

    /** id, name, abbreviation, continent id */
    static final String[][] COUNTRIES = {
            {"1", "Egypt", "EG", "2"}, {"2", "Saudi Arabia", "SA", "1"}, {"3", "United Arab Emirates", "AE", "1"},
            {"4", "India", "IN", "1"}, {"5", "Indonesia", "ID", "1"}, {"6", "Philippines", "PH", "1"},
            {"7", "United States", "US", "3"}, {"8", "Brazil", "BR", "4"}, {"9", "Germany", "DE", "5"},
            {"10", "Turkey", "TR", "5"}, {"11", "Morocco", "MA", "2"}, {"12", "Iraq", "IQ", "1"}};
    static final String[][] CONTINENTS = {{"1", "Asia"}, {"2", "Africa"}, {"3", "North America"}, {"4", "South America"}, {"5", "Europe"}};
    /** id, name, colour (ARGB as a decimal number, the form the app parses) */
    static final String[][] TAGS = {{"1", "Chat", "4294937189"}, {"2", "Music", "4286470082"}, {"3", "Games", "4280723098"}, {"4", "Friends", "4282557941"}};
    /** the Home tab's Mine page: the rooms she follows, the rooms she visited, the rooms whose club she joined */
    static final String[][] MINE_TAGS = {{"998", "Following"}, {"997", "Visited"}, {"996", "My clubs"}};
    /** id, name, diamond price, gold price, type id; a dearer gift's full-screen animation name (served as /static/NAME.svga.zip) */
    static final Object[][] GIFTS = {{"1", "Rose", 1, 0, "1"}, {"2", "Heart", 10, 0, "1"}, {"3", "Car", 500, 0, "1", "gift_car"},
            {"4", "Castle", 2000, 0, "1", "gift_castle"}, {"5", "Coin Star", 0, 50, "2"}, {"6", "Lucky Box", 0, 100, "3"}};
    /** gift id, its description (the gift panel's line, whose View opens the gift's page); a third, "banner", shows it first as a banner whose Details tell it */
    static final String[][] GIFT_DESCS = {{"1", "A rose tells someone you like them"}, {"4", "The Castle crowns its sender: see who sends the most", "banner"},
            {"6", "Send it with gold: each box may win 500 gold back"}};
    /** the gift panel's tabs: type id, name; "10" is the Bag, the page of the user's props, which the panel takes as its first */
    static final String[][] GIFT_TYPES = {{"10", "Bag"}, {"1", "Popular"}, {"2", "Gold"}, {"3", "Lucky"}};
    /** id, name, kind (use type), price, currency (diamonds unless named: the room lock costs gold, as its offer says) */
    static final Object[][] PROPS = {{"p1", "Rename Card", "rename", 100}, {"p2", "Room Lock", "roomLock", 300, "gold"},
            {"p3", "Gift Box", "box", 200}, {"p4", "Horn", "horn", 50}};
    /** id, category, name, price per 7 days, currency (diamonds unless named: the room's looks cost gold) */
    static final Object[][] DRESS = {{"d1", "head", "Gold Frame", 300}, {"d2", "head", "Star Frame", 600},
            {"d3", "horse", "Sports Car", 1000}, {"d4", "pop", "Blue Bubble", 200}, {"d5", "profile", "Night Sky", 400},
            {"d6", "roomBg", "Beach", 500, "gold"}, {"d7", "ripple", "Wave", 250}, {"d8", "props", "Entry Card", 100},
            {"d9", "cornerMark", "Crown Badge", 200, "gold"}};
    /** dress id, its description (the store row's Details) */
    static final String[][] DRESS_DESCS = {{"d1", "A golden frame around your picture in rooms, chats and your profile"},
            {"d3", "Your entrance: the car drives into each room you join"}, {"d6", "A beach for your room's background"}};
    static final String[][] MEDALS = {{"m1", "Generous", "gift"}, {"m2", "Popular", "charm"}, {"m3", "Talker", "moment"}};
    static final String[] INTERESTS = {"Music", "Games", "Movies", "Travel", "Sports", "Food"};
    static final String[] PURPOSES = {"Make friends", "Chat", "Find a partner", "Have fun"};
    static final String[] WORDS = {"badword", "scam", "cheat"};
    /** topic id, name */
    static final String[][] TOPICS = {{"t1", "Daily"}, {"t2", "Music"}, {"t3", "Games"}};
    /** theme id, name, gold price per 7 days */
    static final Object[][] THEMES = {{"1", "Classic", 0}, {"2", "Party", 300}, {"3", "Galaxy", 800}};
    /** game id (the app's game type, as its tables are stored under), name */
    static final String[][] GAMES = {{"ludo", "Ludo"}, {"domino", "Domino"}, {"baloot", "Baloot"}, {"billiards", "Billiards"}};
    /** game type (a table's gameTableType), its mini-game id (mgId): a number, as the room reads it to start the table's game */
    static final String[][] MG_IDS = {{"ludo", "1001"}, {"domino", "1002"}, {"baloot", "1003"}, {"billiards", "1004"}, {"umo", "1005"},
            {"cheaterbar", "1006"}, {"carrom", "1007"}, {"matcher", "1008"}, {"snakeladder", "1009"}};
    /** The room game menu: identity, type, title, roles that see it, category. */
    static final String[][] ROOM_GAMES = {{"roomPk", "roomPk", "PK", "creator,admin", "room"},
            {"wheel", "system", "Lucky wheel", "creator,admin", "room"}, {"ludo", "system", "Ludo", "creator,admin,normal", "room"},
            {"redEnvelopes", "system", "Red envelope", "creator,admin,normal", "room"}, {"video", "video", "Video room", "creator,admin", "room"},
            {"domino", "sud", "Domino", "creator,admin,normal", "games"}, {"baloot", "sud", "Baloot", "creator,admin,normal", "games"},
            {"billiards", "sud", "Billiards", "creator,admin,normal", "games"}, {"umo", "sud", "UMO", "creator,admin,normal", "games"},
            {"cheaterbar", "sud", "Liar's bar", "creator,admin,normal", "games"}, {"fruit", "hkys", "Fruit party", "creator,admin,normal", "games"},
            {"1001", "baiShun", "Lucky slots", "creator,admin,normal", "games"}, {"crash", "yomi", "Rocket", "creator,admin,normal", "games"},
            {"lottery", "web", "Lottery", "creator,admin,normal", "games"}};
    /** product id, diamonds, price in USD */
    static final Object[][] PRODUCTS = {{"diamond_100", 100, "0.99"}, {"diamond_600", 600, "4.99"}, {"diamond_1300", 1300, "9.99"}};
    /** product id, gold, price in USD */
    static final Object[][] GOLD_PRODUCTS = {{"gold_1000", 1000, "0.99"}, {"gold_6000", 6000, "4.99"}};
    static final String[] TABS = {"room", "game", "find", "friend", "im", "mine"};

    static String mgId(String type) {
        for (String[] g : MG_IDS) if (g[0].equals(type)) return g[1];
        return "";
    }

    static String tagName(String id) {
        for (String[] t : TAGS) if (t[0].equals(id)) return t[1];
        return "";
    }

    static String tagColor(String id) {
        for (String[] t : TAGS) if (t[0].equals(id)) return t[2];
        return "";
    }

    static List<Map<String, Object>> tags() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] t : TAGS) out.add(m("tagId", t[0], "tagName", t[1], "tagColor", t[2]));
        return out;
    }

    static List<Map<String, Object>> mineTags() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] t : MINE_TAGS) out.add(m("tagId", t[0], "tagName", t[1]));
        return out;
    }

    static Object[] gift(String id) {
        for (Object[] g : GIFTS) if (g[0].equals(id)) return g;
        return null;
    }

    /** A gift's animation: its name and where the app fetches it (the panel downloads it ahead, a room plays it), or blanks. */
    static String[] giftAnim(Store s, Object[] g) {
        return g.length > 5 ? new String[]{(String) g[5], s.baseUrl + "/static/" + g[5] + ".svga.zip"} : new String[]{"", ""};
    }

    static String[] giftDesc(String id) {
        for (String[] d : GIFT_DESCS) if (d[0].equals(id)) return d;
        return null;
    }

    static Map<String, Object> giftView(Store s, Object[] g) {
        int price = (Integer) g[2], gold = (Integer) g[3];
        String[] anim = giftAnim(s, g);
        // the gift panel reads a diamond gift's price from crystalPrice and a gold gift's from goldPrice; its rows show goldPrice
        return m("id", g[0], "name", g[1], "price", price, "goldPrice", gold > 0 ? gold : price, "crystalPrice", price, "isGold", gold > 0 ? "1" : "0",
                "isGoldLuckyBox", "3".equals(g[4]) ? "1" : "0", "isCrystal", "0", "isMagic", "0",
                "image", s.asset("gift_" + g[0]), "giftSortNum", Integer.parseInt((String) g[0]), "roomLevel", 0,
                "vipLevel", 0, "nobilityLevel", 0, "animationName", anim[0], "animationUrl", anim[1]);
    }

    static Object[] prop(String id) {
        for (Object[] p : PROPS) if (p[0].equals(id)) return p;
        return null;
    }

    static Object[] dressRow(String id) {
        for (Object[] d : DRESS) if (d[0].equals(id)) return d;
        return null;
    }

    static String currency(Object[] dressRow) {
        return dressRow.length > 4 ? (String) dressRow[4] : "diamond";
    }

    /** A dress item; priceId is "dressId:days". */
    static Map<String, Object> dress(Store s, String id) {
        Object[] d = dressRow(id);
        if (d == null) return null;
        int price = (Integer) d[3];
        boolean gold = "gold".equals(currency(d));
        List<Map<String, Object>> prices = new ArrayList<>();
        for (int days : new int[]{7, 30}) {
            long p = (long) price * days / 7;
            prices.add(m("priceId", id + ":" + days, "day", days, "price", gold ? 0.0 : p, "discountPrice", gold ? 0.0 : p,
                    "goldPrice", gold ? p : 0.0, "discountGoldPrice", gold ? p : 0.0, "crystalPrice", 0.0, "discountCrystalPrice", 0.0));
        }
        String img = s.asset("dress_" + id);
        Map<String, Object> v = m("dressId", id, "imgId", id, "name", d[2], "dressType", "2", "currencyType", currency(d), "currencyTypeNew", currency(d),
                "imageUrl", img, "headerDressImageUrl", img, "horseDressImageUrl", img, "popDressImageUrl", img,
                "profileBackground", img, "roomBackground", img, "priceList", prices, "category", d[1]);
        for (String[] t : DRESS_DESCS) if (t[0].equals(id)) v.put("dressDesc", t[1]);
        // a car's entrance, as the app plays it by name once its downloader has unpacked the zip (type 1: no head image;
        // blank colours: the app's own); named (and its zip) by the car's id, the name a room waits for while the zip downloads
        if ("horse".equals(d[1])) v.putAll(m("animationName", id, "animationUrl", s.baseUrl + "/static/" + id + ".svga.zip",
                "animationType", "1", "inRoomColor", "", "nickNameColor", ""));
        return v;
    }

    static Map<String, Object> medal(Store s, String id, int level, boolean inUse) {
        String name = id;
        for (String[] md : MEDALS) if (md[0].equals(id)) name = md[1];
        // the app reads each by level: one entry per level, 0 (not earned) to 5; it plays each level's picture as an
        // animation (the medal wall, the medals by a user's name, the new-medal pop-up, the detail's level tabs and
        // preview), so each is a placeholder animation, /static/NAME.svga
        List<String> urls = new ArrayList<>(), names = new ArrayList<>(), descs = new ArrayList<>();
        for (int l = 0; l <= 5; l++) {
            urls.add(s.baseUrl + "/static/medal_" + id + "_" + l + ".svga");
            names.add(name);
            descs.add(name + " level " + l);
        }
        // medalInfo: the still picture a profile's medal preview shows (it plays only a .svga) and the animation of the
        // medals on a profile
        return m("medalId", id, "level", level, "useLevel", level, "inUse", inUse ? "1" : "0", "exp", level * 100L,
                "expNext", (level + 1) * 100L, "medalUrls", urls,
                "medalName", names, "desc", descs, "medalInfo", m("image", s.asset("medal_" + id), "staticImage", s.asset("medal_" + id).replace(".png", ".svga")));
    }

    static List<Map<String, Object>> continents(Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] c : CONTINENTS) {
            List<Map<String, String>> info = new ArrayList<>();
            for (String[] k : COUNTRIES) if (k[3].equals(c[0])) info.add(s.country(k[0]));
            out.add(m("continentsId", c[0], "continentName", c[1], "continentsIcon", s.asset("continent_" + c[0]), "info", info));
        }
        return out;
    }

    static Map<String, Object> tabConfig(Store s) {
        List<Map<String, Object>> tabs = new ArrayList<>();
        for (String t : TABS) tabs.add(m("type", t, "img", s.asset("tab_" + t), "selectImg", s.asset("tab_" + t + "_on")));
        return m("topColor", 0xFF333333, "topSelectColor", 0xFF000000, "topLine", 0xFFFF4081, "tabList", tabs);
    }

    /** Texts by the app's language code, then by id. */
    static Map<String, Map<String, String>> i18n(String[] words) {
        Map<String, String> en = new LinkedHashMap<>();
        for (int i = 0; i < words.length; i++) en.put(String.valueOf(i + 1), words[i]);
        return Map.of("en_US", en);
    }
}
