// Stand-in for the IR code cloud the IR remote module asks (com.calvirio.sdk.ir.YkanIRInterfaceImpl),
// which can't be had here. It is an HTTP handler for the cloud stand-in to mount under "ir/"
// (cloud.mount("ir/", new IrCloudStandIn())); it answers from a small catalogue held in
// memory: device types, a few brands of each type, two candidate remotes per brand and their code
// sets. Every request must name the blaster (mac). The paths, all GET, answer JSON:
//   ir/types?mac=                 {"rs":[{"t":7,"name":"空调"},...]}
//   ir/brands?mac=&t=             {"rs":[{"bid":701,"name":"格力"},...]}
//   ir/match?mac=&bid=&t=         {"rs":[{"rid":"7011","name":..,"rmodel":..,"rcCommand":{test keys}},...]}
//   ir/remote?mac=&rid=           {"rid":..,"name":..,"tId":7,"version":3,"rcCommand":{"on":{"srcCode":..},...}}
// Errors answer HTTP 400/404 with {"error":text,"code":n}. A code's srcCode is "01" followed by
// the hex of "<rid>:<key>", so the bytes that reach the blaster tell which key of which remote
// was sent. Air conditioners come as version-3 sets with full keys
// (mode_speed_temp_windUp_windLeft_sleep), version-3 sets with "*" keys, and version-1 sets.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IrCloudStandIn implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] TV_KEYS = {"power", "signal", "boot", "up", "down", "left", "right", "ok",
            "ch+", "ch-", "vol+", "vol-", "mute", "menu", "exit", "back", "info", "channel_selection",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private static final String[] OTHER_KEYS = {"power", "on", "off", "timer", "mode"};
    private static final String[] MODES = {"r", "h", "a", "d", "w"};
    private static final String[] SPEEDS = {"s0", "s1", "s2", "s3"};

    /** A remote of the catalogue. */
    static class Remote {
        final String rid;
        final String name;
        final String rmodel;
        final int tid;
        final int version;
        final boolean wildcard;

        Remote(String rid, String name, String rmodel, int tid, int version, boolean wildcard) {
            this.rid = rid;
            this.name = name;
            this.rmodel = rmodel;
            this.tid = tid;
            this.version = version;
            this.wildcard = wildcard;
        }
    }

    private final Map<Integer, String> types = new LinkedHashMap<Integer, String>();
    private final Map<Integer, Map<Integer, String>> brands = new LinkedHashMap<Integer, Map<Integer, String>>();
    private final Map<String, List<Remote>> remotesByBrand = new HashMap<String, List<Remote>>();
    private final Map<String, Remote> remotes = new HashMap<String, Remote>();
    private final Gson gson = new Gson();

    public IrCloudStandIn() {
        type(1, "机顶盒", new int[]{101, 102, 103}, new String[]{"华为", "中兴", "长虹"});
        type(2, "电视", new int[]{201, 202, 203, 204}, new String[]{"海信", "创维", "TCL", "索尼"});
        type(3, "DVD", new int[]{301, 302}, new String[]{"先科", "步步高"});
        type(5, "投影仪", new int[]{501, 502}, new String[]{"爱普生", "明基"});
        type(6, "风扇", new int[]{601}, new String[]{"艾美特"});
        type(7, "空调", new int[]{701, 702, 703, 704}, new String[]{"格力", "美的", "海尔", "大金"});
        type(8, "灯", new int[]{801}, new String[]{"欧普"});
        type(10, "网络盒子", new int[]{1001, 1002}, new String[]{"小米", "天猫魔盒"});
    }

    private void type(int tid, String name, int[] bids, String[] names) {
        types.put(tid, name);
        Map<Integer, String> b = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < bids.length; i++) {
            b.put(bids[i], names[i]);
            List<Remote> list = new ArrayList<Remote>();
            for (int n = 1; n <= 2; n++) {
                String rid = bids[i] + "" + n;
                int version = 0;
                boolean wildcard = false;
                if (tid == 7) {
                    // The first brand's remotes are version 3 (full keys, then "*" keys); the
                    // second brand's first remote is version 1; the rest are version 3 full.
                    version = (i == 1 && n == 1) ? 1 : 3;
                    wildcard = i == 0 && n == 2;
                }
                Remote r = new Remote(rid, names[i] + name, names[i] + "-" + rid, tid, version, wildcard);
                list.add(r);
                remotes.put(rid, r);
            }
            remotesByBrand.put(tid + "/" + bids[i], list);
        }
        brands.put(tid, b);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf("ir/") + 3);
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (isEmpty(q.get("mac"))) {
                error(exchange, 400, 10001, "缺少小苹果的MAC地址");
                return;
            }
            if ("types".equals(op)) {
                JsonArray rs = new JsonArray();
                for (Map.Entry<Integer, String> e : types.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("t", e.getKey());
                    o.addProperty("name", e.getValue());
                    rs.add(o);
                }
                ok(exchange, result(rs));
            } else if ("brands".equals(op)) {
                Map<Integer, String> b = brands.get(intOf(q.get("t")));
                if (b == null) {
                    error(exchange, 404, 10004, "没有该类型的品牌");
                    return;
                }
                JsonArray rs = new JsonArray();
                for (Map.Entry<Integer, String> e : b.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("bid", e.getKey());
                    o.addProperty("name", e.getValue());
                    rs.add(o);
                }
                ok(exchange, result(rs));
            } else if ("match".equals(op)) {
                List<Remote> list = remotesByBrand.get(intOf(q.get("t")) + "/" + intOf(q.get("bid")));
                if (list == null) {
                    error(exchange, 404, 10004, "没有匹配的遥控器");
                    return;
                }
                JsonArray rs = new JsonArray();
                for (Remote r : list) {
                    JsonObject o = new JsonObject();
                    o.addProperty("rid", r.rid);
                    o.addProperty("name", r.name);
                    o.addProperty("rmodel", r.rmodel);
                    o.add("rcCommand", testKeys(r));
                    rs.add(o);
                }
                ok(exchange, result(rs));
            } else if ("remote".equals(op)) {
                Remote r = remotes.get(q.get("rid"));
                if (r == null) {
                    error(exchange, 404, 10004, "没有该遥控器");
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("rid", r.rid);
                o.addProperty("name", r.name);
                o.addProperty("tId", r.tid);
                o.addProperty("version", r.version);
                o.add("rcCommand", codes(r, allKeys(r)));
                ok(exchange, o);
            } else {
                error(exchange, 404, 10004, "no such path: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, 10001, e.toString());
        }
    }

    /** The keys a remote's code set holds. */
    List<String> allKeys(Remote r) {
        List<String> keys = new ArrayList<String>();
        if (r.tid == 1 || r.tid == 2 || r.tid == 3 || r.tid == 5 || r.tid == 10) {
            for (String k : TV_KEYS) {
                keys.add(k);
            }
        } else if (r.tid != 7) {
            for (String k : OTHER_KEYS) {
                keys.add(k);
            }
        } else if (r.version == 1) {
            keys.add("on");
            keys.add("off");
            for (String m : MODES) {
                if (m.equals("r") || m.equals("h")) {
                    for (int t = 16; t <= 30; t++) {
                        keys.add("a" + m + t);
                    }
                } else {
                    keys.add("a" + m);
                }
            }
        } else if (r.wildcard) {
            keys.add("on");
            keys.add("off");
            for (String m : MODES) {
                keys.add(m + "_*_*_*_*_*");
            }
            for (String s : SPEEDS) {
                keys.add("*_" + s + "_*_*_*_*");
            }
            for (int t = 16; t <= 30; t++) {
                keys.add("*_*_" + t + "_*_*_*");
            }
            for (String u : new String[]{"u0", "u1"}) {
                keys.add("*_*_*_" + u + "_*_*");
            }
            for (String l : new String[]{"l0", "l1"}) {
                keys.add("*_*_*_*_" + l + "_*");
            }
            keys.add("*_*_*_*_*_sl0");
        } else {
            keys.add("on");
            keys.add("off");
            for (String m : MODES) {
                for (String s : SPEEDS) {
                    if (m.equals("w") && s.equals("s0") || m.equals("d") && !s.equals("s1")) {
                        continue;
                    }
                    List<String> temps = new ArrayList<String>();
                    if (m.equals("a") || m.equals("d")) {
                        temps.add("");
                    } else {
                        for (int t = 16; t <= 30; t++) {
                            temps.add("" + t);
                        }
                    }
                    for (String t : temps) {
                        for (String u : new String[]{"u0", "u1"}) {
                            for (String l : new String[]{"l0", "l1"}) {
                                keys.add(m + "_" + s + "_" + t + "_" + u + "_" + l + "_sl0");
                            }
                        }
                    }
                }
            }
        }
        return keys;
    }

    /** The keys the match screen tests a candidate with. */
    private JsonObject testKeys(Remote r) {
        List<String> keys = new ArrayList<String>();
        if (r.tid == 7) {
            keys.add("on");
        } else {
            keys.add("power");
            if (r.tid != 6 && r.tid != 8) {
                keys.add("vol+");
                keys.add("ch+");
            }
        }
        return codes(r, keys);
    }

    private JsonObject codes(Remote r, List<String> keys) {
        JsonObject map = new JsonObject();
        for (String k : keys) {
            JsonObject code = new JsonObject();
            code.addProperty("srcCode", srcCode(r.rid, k));
            map.add(k, code);
        }
        return map;
    }

    /** "01" + the hex of "rid:key". */
    public static String srcCode(String rid, String key) {
        StringBuilder sb = new StringBuilder("01");
        for (byte b : (rid + ":" + key).getBytes(UTF8)) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static JsonObject result(JsonArray rs) {
        JsonObject o = new JsonObject();
        o.add("rs", rs);
        return o;
    }

    private void ok(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, gson.toJson(body));
    }

    private void error(HttpExchange exchange, int status, int code, String text) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        o.addProperty("code", code);
        send(exchange, status, gson.toJson(o));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            try {
                if (eq > 0) {
                    q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static int intOf(String s) {
        return Integer.parseInt(s);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
