package build;

/**
 * Compile-time constants are inlined into the classes that use them, so changing a value needs
 * those classes recompiled.
 */
public final class BuildInfo {
      public static final boolean DEBUG = false;

    // Package name
    public static final String PACKAGE_NAME ="com.huawei.secure.android.common.base";
    @Deprecated
    public static final String DEPRECATED_PACKAGE_NAME ="com.huawei.secure.android.common.base";

    // Build type: debug, release, ...
    public static final String BUILD_TYPE ="release";

    // Build flavor
    public static final String FLAVOR ="";

    // Build version code
    public static final int VERSION_CODE = 10200303;

    // Build version name
    public static final String VERSION_NAME = "1.2.0.303";
}
