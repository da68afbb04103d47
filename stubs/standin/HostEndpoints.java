// Endpoints of the client service for signing a host in: a key code for a signed-in account's
// device, the host licence of a key code, the fast code, the engine's licence logon (with the
// host's fast code and the account's service), the service icon, and the customised-package
// lookups. Data: seed.json "host" (hosts by key code, fast codes by code: device and password,
// packages) and each account's "service" (AccountEndpoints).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response.Status;

class HostEndpoints {
    /** Engine error: invalid licence or licence replaced (Status.CLIENT_ERROR_INVALID_LIC). */
    static final int E_INVALID_LIC = 19;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s) {
        // POST /host/keycode {mac, name} with a Bearer token: the key code of this device of the
        // account, made on first use -> {code:0, datas:{key}}; code 1000 for a bad token.
        s.on("POST", "/host/keycode", call -> {
            String account = AccountEndpoints.accountOf(s, call.bearer());
            JsonObject answer = new JsonObject();
            if (account == null) {
                answer.addProperty("code", 1000);
                return StandInServer.json(answer);
            }
            JsonObject body = call.json();
            String mac = AccountEndpoints.str(body, "mac");
            String key = null;
            for (Map.Entry<String, JsonElement> e : hosts(s).entrySet()) {
                JsonObject h = e.getValue().getAsJsonObject();
                if (account.equals(AccountEndpoints.str(h, "account")) && mac.equals(AccountEndpoints.str(h, "mac"))) {
                    key = e.getKey();
                }
            }
            if (key == null) {
                key = newKey(s, account, mac, AccountEndpoints.str(body, "name"));
            }
            answer.addProperty("code", 0);
            JsonObject datas = new JsonObject();
            datas.addProperty("key", key);
            answer.add("datas", datas);
            return StandInServer.json(answer);
        });
        // GET /host/license?keycode= : the host licence XML; <code>1101</code> only when the key
        // code names no host.
        s.on("GET", "/host/license", call -> {
            JsonObject h = hosts(s).getAsJsonObject(String.valueOf(call.query.get("keycode")));
            if (h == null) {
                return StandInServer.xml("<host><code>1101</code></host>");
            }
            JsonObject location = s.data.getAsJsonObject("startup").getAsJsonObject("location").getAsJsonObject("home");
            return StandInServer.xml("<host><sysserviceid>" + AccountEndpoints.str(h, "sysserviceid") + "</sysserviceid>"
                    + "<httpsserver>" + location.get("client_apiserver").getAsString() + "</httpsserver>"
                    + "<slapi>" + location.get("slapi").getAsString() + "</slapi>"
                    + "<loginserver>" + location.get("client_apiserver").getAsString() + "</loginserver>"
                    + "<license>" + AccountEndpoints.str(h, "license") + "</license>"
                    + "<licensepwd>" + AccountEndpoints.str(h, "licensepwd") + "</licensepwd>"
                    + "<account>" + AccountEndpoints.str(h, "account") + "</account></host>");
        });
        // POST /host/logon {license, licensepwd} (the engine): the host's values -> {code:0, ...};
        // a licence it did not issue, or a wrong licence password -> {code:19}.
        s.on("POST", "/host/logon", call -> {
            JsonObject body = call.json();
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, JsonElement> e : hosts(s).entrySet()) {
                JsonObject h = e.getValue().getAsJsonObject();
                if (AccountEndpoints.str(h, "license").equals(AccountEndpoints.str(body, "license"))
                        && AccountEndpoints.str(h, "licensepwd").equals(AccountEndpoints.str(body, "licensepwd"))) {
                    JsonObject user = AccountEndpoints.user(s, AccountEndpoints.str(h, "account"));
                    answer.addProperty("code", 0);
                    answer.addProperty("sunlogincode", e.getKey());
                    answer.addProperty("remoteid", AccountEndpoints.str(h, "remoteid"));
                    answer.addProperty("hostname", AccountEndpoints.str(h, "name"));
                    answer.addProperty("account", AccountEndpoints.str(h, "account"));
                    answer.addProperty("userid", AccountEndpoints.str(user, "userid"));
                    answer.addProperty("nick", AccountEndpoints.str(user, "nick"));
                    // The host's fast code (one is issued for it if it has none) and its password.
                    String code = fastCodeOf(s, AccountEndpoints.str(h, "mac"));
                    answer.addProperty("fastcode", code);
                    answer.addProperty("fastcodepwd", AccountEndpoints.str(codes(s).getAsJsonObject(code), "password"));
                    // The account's service: level, its name, expiry (epoch s, -1 none), icon, renew URL.
                    JsonObject service = AccountEndpoints.service(user);
                    for (String key : new String[]{"sysserviceid", "levelname", "expiredate_timestamp", "renewurl"}) {
                        answer.addProperty(key, AccountEndpoints.str(service, key));
                    }
                    answer.addProperty("new_service_icon", s.baseUrl() + "/service/icon?userid=" + AccountEndpoints.str(user, "userid"));
                    return StandInServer.json(answer);
                }
            }
            answer.addProperty("code", E_INVALID_LIC);
            return StandInServer.json(answer);
        });
        // POST /fastcode/login {fastcode, mac, uuid, ...}: the fast code of this device (kept, or a
        // new one) and a fresh password, both held -> {fastcode, password, loginserver_ttl}.
        s.on("POST", "/fastcode/login", call -> {
            JsonObject body = call.json();
            String mac = AccountEndpoints.str(body, "mac");
            String code = AccountEndpoints.str(body, "fastcode");
            if (code.isEmpty() || !codes(s).has(code) || !mac.equals(AccountEndpoints.str(codes(s).getAsJsonObject(code), "mac"))) {
                code = newFastCode(s, mac);
            }
            codes(s).getAsJsonObject(code).addProperty("password", newPassword());
            JsonObject answer = new JsonObject();
            answer.addProperty("fastcode", code);
            answer.addProperty("password", AccountEndpoints.str(codes(s).getAsJsonObject(code), "password"));
            answer.addProperty("loginserver_ttl", host(s).get("fastcode_ttl").getAsInt());
            return StandInServer.json(answer);
        });
        // GET /service/icon?userid= : the icon of the account's service, drawn in its colour.
        s.on("GET", "/service/icon", call -> {
            for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("account").getAsJsonObject("users").entrySet()) {
                JsonObject user = e.getValue().getAsJsonObject();
                if (AccountEndpoints.str(user, "userid").equals(call.query.get("userid"))) {
                    JsonObject media = new JsonObject();
                    media.addProperty("width", 48);
                    media.addProperty("height", 48);
                    media.addProperty("color", AccountEndpoints.str(AccountEndpoints.service(user), "icon"));
                    media.addProperty("band", AccountEndpoints.str(AccountEndpoints.service(user), "icon"));
                    return StartupEndpoints.png(media);
                }
            }
            return StandInServer.text(Status.NOT_FOUND, "no such account");
        });
        // GET /customize/exist?invitecode= -> {code}: 0 when such a package exists, 1300 if not.
        s.on("GET", "/customize/exist", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", host(s).getAsJsonObject("packages").has(
                    String.valueOf(call.query.get("invitecode"))) ? 0 : 1300);
            return StandInServer.json(answer);
        });
        // POST /customize {invitecode, sunlogincode, password}: the package's host for this device
        // -> {code, key, password}; 1300 for an unknown package.
        s.on("POST", "/customize", call -> {
            JsonObject body = call.json();
            JsonObject pkg = host(s).getAsJsonObject("packages").getAsJsonObject(AccountEndpoints.str(body, "invitecode"));
            JsonObject answer = new JsonObject();
            if (pkg == null) {
                answer.addProperty("code", 1300);
                return StandInServer.json(answer);
            }
            String account = AccountEndpoints.str(pkg, "account");
            String key = newKey(s, account, AccountEndpoints.str(body, "sunlogincode"), "");
            answer.addProperty("code", 0);
            answer.addProperty("key", key);
            answer.addProperty("password", AccountEndpoints.str(pkg, "password"));
            return StandInServer.json(answer);
        });
    }

    private static String newKey(StandInServer s, String account, String mac, String name) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 19; i++) {
            key.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        JsonObject h = new JsonObject();
        h.addProperty("account", account);
        h.addProperty("mac", mac);
        h.addProperty("name", name);
        h.addProperty("remoteid", String.valueOf(880000 + hosts(s).size()));
        h.addProperty("sysserviceid", "1");
        h.addProperty("license", "LIC-" + Long.toHexString(RANDOM.nextLong()));
        h.addProperty("licensepwd", Long.toHexString(RANDOM.nextLong()));
        hosts(s).add(key.toString(), h);
        return key.toString();
    }

    /** The fast code held for this device, or a new one (with a password) when it has none. */
    private static String fastCodeOf(StandInServer s, String mac) {
        for (Map.Entry<String, JsonElement> e : codes(s).entrySet()) {
            if (mac.equals(AccountEndpoints.str(e.getValue().getAsJsonObject(), "mac"))) {
                return e.getKey();
            }
        }
        return newFastCode(s, mac);
    }

    private static String newFastCode(StandInServer s, String mac) {
        String code = String.valueOf(100000000 + RANDOM.nextInt(900000000));
        JsonObject held = new JsonObject();
        held.addProperty("mac", mac);
        held.addProperty("password", newPassword());
        codes(s).add(code, held);
        return code;
    }

    /** A fast-code password as the app's rule has it (6 to 16 letters or digits): 8 of them. */
    private static String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pwd.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return pwd.toString();
    }

    private static JsonObject codes(StandInServer s) {
        return host(s).getAsJsonObject("fastcodes");
    }

    private static JsonObject host(StandInServer s) {
        return s.data.getAsJsonObject("host");
    }

    private static JsonObject hosts(StandInServer s) {
        return host(s).getAsJsonObject("hosts");
    }
}
