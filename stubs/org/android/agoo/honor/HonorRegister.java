// Stand-in for the Umeng Honor push channel (not served): registration is a no-op.
package org.android.agoo.honor;

import android.content.Context;

/**
 * Vendor push channel registration. There is no vendor channel here, so it does nothing.
 */
public class HonorRegister {

    private HonorRegister() {
    }

    public static void register(Context context) {
    }
}
