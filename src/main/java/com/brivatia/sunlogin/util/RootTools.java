package com.brivatia.sunlogin.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Root detection: whether an su binary is present and whether this app is granted root.
 */
public class RootTools {
    private static final String TAG = "SunloginClient";

    /**
     * Places where su binaries are usually installed.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/vendor/bin/su"
    };

    /**
     * How long the su prompt may take before the request counts as refused.
     */
    private static final long ROOT_REQUEST_TIMEOUT_SECONDS = 30;

    /**
     * Root state of the phone. getStatus gives the numeric value older screens switch on.
     */
    public enum PhoneRootStatus {
        /**
         * Not checked yet.
         */
        STATUS_UNKNOWN(-1),
        /**
         * No su binary: the phone is not rooted.
         */
        STATUS_NOT_ROOT(0),
        /**
         * Rooted, but root was refused to this app (or the prompt timed out).
         */
        STATUS_NO_PERMISSION(2),
        /**
         * Root granted.
         */
        STATUS_ROOT_PERMISSION(4);

        private final int status;

        PhoneRootStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * True when an su binary is present on the device.
     */
    public static boolean isRootAvailable() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs "id" through su and checks for uid 0. The first call may show the root manager's
     * prompt and blocks until it is answered or times out, so call it off the main thread.
     */
    public static boolean haveRootPermission() {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("id\n");
            os.writeBytes("exit\n");
            os.flush();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            boolean finished = BuildConfig.hasOreo()
                    ? process.waitFor(ROOT_REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    : process.waitFor() >= 0;
            return finished && line != null && line.contains("uid=0");
        } catch (Exception e) {
            LogUtil.i(TAG, "[RootTools] haveRootPermission fail: " + e.getMessage());
            return false;
        } finally {
            CloseUtils.closeQuietly(os, reader);
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Checks presence first and asks for root only on a rooted phone. Blocking, see
     * haveRootPermission.
     */
    public static PhoneRootStatus checkRootPermission() {
        if (!isRootAvailable()) {
            return PhoneRootStatus.STATUS_NOT_ROOT;
        }
        return haveRootPermission() ? PhoneRootStatus.STATUS_ROOT_PERMISSION : PhoneRootStatus.STATUS_NO_PERMISSION;
    }

    public static boolean isRootPermission(PhoneRootStatus status) {
        return status == PhoneRootStatus.STATUS_ROOT_PERMISSION;
    }
}
