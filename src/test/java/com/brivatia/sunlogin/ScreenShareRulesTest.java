package com.brivatia.sunlogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaCodec;
import android.os.Looper;

import com.brivatia.sunlogin.entity.H264Header;
import com.brivatia.sunlogin.interfaces.IMediaProjectionUploadListener;
import com.brivatia.sunlogin.manager.ManagerMediaProjection;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.util.MediaProjectionSaveUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeMap;

import standin.StandInServer;

import static com.brivatia.sunlogin.ScreenShareTest.IDR;
import static com.brivatia.sunlogin.ScreenShareTest.P_FRAME;
import static com.brivatia.sunlogin.ScreenShareTest.SPS_PPS;
import static com.brivatia.sunlogin.ScreenShareTest.body;
import static com.brivatia.sunlogin.ScreenShareTest.encoded;
import static com.brivatia.sunlogin.ScreenShareTest.encoder;
import static com.brivatia.sunlogin.ScreenShareTest.engineReads;
import static com.brivatia.sunlogin.ScreenShareTest.waitEncoder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The framing rules of screen sharing: H.264 packet headers and the recording's 2 MiB parts. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareRulesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
    }

    @After
    public void tearDown() {
        ScreenCapture.getInstance().stopCaptureForce(true);
        ManagerMediaProjection.getInstance().onRequestCompleted(Activity.RESULT_CANCELED, null, null);
    }

    @Test
    public void packetsCarryTheHeaderAndKeyFramesCarrySpsPps() throws Exception {
        ManagerMediaProjection.getInstance().onRequestCompleted(Activity.RESULT_OK, new Intent(), null);
        ScreenCapture.getInstance().startCapture(true);
        assertTrue(waitEncoder());
        Point size = ScreenCapture.getInstance().getRecordSize();

        encoded(SPS_PPS, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        encoded(P_FRAME, 0);
        encoded(new byte[]{1, 2, 3, 4, 5, 6, 7}, 0);        // no start code: dropped
        encoded(IDR, MediaCodec.BUFFER_FLAG_KEY_FRAME);      // drops what the engine has not read yet
        for (int i = 0; i < 50 && ScreenCapture.getInstance().getTotalFrames() < 3; i++) Thread.sleep(30);
        byte[] key = engineReads(1)[0];
        assertEquals(0, ScreenCapture.getInstance().getTopFrame().length);

        byte[] header = new byte[20];
        header[0] = (byte) size.x; header[1] = (byte) (size.x >> 8);
        header[4] = (byte) size.y; header[5] = (byte) (size.y >> 8);
        header[8] = 32;
        header[12] = H264Header.FRAME_TYPE_KEY;
        assertArrayEquals(header, Arrays.copyOf(key, 20));
        byte[] spsPpsThenIdr = Arrays.copyOf(SPS_PPS, SPS_PPS.length + IDR.length);
        System.arraycopy(IDR, 0, spsPpsThenIdr, SPS_PPS.length, IDR.length);
        assertArrayEquals(spsPpsThenIdr, body(key));

        // An SEI in front of an IDR: the key packet starts at the IDR, SPS/PPS in front.
        byte[] seiIdr = {0, 0, 0, 1, 0x06, 0x05, 0, 0, 0, 1, 0x65, 0x77};
        encoded(seiIdr, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        byte[] key2 = engineReads(1)[0];
        assertEquals(H264Header.FRAME_TYPE_KEY, key2[H264Header.OFFSET_FRAME_TYPE]);
        assertArrayEquals(Arrays.copyOfRange(seiIdr, 6, seiIdr.length),
                Arrays.copyOfRange(body(key2), SPS_PPS.length, body(key2).length));

        ScreenCapture.getInstance().stopCaptureForce(true);
        assertFalse(ScreenCapture.getInstance().isRunning());
        assertNull(encoder());
        assertEquals(0, ScreenCapture.getInstance().getTopFrame().length);
    }

    @Test
    public void recordingIsUploadedInPartsRolledPastTwoMiB() throws Exception {
        // A part is closed at the first pack past 2 MiB (9 packs); the last part is the rest.
        assertEquals("[1/0/9, 2/0/9, 3/1/2]", record(256 * 1024, 20, 3));
    }

    @Test
    public void recordingPastTwentyPartsUploadsEveryPart() throws Exception {
        // Packs just over 1 MiB: two close a part, the 41st starts part 21.
        StringBuilder want = new StringBuilder("[");
        for (int i = 1; i <= 20; i++) want.append(i).append("/0/2, ");
        assertEquals(want + "21/1/1]", record(1024 * 1024 + 1, 41, 21));
    }

    /** Records packs of this size; the uploaded parts as index/finished/packs, by index. */
    private String record(int packSize, int packs, int parts) throws Exception {
        IMediaProjectionUploadListener recorder = new MediaProjectionSaveUtils().get264DataListener();
        byte[] pack = new byte[packSize];
        recorder.onPrepare();
        for (int i = 0; i < packs; i++) {
            recorder.onScreenDataReceived(pack);
        }
        recorder.onScreenDataComplete();

        JsonArray uploads = server.data.getAsJsonArray("record_uploads");
        for (int i = 0; i < 200 && uploads.size() < parts; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        TreeMap<Integer, String> got = new TreeMap<>();
        for (int i = 0; i < uploads.size(); i++) {
            JsonObject p = uploads.get(i).getAsJsonObject();
            got.put(p.get("index").getAsInt(), p.get("index").getAsInt() + "/" + p.get("finished").getAsInt() + "/" + p.get("size").getAsLong() / packSize);
        }
        return got.values().toString();
    }
}
