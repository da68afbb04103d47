package com.brivatia.sunlogin;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.view.View;
import android.view.Surface;

import com.brivatia.sunlogin.bean.CameraInfoHeader;
import com.brivatia.sunlogin.camerplugin.CameraCapture;
import com.brivatia.sunlogin.entity.H264Header;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ByteUtils;
import com.brivatia.sunlogin.util.codec.AvcUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.brivatia.sunlogin.ScreenShareTest.IDR;
import static com.brivatia.sunlogin.ScreenShareTest.P_FRAME;
import static com.brivatia.sunlogin.ScreenShareTest.SPS_PPS;
import static com.brivatia.sunlogin.ScreenShareTest.body;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A controller's camera session: the camera opens as asked, its frames reach the engine encoded, it closes with the session. */
@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {

    @Test
    public void encoderColorFormatsKeepThePlanarAndPackedYuv420Layouts() throws Exception {
        // An H.264 encoder that takes planar or packed semi-planar frames, or a surface.
        MediaCodecInfo encoder = MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Planar,
                                CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build();
        assertEquals(Arrays.asList(CodecCapabilities.COLOR_FormatYUV420Planar, CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar),
                AvcUtil.selectColorFormat(encoder, MediaFormat.MIMETYPE_VIDEO_AVC));
    }

    @Test
    public void cameraSessionOpensEncodesAndEndsOnCameraError() throws Exception {
        StandInServer.startLocal();
        HostDriver.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The phone: one back camera mounted at 90 degrees, camera permission granted, and a
        // hardware H.264 encoder that yields SPS/PPS, then a key frame, then P frames.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        byte[][] encoded = {SPS_PPS, IDR, P_FRAME};
        int[] frames = {0};
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 64,
                (in, out) -> out.put(encoded[Math.min(frames[0]++, 2)])));
        AppDriver d = HostDriver.openMainScreen(app);

        RemoteClientJNI engine = RemoteClientJNI.getInstance();
        engine.deliverCameraSession(2, "10.0.0.2", "s3",
                new CameraInfoHeader.CameraParam(0, 320, 240, 15, Surface.ROTATION_0, 0, 0, 0).getData());
        d.settle(300);
        assertTrue("camera tab shown", HostDriver.text(d, R.id.tv_account_name).endsWith(app.getString(R.string.plugin_item_tab_camera)));
        Camera camera = ReflectionHelpers.getField(CameraCapture.getInstance(), "mCamera");
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        assertEquals(240, camera.getParameters().getPreviewSize().height);
        assertEquals(90, shadow.getDisplayOrientation());
        for (int i = 0; i < 3; i++) {
            shadow.invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        }
        d.settle(100);

        List<byte[]> sent = engine.getCameraSent();
        assertEquals("camera list, key frame, P frame", 3, sent.size());
        assertEquals("one camera", 1, ByteUtils.bytesToInt(sent.get(0), 0));
        byte[] key = sent.get(1);
        assertEquals(320, ByteUtils.bytesToInt(key, H264Header.OFFSET_WIDTH));
        assertEquals(240, ByteUtils.bytesToInt(key, H264Header.OFFSET_HEIGHT));
        assertEquals(H264Header.FRAME_TYPE_KEY, key[H264Header.OFFSET_FRAME_TYPE]);
        ByteArrayOutputStream spsPpsIdr = new ByteArrayOutputStream();
        spsPpsIdr.write(SPS_PPS);
        spsPpsIdr.write(IDR);
        assertArrayEquals(spsPpsIdr.toByteArray(), body(key));
        assertEquals(H264Header.FRAME_TYPE_NORMAL, sent.get(2)[H264Header.OFFSET_FRAME_TYPE]);
        assertArrayEquals(P_FRAME, body(sent.get(2)));

        // The camera fails: the main screen ends the session, and with it the camera closes.
        Camera.ErrorCallback errors = ReflectionHelpers.getField(camera, "mErrorCallback");
        errors.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        d.settle(300);
        assertEquals("session ended", "", engine.getPluginSession(2));
        assertEquals("tab gone", View.INVISIBLE, d.main.findViewById(R.id.lin_plugins).getVisibility());
        assertTrue("camera released", shadow.isReleased());
        assertFalse(shadow.isPreviewing());
    }
}
