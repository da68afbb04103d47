// Endpoints of the account-security lookup the host makes when a remote asks to connect: who the
// remote account is, its company, and whether the server holds it for risky.
// Data: seed.json "security" {"clients": {client id: {account, company, risk}}}.
package standin;

import com.google.gson.JsonObject;

class SecurityEndpoints {

    static void register(StandInServer s) {
        // GET /security/account?client_id= : what the server knows of that client; an unknown
        // client is plain (no company, no risk).
        s.on("GET", "/security/account", call -> {
            JsonObject clients = s.data.getAsJsonObject("security").getAsJsonObject("clients");
            String clientId = call.query.get("client_id");
            JsonObject answer = new JsonObject();
            answer.addProperty("account", "");
            answer.addProperty("company", "");
            answer.addProperty("risk", false);
            if (clientId != null && clients.has(clientId)) {
                for (String key : clients.getAsJsonObject(clientId).keySet()) {
                    answer.add(key, clients.getAsJsonObject(clientId).get(key));
                }
            }
            return StandInServer.json(answer);
        });
    }
}
