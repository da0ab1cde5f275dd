package com.calnorix.mutantcreatures_mod;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calnorix.mutantcreatures_mod";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1124;
  public static final String VERSION_NAME = "Ver1.124";
}
