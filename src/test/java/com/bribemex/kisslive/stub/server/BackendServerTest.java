package com.bribemex.kisslive.stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The wire protocol end to end: sealed request, sign, business errors, sealed reply, state across calls. */
public class BackendServerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts one call as the app's interceptor does and returns {common, options} with options opened. */
    private JsonObject call(String path, String userId, String key, String options, String signKey) throws Exception {
        String body = "{\"common\":{\"userId\":\"" + userId + "\",\"appVersion\":\"4.3.3\",\"device\":{\"deviceId\":\"dev1\"}},\"options\":" + options + "}";
        String n = ApiCrypto.sealRequest(body, key);
        String t = ApiCrypto.md5(userId + UUID.randomUUID());
        String sign = ApiCrypto.sign(n, t, signKey);
        URL url = new URL(server.baseUrl() + path + "?t=" + t + "&sign=" + sign + "&userId=" + userId);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream o = con.getOutputStream()) {
            o.write(("n=" + URLEncoder.encode(n, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject root = JsonParser.parseString(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (root.get("options").isJsonPrimitive()) {
            root.add("options", JsonParser.parseString(ApiCrypto.openReply(root.get("options").getAsString(), key)));
        }
        return root;
    }

    private static String reset(JsonObject r) {
        return r.getAsJsonObject("common").get("reset").getAsString();
    }

    @Test
    public void registersLogsInAndMovesBalanceByGift() throws Exception {
        String app = ApiCrypto.APP_KEY;
        call("/api/app/getImgCode", "", app, "{\"phone\":\"5550001\",\"areaCode\":\"20\",\"type\":\"1\"}", app);
        String code = server.smsCode("20", "5550001");
        assertNotNull(code);

        String account = ApiCrypto.sealAccount("5550001", "pw1");
        JsonObject wrong = call("/api/app/appRegister", "", app, "{\"account\":\"" + account + "\",\"areaCode\":\"20\",\"authCode\":\"x" + code + "\"}", app);
        assertEquals(1, wrong.getAsJsonObject("common").get("status").getAsInt());

        JsonObject reg = call("/api/app/appRegister", "", app, "{\"account\":\"" + account + "\",\"areaCode\":\"20\",\"authCode\":\"" + code + "\"}", app);
        assertEquals(Codes.SUCCESS, reset(reg));
        String tk = reg.getAsJsonObject("options").get("tk").getAsString();
        String uid = reg.getAsJsonObject("options").getAsJsonObject("user").get("userId").getAsString();

        JsonObject login = call("/api/app/apiLogin", "", app, "{\"account\":\"" + account + "\",\"areaCode\":\"20\"}", app);
        assertEquals(uid, login.getAsJsonObject("options").getAsJsonObject("user").get("userId").getAsString());
        tk = login.getAsJsonObject("options").get("tk").getAsString();
        JsonObject gone = call("/api/app/apiLogin", "", app, "{\"account\":\"" + ApiCrypto.sealAccount("5559999", "pw1") + "\",\"areaCode\":\"20\"}", app);
        assertEquals(Codes.USER_NOT_EXIST, reset(gone));

        // A call keyed or signed with anything but the session token is a token error.
        assertEquals(Codes.TOKEN_ERROR, reset(call("/api/user/appInit", uid, tk, "{}", app)));

        JsonObject room = call("/api/firstPage/openChatRoom", uid, tk, "{\"roomName\":\"Evening talk\"}", tk);
        String roomId = room.getAsJsonObject("options").getAsJsonObject("chatRoomInfo").get("roomId").getAsString();
        JsonObject list = call("/api/firstPage/wholeRoomList", uid, tk, "{\"rowStart\":0,\"rows\":20}", tk);
        assertTrue(list.getAsJsonObject("options").get("chatRoomList").toString().contains("Evening talk"));

        String gift = "{\"roomId\":\"" + roomId + "\",\"toUserIds\":\"" + uid + "\",\"giftId\":\"2\",\"giftNum\":3,\"times\":1}";
        assertEquals(Codes.BALANCE_NOT_ENOUGH, reset(call("/api/redPackage/sendMoreGift", uid, tk, gift, tk)));
        server.grant(uid, 0, 100);
        JsonObject sent = call("/api/redPackage/sendMoreGift", uid, tk, gift, tk);
        assertEquals(70, sent.getAsJsonObject("options").get("diamond").getAsLong());
        JsonObject income = call("/api/recharge/incomeInfo", uid, tk, "{}", tk);
        assertEquals(30.0, income.getAsJsonObject("options").get("diamondIncome").getAsDouble(), 0.0);
    }
}
