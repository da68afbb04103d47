// Stand-in for the Umeng Xiaomi push channel (not served): registration is a no-op.
package org.android.agoo.xiaomi;

import android.content.Context;

/**
 * Vendor push channel registration. There is no vendor channel here, so it does nothing.
 */
public class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
