// Stand-in for the Umeng Huawei push channel (not served): registration is a no-op.
package org.android.agoo.huawei;

import android.content.Context;

/**
 * Vendor push channel registration. There is no vendor channel here, so it does nothing.
 */
public class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
    }
}
