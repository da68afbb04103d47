// Endpoints of the account service: sign-in for tokens (password, phone code, registration key,
// one-tap), token refresh, registration, verification codes and the mobile check.
// Data: seed.json "account" (users by account name, codes sent, tokens issued).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response.Status;

class AccountEndpoints {
    /** The host put in the tokens' "ser" claim: where the app refreshes them. */
    static final String TOKEN_HOST = "account.remote-vendor.example";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s) {
        // POST /authorization: {type:"password", account, password (md5), ismd5} | {type:"securecode",
        // account (mobile), code, medium} | {type:"interior", account, code = md5(timestamp + skey),
        // timestamp} | {type:"external", authorize:{type:"oauth", "oauth-token"}} -> tokens.
        s.on("POST", "/authorization", call -> signIn(s, call.json()));
        // POST /authorize/refreshing {refresh_token}: new tokens for a refresh token it issued.
        s.on("POST", "/authorize/refreshing", call -> {
            JsonObject tokens = account(s).getAsJsonObject("refresh_tokens");
            String refresh = str(call.json(), "refresh_token");
            if (!tokens.has(refresh)) {
                return error(Status.UNAUTHORIZED, 401, "token/invalid_refresh_token");
            }
            String name = tokens.remove(refresh).getAsString();
            return StandInServer.json(issue(s, name));
        });
        // POST /users: registration {verifytype: mobile|email|internal, account, mobile|email,
        // password, code, ...} -> {account, userid, interior:{skey}}; the nick is the name unless
        // given, the service the defaults; a taken name or address -> user/duplicate_account.
        s.on("POST", "/users", call -> registerUser(s, call.json()));
        // POST /verification/sms|email {mobile|email, type:"register"} and /verification/login
        // {mobile, type, timestamp, _key}: a code is kept for that address -> {medium}.
        s.on("POST", "/verification/sms", call -> sendCode(s, str(call.json(), "mobile"), "sms"));
        s.on("POST", "/verification/email", call -> sendCode(s, str(call.json(), "email"), "email"));
        s.on("POST", "/verification/login", call -> sendCode(s, str(call.json(), "mobile"), "sms"));
        // GET /users/mobile?mobile= : XML, error_code 0 when no account holds that number, 1003
        // when one does.
        s.on("GET", "/users/mobile", call -> {
            String mobile = call.query.get("mobile");
            int code = byField(s, "mobile", mobile) != null ? 1003 : 0;
            return StandInServer.xml("<response><error_code>" + code + "</error_code><mobile>"
                    + (mobile == null ? "" : mobile) + "</mobile></response>");
        });
    }

    private static StandInServer.Response signIn(StandInServer s, JsonObject body) {
        String type = str(body, "type");
        String name = str(body, "account");
        JsonObject users = account(s).getAsJsonObject("users");
        if ("password".equals(type)) {
            JsonObject user = users.getAsJsonObject(name);
            if (user == null) {
                user = byField(s, "mobile", name);
                name = user == null ? name : nameOf(s, user);
            }
            if (user == null) {
                return error(Status.BAD_REQUEST, 150765576, "user/not_exist");
            }
            int limit = account(s).get("retry_limit").getAsInt();
            int retries = user.has("retry_count") ? user.get("retry_count").getAsInt() : 0;
            if (retries >= limit) {
                return error(Status.TOO_MANY_REQUESTS, 429, "auth/too_many_retries");
            }
            if (!md5(str(user, "password")).equalsIgnoreCase(str(body, "password"))) {
                user.addProperty("retry_count", ++retries);
                JsonObject counts = new JsonObject();
                counts.addProperty("retry_count", retries);
                counts.addProperty("limit", limit);
                JsonObject answer = errorBody(150765578, "auth/password_error");
                answer.addProperty("message", counts.toString());
                return StandInServer.json(Status.BAD_REQUEST, answer);
            }
            user.addProperty("retry_count", 0);
            return StandInServer.json(issue(s, name));
        }
        if ("securecode".equals(type)) {
            JsonObject codes = account(s).getAsJsonObject("codes");
            if (!codes.has(name) || !codes.get(name).getAsString().equals(str(body, "code"))) {
                return error(Status.BAD_REQUEST, 150765579, "verify/code_error");
            }
            JsonObject user = byField(s, "mobile", name);
            if (user == null) {
                // Not registered yet: the app registers the number with this code, then signs in.
                JsonObject answer = errorBody(202, "user/not_registered");
                answer.addProperty("mobile", name);
                return StandInServer.json(Status.BAD_REQUEST, answer);
            }
            codes.remove(name);
            return StandInServer.json(issue(s, nameOf(s, user)));
        }
        if ("interior".equals(type)) {
            JsonObject user = users.getAsJsonObject(name);
            if (user == null || !user.has("skey")
                    || !md5(str(body, "timestamp") + str(user, "skey")).equalsIgnoreCase(str(body, "code"))) {
                return error(Status.UNAUTHORIZED, 401, "auth/invalid_key");
            }
            return StandInServer.json(issue(s, name));
        }
        // One-tap tokens come from the carrier SDK, which has no service here: none is known.
        return error(Status.UNAUTHORIZED, 401, "auth/unsupported_type");
    }

    private static StandInServer.Response registerUser(StandInServer s, JsonObject body) {
        String verify = str(body, "verifytype");
        String name = str(body, "account");
        JsonObject users = account(s).getAsJsonObject("users");
        String address = "email".equals(verify) ? str(body, "email") : str(body, "mobile");
        if (name.isEmpty() || address.isEmpty()) {
            return error(Status.BAD_REQUEST, 1001, "parameter/missing");
        }
        if (users.has(name) || byField(s, "email".equals(verify) ? "email" : "mobile", address) != null) {
            return error(Status.BAD_REQUEST, 1003, "user/duplicate_account");
        }
        if ("internal".equals(verify)) {
            // The app's own registration of a number that signed in with a code (isforcebindmobile).
            if (!takeCode(s, address, str(body, "code"))) {
                return error(Status.BAD_REQUEST, 150765579, "verify/code_error");
            }
        } else if (!takeCode(s, address, str(body, "code"))) {
            return error(Status.BAD_REQUEST, 150765579, "verify/code_error");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(3000 + users.size()));
        user.addProperty("password", str(body, "password"));
        user.addProperty("email".equals(verify) ? "email" : "mobile", address);
        user.addProperty("skey", Long.toHexString(RANDOM.nextLong()));
        user.addProperty("nick", str(body, "nick").isEmpty() ? name : str(body, "nick"));
        user.add("service", service(null));
        users.add(name, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("account", name);
        answer.addProperty("userid", str(user, "userid"));
        JsonObject interior = new JsonObject();
        interior.addProperty("skey", str(user, "skey"));
        answer.add("interior", interior);
        return StandInServer.json(answer);
    }

    private static StandInServer.Response sendCode(StandInServer s, String address, String medium) {
        if (address.isEmpty()) {
            return error(Status.BAD_REQUEST, 1001, "parameter/missing");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        account(s).getAsJsonObject("codes").addProperty(address, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("medium", medium);
        return StandInServer.json(answer);
    }

    /** Uses up the code last sent to this address; true when it matches. */
    private static boolean takeCode(StandInServer s, String address, String code) {
        JsonObject codes = account(s).getAsJsonObject("codes");
        if (!codes.has(address) || !codes.get(address).getAsString().equals(code)) {
            return false;
        }
        codes.remove(address);
        return true;
    }

    /**
     * Tokens for an account. The access token is a JWT whose payload carries exp and isa (issued
     * at, seconds) and ser (the refresh host); payload in plain Base64, as the app decodes it.
     */
    static JsonObject issue(StandInServer s, String name) {
        JsonObject user = account(s).getAsJsonObject("users").getAsJsonObject(name);
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", str(user, "userid"));
        claims.addProperty("account", name);
        claims.addProperty("isa", now);
        claims.addProperty("exp", now + account(s).get("token_ttl").getAsLong());
        claims.addProperty("ser", TOKEN_HOST);
        String access = b64url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "."
                + Base64.getEncoder().withoutPadding().encodeToString(
                        claims.toString().getBytes(StandardCharsets.UTF_8))
                + "." + Long.toHexString(RANDOM.nextLong());
        String refresh = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        account(s).getAsJsonObject("access_tokens").add(access, claims);
        account(s).getAsJsonObject("refresh_tokens").addProperty(refresh, name);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("refresh_token", refresh);
        return answer;
    }

    /** The account of an unexpired access token this server issued, or null. */
    static String accountOf(StandInServer s, String accessToken) {
        if (accessToken == null) {
            return null;
        }
        JsonElement claims = account(s).getAsJsonObject("access_tokens").get(accessToken);
        if (claims == null || claims.getAsJsonObject().get("exp").getAsLong() < System.currentTimeMillis() / 1000) {
            return null;
        }
        return claims.getAsJsonObject().get("account").getAsString();
    }

    /**
     * The account's service (seed.json "service": sysserviceid, levelname, expiredate_timestamp in
     * epoch seconds or -1, renewurl, icon colour); plain defaults for an account that holds none.
     */
    static JsonObject service(JsonObject user) {
        if (user != null && user.has("service")) {
            return user.getAsJsonObject("service");
        }
        JsonObject service = new JsonObject();
        service.addProperty("sysserviceid", "0");
        service.addProperty("levelname", "Free");
        service.addProperty("expiredate_timestamp", "-1");
        service.addProperty("renewurl", "");
        service.addProperty("icon", "#9E9E9E");
        return service;
    }

    static JsonObject user(StandInServer s, String name) {
        return account(s).getAsJsonObject("users").getAsJsonObject(name);
    }

    private static JsonObject byField(StandInServer s, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : account(s).getAsJsonObject("users").entrySet()) {
            if (value.equals(str(e.getValue().getAsJsonObject(), field))) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static String nameOf(StandInServer s, JsonObject user) {
        for (Map.Entry<String, JsonElement> e : account(s).getAsJsonObject("users").entrySet()) {
            if (e.getValue() == user) {
                return e.getKey();
            }
        }
        return "";
    }

    private static JsonObject errorBody(int code, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", error);
        return answer;
    }

    private static StandInServer.Response error(Status status, int code, String error) {
        return StandInServer.json(status, errorBody(code, error));
    }

    private static JsonObject account(StandInServer s) {
        return s.data.getAsJsonObject("account");
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(String value) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64url(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
