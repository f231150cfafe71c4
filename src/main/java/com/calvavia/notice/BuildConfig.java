package com.calvavia.notice;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvavia.notice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "incheon";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "20";
  // Fields from product flavor: incheon
  public static final String appBuildType = "인천개인 공지앱";
}
