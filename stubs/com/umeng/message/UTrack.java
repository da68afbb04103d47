// Stand-in for the Umeng push SDK (not served): message click statistics, as a no-op.
package com.umeng.message;

import com.umeng.message.entity.UMessage;

/**
 * Reports push message clicks. Nothing is reported here.
 */
public class UTrack {

    private static final UTrack INSTANCE = new UTrack();

    private UTrack() {
    }

    public static UTrack getInstance() {
        return INSTANCE;
    }

    public void trackMfrPushMsgClick(UMessage message) {
    }
}
