package com.gallavik.android.hce.calypso;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gallavik.android.hce.calypso";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 805;
  public static final String VERSION_NAME = "805";
}
