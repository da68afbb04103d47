package com.brivatia.sunlogin;

import com.brivatia.sunlogin.socket.WebSocketRetryManager;
import com.brivatia.sunlogin.socket.dispatch.MessageParse;
import com.brivatia.sunlogin.socket.dispatch.WebSocketMQ;
import com.brivatia.sunlogin.socket.interfaces.IMessageParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dto.Controlclient;
import errors.Error.StdError;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;
import standin.SocketEndpoints;
import vo.ControlExceptionOuterClass.ControlException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The control socket's rules: reconnect schedule, Retry-After, fresh-login codes, frame parsing. */
@RunWith(RobolectricTestRunner.class)
public class ControlSocketRulesTest {

    private static Response answer(int code, String retryAfter) {
        Response.Builder b = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m");
        if (retryAfter != null) b.header("Retry-After", retryAfter);
        return b.build();
    }

    private static int next(WebSocketRetryManager m, Response failure) {
        m.dispatchWebSocketConnectFail(failure);
        return m.getRetryConnect();
    }

    @Test
    public void reconnectScheduleRetryAfterAndFreshLoginCodes() {
        WebSocketRetryManager m = WebSocketRetryManager.getInstance();
        m.resetRetryInfo();
        assertEquals(5, next(m, null));
        assertEquals(15, next(m, null));
        for (int i = 0; i < 3; i++) {
            int wait = next(m, answer(500, null));
            assertTrue("random wait " + wait, wait >= 20 && wait <= 119);
        }
        assertEquals(120, next(m, null));
        assertEquals(120, next(m, null));

        // The server's Retry-After wins on 429/5xx and does not advance the schedule; unreadable is 120 s.
        m.resetRetryInfo();
        assertEquals(42, next(m, answer(429, "42")));
        assertEquals(120, next(m, answer(503, "soon")));
        assertEquals(5, next(m, answer(400, "42")));

        // 401/404/409: the next attempt fetches fresh login info; other failures keep the cache.
        for (int code : new int[]{401, 404, 409}) {
            m.dispatchWebSocketConnectFail(answer(code, null));
            assertTrue(String.valueOf(code), m.isRetryAfterGetWss());
        }
        m.dispatchWebSocketConnectFail(answer(403, null));
        assertFalse(m.isRetryAfterGetWss());
        m.resetRetryInfo();
    }

    /** What MessageParse hands on, one line per frame. */
    private static class Recorder implements IMessageParse {
        final List<String> events = new ArrayList<>();
        com.google.protobuf.ByteString body;

        @Override
        public void dispatchMessage(long serial, String description, byte dataType, com.google.protobuf.ByteString data) {
            events.add(serial + " " + description + " " + dataType);
            body = data;
        }

        @Override
        public void dispatchBrokerSession(long serial, String sessionId, long ttl) {
            events.add(serial + " session " + sessionId + " " + ttl);
        }

        @Override
        public void dispatchLoginError(long serial, int errCode, String message) {
            events.add(serial + " error " + errCode + " " + message);
        }
    }

    @Test
    public void framesAreDecodedAndMalformedOnesDropped() throws Exception {
        Recorder r = new Recorder();
        MessageParse parse = MessageParse.getInstance();
        parse.setWebSocketMessageDispatch(r);
        try {
            // A Session behind a flexible header.
            byte[] session = Controlclient.Payload.newBuilder()
                    .setMd(Controlclient.Metadata.newBuilder().setDescription("broker/Session"))
                    .setBody(Controlclient.Session.newBuilder().setSessionId("s1").setTtl(25).build().toByteString())
                    .build().toByteArray();
            parse.dispatchMessage(ByteString.of(SocketEndpoints.prefix(7, 3, session,
                    Controlclient.FlexibleHeader.newBuilder().putHeaders("k", "v").build())));
            parse.dispatchMessage(ByteString.of(SocketEndpoints.frame(8, "errors/StdErr",
                    StdError.newBuilder().setStdCode(16408581).setMessage("bad").build())));
            // Any other message goes on with the frame's data type and its body, which round-trips.
            ControlException exception = ControlException.newBuilder().setSid("sid-1").setRecordId(1L << 40)
                    .setCcType("android").setClientId("cc-1").setCcUserid(99).setCcPcName("Desk").setCcVersion("1.2").build();
            byte[] disconnect = SocketEndpoints.frame(9, "security/Disconnect", exception);
            parse.dispatchMessage(ByteString.of(disconnect));
            assertEquals(Arrays.asList("7 session s1 25", "8 error 16408581 bad", "9 security/Disconnect 0"), r.events);
            assertEquals(exception, ControlException.parseFrom(r.body));

            // Malformed: short prefix, cut payload, header length past the end, garbage payload.
            parse.dispatchMessage(ByteString.of(new byte[10]));
            parse.dispatchMessage(ByteString.of(Arrays.copyOf(disconnect, disconnect.length - 3)));
            byte[] longHeader = SocketEndpoints.prefix(10, 0, new byte[]{0, 0, 3, (byte) 0xE8}, null);
            longHeader[13] = 1;
            parse.dispatchMessage(ByteString.of(longHeader));
            parse.dispatchMessage(ByteString.of(SocketEndpoints.prefix(11, 0, new byte[]{(byte) 0xFF, 1, 2}, null)));
            assertEquals(3, r.events.size());
        } finally {
            parse.setWebSocketMessageDispatch(WebSocketMQ.getInstance());
        }
    }
}
