package com.ralrevio.wsm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.ralrevio.wsm";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 1L;
  public static final String VERSION_NAME = "0.86.0";

  public static final String API_URL_STAGING = "https://api-staging.service.example/";
  public static final String API_URL_PROD = "https://api.service.example/";

  public static final String PLUGIN_VERSION = "0.86.0";
}
