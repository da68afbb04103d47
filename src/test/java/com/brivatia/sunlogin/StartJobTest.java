package com.brivatia.sunlogin;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.GuideUI;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start job: launcher -> splash -> guide (first start) -> login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void freshStartShowsGuideAndAcceptingReachesLogin() {
        AppDriver app = AppDriver.start();
        assertTrue("guide on a fresh start", app.waitForScreen(GuideUI.class, 5000));
        assertNotNull("user policy dialog", app.dialog());

        app.tap(R.id.button_ok);

        assertTrue("login screen after acceptance", app.waitForScreen(LoginUIView.class, 15000));
        assertTrue(ContextHolder.hasAcceptUserPolicy(app.main));
        assertFalse(SPUtils.getBoolean("first_start", true, app.main));
        assertTrue("guide and splash are gone", app.main.getLocalManager().getFragmentUiCount() == 1);
    }

    @Test
    public void laterStartSkipsGuide() {
        // What a first start leaves behind once the policy was accepted.
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, RuntimeEnvironment.getApplication());
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());

        AppDriver app = AppDriver.start();

        assertTrue("login screen without the guide", app.waitForScreen(LoginUIView.class, 15000));
    }
}
