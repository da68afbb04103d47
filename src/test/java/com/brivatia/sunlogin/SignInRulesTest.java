package com.brivatia.sunlogin;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.brivatia.nohttp.throwable.ApiException;
import com.brivatia.sunlogin.bean.LoginResultEvent;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LoginErrorHandleUtils;
import com.brivatia.sunlogin.util.LoginUtils;
import com.brivatia.sunlogin.util.RefreshTokenUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the sign-in jobs rest on: token expiry and refresh, licence parsing, error codes. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
    }

    /** Waits for the first item or error, letting the main looper run meanwhile. */
    private static <T> Object await(Flowable<T> flowable) {
        List<Object> out = new ArrayList<>();
        flowable.subscribe(out::add, out::add);
        for (int i = 0; i < 200 && out.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return out.isEmpty() ? null : out.get(0);
    }

    private static String token(long isa, long exp) {
        String claims = "{\"isa\":" + isa + ",\"exp\":" + exp + ",\"ser\":\"account.remote-vendor.example\"}";
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.encodeToString(claims.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    @Test
    public void tokenExpiryIsReadFromTheTokenWithTenSecondsMarginAndClockSkewCorrected() {
        RefreshTokenUtils tokens = RefreshTokenUtils.getInstance();
        long now = System.currentTimeMillis() / 1000;
        tokens.saveParseResult(token(now, now + 600), "r1");
        assertFalse(tokens.isTokenExpires());
        tokens.saveParseResult(token(now, now + 5), "r1");
        assertTrue("within 10 s counts as expired", tokens.isTokenExpires());
        // Issued by a server clock an hour behind the phone's: the lifetime counts from now.
        tokens.saveParseResult(token(now - 3600, now - 3600 + 600), "r1");
        assertFalse(tokens.isTokenExpires());
        assertEquals("https://account.remote-vendor.example/authorize/refreshing", tokens.getRefreshTokenUrl());
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndASpentRefreshTokenIsRefused() {
        Object signedIn = await(RequestServiceUtils.loginForToken("alice@example.com", "Alice-pass1")
                .flatMap(answer -> RefreshTokenUtils.getInstance().parseToken(answer)));
        String first = (String) signedIn;
        String spent = RefreshTokenUtils.getInstance().getRefreshToken();
        SPUtils.putLong("refresh_expires_data", 0L, ctx);

        Object refreshed = await(RefreshTokenUtils.getInstance().getToken());
        assertTrue(String.valueOf(refreshed), refreshed instanceof String);
        assertNotEquals(first, refreshed);
        assertEquals(refreshed, RefreshTokenUtils.getInstance().getAccessToken());
        assertFalse(RefreshTokenUtils.getInstance().isTokenExpires());

        RefreshTokenUtils.getInstance().setRefreshToken(spent);
        Object refused = await(RefreshTokenUtils.getInstance().onRefreshToken());
        assertEquals(1000, ((ApiException) refused).getErrorCode());
    }

    @Test
    public void licenceIsStoredOnlyWhenComplete() {
        String full = "<host><sysserviceid>1</sysserviceid><httpsserver>client.remote-vendor.example</httpsserver>"
                + "<slapi>api.remote-vendor.example</slapi><loginserver>login.example</loginserver>"
                + "<license>LIC9</license><licensepwd>PW9</licensepwd><account>alice@example.com</account></host>";
        assertEquals("LIC9", await(LoginUtils.parseLicense(full, "KEY9")));
        assertEquals("PW9", ConfigUtils.getConfig("licensepwd"));
        assertEquals("KEY9", LoginUtils.getSunloginCode());
        assertTrue(LoginUtils.supportLicenseAutoLogin());

        ApiException refused = (ApiException) await(LoginUtils.parseLicense("<host><code>1101</code></host>", "NOKEY"));
        assertEquals(100010002, refused.getErrorCode());
        assertEquals("1101", refused.getErrorMsg());
        ApiException lost = (ApiException) await(LoginUtils.parseLicense("<host><license>L</license></host>", "NOKEY"));
        assertEquals("1011", lost.getErrorMsg());
        assertEquals("KEY9", LoginUtils.getSunloginCode());
    }

    @Test
    public void engineRefusesALicenceTheServerDidNotIssue() {
        LoginUtils.parseLicense("<host><httpsserver>client.remote-vendor.example</httpsserver><slapi>a</slapi>"
                + "<loginserver>l</loginserver><license>FORGED</license><licensepwd>X</licensepwd></host>", "K").blockingFirst();
        RemoteClientJNI engine = RemoteClientJNI.getInstance();
        List<int[]> seen = new ArrayList<>();
        engine.addOnGetStatusListener((errorCode, status) -> seen.add(new int[]{errorCode, status}));
        engine.loginWithLicense(null);
        for (int i = 0; i < 100 && (seen.isEmpty() || seen.get(seen.size() - 1)[0] == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int[] last = seen.get(seen.size() - 1);
        assertEquals(19, last[0]);
        assertEquals(RemoteClientJNI.STATUS_OFFLINE, last[1]);
        assertEquals(R.string.ec_invalid_lic, com.brivatia.sunlogin.status.LoginStatus.getLoginStatusRes(19, false));
    }

    @Test
    public void signInErrorsMapToTheirTips() {
        LoginUtils.showErrorTips(new ApiException(401, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.ec_account_auth_fail), ShadowToast.getTextOfLatestToast());
        String body = "{\"code\":150765578,\"error\":\"auth/password_error\",\"message\":\"{\\\"retry_count\\\":%d,\\\"limit\\\":5}\"}";
        LoginUtils.showErrorTips(new ApiException(400, String.format(body, 3)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.account_or_password_error_retry, "2"), ShadowToast.getTextOfLatestToast());
        LoginUtils.showErrorTips(new ApiException(400, String.format(body, 5)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.login_failed_error_frequent), ShadowToast.getTextOfLatestToast());

        assertEquals(411, LoginErrorHandleUtils.netErrorCodeRename(ctx, new ApiException(502, "")).getErrorCode());
        assertEquals(400, LoginErrorHandleUtils.netErrorCodeRename(ctx, new ApiException(400, "")).getErrorCode());
        LoginResultEvent notRegistered = new LoginResultEvent(400, "{\"code\":202,\"mobile\":\"13700000009\"}");
        assertEquals(Integer.valueOf(202), LoginErrorHandleUtils.handlePhoneNumLoginError(notRegistered, "13700000009").blockingFirst());
    }
}
