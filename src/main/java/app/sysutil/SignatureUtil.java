/*
 * Hashes an installed package's signing certificate with SHA1 through the platform MessageDigest.
 * getSignatureHash looks the package up through PackageLookup with GET_SIGNATURES, and getDigest
 * supplies the digest. Either method can return null.
 */
package app.sysutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.pkg.PackageLookup;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper for hashing package signatures.
 */
public class SignatureUtil {

    /**
     * This method doesn't work with packages which have two or more signatures
     */
    @Deprecated
    public static byte[] getSignatureHash(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = PackageLookup.getInstance(context).getPackageInfo(
                packageName, PackageManager.GET_SIGNATURES);
        // No signatures, or more than one, gives null rather than a hash.
        if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
            return null;
        }
        MessageDigest md = getDigest("SHA1");
        // SHA1 over the single signature's bytes gives a 20-byte array, or null if no digest was
        // obtained.
        return md != null ? md.digest(packageInfo.signatures[0].toByteArray()) : null;
    }

    public static MessageDigest getDigest(String algorithm) {
        // The lookup is tried twice. NoSuchAlgorithmException is swallowed each time, so an
        // unknown algorithm ends in null rather than an exception.
        for (int i=0; i<2; i++) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                if (md != null) {
                    return md;
                }
            }
            catch (NoSuchAlgorithmException e) {
                // ignore
            }
        }
        return null;
    }
}
