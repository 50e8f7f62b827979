package com.melnodex.duonewslib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melnodex.duonewslib";
  public static final String BUILD_TYPE = "release";
}
