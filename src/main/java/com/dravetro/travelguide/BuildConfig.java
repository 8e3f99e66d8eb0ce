package com.dravetro.travelguide;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravetro.paphos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "paphos";
  public static final int VERSION_CODE = 507;
  public static final String VERSION_NAME = "3.207";
}
