package cn.belrimex.app4parents;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.belrimex.app4parents";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "4.5.1";
}
