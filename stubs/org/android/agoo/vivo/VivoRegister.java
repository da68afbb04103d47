// Stand-in for the Umeng vivo push channel (not served): registration is a no-op.
package org.android.agoo.vivo;

import android.content.Context;

/**
 * Vendor push channel registration. There is no vendor channel here, so it does nothing.
 */
public class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
    }
}
