// Stand-in for the Umeng OPPO push channel (not served): registration is a no-op.
package org.android.agoo.oppo;

import android.content.Context;

/**
 * Vendor push channel registration. There is no vendor channel here, so it does nothing.
 */
public class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
