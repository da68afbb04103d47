package com.brivatia.sunlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.LocalManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The screen stack's rules, on the stack that Main hosts. */
@RunWith(RobolectricTestRunner.class)
public class LocalManagerTest {

    /** A screen that records what the stack does to it. */
    public static class Probe extends FragmentUI {
        final List<String> calls = new ArrayList<>();
        Bundle result;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        @Override
        public void onResume() {
            super.onResume();
            calls.add("resume");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            calls.add("destroy");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
            calls.add("result");
            result = data;
        }
    }

    public static class ProbeB extends Probe {
    }

    public static class ProbeC extends Probe {
    }

    private AppDriver app;
    private LocalManager stack;

    @Before
    public void setUp() {
        app = AppDriver.start();
        stack = app.main.getLocalManager();
        stack.removeFragment();
        stack.startFragment(Probe.class, null, null, false);
    }

    @Test
    public void backPopsAndHandsTheResultToTheScreenBelow() {
        Probe a = (Probe) stack.getCurrentUI();
        a.startFragment(ProbeB.class, null);
        Probe b = (Probe) stack.getCurrentUI();
        assertTrue(b instanceof ProbeB);
        a.calls.clear();

        Bundle result = new Bundle();
        result.putString("k", "v");
        b.backFragment(result);

        assertSame(a, stack.getCurrentUI());
        assertEquals(1, stack.getFragmentUiCount());
        assertTrue(b.calls.contains("destroy"));
        assertEquals("v", a.result.getString("k"));
        assertTrue(a.calls.indexOf("result") >= 0 && a.calls.contains("resume"));
    }

    @Test
    public void backWithoutRequestCodeStillReportsToTheScreenBelow() {
        Probe a = (Probe) stack.getCurrentUI();
        a.startFragment(ProbeB.class, null);
        a.calls.clear();
        stack.getCurrentUI().backFragment();
        assertTrue(a.calls.contains("result"));
        assertNull(a.result);
    }

    @Test
    public void backToFragmentClosesEveryScreenAbove() {
        Probe a = (Probe) stack.getCurrentUI();
        a.startFragment(ProbeB.class, null);
        Probe b = (Probe) stack.getCurrentUI();
        b.startFragment(ProbeC.class, null);
        Probe c = (Probe) stack.getCurrentUI();

        c.backToFragment(Probe.class, new Bundle());

        assertSame(a, stack.getCurrentUI());
        assertEquals(1, stack.getFragmentUiCount());
        assertTrue(b.calls.contains("destroy") && c.calls.contains("destroy"));
    }

    @Test
    public void removeFragmentClearsTheStack() {
        Probe a = (Probe) stack.getCurrentUI();
        a.startFragment(ProbeB.class, null);
        stack.removeFragment();
        assertEquals(0, stack.getFragmentUiCount());
        assertNull(stack.getCurrentUI());
        assertTrue(a.calls.contains("destroy"));
    }
}
