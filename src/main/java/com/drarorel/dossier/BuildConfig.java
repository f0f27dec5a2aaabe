package com.drarorel.dossier;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarorel.dossier.plus";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 166;
  public static final String VERSION_NAME = "5.46.0";
}
