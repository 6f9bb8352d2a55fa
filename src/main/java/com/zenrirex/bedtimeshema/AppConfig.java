/*
 * Holds compile-time settings: logging switches that follow DEBUG, identifiers for analytics and
 * push registration, and the database name, version and authority.
 */
package com.zenrirex.bedtimeshema;

public class AppConfig {

  // DEVELOPMENT kill switches.
  public static final boolean DEBUG = false;
  /**
   * ERROR and WARN track DEBUG, so one flag switches all three.
   */
  public static final boolean ERROR = DEBUG;
  public static final boolean WARN = DEBUG;
  public static final int LOGLEVEL = 0;

  public static final String APP_TAG = "SHEMA";

  public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
  public static final String GCM_APP_TYPE = "bedtime-shema-android";

  // database table info
  public static final int DB_VERSION = 1;
  public static final String DB_AUTHORITY = "com.zenrirex.shema";
  public static final String DB_ID = "shema";
  public static final String[] DB_SQL_PREFIXS = {
      };

  public static final int mainContainer = R.id.mainContainer;

}
