package com.mitazo.uwr6.demo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.mitazo.uwr6.demo";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEMO_MODE = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
