package com.zenrotro.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zenrotro.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm64-v8a";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "4.0";
}
