// Stand-in for the lock cloud (the smart-lock part of the app's cloud server), which can't be had
// here: an HTTP handler for com.sun.net.httpserver that serves, in memory, the paths under
// "ttlock/" that cn.calvito.ttlock.api.TTLockApi calls. Mount it on the cloud stand-in's server:
//     server.createContext("/ttlock/", new LockCloudStandIn(accountOf));
// (it also takes "//ttlock/..." paths). accountOf maps an app account key (the cloud's login token)
// to its account name, or null for a key the cloud does not know; without it every non-empty key
// is taken as its own account name. Each app account gets a lock-cloud user "leshi_<account>" with
// a uid and an access token (oauth2/token). An administrator registers a lock after adding it
// (lock/initialize), then sends eKeys, makes and deletes passcodes, renames, and so on; every
// other user only sees and opens with the eKeys sent to them. Replies are in the lock cloud's form:
// {"errcode":0,"errmsg":"none error message",...} for success, lists as {"list":[...],...}, and
// refusals with a nonzero errcode and a Chinese description.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class LockCloudStandIn implements HttpHandler {
    static final String NORMAL = "110401";
    static final String FROZEN = "110405";
    static final String DELETED = "110408";
    static final String RESET = "110410";

    private final Function<String, String> accountOf;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, User> usersByUid = new HashMap<>();
    private final Map<Integer, LockRec> locks = new LinkedHashMap<>();
    private final Map<Integer, KeyRec> keys = new LinkedHashMap<>();
    private final Map<Integer, PwdRec> passcodes = new LinkedHashMap<>();
    private final Map<Integer, Entry> fingerprints = new LinkedHashMap<>();
    private final Map<Integer, Entry> cards = new LinkedHashMap<>();
    private final List<RecordRec> records = new ArrayList<>();
    private int nextUid = 2001, nextLockId = 5001, nextKeyId = 7001, nextPwdId = 9001, nextEntryId = 300, nextRecordId = 1;

    public LockCloudStandIn() {
        this(null);
    }

    public LockCloudStandIn(Function<String, String> accountOf) {
        this.accountOf = accountOf;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf("/ttlock/");
        path = at >= 0 ? path.substring(at + "/ttlock/".length()) : path;
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
        JsonObject reply;
        synchronized (this) {
            try {
                reply = serve(path, p);
            } catch (NumberFormatException | NullPointerException e) {
                reply = error(-3, "invalid parameter", "参数错误");
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject serve(String path, Map<String, String> p) {
        if (path.equals("oauth2/token")) {
            return token(p.get("accountKey"));
        }
        User user = usersByToken.get(p.get("accessToken"));
        if (user == null) {
            return error(10004, "invalid grant", "登录已失效，请重新登录");
        }
        switch (path) {
            case "v3/key/list":
                return userKeys(user);
            case "v3/lock/initialize":
                return initLock(user, p);
            case "v3/lock/updateElectricQuantity":
            case "v3/lockRecord/upload":
            case "v3/key/delete":
                return holderCall(user, path, p);
            default:
                return adminCall(user, path, p);
        }
    }

    // ---- users

    private JsonObject token(String accountKey) {
        String account = accountKey == null || accountKey.isEmpty() ? null
                : accountOf == null ? accountKey : accountOf.apply(accountKey);
        if (account == null) {
            return error(10003, "invalid account", "账号不存在");
        }
        User user = user("leshi_" + account);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", user.token);
        o.addProperty("uid", user.uid);
        o.addProperty("username", user.username);
        // The lifetime is a fixed 7776000 seconds. This stub never lets a token lapse:
        // usersByToken keeps every token for as long as the handler lives. Under OAuth 2.0,
        // expires_in tells the client how many seconds the token stays valid.
        o.addProperty("expires_in", 7776000);
        return o;
    }

    private User user(String username) {
        User user = usersByName.get(username);
        if (user == null) {
            user = new User(nextUid++, username, UUID.randomUUID().toString().replace("-", ""));
            usersByName.put(username, user);
            usersByToken.put(user.token, user);
            usersByUid.put(user.uid, user);
        }
        return user;
    }

    // ---- locks and eKeys

    private JsonObject initLock(User user, Map<String, String> p) {
        String mac = p.get("lockMac");
        if (mac == null || p.get("adminPs") == null || p.get("aesKeystr") == null) {
            return error(-3, "invalid parameter", "参数错误");
        }
        // The lock was reset and added again: what the cloud held for it is void.
        for (LockRec old : new ArrayList<>(locks.values())) {
            if (old.mac.equals(mac)) {
                deleteLock(old);
            }
        }
        LockRec lock = new LockRec(nextLockId++, mac);
        lock.name = p.get("lockName");
        lock.alias = p.containsKey("lockAlias") ? p.get("lockAlias") : lock.name;
        lock.version = p.get("lockVersion");
        lock.adminPs = p.get("adminPs");
        lock.unlockKey = p.get("unlockKey");
        lock.adminKeyboardPwd = p.get("adminKeyboardPwd");
        lock.deletePwd = p.get("deletePwd");
        lock.pwdInfo = p.get("pwdInfo");
        lock.timestamp = longOf(p, "timestamp");
        lock.aesKeystr = p.get("aesKeystr");
        lock.specialValue = (int) longOf(p, "specialValue");
        lock.timezoneRawOffset = longOf(p, "timezoneRawOffset");
        lock.modelNumber = p.get("modelNumber");
        lock.hardwareRevision = p.get("hardwareRevision");
        lock.firmwareRevision = p.get("firmwareRevision");
        lock.adminUid = user.uid;
        locks.put(lock.lockId, lock);
        KeyRec key = new KeyRec(nextKeyId++, lock.lockId, user.uid, true);
        keys.put(key.keyId, key);
        JsonObject o = new JsonObject();
        o.addProperty("lockId", lock.lockId);
        o.addProperty("keyId", key.keyId);
        return o;
    }

    private void deleteLock(LockRec lock) {
        locks.remove(lock.lockId);
        for (KeyRec k : keys.values()) {
            if (k.lockId == lock.lockId) {
                k.status = DELETED;
            }
        }
        passcodes.values().removeIf(pwd -> pwd.lockId == lock.lockId);
        fingerprints.values().removeIf(e -> e.lockId == lock.lockId);
        cards.values().removeIf(e -> e.lockId == lock.lockId);
        records.removeIf(r -> r.lockId == lock.lockId);
    }

    /**
     * The user's usable eKeys with what opening needs; an administrator's also carry the lock's
     * administrator data.
     */
    private JsonObject userKeys(User user) {
        JsonArray list = new JsonArray();
        for (KeyRec k : keys.values()) {
            LockRec lock = locks.get(k.lockId);
            if (k.uid != user.uid || lock == null || !NORMAL.equals(k.status)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("keyId", k.keyId);
            o.addProperty("lockId", lock.lockId);
            o.addProperty("lockName", lock.name);
            o.addProperty("lockAlias", lock.alias);
            o.addProperty("lockMac", lock.mac);
            o.addProperty("admin", k.admin);
            o.addProperty("lockVersion", lock.version);
            o.addProperty("unlockKey", lock.unlockKey);
            o.addProperty("aesKeystr", lock.aesKeystr);
            o.addProperty("lockFlagPos", k.admin ? lock.lockFlagPos : k.lockFlagPos);
            o.addProperty("battery", lock.battery);
            o.addProperty("startDate", k.startDate);
            o.addProperty("endDate", k.endDate);
            o.addProperty("specialValue", lock.specialValue);
            o.addProperty("timezoneRawOffset", lock.timezoneRawOffset);
            o.addProperty("modelNumber", lock.modelNumber);
            o.addProperty("hardwareRevision", lock.hardwareRevision);
            o.addProperty("firmwareRevision", lock.firmwareRevision);
            if (k.admin) {
                o.addProperty("adminPs", lock.adminPs);
                o.addProperty("adminKeyboardPwd", lock.adminKeyboardPwd);
                o.addProperty("deletePwd", lock.deletePwd);
                o.addProperty("pwdInfo", lock.pwdInfo);
                o.addProperty("timestamp", lock.timestamp);
            }
            list.add(o);
        }
        return page(list, 1, Math.max(list.size(), 1));
    }

    /**
     * Calls open to anyone holding a usable eKey of the lock (or, for key/delete, to the key's
     * owner and the lock's administrator).
     */
    private JsonObject holderCall(User user, String path, Map<String, String> p) {
        if (path.equals("v3/key/delete")) {
            KeyRec key = keys.get(intOf(p, "keyId"));
            if (key == null || DELETED.equals(key.status)) {
                return error(-1008, "eKey does not exist", "钥匙不存在");
            }
            LockRec lock = locks.get(key.lockId);
            if (key.uid != user.uid && (lock == null || lock.adminUid != user.uid)) {
                return error(-2018, "no permission", "无权限");
            }
            if (key.admin && lock != null) {
                deleteLock(lock);
            } else {
                key.status = DELETED;
            }
            return ok();
        }
        LockRec lock = locks.get(intOf(p, "lockId"));
        if (lock == null) {
            return error(-1003, "lock does not exist", "锁不存在");
        }
        if (holderKey(user, lock) == null) {
            return error(-2018, "no permission", "无权限");
        }
        if (path.equals("v3/lock/updateElectricQuantity")) {
            lock.battery = intOf(p, "electricQuantity");
            return ok();
        }
        JsonElement parsed = JsonParser.parseString(p.get("records"));
        if (!parsed.isJsonArray()) {
            return error(-3, "invalid parameter", "参数错误");
        }
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            RecordRec rec = new RecordRec();
            rec.lockId = lock.lockId;
            rec.recordType = r.get("recordType").getAsInt();
            rec.uid = r.has("uid") ? r.get("uid").getAsInt() : 0;
            rec.success = r.has("success") ? r.get("success").getAsInt() : 1;
            rec.lockDate = r.get("operateDate").getAsLong();
            rec.keyboardPwd = r.has("password") ? r.get("password").getAsString() : "";
            if (r.has("electricQuantity")) {
                lock.battery = r.get("electricQuantity").getAsInt();
            }
            // The same operation may come both as the app's own report and in the lock's log.
            boolean known = false;
            for (RecordRec old : records) {
                known |= old.lockId == rec.lockId && old.recordType == rec.recordType && old.uid == rec.uid && old.lockDate == rec.lockDate;
            }
            if (!known) {
                rec.recordId = nextRecordId++;
                records.add(rec);
            }
        }
        return ok();
    }

    private KeyRec holderKey(User user, LockRec lock) {
        for (KeyRec k : keys.values()) {
            if (k.lockId == lock.lockId && k.uid == user.uid && !DELETED.equals(k.status)) {
                return k;
            }
        }
        return null;
    }

    /**
     * Calls open only to the lock's administrator.
     */
    private JsonObject adminCall(User user, String path, Map<String, String> p) {
        LockRec lock;
        KeyRec key = null;
        if (path.startsWith("v3/key/")) {
            if (path.equals("v3/key/send")) {
                lock = locks.get(intOf(p, "lockId"));
            } else if ((key = keys.get(intOf(p, "keyId"))) == null || DELETED.equals(key.status)) {
                return error(-1008, "eKey does not exist", "钥匙不存在");
            } else {
                lock = locks.get(key.lockId);
            }
        } else {
            lock = locks.get(intOf(p, "lockId"));
        }
        if (lock == null) {
            return error(-1003, "lock does not exist", "锁不存在");
        }
        if (lock.adminUid != user.uid) {
            return error(-2018, "no permission", "无权限");
        }
        switch (path) {
            case "v3/key/send":
                return sendKey(user, lock, p);
            case "v3/key/freeze":
            case "v3/key/unfreeze":
                if (key.admin) {
                    return error(-2018, "no permission", "不能冻结管理员钥匙");
                }
                key.status = path.endsWith("unfreeze") ? NORMAL : FROZEN;
                return ok();
            case "v3/key/changePeriod": {
                long start = longOf(p, "startDate"), end = longOf(p, "endDate");
                if ((start != 0 || end != 0) && end < start) {
                    return error(-3, "invalid parameter", "结束时间不能早于开始时间");
                }
                key.startDate = start;
                key.endDate = end;
                return ok();
            }
            case "v3/lock/deleteAllKey":
                for (KeyRec k : keys.values()) {
                    if (k.lockId == lock.lockId && !k.admin) {
                        k.status = DELETED;
                    }
                }
                return ok();
            case "v3/lock/resetKey":
                lock.lockFlagPos = intOf(p, "lockFlagPos");
                for (KeyRec k : keys.values()) {
                    if (k.lockId == lock.lockId && !k.admin && !DELETED.equals(k.status) && k.lockFlagPos < lock.lockFlagPos) {
                        k.status = RESET;
                    }
                }
                return ok();
            case "v3/lock/listKey":
                return listKeys(lock, p);
            case "v3/lock/listKeyboardPwd":
                return listPasscodes(lock, p);
            case "v3/keyboardPwd/get":
                return makePasscode(lock, p);
            case "v3/keyboardPwd/delete":
                PwdRec pwd = passcodes.get(intOf(p, "keyboardPwdId"));
                if (pwd == null || pwd.lockId != lock.lockId) {
                    return error(-1007, "passcode does not exist", "密码不存在");
                }
                passcodes.remove(pwd.id);
                return ok();
            case "v3/lock/resetKeyboardPwd":
                lock.pwdInfo = p.get("pwdInfo");
                lock.timestamp = longOf(p, "timestamp");
                return ok();
            case "v3/lock/changeAdminKeyboardPwd":
                lock.adminKeyboardPwd = p.get("password");
                return ok();
            case "v3/lock/rename":
                lock.alias = p.get("lockAlias");
                return ok();
            case "v3/lockRecord/list":
                return listRecords(lock, p);
            case "v3/fingerprint/add":
                return addEntry(fingerprints, lock, p, "fingerprintNumber", "fingerprintName", "fingerprintId");
            case "v3/identityCard/add":
                return addEntry(cards, lock, p, "cardNumber", "cardName", "cardId");
            case "v3/fingerprint/delete":
                return deleteEntry(fingerprints, lock, intOf(p, "fingerprintId"));
            case "v3/identityCard/delete":
                return deleteEntry(cards, lock, intOf(p, "cardId"));
            default:
                return error(-3, "no such api", "接口不存在");
        }
    }

    private JsonObject sendKey(User admin, LockRec lock, Map<String, String> p) {
        String receiver = p.get("receiverUsername");
        if (receiver == null || !receiver.matches("[0-9a-zA-Z]+")) {
            return error(-3, "invalid parameter", "接收者账号错误");
        }
        User user = user("leshi_" + receiver);
        if (user.uid == admin.uid) {
            return error(-4063, "can not send to yourself", "不能发送给自己");
        }
        KeyRec key = holderKey(user, lock);
        if (key == null) {
            key = new KeyRec(nextKeyId++, lock.lockId, user.uid, false);
            keys.put(key.keyId, key);
        }
        key.status = NORMAL;
        key.lockFlagPos = lock.lockFlagPos;
        key.startDate = longOf(p, "startDate");
        key.endDate = longOf(p, "endDate");
        JsonObject o = ok();
        o.addProperty("keyId", key.keyId);
        return o;
    }

    private JsonObject listKeys(LockRec lock, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (KeyRec k : keys.values()) {
            if (k.lockId == lock.lockId && !k.admin && !DELETED.equals(k.status)) {
                JsonObject o = new JsonObject();
                o.addProperty("keyId", k.keyId);
                o.addProperty("lockId", k.lockId);
                o.addProperty("uid", k.uid);
                o.addProperty("username", usersByUid.get(k.uid).username);
                o.addProperty("keyStatus", k.status);
                o.addProperty("startDate", k.startDate);
                o.addProperty("endDate", k.endDate);
                list.add(o);
            }
        }
        return page(list, intOf(p, "pageNo"), intOf(p, "pageSize"));
    }

    // ---- passcodes

    private JsonObject makePasscode(LockRec lock, Map<String, String> p) {
        int type = intOf(p, "keyboardPwdType");
        long start = longOf(p, "startDate"), end = longOf(p, "endDate");
        if (type < 1 || type > 14 || ((type == 3 || type >= 5) && end <= start)) {
            return error(-3, "invalid parameter", "密码类型或有效期错误");
        }
        PwdRec pwd = new PwdRec(nextPwdId++, lock.lockId);
        pwd.type = type;
        pwd.startDate = start;
        pwd.endDate = type == 2 ? 0 : end;
        boolean unique;
        do {
            StringBuilder sb = new StringBuilder();
            sb.append(1 + random.nextInt(9));
            for (int i = 1; i < (type == 1 ? 9 : 7); i++) {
                sb.append(random.nextInt(10));
            }
            pwd.pwd = sb.toString();
            unique = true;
            for (PwdRec other : passcodes.values()) {
                unique &= !(other.lockId == lock.lockId && other.pwd.equals(pwd.pwd));
            }
        } while (!unique);
        passcodes.put(pwd.id, pwd);
        JsonObject o = new JsonObject();
        o.addProperty("keyboardPwd", pwd.pwd);
        o.addProperty("keyboardPwdId", pwd.id);
        return o;
    }

    private JsonObject listPasscodes(LockRec lock, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (PwdRec pwd : passcodes.values()) {
            if (pwd.lockId == lock.lockId) {
                JsonObject o = new JsonObject();
                o.addProperty("keyboardPwdId", pwd.id);
                o.addProperty("lockId", pwd.lockId);
                o.addProperty("keyboardPwd", pwd.pwd);
                o.addProperty("keyboardPwdType", pwd.type);
                o.addProperty("startDate", pwd.startDate);
                o.addProperty("endDate", pwd.endDate);
                list.add(o);
            }
        }
        return page(list, intOf(p, "pageNo"), intOf(p, "pageSize"));
    }

    // ---- records, fingerprints and cards

    private JsonObject listRecords(LockRec lock, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            RecordRec r = records.get(i);
            if (r.lockId == lock.lockId) {
                User who = usersByUid.get(r.uid);
                JsonObject o = new JsonObject();
                o.addProperty("recordId", r.recordId);
                o.addProperty("lockId", r.lockId);
                o.addProperty("recordType", r.recordType);
                o.addProperty("success", r.success);
                o.addProperty("username", r.recordType == 1 && who != null ? who.username : "");
                o.addProperty("keyboardPwd", r.keyboardPwd);
                o.addProperty("lockDate", r.lockDate);
                list.add(o);
            }
        }
        return page(list, intOf(p, "pageNo"), intOf(p, "pageSize"));
    }

    private JsonObject addEntry(Map<Integer, Entry> entries, LockRec lock, Map<String, String> p, String numberName, String nameName, String idName) {
        Entry e = new Entry(nextEntryId++, lock.lockId);
        e.number = p.get(numberName);
        e.name = p.get(nameName);
        e.startDate = longOf(p, "startDate");
        e.endDate = longOf(p, "endDate");
        if (e.number == null) {
            return error(-3, "invalid parameter", "参数错误");
        }
        entries.put(e.id, e);
        JsonObject o = new JsonObject();
        o.addProperty(idName, e.id);
        return o;
    }

    private JsonObject deleteEntry(Map<Integer, Entry> entries, LockRec lock, int id) {
        Entry e = entries.get(id);
        if (e == null || e.lockId != lock.lockId) {
            return error(-1, "does not exist", "不存在");
        }
        entries.remove(id);
        return ok();
    }

    // ---- replies and requests

    private static JsonObject page(JsonArray all, int pageNo, int pageSize) {
        JsonArray list = new JsonArray();
        int from = (Math.max(pageNo, 1) - 1) * pageSize;
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        o.addProperty("pages", (all.size() + pageSize - 1) / pageSize);
        o.addProperty("total", all.size());
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "none error message");
        o.addProperty("description", "成功");
        return o;
    }

    private static JsonObject error(int code, String msg, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        o.addProperty("description", description);
        return o;
    }

    private static int intOf(Map<String, String> p, String name) {
        return Integer.parseInt(p.get(name));
    }

    private static long longOf(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? 0 : Long.parseLong(v);
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static class User {
        final int uid;
        final String username;
        final String token;

        User(int uid, String username, String token) {
            this.uid = uid;
            this.username = username;
            this.token = token;
        }
    }

    private static class LockRec {
        final int lockId;
        final String mac;
        String name, alias, version, adminPs, unlockKey, adminKeyboardPwd, deletePwd, pwdInfo, aesKeystr;
        String modelNumber, hardwareRevision, firmwareRevision;
        long timestamp, timezoneRawOffset;
        int specialValue, lockFlagPos, adminUid, battery;

        LockRec(int lockId, String mac) {
            this.lockId = lockId;
            this.mac = mac;
        }
    }

    private static class KeyRec {
        final int keyId, lockId, uid;
        final boolean admin;
        String status = NORMAL;
        int lockFlagPos;
        long startDate, endDate;

        KeyRec(int keyId, int lockId, int uid, boolean admin) {
            this.keyId = keyId;
            this.lockId = lockId;
            this.uid = uid;
            this.admin = admin;
        }
    }

    private static class PwdRec {
        final int id, lockId;
        String pwd;
        int type;
        long startDate, endDate;

        PwdRec(int id, int lockId) {
            this.id = id;
            this.lockId = lockId;
        }
    }

    private static class Entry {
        final int id, lockId;
        String number, name;
        long startDate, endDate;

        Entry(int id, int lockId) {
            this.id = id;
            this.lockId = lockId;
        }
    }

    private static class RecordRec {
        int recordId, lockId, recordType, uid, success;
        long lockDate;
        String keyboardPwd;
    }
}
