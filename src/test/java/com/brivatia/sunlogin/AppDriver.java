package com.brivatia.sunlogin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts Main, lets time pass, reads and clicks what is on screen. */
public class AppDriver {
    public final ActivityController<Main> controller;
    public final Main main;

    private AppDriver(ActivityController<Main> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /** Launches the launcher activity the way Android does (the manifest's Application is already up). */
    public static AppDriver start() {
        // Every device has a primary shared storage; the host starts with none.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        AppDriver driver = new AppDriver(Robolectric.buildActivity(Main.class).setup());
        driver.settle(500);
        return driver;
    }

    /** Advances the main looper by {@code ms} of clock time, letting background threads post back. */
    public void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to {@code ms} until the condition holds. */
    public boolean waitFor(long ms, BooleanSupplier condition) {
        for (long t = 0; t < ms; t += 100) {
            if (condition.getAsBoolean()) return true;
            settle(100);
        }
        // Background threads (HTTP, the engine) may still be on their way on a busy machine: give
        // them real time, the clock standing.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    public FragmentUI top() {
        return main.getLocalManager().getCurrentUI();
    }

    public <T extends FragmentUI> boolean waitForScreen(Class<T> screen, long ms) {
        return waitFor(ms, () -> top() != null && screen.isInstance(top()));
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The window on top: a showing dialog's, else the activity's. */
    public View screenRoot() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : main.getWindow().getDecorView();
    }

    public <V extends View> V view(int id) {
        return screenRoot().findViewById(id);
    }

    /**
     * A user's tap: the view on top (the dialog's, else the top screen's) must be shown with a
     * size, as a finger needs it to be, before it is clicked.
     */
    public void tap(int id) {
        View root = dialog() != null || top() == null || top().getView() == null ? screenRoot() : top().getView();
        View v = root.findViewById(id);
        String name = main.getResources().getResourceEntryName(id);
        if (v == null) throw new AssertionError("no view " + name + " on " + (dialog() != null ? dialog().getClass().getSimpleName() : "screen"));
        tap(v);
    }

    /** A user's tap on a view found elsewhere (a popup, a sheet, a list row): shown with a size first. */
    public void tap(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(v + " is not shown with a size: " + v.getWidth() + "x" + v.getHeight());
        }
        v.performClick();
        settle(200);
    }

    /** The texts of the visible views on top, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(screenRoot(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public void screenshot(String path) throws Exception {
        View v = screenRoot();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** A finger tap on a view: pressed while the click runs, as a touch leaves it. */
    public void press(int id) {
        View v = view(id);
        if (v == null) throw new AssertionError("no view " + main.getResources().getResourceEntryName(id) + " on screen");
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        settle(200);
    }

    /** The content of the popup window showing last, or null. */
    public View popup() {
        android.widget.PopupWindow p = shadowOf(main.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }
}
