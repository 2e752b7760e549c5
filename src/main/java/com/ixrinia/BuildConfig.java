package com.ixrinia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixrinia";
  public static final String BUILD_TYPE = "release";
  public static final String APP_FOLDER = "zalberel";
  public static final String BASE_LINK_URL = "https://link.example";
  public static final String SECRET_ENC_STRING = "qwozPhE/2CgLpNDpFL70pYQwIXV57jJhAF+U1C8yPW+5dP8GFfslPbGvTFla2pkz";
  public static final String API_URL = "https://api.example:20443";
  public static final String HEX_HEADER_CONSUMER = "9925348C42E2D46F5B9F364E834DE10F";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR = "productionTelrarex";
}
