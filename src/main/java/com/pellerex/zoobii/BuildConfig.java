package com.pellerex.zoobii;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pellerex.zoobii.cw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zhuobi_baidu";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "3.1.3";
}
