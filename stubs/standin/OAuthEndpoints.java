// Stand-in for the overseas web sign-in: the passport's login page (shown in the app's web view),
// the page's sign-in that hands out an authorization code, and the account service's exchange of
// that code for tokens. Data: seed.json "oauth" (codes handed out and not yet exchanged).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

class OAuthEndpoints {
    /** The page: a form whose script signs in and hands the answer to the app's JS bridge. */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head>"
            + "<body><form id=\"f\"><input name=\"account\"><input name=\"password\" type=\"password\">"
            + "<button>Sign in</button></form><script>"
            + "document.getElementById('f').onsubmit=function(e){e.preventDefault();"
            + "fetch(location.pathname,{method:'POST',body:JSON.stringify({account:this.account.value,"
            + "password:this.password.value,state:new URLSearchParams(location.search).get('state')})})"
            + ".then(function(r){return r.ok?r.text():Promise.reject();})"
            + ".then(function(t){window.messageHandlers.auth(t);});};"
            + "</script></body></html>";

    static void register(StandInServer s) {
        s.on("GET", "/global/login/oauth", call -> NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html", PAGE));
        // POST /global/login/oauth {account, password, state} -> {code, auth_server}: the page's sign-in.
        s.on("POST", "/global/login/oauth", call -> {
            JsonObject body = call.json();
            String name = AccountEndpoints.str(body, "account");
            JsonObject user = AccountEndpoints.user(s, name);
            if (user == null || !AccountEndpoints.str(user, "password").equals(AccountEndpoints.str(body, "password"))) {
                return StandInServer.json(Status.UNAUTHORIZED, "{\"error\":\"auth/password_error\"}");
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            JsonObject grant = new JsonObject();
            grant.addProperty("account", name);
            grant.addProperty("auth_server", call.host);
            codes(s).add(code, grant);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("auth_server", call.host);
            return StandInServer.json(answer);
        });
        // POST /authorization/oauth {type:"authorization_code", authorization_code:{provider, code},
        // auth_server} -> tokens of the account that code was handed to (once).
        s.on("POST", "/authorization/oauth", call -> {
            JsonObject body = call.json();
            JsonElement grantCode = body.has("authorization_code")
                    ? body.getAsJsonObject("authorization_code").get("code") : null;
            JsonElement grant = grantCode == null ? null : codes(s).get(grantCode.getAsString());
            if (grant == null || !AccountEndpoints.str(grant.getAsJsonObject(), "auth_server")
                    .equals(AccountEndpoints.str(body, "auth_server"))) {
                return StandInServer.json(Status.UNAUTHORIZED, "{\"code\":401,\"error\":\"auth/invalid_code\"}");
            }
            codes(s).remove(grantCode.getAsString());
            return StandInServer.json(AccountEndpoints.issue(s, AccountEndpoints.str(grant.getAsJsonObject(), "account")));
        });
    }

    private static JsonObject codes(StandInServer s) {
        return s.data.getAsJsonObject("oauth").getAsJsonObject("codes");
    }
}
