// Endpoints of the guards around sessions: version ban and notices, the plugin trial limit, the
// sensitive-app protection logs and the user-action records.
// Data: seed.json "guards" {notices: [{version?, type, title, content, ..., start_timestamp,
// end_timestamp}], probation: {trial: {duration, frequency}, resources: {resource: {plugin key:
// {slrc, tryout, mobile_auth, isuse}}}}, sensitive_logs: [], user_actions: []}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GuardEndpoints {

    private static final String[] PLUGIN_KEYS = {"mobile", "file", "camera"};

    static void register(StandInServer s) {
        // GET /client/forbid?userid=&version= -> {notices: [...]}: the notices held for that
        // version (a notice without "version" is for every version).
        s.on("GET", "/client/forbid", call -> {
            String version = call.query.get("version");
            JsonArray notices = new JsonArray();
            for (JsonElement e : guards(s).getAsJsonArray("notices")) {
                JsonObject notice = e.getAsJsonObject().deepCopy();
                if (!notice.has("version") || notice.remove("version").getAsString().equals(version)) {
                    notices.add(notice);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("notices", notices);
            return StandInServer.json(answer);
        });
        // GET /plugin/probation?resource= -> {code, data: {duration, frequency, <plugin key>: {...}}}:
        // the trial state the server holds for the controlling account; an account it has not
        // seen starts on the trial (no uses, not authorized).
        s.on("GET", "/plugin/probation", call -> StandInServer.json(probation(s, call.query.get("resource"))));
        // POST /plugin/probation {resource, plugin}: counts one use of the plugin's trial.
        s.on("POST", "/plugin/probation", call -> {
            JsonObject body = call.json();
            String resource = body.has("resource") ? body.get("resource").getAsString() : "";
            JsonObject answer = probation(s, resource);
            String plugin = body.has("plugin") ? body.get("plugin").getAsString() : "";
            JsonObject state = resources(s).getAsJsonObject(resource).getAsJsonObject(plugin);
            if (state != null) {
                state.addProperty("slrc", state.get("slrc").getAsInt() + 1);
                answer = probation(s, resource);
            }
            return StandInServer.json(answer);
        });
        // POST /sensitive/logs {...}: keeps the protection log.
        s.on("POST", "/sensitive/logs", call -> keep(s, "sensitive_logs", call.json()));
        // POST /user/action {event, data}: keeps the user-action record.
        s.on("POST", "/user/action", call -> keep(s, "user_actions", call.json()));
    }

    private static JsonObject probation(StandInServer s, String resource) {
        JsonObject answer = new JsonObject();
        if (resource == null || resource.isEmpty()) {
            answer.addProperty("code", 1);
            return answer;
        }
        JsonObject probation = guards(s).getAsJsonObject("probation");
        JsonObject resources = resources(s);
        if (!resources.has(resource)) {
            JsonObject held = new JsonObject();
            for (String key : PLUGIN_KEYS) {
                JsonObject state = new JsonObject();
                state.addProperty("slrc", 0);
                state.addProperty("tryout", true);
                state.addProperty("mobile_auth", false);
                state.addProperty("isuse", false);
                held.add(key, state);
            }
            resources.add(resource, held);
        }
        JsonObject data = resources.getAsJsonObject(resource).deepCopy();
        JsonObject trial = probation.getAsJsonObject("trial");
        data.add("duration", trial.get("duration"));
        data.add("frequency", trial.get("frequency"));
        answer.addProperty("code", 0);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject resources(StandInServer s) {
        return guards(s).getAsJsonObject("probation").getAsJsonObject("resources");
    }

    private static fi.iki.elonen.NanoHTTPD.Response keep(StandInServer s, String key, JsonObject entry) {
        guards(s).getAsJsonArray(key).add(entry);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        return StandInServer.json(answer);
    }

    private static JsonObject guards(StandInServer s) {
        return s.data.getAsJsonObject("guards");
    }
}
