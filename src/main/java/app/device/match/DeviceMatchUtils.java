/*
 * Answers yes-or-no questions about the device: whether an API level has reached the common level,
 * and whether a manufacturer string begins with one of a fixed set of names. Every name test goes
 * through nameStartsWith, so each one ignores case, returns false for null and tests a prefix
 * rather than equality. The class holds no state and cannot be instantiated.
 */
package app.device.match;

/**
 * Tests on the API level and on the manufacturer name (Build.MANUFACTURER, case ignored) that
 * DeviceSelectorFactory uses to pick a selector.
 */
public final class DeviceMatchUtils {
    /**
     * From this level on every manufacturer gets the common selectors: the Huawei branch takes
     * no level past 26.
     */
    private static final int COMMON_API_LEVEL = 27;

    /**
     * Private, so the class is only used through its static methods.
     */
    private DeviceMatchUtils() {
    }

    /**
     * The boundary is inclusive: 26 gives false, while 27 or 28 gives true.
     */
    public static boolean isCommonApiLevel(int apiLevel) {
        return apiLevel >= COMMON_API_LEVEL;
    }

    // LG phones report "LGE", so names are tested by their start
    private static boolean nameStartsWith(String manufacturer, String name) {
        // regionMatches with ignoreCase true compares only the first name.length() characters, so
        // longer names still match. A manufacturer shorter than the name gives false instead of
        // throwing.
        return manufacturer != null && manufacturer.regionMatches(true, 0, name, 0, name.length());
    }

    public static boolean isSamsung(String manufacturer) {
        return nameStartsWith(manufacturer, "samsung");
    }

    public static boolean isSony(String manufacturer) {
        return nameStartsWith(manufacturer, "sony");
    }

    public static boolean isHtc(String manufacturer) {
        return nameStartsWith(manufacturer, "htc");
    }

    public static boolean isHuawei(String manufacturer) {
        return nameStartsWith(manufacturer, "huawei");
    }

    public static boolean isOnePlus(String manufacturer) {
        return nameStartsWith(manufacturer, "oneplus");
    }

    public static boolean isAsus(String manufacturer) {
        return nameStartsWith(manufacturer, "asus");
    }

    public static boolean isLenovo(String manufacturer) {
        return nameStartsWith(manufacturer, "lenovo");
    }

    public static boolean isLg(String manufacturer) {
        // As a two-letter prefix, this also matches any other manufacturer name that starts with
        // these two letters.
        return nameStartsWith(manufacturer, "lg");
    }

    public static boolean isMicromax(String manufacturer) {
        return nameStartsWith(manufacturer, "micromax");
    }

    public static boolean isMotorola(String manufacturer) {
        return nameStartsWith(manufacturer, "motorola");
    }

    public static boolean isWiko(String manufacturer) {
        return nameStartsWith(manufacturer, "wiko");
    }

    public static boolean isWileyfox(String manufacturer) {
        return nameStartsWith(manufacturer, "wileyfox");
    }

    public static boolean isZopo(String manufacturer) {
        return nameStartsWith(manufacturer, "zopo");
    }

    public static boolean isZte(String manufacturer) {
        return nameStartsWith(manufacturer, "zte");
    }
}
