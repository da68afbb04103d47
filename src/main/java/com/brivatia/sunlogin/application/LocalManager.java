package com.brivatia.sunlogin.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.brivatia.sunlogin.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The FragmentUI screen stack of {@link Main}. Each screen is a plain {@link FragmentUI}: this class
 * creates it, hands it its arguments, runs its lifecycle in step with the activity and puts its
 * view into the container (R.id.app_main_content). Only the top screen is started/resumed; the
 * screens below it are stopped and their views are kept, hidden, until they come back on top.
 * <p>
 * Arguments used by the callers:
 * <ul>
 * <li>the int of startFragment/backFragment/backToFragment is the transition kind
 * ({@link FragmentUI#ANIMATION_PUSH_IN_RIGHT} ... {@link FragmentUI#ANIMATION_NONE}): screens opened
 * with OVERLAP_IN_BOTTOM (2) leave with OVERLAP_OUT_BOTTOM (3), Main opens the first screen with
 * NONE (4). The int a screen was opened with is also handed back as the requestCode of the
 * onActivityResult that the screen below receives when it closes (-1 when none was given).</li>
 * <li>the boolean of startFragment tells whether the origin screen ({@code from}) is closed once the
 * new screen is on top (splash -> guide -> login -> main replace one another; sub-screens such
 * as settings pages pass false and come back to their origin). {@code from} may be null.</li>
 * </ul>
 * Main forwards start/resume/pause/stop/destroy of the activity to {@link #getCurrentUI()}; this
 * class follows the activity's own state (through activity lifecycle callbacks, which run inside
 * Main's super calls, before Main forwards) so screens pushed or popped later are brought to the
 * same state.
 */
public class LocalManager {

    private static final String TAG = "LocalManager";

    /** No request code / transition given. */
    private static final int NO_CODE = -1;

    private static final long ANIMATION_DURATION = 250;

    /** Lifecycle states of the host and of each screen, in order. */
    private static final int STATE_CREATED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_RESUMED = 3;

    private final Main mMain;

    private final int mContainerId;

    private final List<Entry> mStack = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** State of the activity; the top screen follows it. */
    private int mHostState = STATE_CREATED;

    private boolean mHostDestroyed;

    private final HostCallbacks mHostCallbacks = new HostCallbacks();

    /**
     * One screen in the stack with the state it was brought to and the int it was opened with.
     */
    private static class Entry {
        final FragmentUI ui;
        final int code;
        int state;
        boolean viewCreated;

        Entry(FragmentUI ui, int code) {
            this.ui = ui;
            this.code = code;
        }
    }

    public LocalManager(Main main, int containerId) {
        this.mMain = main;
        this.mContainerId = containerId;
        Application application = main.getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(mHostCallbacks);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------------------------------

    /**
     * @return the screen on top, or null when the stack is empty.
     */
    public FragmentUI getCurrentUI() {
        Entry top = top();
        return top == null ? null : top.ui;
    }

    public int getFragmentUiCount() {
        return mStack.size();
    }

    // ------------------------------------------------------------------------------------------
    // Opening a screen
    // ------------------------------------------------------------------------------------------

    public void startFragment(Class<? extends FragmentUI> clazz, Bundle args, FragmentUI from,
                              boolean closeFrom) {
        startFragment(clazz, args, NO_CODE, from, closeFrom);
    }

    /**
     * Creates a screen of the given class and puts it on top.
     *
     * @param code      transition kind (FragmentUI.ANIMATION_*); also handed back as requestCode
     * @param from      the screen that asks, may be null
     * @param closeFrom close {@code from} once the new screen is on top
     */
    public void startFragment(Class<? extends FragmentUI> clazz, Bundle args, int code,
                              FragmentUI from, boolean closeFrom) {
        if (clazz == null || mHostDestroyed) {
            return;
        }
        LogUtil.i(TAG, "startFragment " + clazz.getSimpleName() + " from "
                + (from == null ? "null" : from.getClass().getSimpleName()) + " close=" + closeFrom);
        FragmentUI ui = newInstance(clazz);
        ui.setArguments(args);

        // The screen on top is paused before the new one is created, as Android does with
        // activities. It is stopped once the new one is shown.
        Entry oldTop = top();
        if (oldTop != null) {
            moveTo(oldTop, Math.min(oldTop.state, STATE_STARTED));
        }

        Entry entry = new Entry(ui, code);
        ui.onAttach(mMain);
        ui.onCreate(null);
        entry.state = STATE_CREATED;
        if (mHostDestroyed) {
            ui.onDestroy();
            return;
        }
        // onCreate may have cleared the stack (removeFragment), so the screen below is read again.
        Entry below = top();

        createView(entry);
        mStack.add(entry);
        moveTo(entry, mHostState);
        animateIn(entry.ui.getView(), code, true);

        if (below != null && below != entry) {
            moveTo(below, STATE_CREATED);
            setVisible(below, false);
        }
        if (oldTop != null && oldTop != below && mStack.contains(oldTop)) {
            moveTo(oldTop, STATE_CREATED);
            setVisible(oldTop, false);
        }

        if (closeFrom && from != null && from != ui) {
            Entry fromEntry = find(from);
            if (fromEntry != null) {
                mStack.remove(fromEntry);
                destroy(fromEntry, false);
            }
        }
        mMain.onFragmentChanged(below == null ? null : below.ui, ui);
    }

    // ------------------------------------------------------------------------------------------
    // Going back
    // ------------------------------------------------------------------------------------------

    /**
     * Closes {@code from} (the top screen when null) and every screen above it, and hands the
     * result bundle to the screen that comes back on top.
     */
    public void backFragment(Bundle result, FragmentUI from) {
        back(from, FragmentUI.ANIMATION_PUSH_IN_LEFT, result);
    }

    /**
     * As {@link #backFragment(Bundle, FragmentUI)} without a result, with the given transition
     * kind (3, OVERLAP_OUT_BOTTOM, for screens that came in from the bottom).
     */
    public void backFragment(int code, FragmentUI from) {
        back(from, code, null);
    }

    private void back(FragmentUI from, int code, Bundle result) {
        Entry entry = from == null ? top() : find(from);
        if (entry == null) {
            LogUtil.i(TAG, "backFragment: screen not in the stack");
            return;
        }
        int index = mStack.indexOf(entry);
        if (index == 0) {
            // Nothing to go back to: the last screen stays (Main asks to quit in that case).
            LogUtil.i(TAG, "backFragment: last screen stays " + entry.ui.getClass().getSimpleName());
            return;
        }
        popTo(index - 1, entry.code, code, result);
    }

    public void backToFragment(Class<? extends FragmentUI> clazz, Bundle result, FragmentUI from) {
        backToFragment(clazz, result, FragmentUI.ANIMATION_PUSH_IN_LEFT, from);
    }

    /**
     * Closes every screen above the topmost screen of the given class and hands it the result.
     * When the stack holds no such screen, a new one is opened with the bundle as its arguments
     * and {@code from} is closed.
     */
    public void backToFragment(Class<? extends FragmentUI> clazz, Bundle result, int code,
                               FragmentUI from) {
        if (clazz == null) {
            return;
        }
        int target = -1;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).ui.getClass() == clazz) {
                target = i;
                break;
            }
        }
        if (target < 0) {
            LogUtil.i(TAG, "backToFragment: " + clazz.getSimpleName() + " not in the stack, opening it");
            startFragment(clazz, result, code, from, true);
            return;
        }
        if (target == mStack.size() - 1) {
            return;
        }
        Entry closing = mStack.get(target + 1);
        popTo(target, closing.code, code, result);
    }

    /**
     * Removes the screens above {@code index}, brings that one back to the host state and hands
     * it the result.
     */
    private void popTo(int index, int requestCode, int code, Bundle result) {
        Entry oldTop = top();
        Entry newTop = mStack.get(index);
        for (int i = mStack.size() - 1; i > index; i--) {
            Entry removed = mStack.remove(i);
            destroy(removed, removed == oldTop && code == FragmentUI.ANIMATION_OVERLAP_OUT_BOTTOM);
        }
        setVisible(newTop, true);
        int resultCode = result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        newTop.ui.onActivityResult(requestCode, resultCode, result);
        // onActivityResult may itself have changed the stack.
        if (top() == newTop) {
            moveTo(newTop, mHostState);
            if (code != FragmentUI.ANIMATION_OVERLAP_OUT_BOTTOM) {
                animateIn(newTop.ui.getView(), code, true);
            }
        }
        mMain.onFragmentChanged(oldTop == null ? null : oldTop.ui, getCurrentUI());
    }

    // ------------------------------------------------------------------------------------------
    // Clearing
    // ------------------------------------------------------------------------------------------

    /**
     * Closes every screen in the stack. Screens call it from their own onCreate to become the
     * only screen: they are pushed after their onCreate returns.
     */
    public void removeFragment() {
        Entry oldTop = top();
        while (!mStack.isEmpty()) {
            Entry removed = mStack.remove(mStack.size() - 1);
            destroy(removed, false);
        }
        if (oldTop != null) {
            mMain.onFragmentChanged(oldTop.ui, null);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Lifecycle helpers
    // ------------------------------------------------------------------------------------------

    private Entry top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    private Entry find(FragmentUI ui) {
        for (Entry entry : mStack) {
            if (entry.ui == ui) {
                return entry;
            }
        }
        return null;
    }

    private FragmentUI newInstance(Class<? extends FragmentUI> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create screen " + clazz.getName(), e);
        }
    }

    private ViewGroup getContainer() {
        return mMain.findViewById(mContainerId);
    }

    private void createView(Entry entry) {
        ViewGroup container = getContainer();
        LayoutInflater inflater = mMain.getLayoutInflater();
        View view = entry.ui.prepareView(inflater, container, null);
        entry.viewCreated = true;
        if (view != null && container != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        entry.ui.onViewCreated(view, null);
        entry.ui.onActivityCreated(null);
    }

    /**
     * Brings a screen up or down to the given state, one step at a time.
     */
    private void moveTo(Entry entry, int target) {
        while (entry.state < target) {
            entry.state++;
            if (entry.state == STATE_STARTED) {
                entry.ui.onStart();
            } else if (entry.state == STATE_RESUMED) {
                entry.ui.onResume();
            }
        }
        while (entry.state > target && entry.state > STATE_CREATED) {
            if (entry.state == STATE_RESUMED) {
                entry.state = STATE_STARTED;
                entry.ui.onPause();
            } else {
                entry.state = STATE_CREATED;
                entry.ui.onStop();
            }
        }
    }

    /**
     * Stops the screen, removes its view and destroys it. The screen must be out of the stack.
     */
    private void destroy(Entry entry, boolean slideOut) {
        moveTo(entry, STATE_CREATED);
        View view = entry.ui.getView();
        if (entry.viewCreated) {
            entry.viewCreated = false;
            removeView(view, slideOut);
            entry.ui.onDestroyView();
        }
        entry.state = 0;
        entry.ui.onDestroy();
    }

    private void setVisible(Entry entry, boolean visible) {
        View view = entry.ui.getView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void removeView(final View view, boolean slideOut) {
        if (view == null) {
            return;
        }
        final ViewGroup container = getContainer();
        if (container == null || view.getParent() != container) {
            return;
        }
        if (!slideOut || view.getVisibility() != View.VISIBLE) {
            container.removeView(view);
            return;
        }
        // The view leaves the hierarchy at once and is only drawn until the slide ends.
        container.startViewTransition(view);
        container.removeView(view);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(ANIMATION_DURATION);
        final boolean[] ended = new boolean[1];
        final Runnable end = () -> {
            if (!ended[0]) {
                ended[0] = true;
                view.clearAnimation();
                container.endViewTransition(view);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                mHandler.post(end);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
        // Ends the transition even when the animation never runs (no frames drawn).
        mHandler.postDelayed(end, ANIMATION_DURATION + 50);
    }

    /**
     * Runs the enter transition of a view: the screen's own onCreateAnimation when it gives one,
     * otherwise a slide that matches the kind.
     */
    private void animateIn(View view, int code, boolean enter) {
        if (view == null) {
            return;
        }
        FragmentUI owner = null;
        for (Entry entry : mStack) {
            if (entry.ui.getView() == view) {
                owner = entry.ui;
            }
        }
        Animation animation = owner == null ? null : owner.onCreateAnimation(code, enter, 0);
        if (animation == null) {
            switch (code) {
                case FragmentUI.ANIMATION_PUSH_IN_RIGHT:
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    break;
                case FragmentUI.ANIMATION_PUSH_IN_LEFT:
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    break;
                case FragmentUI.ANIMATION_OVERLAP_IN_BOTTOM:
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                            Animation.RELATIVE_TO_SELF, 0);
                    break;
                case FragmentUI.ANIMATION_NONE:
                case FragmentUI.ANIMATION_OVERLAP_OUT_BOTTOM:
                    return;
                default:
                    // No kind given: a short fade.
                    animation = new AlphaAnimation(0.3f, 1f);
                    break;
            }
            animation.setDuration(ANIMATION_DURATION);
        }
        view.startAnimation(animation);
    }

    // ------------------------------------------------------------------------------------------
    // Host state
    // ------------------------------------------------------------------------------------------

    /**
     * Follows Main's state. These callbacks run inside Main's super.onXxx calls, before Main hands
     * the same call to the current screen, so the top entry's state is set here and the call itself
     * comes from Main.
     */
    private class HostCallbacks implements Application.ActivityLifecycleCallbacks {

        private void hostMovedTo(Activity activity, int state) {
            if (activity != mMain) {
                return;
            }
            mHostState = state;
            Entry top = top();
            if (top != null) {
                top.state = state;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            hostMovedTo(activity, STATE_STARTED);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            hostMovedTo(activity, STATE_RESUMED);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            hostMovedTo(activity, STATE_STARTED);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            hostMovedTo(activity, STATE_CREATED);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != mMain) {
                return;
            }
            mHostDestroyed = true;
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            // The screens below the top are closed here; Main calls onDestroy of the top one.
            Entry top = top();
            for (int i = mStack.size() - 2; i >= 0; i--) {
                destroy(mStack.get(i), false);
            }
            if (top != null && top.viewCreated) {
                top.viewCreated = false;
                top.ui.onDestroyView();
            }
        }
    }
}
