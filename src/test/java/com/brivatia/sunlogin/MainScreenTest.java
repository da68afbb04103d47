package com.brivatia.sunlogin;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.constants.AppConstant;
import com.brivatia.sunlogin.dialog.UserPolicyUpdateDialog;
import com.brivatia.sunlogin.entity.SPCode;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.MineUI.MineFragment;
import com.brivatia.sunlogin.view.SettingUI.SettingFragmentUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

import static com.brivatia.sunlogin.HostDriver.openMainScreen;
import static com.brivatia.sunlogin.HostDriver.popupView;
import static com.brivatia.sunlogin.HostDriver.request;
import static com.brivatia.sunlogin.HostDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen (fast code and password, the refresh sheet, server status, links, policy dialog),
 * the sessions the engine reports and the risk-control notice. See HostDriver for how the tests
 * reach the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StandInServer server;
    private final Application ctx = RuntimeEnvironment.getApplication();
    private RemoteClientJNI engine;
    @Before
    public void setUp() throws Exception {
        server = StandInServer.startLocal();
        engine = HostDriver.freshProcess();
    }

    @Test
    public void mainScreenShowsCodesAndChangesThemInTheEngine() {
        AppDriver app = openMainScreen(ctx);
        String code = engine.getFastCode();
        assertEquals(code.substring(0, 3) + " " + code.substring(3, 6) + " " + code.substring(6),
                text(app, R.id.fastcode));
        assertEquals(ctx.getString(R.string.tips_socket_status_online), text(app, R.id.tv_loading));
        assertEquals(ctx.getString(R.string.main_remote_unable_label), text(app, R.id.tv_remote_label));

        // The password starts hidden; show it, then copy the code.
        assertEquals(View.GONE, app.main.findViewById(R.id.fastcode_password).getVisibility());
        app.tap(R.id.show_password);
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.fastcode_password).getVisibility());
        assertEquals(engine.getFastCodePassword(), text(app, R.id.fastcode_password));
        app.tap(R.id.copy_fastcode);
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(text(app, R.id.fastcode)));

        // Edit: a too-short password stays out of the engine, a valid one goes in.
        ((EditText) app.main.findViewById(R.id.fastcode_password_editor)).setText("ab1");
        app.tap(R.id.fastcode_password_save);
        assertFalse("ab1".equals(engine.getFastCodePassword()));
        ((EditText) app.main.findViewById(R.id.fastcode_password_editor)).setText("new2pass");
        app.tap(R.id.fastcode_password_save);
        assertEquals("new2pass", engine.getFastCodePassword());
        assertEquals("new2pass", text(app, R.id.fastcode_password));

        // Refresh sheet: "never" (0) and "daily" (1) go to the engine with their labels.
        app.tap(R.id.ll_pwd_refresh_type);
        popupView(R.id.bottom_sheet_dialog_top).performClick();
        app.settle(200);
        assertEquals(0, engine.getRefreshPasswordFrequency());
        assertEquals(ctx.getString(AppConstant.refreshType[0]), text(app, R.id.pwd_refresh_type));
        app.tap(R.id.ll_pwd_refresh_type);
        popupView(R.id.bottom_sheet_dialog_center_first).performClick();
        app.settle(200);
        assertEquals(1, engine.getRefreshPasswordFrequency());
        assertEquals(ctx.getString(AppConstant.refreshType[1]), text(app, R.id.pwd_refresh_type));

        // Links.
        app.tap(R.id.tv_setting);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 2000));
        app.main.getLocalManager().backFragment(null, app.top());
        assertTrue(app.waitForScreen(MainUIView.class, 2000));
        app.tap(R.id.tv_mine);
        assertTrue(app.waitForScreen(MineFragment.class, 2000));
        app.main.getLocalManager().backFragment(null, app.top());
        assertTrue(app.waitForScreen(MainUIView.class, 2000));
        app.tap(R.id.tv_help);
        assertTrue(app.waitForScreen(BaseWebViewUIEx.class, 2000));
    }

    @Test
    public void backAsksWhetherToQuitAndCancelStays() {
        AppDriver app = openMainScreen(ctx);
        app.main.onBackPressed();
        app.settle(200);
        assertTrue("quit question", app.dialog() instanceof com.brivatia.sunlogin.dialog.CustomDialog);
        assertEquals(ctx.getString(R.string.QUIT_SUNLOGIN_COTENT, ctx.getString(R.string.app_name)),
                ((android.widget.TextView) app.view(R.id.text_message)).getText().toString());
        app.tap(R.id.button_cancel);
        assertTrue(app.dialog() == null && app.top() instanceof MainUIView);
    }

    @Test
    public void serverDropShowsReconnectCountdownAndLogsInAgain() {
        AppDriver app = openMainScreen(ctx);
        engine.logout(); // the server dropped the host
        app.settle(1200);
        assertEquals("--- --- ---", text(app, R.id.fastcode));
        assertTrue(text(app, R.id.tv_loading), text(app, R.id.tv_loading).matches(".*\\d+.*"));
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.lin_sever_connect_status).getVisibility());
        assertTrue("logged in again after the countdown", app.waitFor(40000, () -> engine.getLogonStatus() == 1));
        app.settle(500);
        assertEquals(ctx.getString(R.string.tips_socket_status_online), text(app, R.id.tv_loading));
    }

    @Test
    public void unansweredPolicyUpdateAsksOnTheMainScreen() {
        SPUtils.putBoolean(SPCode.USER_POLICY_UPDATE, false, ctx);
        AppDriver app = openMainScreen(ctx);
        assertTrue(app.dialog() instanceof UserPolicyUpdateDialog);
        // Until it is answered, control requests are dropped.
        engine.deliverFastCodeRequest(request("c-2", "erin@example.com", "<ctrl><userid>5005</userid></ctrl>"));
        app.settle(500);
        assertTrue(app.dialog() instanceof UserPolicyUpdateDialog);
        app.tap(R.id.agree);
        assertTrue(SPUtils.getBoolean(SPCode.USER_POLICY_UPDATE, false, ctx));
    }

    @Test
    public void sessionsShowTabsAndDisconnectEndsThem() {
        AppDriver app = openMainScreen(ctx);
        engine.setRefreshPasswordFrequency(2);
        String before = engine.getFastCodePassword();
        engine.deliverPluginState(1, 0, "desktop", "10.0.0.5", "sess-0", "{\"clientid\":\"c-5\",\"peer_name\":\"dave\"}");
        engine.deliverPluginState(1, 1, "file", "10.0.0.5", "sess-1", "");
        app.settle(500);
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.lin_plugins).getVisibility());
        RecyclerView tabs = app.main.findViewById(R.id.list);
        assertEquals("tabs for two sessions", 2, tabs.getAdapter().getItemCount());
        assertTrue("counts from the start: " + text(app, R.id.l_connect_time), text(app, R.id.l_connect_time).matches("00:00:0\\d"));
        assertTrue(text(app, R.id.tv_account_name).endsWith(ctx.getString(R.string.plugin_item_tab_desktop)));
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.settle(200);
        assertTrue(text(app, R.id.tv_account_name).endsWith(ctx.getString(R.string.plugin_item_tab_file)));
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle(200);

        app.tap(R.id.btnDisconnected);
        app.tap(R.id.button_ok);
        app.settle(300);
        assertEquals(-1, engine.findDesktopIndex());
        assertTrue(engine.getControlList().contains("\"file\""));

        app.tap(R.id.btnDisconnected);
        app.tap(R.id.button_ok);
        app.settle(300);
        assertEquals("{\"data\":[]}", engine.getControlList());
        assertEquals(View.INVISIBLE, app.main.findViewById(R.id.lin_plugins).getVisibility());
        assertFalse("new password after a desktop session", before.equals(engine.getFastCodePassword()));
    }

    @Test
    public void riskControlCancelEndsTheDesktopSession() {
        AppDriver app = openMainScreen(ctx);
        engine.deliverPluginState(1, 3, "desktop", "10.0.0.9", "sess-3", "");
        app.settle(300);
        engine.deliverRiskControl();
        app.settle(300);
        popupView(R.id.cancel_control).performClick();
        app.settle(300);
        assertEquals(-1, engine.findDesktopIndex());
    }
}
