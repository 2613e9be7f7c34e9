package com.pelvolin.lifebubble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvolin.lifebubble";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 65006000;
  public static final String VERSION_NAME = "65.6";
}
