// Stand-in for the skin-support library (not served): the stored name of the loaded skin.
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the current skin name in shared preferences once SkinCompatManager has been given the
 * application; before that it is kept in memory only. The default skin's name is "".
 */
public class SkinPreference {

    private static final String FILE_NAME = "skin_support_meta_data";
    private static final String KEY_SKIN_NAME = "skin-name";

    private static final SkinPreference INSTANCE = new SkinPreference();

    private SharedPreferences preferences;
    private String skinName = "";

    private SkinPreference() {
    }

    /**
     * Called by SkinCompatManager.withoutActivity; loads the name saved by an earlier run.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE.preferences == null && context != null) {
            INSTANCE.preferences = context.getApplicationContext()
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            INSTANCE.skinName = INSTANCE.preferences.getString(KEY_SKIN_NAME, "");
        }
    }

    public static SkinPreference getInstance() {
        return INSTANCE;
    }

    public synchronized String getSkinName() {
        return skinName;
    }

    public synchronized SkinPreference setSkinName(String name) {
        skinName = name == null ? "" : name;
        if (preferences != null) {
            preferences.edit().putString(KEY_SKIN_NAME, skinName).apply();
        }
        return this;
    }
}
