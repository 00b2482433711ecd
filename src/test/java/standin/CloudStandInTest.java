package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calvito.sdk.MyAES.HttpUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The cloud paths the app layer calls (user profile, photo, third-party ids, phone alarm, shop,
 * sharing), with the URLs built the way their callers build them, and a mounted handler.
 */
public class CloudStandInTest {
    private static final String PHONE = "13800138000";
    private final GatewayStandIn gateway = new GatewayStandIn();
    private final CloudStandIn cloud = new CloudStandIn(27180);
    private String base;
    private String token;

    @Before
    public void start() throws Exception {
        cloud.start();
        cloud.attach(gateway);
        cloud.addUser(PHONE, "secret88");
        cloud.bindGateway(PHONE, gateway.getId(), true);
        token = cloud.issueToken(PHONE);
        base = cloud.getBaseUrl();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static JsonObject object(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private String info() {
        return HttpUtil.doGet(base + "IOTServer/user/info?token=" + token + "&format=json&timestamp=" + System.currentTimeMillis());
    }

    @Test
    public void profileAndPhoto() throws Exception {
        String param = "&user_name=" + URLEncoder.encode("张三", "utf-8") + "&user_address=" + URLEncoder.encode("上海", "utf-8")
                + "&user_sex=1&user_age=30";
        assertTrue(HttpUtil.doGet(base + "IOTServer/user/changebaseinfo?token=" + token + "&format=json&timestamp=1" + param).contains("true"));
        JsonObject info = object(info());
        assertEquals(PHONE, info.get("loginname").getAsString());
        assertEquals("张三", info.get("name").getAsString());
        assertEquals("上海", info.get("addess").getAsString());

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, (byte) 0xFF};
        String boundary = "---------------------------123821742118716";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token).getBytes(StandardCharsets.UTF_8));
        body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"icon.png\"\r\nContent-Type:image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "IOTServer/user/uploadPhoto").openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (InputStream in = conn.getInputStream()) {
            assertFalse(new String(readAll(in), StandardCharsets.UTF_8).contains("errorCode"));
        }
        assertTrue(object(info()).has("photo"));
        HttpURLConnection photo = (HttpURLConnection) new URL(base + "IOTServer/user/getPhoto?token=" + token + "&format=json&timestamp=123456").openConnection();
        try (InputStream in = photo.getInputStream()) {
            assertArrayEquals(png, readAll(in));
        }
    }

    @Test
    public void thirdPartyIdBindLoginAndUnbind() {
        String bind = base + "IOTServer/user/bind?userId=" + PHONE + "&password=secret88&qq_openid=QQ123&sex=男&name=小明";
        assertFalse(HttpUtil.get(bind).contains("errorCode"));
        String login = HttpUtil.get(base + "IOTServer/user/authorize?client_id=YOUR_CLIENT_ID&response_type=token&redirect_uri=/IOTServer/AppTest/test1.jsp&qq_openid=QQ123&usertype=20");
        assertTrue(object(login).has("access_token"));
        assertEquals("QQ123", object(info()).get("qq_openid").getAsString());

        assertFalse(HttpUtil.get(base + "IOTServer/user/del_openid?token=" + token + "&format=json&timestamp=12345&qq_openid=QQ123").contains("errorCode"));
        assertEquals("", object(info()).get("qq_openid").getAsString());
        assertTrue(HttpUtil.get(base + "IOTServer/user/authorize?client_id=YOUR_CLIENT_ID&qq_openid=QQ123&usertype=20").contains("10010"));
    }

    @Test
    public void phoneAlarmShopAndUnpaidOrders() {
        assertTrue(HttpUtil.get(base + "IOTServer/user/service?token=" + token + "&format=json&timestamp=123456&voiceNotify=1").contains("success"));
        assertEquals("1", object(info()).get("voiceNotify").getAsString());

        cloud.addGoods("G100", "10", "电话报警 20 次");
        JsonArray goods = JsonParser.parseString(HttpUtil.get(base + "IOTServer/user/findgoodsinfo?&token=" + token + "&format=json&timestamp=123456")).getAsJsonArray();
        assertEquals("G100", goods.get(0).getAsJsonObject().get("goodSn").getAsString());
        String order = HttpUtil.get(base + "IOTServer/user/wechatoder?&token=" + token + "&format=json&timestamp=123456&goodsn=G100&price=10&num=1");
        assertFalse(order.contains("success"));
    }

    @Test
    public void shareAGatewayAndTakeItBack() {
        String q = "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + gateway.getId();
        JsonObject share = object(HttpUtil.get(base + "/devices/share?token=" + token + q));
        cloud.addUser("13900139000", "secret99");
        String other = cloud.issueToken("13900139000");
        assertFalse(HttpUtil.get(base + "IOTServer/devices/add?token=" + other + "&share_code=" + share.get("share_code").getAsString()).contains("errorCode"));

        JsonArray users = JsonParser.parseString(HttpUtil.doGet(base + "IOTServer/devices/shared?token=" + token + "&format=json&timestamp=12345&device_id=" + gateway.getId())).getAsJsonArray();
        assertEquals(2, users.size());
        assertEquals("0", users.get(0).getAsJsonObject().get("right_flag").getAsString());
        assertEquals("1", users.get(1).getAsJsonObject().get("right_flag").getAsString());
        assertEquals(1, JsonParser.parseString(HttpUtil.get(base + "//devices/list?token=" + other + "&format=json&timestamp=1")).getAsJsonArray().size());

        String member = users.get(1).getAsJsonObject().get("userid").getAsString();
        assertFalse(HttpUtil.get(base + "IOTServer/devices/del_user?token=" + token + "&format=json&timestamp=1" + "&device_id=" + gateway.getId() + "&del_userid=" + member).contains("errorCode"));
        assertEquals("[]", HttpUtil.get(base + "//devices/list?token=" + other + "&format=json&timestamp=1"));
        assertTrue(HttpUtil.get(base + "IOTServer/devices/add?token=" + other + "&format=json&device_id=" + gateway.getId()).contains("20052"));
    }

    @Test
    public void mountedHandlersServeTheirPaths() {
        cloud.mount("lock/", exchange -> CloudStandIn.sendJson(exchange, "{\"lock\":\"" + CloudStandIn.params(exchange).get("id") + "\"}"));

        assertEquals("{\"lock\":\"7\"}", HttpUtil.get(base + "IOTServer/lock/list?id=7"));
        assertEquals("{\"lock\":\"8\"}", HttpUtil.get(base + "/lock/list?id=8"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
