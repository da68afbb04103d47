package com.brivatia.sunlogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric (kept out of the default test run; see README):
 * the local stand-in server (stubs/standin), then SunloginApplication and Main; prints the screen on top and writes target/screen.png.
 * -Dstart.accept=true accepts the first-start guide and shows the screen that follows.
 * -Dstart.again=N then starts Main N more times, as later starts do (screenshot of the last).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        standin.StandInServer.startLocal();
        AppDriver app = AppDriver.start();
        app.settle(3000);
        print(app);
        if (Boolean.getBoolean("start.accept") && app.dialog() != null) {
            app.dialog().findViewById(com.brivatia.sunlogin.service.R.id.button_ok).performClick();
            app.settle(5000);
            print(app);
        }
        for (int i = 0; i < Integer.getInteger("start.again", 0); i++) {
            // A later start in the same run reads what the ones before stored (e.g. the splash ad).
            app.settle(3000);
            app = AppDriver.start();
            app.settle(1000);
            print(app);
        }
        app.screenshot("target/screen.png");
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(AppDriver app) {
        System.out.println("== screen: " + (app.top() == null ? "-" : app.top().getClass().getSimpleName())
                + (app.dialog() != null ? " + dialog " + app.dialog().getClass().getSimpleName() : ""));
        for (String t : app.texts()) System.out.println("  " + t);
    }
}
