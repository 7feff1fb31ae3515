package config;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misavik.nianhua";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavors_release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";

  //自定义
  public static final boolean LOG_ENABLED = false;

}
