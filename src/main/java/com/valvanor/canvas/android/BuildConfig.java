package com.valvanor.canvas.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valvanor.canvas.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "72.0";
  public static final int VERSION_CODE = 72;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = Boolean.parseBoolean("false");
}
