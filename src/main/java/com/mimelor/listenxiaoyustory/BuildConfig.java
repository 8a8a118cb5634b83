package com.mimelor.listenxiaoyustory;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mimelor.listenxiaoyustory";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhi";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "V0.0.1_20180813_13895";
}
