package com.brivatia.sunlogin;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivatia.nohttp.bean.RequestBean;
import com.brivatia.nohttp.bean.UploadRequestBean;
import com.brivatia.nohttp.constant.RequestMethod;
import com.brivatia.nohttp.constant.UploadType;
import com.brivatia.nohttp.request.HttpRequestUtils;
import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.interceptor.PrivatizationInterceptorImpl;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.PrepareLoadInfo;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.LoginUI.AboardLoinUIView;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server calls of the start: the splash ad, the location lookup, and the HTTP layer under them. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private static final String AD_KEY = "SLRC_ANDROID_STARTUP";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        // A later start: the user policy was accepted and the guide seen.
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, RuntimeEnvironment.getApplication());
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashFetchesAdAndShowsItOnTheNextStart() {
        AppDriver first = AppDriver.start();
        assertTrue("no ad yet: straight to sign-in", first.waitForScreen(LoginUIView.class, 15000));
        assertTrue("the ad is fetched and kept",
                first.waitFor(5000, () -> PrepareLoadInfo.getAdverImageInfo(AD_KEY) != null));
        assertEquals(1001, PrepareLoadInfo.getAdverImageInfo(AD_KEY).getAdvertisementid());
        StandInServer.Call adCall = server.received.stream().filter(c -> c.path.equals("/adver")).findFirst().get();
        assertEquals("sent as set up at start-up", "US", adCall.headers.get("country-region"));
        assertTrue(adCall.headers.get("user-agent").startsWith("SunloginClient/"));

        AppDriver second = AppDriver.start();
        assertTrue("the kept ad shows", second.waitFor(5000, () -> visible(second, R.id.tv_main_skip_ad)));
        assertTrue(visible(second, R.id.click_to_adver));
        int left = Integer.parseInt(((TextView) second.view(R.id.skip_tips)).getText().toString());
        second.settle(2000);
        int later = Integer.parseInt(((TextView) second.view(R.id.skip_tips)).getText().toString());
        assertTrue("counts down: " + left + " then " + later, later < left && left <= 5);
        second.tap(R.id.tv_main_skip_ad);
        assertTrue("skip leads to sign-in", second.waitForScreen(LoginUIView.class, 10000));

        AppDriver third = AppDriver.start();
        assertTrue(third.waitFor(5000, () -> visible(third, R.id.click_to_adver)));
        third.tap(R.id.click_to_adver);
        Intent opened = shadowOf(third.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.remote-vendor.example/offer/team", opened.getDataString());
        assertTrue("and the app goes on to sign-in", third.waitForScreen(LoginUIView.class, 10000));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void locationLookupPicksOverseasSignInAndHosts() {
        AppDriver app = AppDriver.start();
        assertTrue("an overseas region signs in on the overseas page",
                app.waitForScreen(AboardLoinUIView.class, 15000));
        String page = shadowOf((WebView) app.view(R.id.webView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://account.remote-vendor-global.example/global/login/oauth?"));
        assertEquals("https://api.remote-vendor-global.example/adver",
                PrivatizationInterceptorImpl.getInstance().changeUrl(Api.URL_ADVER));
    }

    @Test
    public void homeRegionSignsInOnTheLoginScreen() {
        AppDriver app = AppDriver.start();
        assertTrue(app.waitForScreen(LoginUIView.class, 15000));
        assertTrue(server.calls.contains("GET /locations"));
        assertNotNull("the answer is kept for later starts", SPUtils.getObject("APP_LOCATIONS", app.main));
    }

    @Test
    public void failingServerStillLeadsToLogin() {
        server.stop();
        AppDriver app = AppDriver.start();
        assertTrue(app.waitForScreen(LoginUIView.class, 20000));
    }

    @Test
    public void locationAnswerRewritesTheHostsOfLaterRequests() {
        assertTrue(LoginUtils.getLocations(true).blockingFirst());
        RequestServiceUtils.getAdverUrl(AD_KEY).blockingFirst();
        assertEquals("api.remote-vendor-global.example", lastCall().host);

        assertEquals(false, LoginUtils.getLocations(false).blockingFirst());
        RequestServiceUtils.getAdverUrl(AD_KEY).blockingFirst();
        assertEquals("api.remote-vendor.example", lastCall().host);
    }

    @Test
    public void errorsArriveAsApiException() {
        RequestBean<String> bean = new RequestBean<>();
        bean.setRequestUrl("https://" + Api.HOST_SLAPI + "/no-such-call").setRequestMethod(RequestMethod.GET);
        ApiException http = failure(HttpRequestUtils.doRealRequest(bean));
        assertEquals(404, http.getErrorCode());
        assertTrue(http.getErrorMsg(), http.getErrorMsg().contains("/no-such-call"));

        server.stop();
        assertEquals(ApiException.CODE_NET_ERROR, failure(RequestServiceUtils.getAdverUrl(AD_KEY)).getErrorCode());
    }

    @Test
    public void uploadReachesTheServerWithTheFile() throws Exception {
        File file = File.createTempFile("icon", ".png");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(file.toPath(), bytes);
        UploadRequestBean bean = new UploadRequestBean();
        bean.setUploadType(UploadType.FILE).setFile(file).setFileName("com.example.app.png")
                .setRequestMethod(RequestMethod.POST).setRequestUrl(Api.URL_UPLOAD_IMG + "?type=sl")
                .setMessageWhat(101);

        TestSubscriber<String> upload = HttpRequestUtils.uploadRequest(bean).test();
        for (int i = 0; i < 100 && upload.valueCount() == 0 && upload.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        upload.assertNoErrors();
        JsonObject kept = server.data.getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertEquals("com.example.app.png", kept.get("name").getAsString());
        assertEquals("sl", kept.get("type").getAsString());
        try (InputStream in = new URL(JSONUtils.parseJsonString(upload.values().get(0), "down")).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }
    }

    private static boolean visible(AppDriver app, int id) {
        View v = app.view(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private StandInServer.Call lastCall() {
        return server.received.get(server.received.size() - 1);
    }

    private static ApiException failure(Flowable<?> call) {
        Throwable error = call.test().awaitDone(15, java.util.concurrent.TimeUnit.SECONDS).errors().get(0);
        assertTrue(String.valueOf(error), error instanceof ApiException);
        return (ApiException) error;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
