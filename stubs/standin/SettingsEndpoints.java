// Endpoints of the settings screens (view/SettingUI): the signed-in user's protected (sensitive)
// apps and the apps the service flags as suspicious.
// Data: seed.json "settings" (protected apps by account, suspicious apps and what to do on them).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

class SettingsEndpoints {

    static void register(StandInServer s) {
        // POST /sensitive/apps {apps:[{app_name, install_package}]}: adds the apps to the user's list
        // (an app already there is replaced).
        s.on("POST", "/sensitive/apps", call -> {
            JsonArray apps = apps(s, call);
            if (apps == null) {
                return unauthorized();
            }
            JsonArray added = call.json().getAsJsonArray("apps");
            if (added != null) {
                for (JsonElement e : added) {
                    JsonObject app = e.getAsJsonObject();
                    remove(apps, str(app, "install_package"));
                    apps.add(app);
                }
            }
            return StandInServer.json(result(apps));
        });
        // PUT /sensitive/apps {app_name, install_package, icon}: updates one app of the list (its icon).
        s.on("PUT", "/sensitive/apps", call -> {
            JsonArray apps = apps(s, call);
            if (apps == null) {
                return unauthorized();
            }
            JsonObject app = call.json();
            for (JsonElement e : apps) {
                if (str(e.getAsJsonObject(), "install_package").equals(str(app, "install_package"))) {
                    for (String key : app.keySet()) {
                        e.getAsJsonObject().add(key, app.get(key));
                    }
                    return StandInServer.json(result(apps));
                }
            }
            return StandInServer.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such app");
        });
        // DELETE /sensitive/apps?package=: takes the app off the user's list.
        s.on("DELETE", "/sensitive/apps", call -> {
            JsonArray apps = apps(s, call);
            if (apps == null) {
                return unauthorized();
            }
            remove(apps, call.query.get("package"));
            return StandInServer.json(result(apps));
        });
        // GET /sensitive/suspicious -> {suspicious:[...], suspicious_operate}
        s.on("GET", "/sensitive/suspicious", call -> {
            if (apps(s, call) == null) {
                return unauthorized();
            }
            JsonObject answer = new JsonObject();
            answer.add("suspicious", settings(s).get("suspicious"));
            answer.add("suspicious_operate", settings(s).get("suspicious_operate"));
            return StandInServer.json(answer);
        });
    }

    /** The list of the signed-in user the call's token belongs to, or null without one. */
    private static JsonArray apps(StandInServer s, StandInServer.Call call) {
        String token = call.bearer();
        String account = token == null ? null : AccountEndpoints.accountOf(s, token);
        if (account == null) {
            return null;
        }
        JsonObject byAccount = settings(s).getAsJsonObject("sensitive_apps");
        if (!byAccount.has(account)) {
            byAccount.add(account, new JsonArray());
        }
        return byAccount.getAsJsonArray(account);
    }

    private static void remove(JsonArray apps, String pkg) {
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (str(apps.get(i).getAsJsonObject(), "install_package").equals(pkg)) {
                apps.remove(i);
            }
        }
    }

    private static JsonObject result(JsonArray apps) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("apps", apps);
        return answer;
    }

    private static NanoHTTPD.Response unauthorized() {
        return StandInServer.text(NanoHTTPD.Response.Status.UNAUTHORIZED, "sign in first");
    }

    private static JsonObject settings(StandInServer s) {
        return s.data.getAsJsonObject("settings");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
