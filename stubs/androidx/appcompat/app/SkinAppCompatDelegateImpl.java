// Stand-in for the skin-support AppCompat delegate (library not served): one plain AppCompatDelegate per activity.
package androidx.appcompat.app;

import android.app.Activity;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each activity the delegate AppCompatDelegate.create makes, and the same one on every
 * call (AppCompatActivity asks for its delegate many times). Entries of destroyed activities are
 * dropped on the next call.
 */
public class SkinAppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl() {
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        synchronized (DELEGATES) {
            Iterator<Map.Entry<Activity, AppCompatDelegate>> it = DELEGATES.entrySet().iterator();
            while (it.hasNext()) {
                Activity key = it.next().getKey();
                if (key != null && key != activity && key.isDestroyed()) {
                    it.remove();
                }
            }
            AppCompatDelegate delegate = DELEGATES.get(activity);
            if (delegate == null) {
                delegate = AppCompatDelegate.create(activity, callback);
                DELEGATES.put(activity, delegate);
            }
            return delegate;
        }
    }
}
