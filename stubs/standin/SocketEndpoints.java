// Stand-in for the control-socket service (client id, wss login, terminal binding, the broker
// WebSocket) and the security calls that go with it (remote blacklist, disconnect reports, push
// tokens). State lives under the "socket" key of the server data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dto.Controlclient;
import errors.Error.StdError;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;
import oray.sunlogin.remote_blacklist.service.entity.RemoteUserClientBlacklistOuterClass.RemoteUserClientBlacklists;
import vo.ControlExceptionOuterClass.ControlException;

/**
 * Frames on the broker socket are built as socket/dispatch/MessageParse reads them: 8-byte serial,
 * data type, mask, 4-byte header mask, then the Payload (all big-endian).
 */
public class SocketEndpoints {
    /** StdError code of an authorization the broker no longer accepts. */
    public static final int INVALID_AUTHORIZATION = 16408581;

    private static final Map<StandInServer, SocketEndpoints> BY_SERVER = new WeakHashMap<>();

    private final StandInServer server;
    /** Open broker sockets, oldest first. */
    public final List<BrokerSocket> sockets = new CopyOnWriteArrayList<>();
    /** Client pings received on the broker sockets (System.currentTimeMillis() of each). */
    public final List<Long> pings = new CopyOnWriteArrayList<>();
    private long serial;

    private SocketEndpoints(StandInServer server) {
        this.server = server;
    }

    public static synchronized SocketEndpoints of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StandInServer s) {
        SocketEndpoints e = new SocketEndpoints(s);
        synchronized (SocketEndpoints.class) {
            BY_SERVER.put(s, e);
        }
        s.on("POST", "/ws/client", e::newClient);
        s.on("POST", "/ws/login", e::login);
        s.on("PUT", "/ws/terminal", e::bind);
        s.on("DELETE", "/ws/terminal", e::unbind);
        s.on("GET", "/ws/broker", e::broker);
        s.on("GET", "/blacklist", call -> StandInServer.json(e.state().get("blacklist")));
        s.on("POST", "/blacklist", e::addBlacklistUser);
        s.on("POST", "/control/disconnect", call -> e.append("disconnect_reports", call.json()));
        s.on("POST", "/push/token", call -> e.append("push_tokens", call.json()));
    }

    private JsonObject state() {
        return server.data.getAsJsonObject("socket");
    }

    private JsonObject table(String name) {
        JsonObject state = state();
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    private Response append(String list, JsonObject item) {
        if (!state().has(list)) {
            state().add(list, new JsonArray());
        }
        state().getAsJsonArray(list).add(item);
        return StandInServer.json("{\"result\":\"ok\"}");
    }

    private static Response refuse(Response.Status status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", body.toString());
    }

    // ---------------------------------------------------------------- HTTP

    private Response newClient(StandInServer.Call call) {
        JsonObject clients = table("clients");
        String clientId = "c" + (clients.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8);
        String secret = UUID.randomUUID().toString();
        clients.addProperty(clientId, secret);
        JsonObject body = new JsonObject();
        body.addProperty("client_id", clientId);
        body.addProperty("secret", secret);
        return StandInServer.json(body);
    }

    private Response login(StandInServer.Call call) {
        JsonObject request = call.json();
        String clientId = string(request, "client_id");
        JsonElement secret = table("clients").get(clientId);
        if (secret == null || !secret.getAsString().equals(string(request, "secret"))) {
            return refuse(Response.Status.UNAUTHORIZED, "unknown client");
        }
        String auth = UUID.randomUUID().toString();
        table("auths").addProperty(clientId, auth);
        JsonObject clientAuth = new JsonObject();
        clientAuth.addProperty("client_id", clientId);
        clientAuth.addProperty("auth", auth);
        clientAuth.addProperty("expire_ttl", state().get("auth_ttl").getAsLong());
        JsonObject body = new JsonObject();
        body.addProperty("endpoint", "wss://" + call.host + "/ws/broker");
        body.add("client_auth", clientAuth);
        return StandInServer.json(body);
    }

    private Response bind(StandInServer.Call call) {
        String clientId = call.headers.get("ex-clientid");
        if (clientId == null || !table("clients").has(clientId)) {
            return refuse(Response.Status.UNAUTHORIZED, "unknown client");
        }
        table("terminals").add(clientId, call.json());
        return StandInServer.json("{\"result\":\"ok\"}");
    }

    private Response unbind(StandInServer.Call call) {
        String clientId = call.headers.get("ex-clientid");
        if (clientId == null || table("terminals").remove(clientId) == null) {
            return refuse(Response.Status.NOT_FOUND, "not bound");
        }
        return StandInServer.json("{\"result\":\"ok\"}");
    }

    private Response addBlacklistUser(StandInServer.Call call) {
        long user = Long.parseLong(string(call.json(), "blacklist_user_id"));
        JsonArray users = state().getAsJsonObject("blacklist").getAsJsonArray("users");
        users.add(String.valueOf(user));
        pushBlacklist();
        return StandInServer.json("{\"result\":\"ok\"}");
    }

    /** The broker: a WebSocket for a client whose EX-Clientid / EX-Client-Auth match a login. */
    private Response broker(StandInServer.Call call) throws Exception {
        String clientId = call.headers.get("ex-clientid");
        String auth = call.headers.get("ex-client-auth");
        JsonElement expected = clientId == null ? null : table("auths").get(clientId);
        if (expected == null || !expected.getAsString().equals(auth)) {
            return refuse(Response.Status.UNAUTHORIZED, "bad authorization");
        }
        String key = call.headers.get(NanoWSD.HEADER_WEBSOCKET_KEY);
        if (call.session == null || key == null) {
            return refuse(Response.Status.BAD_REQUEST, "not a websocket request");
        }
        BrokerSocket socket = new BrokerSocket(call.session, clientId);
        Response handshake = socket.getHandshakeResponse();
        handshake.addHeader(NanoWSD.HEADER_WEBSOCKET_ACCEPT, NanoWSD.makeAcceptKey(key));
        return handshake;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---------------------------------------------------------------- frames

    /** A frame as the broker sends it: prefix, no flexible header, Payload{md, body}. */
    public static byte[] frame(long serial, String description, MessageLite body) {
        Controlclient.Payload payload = Controlclient.Payload.newBuilder()
                .setMd(Controlclient.Metadata.newBuilder().setDescription(description))
                .setBody(body == null ? ByteString.EMPTY : body.toByteString())
                .build();
        return prefix(serial, 0, payload.toByteArray(), null);
    }

    /** The 14-byte prefix, an optional length-prefixed FlexibleHeader, then the payload bytes. */
    public static byte[] prefix(long serial, int dataType, byte[] payload, Controlclient.FlexibleHeader header) {
        byte[] headerBytes = header == null ? new byte[0] : header.toByteArray();
        int headerLength = header == null ? 0 : 4 + headerBytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(14 + headerLength + payload.length).order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(serial).put((byte) dataType).put((byte) 0).putInt(header == null ? 0 : 1);
        if (header != null) {
            buffer.putInt(headerBytes.length).put(headerBytes);
        }
        return buffer.put(payload).array();
    }

    private synchronized long nextSerial() {
        return ++serial;
    }

    /** Sends the frame to every open broker socket; returns how many got it. */
    public int push(byte[] frame) {
        int sent = 0;
        for (BrokerSocket socket : sockets) {
            try {
                socket.send(frame);
                sent++;
            } catch (IOException ignored) {
                // A socket that is going away.
            }
        }
        return sent;
    }

    /** The stored blacklist as a "remote-blacklist/UserClientBlacklists" frame. */
    public int pushBlacklist() {
        JsonObject blacklist = state().getAsJsonObject("blacklist");
        RemoteUserClientBlacklists.Builder lists = RemoteUserClientBlacklists.newBuilder();
        for (JsonElement user : blacklist.getAsJsonArray("users")) {
            lists.addUsers(Long.parseLong(user.getAsString()));
        }
        for (JsonElement client : blacklist.getAsJsonArray("clients")) {
            lists.addClients(client.getAsString());
        }
        return push(frame(nextSerial(), "remote-blacklist/UserClientBlacklists", lists.build()));
    }

    /** The security service ends a control session: a "security/Disconnect" frame. */
    public int pushDisconnect(ControlException exception) {
        return push(frame(nextSerial(), "security/Disconnect", exception));
    }

    /**
     * Withdraws every login (as when the authorizations expire on the broker) and tells the open
     * sockets with an "errors/StdErr" frame.
     */
    public int revokeAuthorizations() {
        state().add("auths", new JsonObject());
        return push(frame(nextSerial(), "errors/StdErr",
                StdError.newBuilder().setStdCode(INVALID_AUTHORIZATION).setMessage("invalid authorization").build()));
    }

    /** Drops every broker connection without a close frame (as a broker restart would). */
    public void dropAll() {
        for (BrokerSocket socket : sockets) {
            socket.drop();
        }
    }

    /** One client's broker connection. */
    public class BrokerSocket extends NanoWSD.WebSocket {
        public final String clientId;
        private final NanoHTTPD.IHTTPSession session;

        BrokerSocket(NanoHTTPD.IHTTPSession session, String clientId) {
            super(session);
            this.session = session;
            this.clientId = clientId;
        }

        @Override
        protected void onOpen() {
            sockets.add(this);
            // The broker opens a session; its ttl (seconds) is what the client pings by.
            Controlclient.Session brokerSession = Controlclient.Session.newBuilder()
                    .setSessionId("s-" + clientId + "-" + nextSerial())
                    .setTtl(state().get("session_ttl").getAsInt())
                    .build();
            try {
                send(frame(nextSerial(), "broker/Session", brokerSession));
            } catch (IOException e) {
                drop();
            }
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            sockets.remove(this);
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

        @Override
        protected void debugFrameReceived(NanoWSD.WebSocketFrame frame) {
            if (frame.getOpCode() == NanoWSD.WebSocketFrame.OpCode.Ping) {
                pings.add(System.currentTimeMillis());
            }
        }

        void drop() {
            sockets.remove(this);
            try {
                session.getInputStream().close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    /** Client ids whose terminal is bound now. */
    public List<String> boundTerminals() {
        return new ArrayList<>(table("terminals").keySet());
    }
}
