// Endpoints of the account page (view/MineUI, view/SettingUI/AboutSettingUI): host rename, fast
// code unbind at logout, feedback, the client version check and the app package it points to.
// Data: seed.json "mine"; the host records are those of "host" (HostEndpoints).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import fi.iki.elonen.NanoHTTPD;

class MineEndpoints {

    static void register(StandInServer s) {
        // PUT /host/name {key, remoteid, name}: renames the host record (seed "host"."hosts", the
        // record the engine's logon answers from) held under key; the app looks for "SUCCESS".
        s.on("PUT", "/host/name", call -> {
            JsonObject body = call.json();
            String key = str(body, "key");
            String name = str(body, "name").trim();
            JsonObject host = s.data.getAsJsonObject("host").getAsJsonObject("hosts").getAsJsonObject(key);
            JsonObject answer = new JsonObject();
            if (host == null || name.isEmpty()) {
                answer.addProperty("result", "FAIL");
                answer.addProperty("message", host == null ? "no such host" : "name required");
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST,
                        "application/json", answer.toString());
            }
            host.addProperty("name", name);
            answer.addProperty("result", "SUCCESS");
            return StandInServer.json(answer);
        });
        // POST /fastcode/unbind {fastcode, password}: the host leaves its fast code (logout); the
        // code is dropped from those /fastcode/login gave out and recorded as unbound.
        s.on("POST", "/fastcode/unbind", call -> {
            String code = str(call.json(), "fastcode").replace(" ", "");
            s.data.getAsJsonObject("host").getAsJsonObject("fastcodes").remove(code);
            mine(s).getAsJsonArray("unbound").add(code);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            return StandInServer.json(answer);
        });
        // POST form {username, content, contact}: XML <response><code/><message/></response>,
        // code 0 once stored.
        s.on("POST", "/feedback", call -> {
            String content = call.query.get("content");
            if (content == null || content.trim().isEmpty()) {
                return StandInServer.xml(reply("1", "content required"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("username", call.query.get("username"));
            item.addProperty("content", content);
            item.addProperty("contact", call.query.get("contact"));
            mine(s).getAsJsonArray("feedback").add(item);
            return StandInServer.xml(reply("0", "received"));
        });
        // GET /client/version?account=&version=&platform= : {isforce, versionno, version:{downloadurl,
        // logs:[{logs}]}}; downloadurl is empty when the version sent is the latest or newer, and
        // isforce is true when it is below the stored minimum.
        s.on("GET", "/client/version", call -> {
            JsonObject release = mine(s).getAsJsonObject("release");
            String sent = call.query.get("version") == null ? "" : call.query.get("version").trim();
            String latest = str(release, "versionno");
            boolean newer = UUProEndpoints.compare(latest, sent) > 0;
            JsonObject version = new JsonObject();
            JsonArray logs = new JsonArray();
            version.addProperty("downloadurl", newer ? s.baseUrl() + "/client/package?file=" + str(release, "file") : "");
            if (newer) {
                JsonObject log = new JsonObject();
                log.addProperty("logs", str(release, "logs"));
                logs.add(log);
            }
            version.add("logs", logs);
            JsonObject answer = new JsonObject();
            answer.addProperty("isforce", newer && UUProEndpoints.compare(str(release, "minversion"), sent) > 0);
            answer.addProperty("versionno", newer ? latest : sent);
            answer.add("version", version);
            return StandInServer.json(answer);
        });
        // GET /client/package?file= : the package bytes the server holds under that name.
        s.on("GET", "/client/package", call -> {
            JsonObject packages = mine(s).getAsJsonObject("packages");
            String file = call.query.get("file");
            if (file == null || !packages.has(file)) {
                return StandInServer.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such package");
            }
            byte[] bytes = Base64.getDecoder().decode(packages.get(file).getAsString());
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                    "application/vnd.android.package-archive", new ByteArrayInputStream(bytes), bytes.length);
        });
    }

    private static JsonObject mine(StandInServer s) {
        return s.data.getAsJsonObject("mine");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String reply(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><code>" + code + "</code><message>"
                + message + "</message></response>";
    }
}
