// Stand-in for the QR-code sign-in service: authorization codes for the login socket, the socket
// itself, and what a signed-in phone does after scanning the code (scan, confirm, refuse).
// Data: seed.json "qrlogin" (ttl of a code, pending codes).
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;

/**
 * Messages on the socket are JSON {statuscode, ...} sent as text frames holding the hex of the
 * UTF-16LE bytes, as websocket/WebSocketClient decodes them: 202 scanned, 200 with the tokens of
 * the confirming account, 403 refused.
 */
public class QrLoginEndpoints {
    private static final Map<StandInServer, QrLoginEndpoints> BY_SERVER = new WeakHashMap<>();

    private final StandInServer server;
    /** Open login sockets by authorization code. */
    private final Map<String, NanoWSD.WebSocket> sockets = new ConcurrentHashMap<>();

    private QrLoginEndpoints(StandInServer server) {
        this.server = server;
    }

    public static synchronized QrLoginEndpoints of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StandInServer s) {
        QrLoginEndpoints e = new QrLoginEndpoints(s);
        synchronized (QrLoginEndpoints.class) {
            BY_SERVER.put(s, e);
        }
        // POST /websocket/authorize {client_id} -> {wsaddr, code, ttl}: a fresh code and where its
        // socket is served (this server).
        s.on("POST", "/websocket/authorize", e::authorize);
        // GET /websocket/qrlogin?code= : the login socket of a pending code.
        s.on("GET", "/websocket/qrlogin", e::socket);
    }

    private JsonObject pending() {
        return server.data.getAsJsonObject("qrlogin").getAsJsonObject("codes");
    }

    private Response authorize(StandInServer.Call call) {
        String clientId = AccountEndpoints.str(call.json(), "client_id");
        if (clientId.isEmpty()) {
            return StandInServer.json(Response.Status.BAD_REQUEST, "{\"error\":\"client_id missing\"}");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        pending().addProperty(code, clientId);
        JsonObject answer = new JsonObject();
        answer.addProperty("wsaddr", server.baseUrl().replaceFirst("^http", "ws") + "/websocket/qrlogin?code=" + code);
        answer.addProperty("code", code);
        answer.addProperty("ttl", server.data.getAsJsonObject("qrlogin").get("ttl").getAsInt());
        return StandInServer.json(answer);
    }

    private Response socket(StandInServer.Call call) throws Exception {
        String code = call.query.get("code");
        String key = call.headers.get(NanoWSD.HEADER_WEBSOCKET_KEY);
        if (code == null || !pending().has(code)) {
            return StandInServer.json(Response.Status.FORBIDDEN, "{\"error\":\"unknown code\"}");
        }
        if (call.session == null || key == null) {
            return StandInServer.json(Response.Status.BAD_REQUEST, "{\"error\":\"not a websocket request\"}");
        }
        NanoWSD.WebSocket socket = new LoginSocket(call.session, code);
        Response handshake = socket.getHandshakeResponse();
        handshake.addHeader(NanoWSD.HEADER_WEBSOCKET_ACCEPT, NanoWSD.makeAcceptKey(key));
        return handshake;
    }

    /** The code shown by a client is scanned by a phone: 202. False when no socket waits on it. */
    public boolean scan(String code) {
        return send(code, status(202));
    }

    /**
     * The phone confirms as the given account: 200 with new tokens of that account, and the code
     * is used up. False for an unknown code or account.
     */
    public boolean confirm(String code, String account) {
        synchronized (server) {
            if (!pending().has(code) || AccountEndpoints.user(server, account) == null) {
                return false;
            }
            JsonObject message = AccountEndpoints.issue(server, account);
            message.addProperty("statuscode", 200);
            pending().remove(code);
            return send(code, message);
        }
    }

    /** The phone refuses the sign-in: 403, and the code is dropped. */
    public boolean refuse(String code) {
        synchronized (server) {
            pending().remove(code);
            return send(code, status(403));
        }
    }

    private static JsonObject status(int code) {
        JsonObject message = new JsonObject();
        message.addProperty("statuscode", code);
        return message;
    }

    private boolean send(String code, JsonObject message) {
        NanoWSD.WebSocket socket = sockets.get(code);
        if (socket == null) {
            return false;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : message.toString().getBytes(StandardCharsets.UTF_16LE)) {
            hex.append(String.format("%02x", b));
        }
        try {
            socket.send(hex.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private class LoginSocket extends NanoWSD.WebSocket {
        private final String code;

        LoginSocket(NanoHTTPD.IHTTPSession session, String code) {
            super(session);
            this.code = code;
        }

        @Override
        protected void onOpen() {
            sockets.put(code, this);
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode closeCode, String reason, boolean byRemote) {
            sockets.remove(code, this);
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame message) {
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
    }
}
