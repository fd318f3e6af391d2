package com.norlara.PushCall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norlara.PushCall";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.5.5";
  public static final int VERSION_CODE = 10;
}
