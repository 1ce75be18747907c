package com.calvotor.f2fextension;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvotor.f2fextension";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nativeclazz";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.0.1";
  public static final String PremiumPackageId = "com.calvotor.afterburner";
  public static final String MAIN_CLASS_NAME = "com.calvotor.afterburnerclimax.AfterBurnerClimax";
  public static final String USE_UNITY_ADS = "0";
  public static final String USE_MOPUB = "1";
  public static final String USE_IRONSOURCE = "0";
}
