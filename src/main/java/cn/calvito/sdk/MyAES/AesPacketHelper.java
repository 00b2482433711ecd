package cn.calvito.sdk.MyAES;

import android.content.Context;

import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds and opens gateway packets, and fetches the gateways' own keys from the cloud.
 * <p>
 * Packet (UDP 4002/4003 and TCP 6002, one packet per datagram or write): a 16-byte header, then
 * the body.
 * <pre>
 * bytes 0-1   version: 00 00 = V1 gateway (static key defaultKey/defaultIv), 00 02 = V2 gateway
 *             (static key KeyV2/IvV2). A gateway that also takes TCP answers discovery with a
 *             version other than 00 00 (00 01 for V1, 00 02 for V2).
 * byte 2      action: 1 = command or reply. From the gateway, in a type 1 packet: 3 = "unbound"
 *             (the app drops the gateway's key), 4 = "bound" (the app fetches it); in a discovery
 *             reply (/C101): 1 = not bound, 2 = bound (the app looks up the stored key).
 * byte 3      type: 1 = plain body, 2 = AES with the static key of the version, 3 = AES with the
 *             gateway's own key (AESInfo.newKey/newIv).
 * bytes 4-7   FF FF 00 00
 * bytes 8-15  gateway id, its 16 hex digits as 8 bytes (zeros in a broadcast to any gateway)
 * body        the command text in UTF-8 (e.g. "/C150/1"); AES/CBC/PKCS5Padding for type 2 and 3
 * </pre>
 * The app sends type 3 to a bound gateway that has its own key, else type 2.
 * <p>
 * Key download (old cloud, GET): ServerConfig.baseUrl + "IOTServer/devices/keys?token=..&format=json
 * &timestamp=..[&device_id=<gateway id>]" answers a JSON array of the keys of the gateways bound
 * to the account, e.g. [{"id":"<16 hex digits>","key":"<32 hex digits>","iv":"<32 hex digits>"}];
 * anything else (e.g. {"errorCode":"..."}) means no keys.
 */
public class AesPacketHelper {
    private static final String PREFS = "gateway_key";

    public static byte[] buildPacket(GatewayInfo gateway, String cmd) {
        if (gateway == null) {
            return buildDefaultPacket(cmd);
        }
        if (gateway.isBind && gateway.newKey != null && gateway.newIv != null) {
            return build(gateway.VER_HEAD, 3, gateway.getId(), cmd, gateway.newKey, gateway.newIv);
        }
        return build(gateway.VER_HEAD, 2, gateway.getId(), cmd, gateway.getOldKey(), gateway.getOldIv());
    }

    public static byte[] buildDefaultPacket(String cmd) {
        AESInfo info = AESInfo.getInstance();
        return build(0, 2, null, cmd, Hex.decode(info.defaultKey), Hex.decode(info.defaultIv));
    }

    public static byte[] buildV2Packet(String cmd) {
        AESInfo info = AESInfo.getInstance();
        return build(2, 2, null, cmd, Hex.decode(info.KeyV2), Hex.decode(info.IvV2));
    }

    private static byte[] build(int version, int type, String id, String cmd, byte[] key, byte[] iv) {
        try {
            byte[] body = crypt(Cipher.ENCRYPT_MODE, cmd.getBytes("UTF-8"), key, iv);
            byte[] packet = new byte[16 + body.length];
            packet[1] = (byte) version;
            packet[2] = 1;
            packet[3] = (byte) type;
            packet[4] = (byte) 0xFF;
            packet[5] = (byte) 0xFF;
            if (id != null && id.length() == 16) {
                System.arraycopy(HexUtil.hexToBytes(id), 0, packet, 8, 8);
            }
            System.arraycopy(body, 0, packet, 16, body.length);
            return packet;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** Opens a type 2 body with the static key of the gateway's version. */
    public static String decryptPacket(byte[] body, GatewayInfo gateway) {
        AESInfo info = gateway != null ? gateway : AESInfo.getInstance();
        return decryptWithKey(body, info.getOldKey(), info.getOldIv());
    }

    /** The body's text, or "" when it does not open with this key. */
    public static String decryptWithKey(byte[] body, byte[] key, byte[] iv) {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, body, key, iv), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String keysUrl(String token) {
        return ServerConfig.baseUrl + "IOTServer/devices/keys?token=" + token + "&format=json&timestamp="
                + System.currentTimeMillis();
    }

    /** Stores every key of the reply; false when the reply is not a key list. */
    private static boolean saveKeys(Context context, String reply, String token) {
        try {
            JSONArray array = new JSONArray(reply);
            GatewayKeyDao dao = GatewayKeyDao.getInstance(context);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                dao.save(new GatewayKey(item.getString("id"), Hex.decode(item.getString("key")),
                        Hex.decode(item.getString("iv"))));
            }
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches this gateway's own key for the account and stores it. Gives the gateway with the
     * key set, or null when the cloud has no key for it.
     */
    public static GatewayInfo fetchGatewayKey(Context context, GatewayInfo gateway, String token) {
        String reply = HttpUtil.get(keysUrl(token) + "&device_id=" + gateway.getId());
        if (!saveKeys(context, reply, token)) {
            return null;
        }
        GatewayKey key = GatewayKeyDao.getInstance(context).queryById(gateway.getId());
        if (key == null) {
            return null;
        }
        gateway.setNewKey(key.getKey());
        gateway.setNewIv(key.getIv());
        gateway.setBind(true);
        return gateway;
    }

    /** True when the stored keys were downloaded for this account token. */
    public static boolean checkAccountKey(Context context, String token) {
        return token != null && token.length() != 0
                && token.equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null));
    }

    /** After a login: replaces the stored keys with the account's keys from the cloud. */
    public static void downloadKeys(Context context, String token) {
        String reply = HttpUtil.get(keysUrl(token));
        try {
            new JSONArray(reply);
        } catch (Exception e) {
            return;
        }
        GatewayKeyDao.getInstance(context).deleteAll();
        saveKeys(context, reply, token);
    }

    public static void fetchKeys(Context context, String token) {
        downloadKeys(context, token);
    }

    public static void init(Context context, String token) {
        downloadKeys(context, token);
    }

    public static void updateKey(Context context, String token) {
        downloadKeys(context, token);
    }
}
