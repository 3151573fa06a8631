package com.dalvator.teacher;

/**
 * The build's settings, as an Android build would generate them; written by hand for the Maven
 * build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dalvator.teacher";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 300;
    public static final String VERSION_NAME = "5.11.0";
    /**
     * Whether this build runs on a developer's test device.
     */
    public static final boolean IS_DEV_DEVICE = false;
    /**
     * The backend's base address; the system property "dalvator.server" overrides it. It points at
     * the backend stand-in on this machine.
     */
    public static final String SERVER_URL = "http://127.0.0.1:8089/";
}
