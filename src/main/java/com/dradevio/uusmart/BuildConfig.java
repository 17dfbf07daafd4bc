package com.dradevio.uusmart;

/**
 * 自动生成类，编译后获取对应参数；
 * 一般用于获取version、是否debug、build type，FLAVOR等
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dradevio.uusmart";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0.0";
  public static final String BUILD_TYPE = "release";
  public static final String HOST = "https://config.delivery.example/DriverAPP/AbridgedUrl.json";
  public static final String HTTPDNS = "1000";
  public static final boolean LOG_DEBUG = false;
}
