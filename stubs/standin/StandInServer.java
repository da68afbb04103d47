// Stand-in for the product's servers (which can't be had here): a small HTTP server on 127.0.0.1
// that answers the calls util.RequestServiceUtils makes. It computes its answers from what it is
// sent and what it stores, seeded from stubs/standin/seed.json (ads, location, accounts, hosts).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Routes each request by method and path to the handler registered for it. The app reaches it
 * through the one server setting of constants.Api: {@link #startLocal()} starts it on a free
 * loopback port and points the system property "sunlogin.server" at it.
 */
public class StandInServer extends NanoHTTPD {

    /** One request as a handler sees it. */
    public static class Call {
        public String method;
        public String path;
        /** The host the app addressed (the service), from the Host header. */
        public String host;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        /** Body of a JSON / text request; form fields go to {@link #query}. */
        public String body = "";
        /** Uploaded files: field name -> temporary file path. */
        public Map<String, String> files = new HashMap<>();
        /** The session itself (a WebSocket endpoint takes it over). */
        public IHTTPSession session;

        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : new Gson().fromJson(body, JsonObject.class);
        }

        /** The access token of an "Authorization: Bearer ..." header, or null. */
        public String bearer() {
            String auth = headers.get("authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }
    }

    public interface Handler {
        Response handle(Call call) throws Exception;
    }

    private static StandInServer sRunning;

    private final Map<String, Handler> mRoutes = new HashMap<>();
    /** What the server holds, seeded from seed.json and changed by the calls. */
    public final JsonObject data;
    /** Every call received, "METHOD path", oldest first. */
    public final List<String> calls = new ArrayList<>();
    /** Every call received as its handler saw it (host, headers, body, fields), oldest first. */
    public final List<Call> received = new ArrayList<>();

    public StandInServer(int port, JsonObject seed) {
        super("127.0.0.1", port);
        this.data = seed;
        registerAll();
    }

    /** Each group of endpoints registers its routes here. */
    private void registerAll() {
        StartupEndpoints.register(this);
        UploadEndpoints.register(this);
        CaptureUploadEndpoints.register(this);
        SocketEndpoints.register(this);
        QrLoginEndpoints.register(this);
        OAuthEndpoints.register(this);
        SecurityEndpoints.register(this);
        UUProEndpoints.register(this);
        MineEndpoints.register(this);
        AccountEndpoints.register(this);
        HostEndpoints.register(this);
        SettingsEndpoints.register(this);
        GuardEndpoints.register(this);
    }

    public void on(String method, String path, Handler handler) {
        mRoutes.put(method + " " + path, handler);
    }

    /** Starts a server with a fresh copy of seed.json on a free port and points the app at it. */
    public static synchronized StandInServer startLocal() throws IOException {
        if (sRunning != null) {
            sRunning.stop();
        }
        String seed = new String(Files.readAllBytes(new File("stubs/standin/seed.json").toPath()),
                StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(0, new Gson().fromJson(seed, JsonObject.class));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty("sunlogin.server", "http://127.0.0.1:" + server.getListeningPort());
        sRunning = server;
        return server;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Call call = new Call();
        call.method = session.getMethod().name();
        call.session = session;
        call.path = session.getUri();
        call.headers.putAll(session.getHeaders());
        String host = session.getHeaders().get("host");
        call.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(files);
            }
            String raw = files.remove("postData");
            if (raw == null) {
                raw = files.remove("content");
                if (raw != null) {
                    raw = new String(Files.readAllBytes(new File(raw).toPath()), StandardCharsets.UTF_8);
                }
            }
            call.body = raw == null ? "" : raw;
            call.files.putAll(files);
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    call.query.put(e.getKey(), e.getValue().get(0));
                }
            }
            synchronized (calls) {
                calls.add(call.method + " " + call.path);
                received.add(call);
            }
            Handler handler = mRoutes.get(call.method + " " + call.path);
            if (handler == null) {
                return text(Response.Status.NOT_FOUND, "no such endpoint: " + call.method + " " + call.path);
            }
            synchronized (this) {
                return handler.handle(call);
            }
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    public static Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json",
                body instanceof String ? (String) body : new Gson().toJson(body));
    }

    /** A JSON answer with another status (an API error: the app reads the body as the message). */
    public static Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json",
                body instanceof String ? (String) body : new Gson().toJson(body));
    }

    /** This server's own base URL (for links the app fetches directly, e.g. images). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public static Response xml(String body) {
        return newFixedLengthResponse(Response.Status.OK, "text/xml", body);
    }

    public static Response text(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/plain", body);
    }
}
