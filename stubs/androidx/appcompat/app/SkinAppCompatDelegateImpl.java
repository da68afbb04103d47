// Stand-in for the skin-support AppCompat delegate (library not served): AppCompat's delegate that also skins inflated views.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * Gives each activity one delegate, the same on every call (AppCompatActivity asks for its
 * delegate many times). Entries of destroyed activities are dropped on the next call.
 * Layout inflation goes through createView, as in the library: a view whose layout gives it a
 * text colour or background resource is made here (AppCompat's view, or the tag's class) and
 * skinned through SkinCompatHelper; the skin widgets skin themselves.
 */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {

    private static final Map<Activity, AppCompatDelegate> DELEGATES = new WeakHashMap<>();
    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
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
                delegate = new SkinAppCompatDelegateImpl(activity, callback);
                DELEGATES.put(activity, delegate);
            }
            return delegate;
        }
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.createView(parent, name, context, attrs);
        if (!SkinCompatHelper.isSkinnable(attrs)) {
            return view;
        }
        if (view == null) {
            view = createViewFromTag(name, context, attrs);
        }
        if (view != null && !(view instanceof SkinCompatSupportable)) {
            new SkinCompatHelper(view, attrs).watch();
        }
        return view;
    }

    /** Null leaves the view to the LayoutInflater, unskinned. */
    private static View createViewFromTag(String name, Context context, AttributeSet attrs) {
        String[] prefixes = name.indexOf('.') == -1 ? CLASS_PREFIXES : new String[]{""};
        for (String prefix : prefixes) {
            try {
                return (View) Class.forName(prefix + name, false, context.getClassLoader())
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        }
        return null;
    }
}
