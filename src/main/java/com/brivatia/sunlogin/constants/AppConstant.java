package com.brivatia.sunlogin.constants;

import com.brivatia.sunlogin.service.R;

/**
 * Fixed tables of the UI.
 */
public class AppConstant {
    /**
     * Choices of the access-password refresh dialog, indexed by the engine's refresh frequency:
     * 0 never (fixed password), 1 once a day, 2 after every remote session (see
     * MainUIView.refreshFastCodePassword).
     */
    public static final int[] refreshFrequency = {
            R.string.pwd_refresh_frequency_never,
            R.string.pwd_refresh_frequency_daily,
            R.string.pwd_refresh_frequency_every_session
    };

    /**
     * Short label of the current refresh frequency, same indexes.
     */
    public static final int[] refreshType = {
            R.string.pwd_refresh_type_never,
            R.string.pwd_refresh_type_daily,
            R.string.pwd_refresh_type_every_session
    };
}
