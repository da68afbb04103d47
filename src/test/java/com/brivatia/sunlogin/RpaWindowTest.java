package com.brivatia.sunlogin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.rpa.bean.RpaExecuteBean;
import com.brivatia.sunlogin.rpa.service.RpaFloatWindowService;
import com.brivatia.sunlogin.service.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RPA window: an operation the controller runs shows its item and float window; stop reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class RpaWindowTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private RemoteClientJNI engine;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        engine = HostDriver.freshProcess();
    }

    @Test
    public void controllerRunsAnOperationAndTheFloatWindowStopsIt() {
        AppDriver app = HostDriver.openMainScreen(ctx);
        // The user allowed overlays; Android binds the float window service.
        ShadowSettings.setCanDrawOverlays(true);
        RpaFloatWindowService service = Robolectric.buildService(RpaFloatWindowService.class).create().get();
        IBinder binder = service.onBind(null);
        shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, RpaFloatWindowService.class), binder);
        ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
        int windows = wm.getViews().size();
        engine.deliverPluginState(1, 1, "file", "10.0.0.5", "sess-1", "");
        app.settle(300);

        RpaExecuteBean bean = new RpaExecuteBean();
        bean.setOperationId(7);
        bean.setRpaOperationName("daily report");
        bean.setExecuteNow(true);
        bean.setOperationBeanList(Collections.emptyList());
        engine.deliverRpaOperation(bean);
        assertTrue("float window shown", app.waitFor(3000, () -> wm.getViews().size() == windows + 1));
        View window = wm.getViews().get(windows);
        String runs = ctx.getString(R.string.str_plugin_item_rpa_execute_num, 1);
        assertEquals(runs, ((TextView) window.findViewById(R.id.tv_rpa_float_execute_num)).getText().toString());
        RecyclerView tabs = app.main.findViewById(R.id.list);
        assertEquals("the RPA item beside the session", 2, tabs.getAdapter().getItemCount());
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.settle(200);
        assertEquals(ctx.getString(R.string.str_plugin_item_rpa_title, "daily report"), HostDriver.text(app, R.id.tv_account_name));
        assertEquals(runs, HostDriver.text(app, R.id.tv_rpa_execute_num));

        window.findViewById(R.id.iv_control_rap_status).performClick();
        app.settle(300);
        assertEquals(Collections.singletonList("7,15,true"), engine.getRpaStatusUploads());
        assertEquals("float window gone", windows, wm.getViews().size());
        assertEquals("RPA item gone", 1, tabs.getAdapter().getItemCount());
    }
}
