/*
 * Wraps the PackageManager of the given context so callers can look up installed packages; each
 * getInstance call builds a new wrapper, and each lookup passes straight to the manager.
 */
package app.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up installed packages through the context's PackageManager.
 */
public class PackageLookup {

    private final PackageManager packageManager;

    private PackageLookup(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public static PackageLookup getInstance(Context context) {
        return new PackageLookup(context.getPackageManager());
    }

    /**
     * Throws NameNotFoundException when no package of that name is installed; flags pick the extra
     * fields the PackageInfo carries.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
