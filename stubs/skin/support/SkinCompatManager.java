// Stand-in for the skin-support library (not served): remembers the skin name and tells the skin views.
package skin.support;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * Loading a skin stores its name in SkinPreference and calls applySkin on every attached skin
 * view. No skin package or resource lookup is done: the app picks its "_game" resources itself.
 * A load always succeeds.
 */
public class SkinCompatManager {

    /** Skin resources are built into the app (name suffix). The only strategy the app uses. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private static SkinCompatManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<SkinCompatSupportable> observers =
            Collections.newSetFromMap(new WeakHashMap<SkinCompatSupportable, Boolean>());
    private Context appContext;

    private SkinCompatManager() {
    }

    public static synchronized SkinCompatManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinCompatManager();
        }
        return sInstance;
    }

    /**
     * Sets up the manager for the application (the real library also hooks every activity's
     * layout inflater here; the stand-in relies on the skin widgets registering themselves).
     */
    public static SkinCompatManager withoutActivity(Application application) {
        SkinCompatManager manager = getInstance();
        if (application != null) {
            manager.appContext = application.getApplicationContext();
            SkinPreference.init(manager.appContext);
        }
        return manager;
    }

    /**
     * Re-applies the skin saved by an earlier run.
     */
    public void loadSkin() {
        loadSkin(SkinPreference.getInstance().getSkinName(), null, SKIN_LOADER_STRATEGY_BUILD_IN);
    }

    /**
     * onStart runs at once; the name is stored, the skin views are updated and onSuccess follows
     * on the main looper.
     */
    public void loadSkin(final String skinName, final SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        mainHandler.post(() -> {
            SkinPreference.getInstance().setSkinName(skinName);
            notifyUpdateSkin();
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public synchronized void addObserver(SkinCompatSupportable observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public synchronized void deleteObserver(SkinCompatSupportable observer) {
        observers.remove(observer);
    }

    private void notifyUpdateSkin() {
        List<SkinCompatSupportable> current;
        synchronized (this) {
            current = new ArrayList<>(observers);
        }
        for (SkinCompatSupportable observer : current) {
            observer.applySkin();
        }
    }
}
