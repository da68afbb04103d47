package com.brivatia.sunlogin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.socket.WebSocketClient;
import com.brivatia.sunlogin.socket.WebSocketManager;
import com.brivatia.sunlogin.socket.WebSocketRetryManager;
import com.brivatia.sunlogin.socket.WebSocketStore;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.RemoteBlackUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.Arrays;

import standin.SocketEndpoints;
import vo.ControlExceptionOuterClass.ControlException;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control socket: login, connect, bind/unbind, broker frames, reconnects, blacklist polling. */
@RunWith(RobolectricTestRunner.class)
public class ControlSocketTest {
    private StandInServer server;
    private SocketEndpoints broker;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        broker = SocketEndpoints.of(server);
        // The socket classes are process-wide singletons; each test is a fresh install.
        for (String[] f : new String[][]{{"WebSocketStore", "instance"}, {"WebSocketManager", "instance"},
                {"WebSocketRetryManager", "retryManager"}}) {
            java.lang.reflect.Field field = Class.forName("com.brivatia.sunlogin.socket." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Started after a sign-in: the start path ran and the engine's config holds the host. */
    private void startSignedIn() {
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, RuntimeEnvironment.getApplication());
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());
        app = AppDriver.start();
        ConfigUtils.setConfig("account", "alice@example.com");
        ConfigUtils.setConfig("remoteid", "8800123");
        // The start path fetches the client id (LoginUtils, after the locations).
        assertTrue(within(5000, () -> !WebSocketStore.getInstance().isRequestClientId()));
    }

    @After
    public void tearDown() {
        WebSocketManager.getInstance().disConnectWebSocket();
        RemoteBlackUtils.release();
        server.stop();
    }

    private int count(String call) {
        synchronized (server.calls) {
            return (int) server.calls.stream().filter(call::equals).count();
        }
    }

    /** Waits up to {@code ms} of real time (socket retries run on real timers), letting the looper run. */
    private boolean within(long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            app.settle(100);
        }
        return true;
    }

    /** Lets {@code minutes} pass on the main looper; true when the blacklist was fetched {@code n} times. */
    private boolean polls(int minutes, int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        boolean reached = within(1500, () -> count("GET /blacklist") == n);
        within(300, () -> false); // the answer posts back and queues the next poll
        return reached;
    }

    private boolean connected(int sockets) {
        return within(9000, () -> WebSocketManager.getInstance().isConnectWebSocket() && broker.sockets.size() == sockets);
    }

    @Test
    public void mainScreenSocketReportsSecurityDisconnectAndEndsTheSessions() throws Exception {
        HostDriver.freshProcess();
        app = HostDriver.openMainScreen(RuntimeEnvironment.getApplication());
        // MainUIView.initWebSocket connected the socket.
        assertTrue("socket up from the main screen", connected(1));
        RemoteClientJNI engine = RemoteClientJNI.getInstance();
        engine.deliverPluginState(1, 1, "file", "10.0.0.5", "sess-1", "{\"clientid\":\"c-5\",\"peer_name\":\"dave\"}");
        app.settle(500);
        assertTrue(engine.getControlList().contains("10.0.0.5"));

        broker.pushDisconnect(ControlException.newBuilder().setSid("sess-1").setRecordId(77).setCcType("android")
                .setClientId("c-5").setCcUserid(5005).setCcPcName("Dave-PC").setCcVersion("1.0").build());

        assertTrue("report sent", within(5000, () -> server.data.getAsJsonObject("socket").has("disconnect_reports")));
        com.google.gson.JsonObject report = server.data.getAsJsonObject("socket").getAsJsonArray("disconnect_reports")
                .get(0).getAsJsonObject();
        assertEquals("sess-1", report.get("sid").getAsString());
        assertEquals("dave", report.get("cc_account").getAsString());
        assertEquals("the host's remote id", 880001, report.get("remote_id").getAsInt());
        assertEquals(WebSocketStore.getInstance().getClientInfo().getClientId(), report.get("rc_client_id").getAsString());
        assertTrue("sessions ended", within(3000, () -> !engine.getControlList().contains("10.0.0.5")));
    }

    @Test
    public void signedInHostConnectsBindsFollowsSessionAndUnbindsAtLogout() {
        startSignedIn();
        // After sign-in (BaseLoginWithToken.bindAccount).
        NotificationSocketUtils.getInstance().bindSocket();

        assertTrue("socket up", connected(1));
        String clientId = broker.sockets.get(0).clientId;
        assertEquals(WebSocketStore.getInstance().getClientInfo().getClientId(), clientId);
        assertEquals(server.calls.toString(), 1, count("POST /ws/client"));
        assertEquals(server.calls.toString(), 1, count("POST /ws/login"));
        assertTrue("terminal bound", within(3000, () -> broker.boundTerminals().contains(clientId)));
        // The broker's Session (ttl 2 s) sets the ping interval: pings come well before OkHttp's 30 s.
        assertTrue("pings at the session's interval", within(5000, () -> broker.pings.size() >= 1));
        assertTrue(WebSocketStore.getInstance().getSessionId().startsWith("s-" + clientId));

        // Logout (MineFragment / Main).
        NotificationSocketUtils.getInstance().unBindSocket();

        assertTrue("terminal unbound", within(3000, () -> broker.boundTerminals().isEmpty()));
        assertTrue(within(3000, () -> broker.sockets.isEmpty()));
        assertFalse(WebSocketManager.getInstance().isConnectWebSocket());
    }

    @Test
    public void bindWhileOfflineAfterLogoutConnectsWhenTheNetworkReturns() {
        startSignedIn();
        NotificationSocketUtils.getInstance().bindSocket();
        assertTrue("socket up", connected(1));
        NotificationSocketUtils.getInstance().unBindSocket(); // logout
        assertTrue(within(3000, () -> broker.sockets.isEmpty()));

        // The phone loses its network, then an account is bound again.
        ConnectivityManager cm = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        NotificationSocketUtils.getInstance().bindSocket();
        assertFalse("no socket while offline", within(1000, () -> !broker.sockets.isEmpty()));

        // The network returns: Android tells the registered callbacks.
        net.setActiveNetworkInfo(wifi);
        for (ConnectivityManager.NetworkCallback callback : net.getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertTrue("socket up again", connected(1));
    }

    @Test
    public void pushTokenFromTheStartReachesTheServerSignInBindsTheAliasAndAClickOpensItsLink() {
        startSignedIn();
        // SplashUI -> AppHelper.initPrivacySDK -> PushManagerUtils.initPush at start.
        String token = SPUtils.getString("umeng_device_token", "", RuntimeEnvironment.getApplication());
        assertFalse(token.isEmpty());
        assertTrue(within(3000, () -> server.data.getAsJsonObject("socket").has("push_tokens")
                && server.data.getAsJsonObject("socket").getAsJsonArray("push_tokens").toString().contains(token)));

        ((com.brivatia.sunlogin.application.SunloginApplication) RuntimeEnvironment.getApplication()).setAlias("4242");
        assertTrue(com.umeng.message.PushAgent.getInstance(app.main).aliases.contains("oray_userid:4242"));

        com.umeng.message.entity.UMessage msg = new com.umeng.message.entity.UMessage();
        msg.after_open = "go_url";
        msg.url = "https://www.remote-vendor.example/news";
        com.umeng.message.PushAgent.getInstance(app.main).deliverNotificationClick(app.main, msg); // the user taps it
        app.settle(100);
        android.content.Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
        assertEquals(msg.url, String.valueOf(opened.getData()));
    }

    @Test
    public void blacklistFrameAndPollSetTheEngineFilters() {
        startSignedIn();
        // The main screen polls once at start; the socket is down, so the next poll is in 3 min.
        RemoteBlackUtils.initAllRemoteBlackList();
        assertTrue(polls(0, 1));
        assertEquals(Arrays.asList("9009"), RemoteClientJNI.getInstance().getUsersFilter());
        assertEquals(Arrays.asList("blocked-client-1"), RemoteClientJNI.getInstance().getClientsFilter());
        assertTrue(polls(3, 2));

        NotificationSocketUtils.getInstance().connectSocket();
        assertTrue(connected(1));
        // Another device blacklists a user: the server pushes the new lists on the socket.
        RequestServiceUtils.addUserRemoteBlackList("2002").blockingFirst();
        assertTrue(within(3000, () -> RemoteClientJNI.getInstance().getUsersFilter().contains("2002")));
        assertEquals(Arrays.asList("9009", "2002"), RemoteClientJNI.getInstance().getUsersFilter());

        // With the socket up the poll after next waits 30 min.
        assertTrue(polls(3, 3));
        assertFalse(polls(29, 4));
        assertTrue(polls(1, 4));
    }

    @Test
    public void invalidAuthorizationLogsInAgainAndDroppedSocketWaitsFiveSeconds() {
        startSignedIn();
        NotificationSocketUtils.getInstance().connectSocket();
        assertTrue(connected(1));

        // StdErr "invalid authorization": fresh login info at once, the client id is kept.
        broker.revokeAuthorizations();
        assertTrue("logged in again", within(5000, () -> count("POST /ws/login") == 2 && broker.sockets.size() == 1
                && WebSocketManager.getInstance().isConnectWebSocket()));
        assertEquals(1, count("POST /ws/client"));

        // A dropped socket: first retry after 5 s, on the still-valid login info.
        broker.dropAll();
        long dropped = System.currentTimeMillis();
        assertTrue("reconnected", connected(1));
        long waited = System.currentTimeMillis() - dropped;
        assertTrue("waited " + waited + " ms", waited >= 4500 && waited < 8000);
        assertEquals(2, count("POST /ws/login"));
    }
}
