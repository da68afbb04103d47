package com.brivatia.sunlogin;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.BaseWebViewCallBack;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.LoginUI.AboardLoinUIView;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.LoginUI.PhoneAuthLoginUIView;
import com.brivatia.sunlogin.view.LoginUI.ScanLoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.RegisterUI;
import com.brivatia.sunlogin.view.SettingUI.AccessPwdVerifyUI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.QrLoginEndpoints;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs from the program's start, on the stand-in server and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StandInServer server;
    private RemoteClientJNI engine;
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        engine = HostDriver.freshProcess();
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, ctx);
        SPUtils.putBoolean("first_start", false, ctx);
    }

    private static AppDriver openLogin() {
        AppDriver app = AppDriver.start();
        assertTrue("login screen", app.waitForScreen(LoginUIView.class, 15000));
        return app;
    }

    private static void type(AppDriver app, int id, String text) {
        ((EditText) app.view(id)).setText(text);
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static void signIn(AppDriver app, String account, String password) {
        type(app, R.id.edt_account_login_account, account);
        type(app, R.id.edt_account_login_psw, password);
        app.tap(R.id.agree_privacy);
        app.tap(R.id.btn_login);
    }

    /** The code the server sent to this phone or address (what the user reads in the message). */
    private String codeSentTo(String address) {
        return server.data.getAsJsonObject("account").getAsJsonObject("codes").get(address).getAsString();
    }

    private List<String> callsSince(int from) {
        synchronized (server.calls) {
            return new ArrayList<>(server.calls.subList(from, server.calls.size()));
        }
    }

    @Test
    public void accountSignInThenAccessPasswordReachesMainScreen() {
        AppDriver app = openLogin();
        signIn(app, "alice@example.com", "Alice-pass1");
        assertTrue("access password must be set first", app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        assertEquals("alice@example.com", new ClientAccountManager(ctx).getRecentLoginAccount());

        // Job 10: the screen's own checks, then a valid password goes to the engine, DES-encrypted.
        app.tap(R.id.btn_save);
        assertEquals((Integer) com.brivatia.sunlogin.application.FragmentUI.DIALOG_ID_CONFIRM, shadowOf(app.main).getLastShownDialogId());
        assertTrue("empty password refused", app.top() instanceof AccessPwdVerifyUI);
        app.tap(R.id.button_ok); // closes the message
        type(app, R.id.edt_access_psw, "abc");
        app.tap(R.id.btn_save);
        assertEquals(ctx.getString(R.string.access_psw_format), ShadowToast.getTextOfLatestToast());
        type(app, R.id.edt_access_psw, "pass1234");
        app.tap(R.id.btn_save);
        assertTrue("main screen", app.waitForScreen(MainUIView.class, 5000));
        assertTrue("host online", app.waitFor(10000, () -> engine.getLogonStatus() == RemoteClientJNI.STATUS_ONLINE));
        String encrypted = DESUtils.getInstance().encryptDES("pass1234");
        assertEquals(encrypted, engine.getAccessPassword());
        assertEquals(encrypted, AccessPasswordUtil.getCustomPassword(ctx));
        // The fast code and password the server issued at sign-in (LoginUtils stored them).
        assertEquals(UIUtils.FormatFastcode(SPUtils.getString("FAST_CODE", "", ctx)), text(app, R.id.fastcode));
        assertEquals(SPUtils.getString("FAST_CODE_PW", "", ctx), engine.getFastCodePassword());
    }

    @Test
    public void wrongPasswordShowsRetriesLeftAndEmptyFieldIsRefusedOnScreen() {
        AppDriver app = openLogin();
        signIn(app, "alice@example.com", "wrong-pass");
        assertTrue(app.waitFor(10000, () -> ctx.getString(R.string.account_or_password_error_retry, "4")
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(RemoteClientJNI.STATUS_OFFLINE, engine.getLogonStatus());

        app.settle(1000);
        int before = server.calls.size();
        type(app, R.id.edt_account_login_psw, "");
        app.view(R.id.btn_login).setEnabled(true);
        app.tap(R.id.btn_login);
        assertTrue("message dialog", app.dialog() instanceof com.brivatia.sunlogin.dialog.ConfirmDialog);
        assertEquals(ctx.getString(R.string.passwrod_notNull), ((TextView) app.view(R.id.text_message)).getText().toString());
        app.tap(R.id.button_ok);
        type(app, R.id.edt_account_login_account, ""); // the next message is the one for this case
        app.view(R.id.btn_login).setEnabled(true);
        app.tap(R.id.btn_login);
        assertEquals(ctx.getString(R.string.accountAndPwd_notNull), ((TextView) app.view(R.id.text_message)).getText().toString());
        assertFalse(callsSince(before).contains("POST /authorization"));
    }

    @Test
    public void storedLicenseSignsInAgainWhenLoginScreenOpens() throws Exception {
        AppDriver app = openLogin();
        signIn(app, "alice@example.com", "Alice-pass1");
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        type(app, R.id.edt_access_psw, "pass1234");
        app.tap(R.id.btn_save);
        assertTrue(app.waitForScreen(MainUIView.class, 5000));
        // A later start (Main's onDestroy ends the process, so the old one is only stopped here).
        app.controller.pause().stop();

        int before = server.calls.size();
        app = AppDriver.start();
        assertTrue("main screen again", app.waitForScreen(MainUIView.class, 15000));
        List<String> calls = callsSince(before);
        assertTrue(calls.toString(), calls.contains("POST /host/logon"));
        assertFalse(calls.toString(), calls.contains("POST /authorization"));
        assertEquals(RemoteClientJNI.STATUS_ONLINE, engine.getLogonStatus());
    }

    @Test
    public void savedAccountsCanBePickedAndDeleted() {
        ClientAccountManager accounts = new ClientAccountManager(ctx);
        accounts.addAccount("bob@example.com", "Bob-pass2", false, 1000L);
        accounts.addAccount("alice@example.com", "Alice-pass1", false, 2000L);
        AppDriver app = openLogin();
        app.tap(R.id.btn_show_account_list);
        ListView list = app.view(R.id.list_account_history);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        int bob = list.getAdapter().getItem(0).equals("bob@example.com") ? 0 : 1;
        list.performItemClick(list.getChildAt(bob), bob, bob);
        app.settle(200);
        assertEquals("bob@example.com", text(app, R.id.edt_account_login_account));
        assertEquals(View.INVISIBLE, list.getVisibility());

        app.tap(R.id.btn_show_account_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(bob).findViewById(R.id.imageview_deleteicon).performClick();
        app.settle(200);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new ClientAccountManager(ctx).getAccoounts().contains("bob@example.com"));
    }

    @Test
    public void keyCodeSignInReachesAccessPasswordAndUnknownKeyShowsItsError() {
        AppDriver app = openLogin();
        app.tap(R.id.tv_login_functions);
        type(app, R.id.edt_code, "NOSUCHKEY");
        app.tap(R.id.agree_privacy);
        app.tap(R.id.btn_login);
        assertTrue(app.waitFor(10000, () -> app.dialog() != null
                && app.texts().contains(ctx.getString(R.string.e_host_not_exist, ctx.getString(R.string.app_name)))));
        app.dialog().dismiss();

        type(app, R.id.edt_code, "KEY1");
        app.tap(R.id.btn_login);
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
    }

    @Test
    public void registrationByPhoneThenSignsIn() {
        AppDriver app = openLogin();
        app.tap(R.id.tv_to_register);
        assertTrue(app.waitForScreen(RegisterUI.class, 3000));
        type(app, R.id.account_register_account_editText, "carol2026");
        type(app, R.id.account_register_setting_password, "Carol-pass3");
        type(app, R.id.account_register_account_phont_editText, "13900000003");
        app.tap(R.id.account_register_get_codes);
        assertTrue(app.waitFor(5000, () -> server.data.getAsJsonObject("account").getAsJsonObject("codes").has("13900000003")));
        type(app, R.id.account_resiter_codes, codeSentTo("13900000003"));
        app.tap(R.id.agree_privacy);
        // Someone registered the name first.
        server.data.getAsJsonObject("account").getAsJsonObject("users").add("carol2026", new com.google.gson.JsonObject());
        app.tap(R.id.account_register_register_button);
        assertTrue(app.waitFor(5000, () -> ctx.getString(R.string.ACCOUNT_REGISTER_FAILED_1003).equals(ShadowToast.getTextOfLatestToast())));
        type(app, R.id.account_register_account_editText, "carol2027");
        app.tap(R.id.account_register_register_button);
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        assertTrue(server.data.getAsJsonObject("account").getAsJsonObject("users").has("carol2027"));
    }

    /** The ways row offers e-mail: the code goes to the address and the account is made with it. */
    @Test
    public void registrationByEmailChosenFromTheWaysRow() {
        AppDriver app = openLogin();
        app.tap(R.id.tv_to_register);
        assertTrue(app.waitForScreen(RegisterUI.class, 3000));
        app.tap(R.id.choose_register_ways_icon);
        app.tap(R.id.select_register_ways_view);
        assertEquals(ctx.getString(R.string.ACCOUNT_REGISTER_EMAIL),
                ((TextView) app.view(R.id.account_register_account_phont_editText)).getHint().toString());
        type(app, R.id.account_register_account_editText, "dave2026");
        type(app, R.id.account_register_setting_password, "Dave-pass4");
        type(app, R.id.account_register_account_phont_editText, "dave@example.com");
        app.tap(R.id.account_register_get_codes);
        assertTrue(app.waitFor(5000, () -> server.data.getAsJsonObject("account").getAsJsonObject("codes").has("dave@example.com")));
        type(app, R.id.account_resiter_codes, codeSentTo("dave@example.com"));
        app.tap(R.id.agree_privacy);
        app.tap(R.id.account_register_register_button);
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        assertEquals("dave@example.com", server.data.getAsJsonObject("account").getAsJsonObject("users")
                .getAsJsonObject("dave2026").get("email").getAsString());
    }

    @Test
    public void oneTapUnavailableFallsBackToPhoneCodeSignIn() {
        AppDriver app = openLogin();
        app.tap(R.id.login_mobile);
        assertTrue("phone screen", app.waitForScreen(PhoneAuthLoginUIView.class, 5000));

        // A number without an account: registered with the code, then signed in.
        type(app, R.id.phone_number, "13700000009");
        app.tap(R.id.button_get_captha);
        assertTrue(app.waitFor(5000, () -> server.data.getAsJsonObject("account").getAsJsonObject("codes").has("13700000009")));
        type(app, R.id.phone_code, codeSentTo("13700000009"));
        app.tap(R.id.agree_privacy);
        app.tap(R.id.login);
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        assertTrue(server.data.getAsJsonObject("account").getAsJsonObject("users").has("13700000009"));
    }

    @Test
    public void qrCodeScannedAndConfirmedOnAPhoneSignsIn() throws Exception {
        AppDriver app = openLogin();
        app.tap(R.id.login_qrcode);
        assertTrue("scan screen", app.waitForScreen(ScanLoginUIView.class, 5000));
        ImageView qr = app.view(R.id.qrcode);
        assertTrue("QR code shown", app.waitFor(10000, () -> qr.getDrawable() != null));

        // What the phone reads from the code on screen: "scan_login." + Base64 of {auth_code, ...}.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertTrue(text, text.startsWith("scan_login."));
        String code = JSONUtils.parseJsonString(new String(Base64.decode(text.substring(11), Base64.NO_WRAP)), "auth_code");
        assertTrue(server.data.getAsJsonObject("qrlogin").getAsJsonObject("codes").has(code));

        QrLoginEndpoints phone = QrLoginEndpoints.of(server);
        assertTrue("socket open", app.waitFor(5000, () -> phone.scan(code)));
        assertTrue("scanned", app.waitFor(5000, () -> app.view(R.id.scan_success).getVisibility() == View.VISIBLE));
        assertTrue(phone.confirm(code, "alice@example.com"));
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        assertEquals(RemoteClientJNI.STATUS_ONLINE, engine.getLogonStatus());
    }

    @Test
    public void qrCodeScreenOffersRetryWhenNoCodeCanBeHad() throws Exception {
        // A new process: the singleton socket client has made no handler yet (earlier tests left one).
        java.lang.reflect.Field handler = com.brivatia.sunlogin.websocket.WebSocketClient.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        handler.set(com.brivatia.sunlogin.websocket.WebSocketClient.getInstance(), null);
        server.on("POST", "/websocket/authorize", call -> StandInServer.json(
                fi.iki.elonen.NanoHTTPD.Response.Status.SERVICE_UNAVAILABLE, "{\"error\":\"unavailable\"}"));
        AppDriver app = openLogin();
        app.tap(R.id.login_qrcode);
        assertTrue("scan screen", app.waitForScreen(ScanLoginUIView.class, 5000));
        assertTrue("authorize asked", app.waitFor(5000, () -> callsSince(0).contains("POST /websocket/authorize")));
        // The failed state: retry offered, nothing shown as scanned (the layout starts with both shown).
        assertTrue("retry offered", app.waitFor(3000, () -> app.view(R.id.retry_view).isShown()
                && app.view(R.id.scan_success).getVisibility() != View.VISIBLE));
        assertTrue("no code shown", ((ImageView) app.view(R.id.qrcode)).getDrawable() == null);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void overseasWebPageSignInThroughTheJsBridge() throws Exception {
        // A new account, registered by e-mail (as the web page does).
        RequestServiceUtils.sendCommonEmailCode("dana@example.de").blockingFirst();
        RequestServiceUtils.registerAccountWithEmail("dana-2026", "dana@example.de", codeSentTo("dana@example.de"), "Dana-pass4").blockingFirst();
        AppDriver app = AppDriver.start();
        assertTrue("overseas login page", app.waitForScreen(AboardLoinUIView.class, 15000));
        WebView web = app.view(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("/global/login/oauth"));

        // The page itself (its script doesn't run here): its sign-in form, then auth() on the bridge.
        HttpUrl pageUrl = HttpUrl.parse(page);
        String form = "{\"account\":\"dana-2026\",\"password\":\"Dana-pass4\",\"state\":\""
                + pageUrl.queryParameter("state") + "\"}";
        Request request = new Request.Builder().url(Api.route(page)).header("Host", pageUrl.host())
                .post(RequestBody.create(MediaType.parse("application/json"), form)).build();
        String answer;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            answer = response.body().string();
        }
        ((BaseWebViewCallBack) shadowOf(web).getJavascriptInterface("messageHandlers")).auth(answer);
        assertTrue(app.waitForScreen(AccessPwdVerifyUI.class, 15000));
        assertTrue(callsSince(0).contains("POST /authorization/oauth"));
        assertEquals(0, server.data.getAsJsonObject("oauth").getAsJsonObject("codes").size());
        type(app, R.id.edt_access_psw, "pass1234");
        app.tap(R.id.btn_save);
        assertTrue(app.waitForScreen(MainUIView.class, 5000));
        assertTrue("the account's name", app.waitFor(10000, () -> text(app, R.id.tv_header_account).contains("dana-2026")));
    }
}
