package com.brivatia.sunlogin;

import android.app.Application;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.MineUI.MineFragment;
import com.brivatia.sunlogin.view.SettingUI.SettingFragmentUI;
import com.brivatia.sunlogin.view.SettingUI.SkinSelectFragmentUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The skin chosen in Setting's skin screen recolours the screens: dark loads the "_game" colours, light restores them. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        StandInServer.startLocal();
        HostDriver.freshProcess();
    }

    /** The text colour of a view on the screen on top. */
    private int color(int id) {
        return ((TextView) app.top().getView().findViewById(id)).getCurrentTextColor();
    }

    /** The page colour behind the text of the screen on top. */
    private int page() {
        return ((android.graphics.drawable.ColorDrawable) app.top().getView().getBackground()).getColor();
    }

    private void back(Class<? extends com.brivatia.sunlogin.application.FragmentUI> to) {
        app.main.onBackPressed();
        assertTrue(app.waitForScreen(to, 3000));
    }

    /** Setting -> skin screen, follow-the-system off, then the light or dark row; back to Setting. */
    private void chooseSkin(int row) {
        app.tap(R.id.tv_setting);
        assertTrue(app.waitForScreen(SettingFragmentUI.class, 3000));
        app.tap(R.id.rel_skin_setting);
        assertTrue(app.waitForScreen(SkinSelectFragmentUI.class, 3000));
        android.widget.ToggleButton system = app.top().getView().findViewById(R.id.tdb_save_flow);
        if (system.isChecked()) {
            system.performClick();
        }
        app.tap(row);
        app.settle(500);
        back(SettingFragmentUI.class);
    }

    @Test
    public void darkSkinRecoloursTheScreensAndLightRestoresThem() {
        app = HostDriver.openMainScreen(ctx);
        int light = ctx.getColor(R.color.skin_text_color_dark);
        int dark = ctx.getColor(R.color.skin_text_color_dark_game);
        assertEquals(light, color(R.id.tv_setting));

        chooseSkin(R.id.tv_dark_skin);
        assertEquals("Setting, made before the change", dark, color(R.id.rel_skin_setting));
        assertEquals("a dark page under the light text", ctx.getColor(R.color.page_bg1_game), page());
        back(MainUIView.class);
        assertEquals(dark, color(R.id.tv_setting));
        app.tap(R.id.tv_mine);
        assertTrue(app.waitForScreen(MineFragment.class, 3000));
        assertEquals("Mine, made after the change", dark, color(R.id.tv_logout));
        assertEquals(ctx.getColor(R.color.page_bg1_game), page());
        back(MainUIView.class);

        chooseSkin(R.id.tv_light_skin);
        assertEquals(light, color(R.id.rel_skin_setting));
        assertEquals(ctx.getColor(R.color.page_bg1), page());
        back(MainUIView.class);
        assertEquals(light, color(R.id.tv_setting));
    }
}
