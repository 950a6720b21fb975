package app.sysutil;

import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;

/**
 * {@code VERSION_CODES} constant checks.
 */
public final class VersionChecks {

    /**
     * Returns whether API level 14 or higher is installed.
     * Always true.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean isApi14OrLater() {
        return true;
    }

    /**
     * Returns whether API level 18 or higher is installed.
     * Always true.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isApi18OrLater() {
        return true;
    }

    /**
     * Returns whether API level 19 or higher is installed.
     * Always true.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.KITKAT)
    public static boolean isApi19OrLater() {
        return true;
    }

    /**
     * Returns whether API level 20 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isApi20OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Returns whether API level 21 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isApi21OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns whether API level 24 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    public static boolean isApi24OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns whether API level 26 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    public static boolean isApi26OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns whether API level 29 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    public static boolean isApi29OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Returns whether API level 30 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    public static boolean isApi30OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Returns whether API level 31 or higher is installed.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    public static boolean isApi31OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

}
