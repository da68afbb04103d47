package com.brivatia.sunlogin.constants;

/**
 * Folder names handed to StorageFactoryManager.getStoragePath / FileOperationUtils: each names a
 * folder of the app's storage.
 */
public class StorageConstant {
    /** Downloaded files (app update apk, UU Pro firmware, scanned pictures). */
    public static final String DOWNLOAD_PATH = "download";
    /** Pictures the app writes (sensitive app icons before upload). */
    public static final String IMAGE_PATH = "image";
    /** Folder under the public Download folder that exported logs are copied to. */
    public static final String LOG_FILE_DOWNLOAD_PATH = "ClientLog";
}
