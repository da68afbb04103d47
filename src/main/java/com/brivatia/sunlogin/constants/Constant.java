package com.brivatia.sunlogin.constants;

/**
 * File locations of the app.
 */
public class Constant {
    /**
     * Folder of the weekly log files, relative to FileUtil.getFileDirPath() (appended to it as is).
     */
    public static final String mLogPath = "/log";
}
