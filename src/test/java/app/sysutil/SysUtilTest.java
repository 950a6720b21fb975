/*
 * Checks two system helpers under Robolectric. The signature test installs fake packages with
 * zero, one and two signatures and expects a SHA-1 digest only for exactly one signature, null
 * otherwise. The process test starts a real process and expects the name read for its pid.
 */
package app.sysutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SysUtilTest {

    /**
     * Registers the package with the shadow PackageManager; with no signatures given, the varargs
     * array is empty, not null.
     */
    private static void install(Context context, String packageName, Signature... signatures) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void signatureHashIsTheSha1OfASingleSignature() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Signature signature = new Signature(new byte[] {1, 2, 3});
        install(context, "one.signature", signature);
        install(context, "no.signature");
        install(context, "two.signatures", signature, new Signature(new byte[] {4}));

        // The expected digest is computed over the same three bytes the signature holds, so no
        // digest value is written into the test.
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest(new byte[] {1, 2, 3}),
                SignatureUtil.getSignatureHash(context, "one.signature"));
        assertNull(SignatureUtil.getSignatureHash(context, "no.signature"));
        assertNull(SignatureUtil.getSignatureHash(context, "two.signatures"));
    }

    @Test
    public void processNameIsReadForTheGivenPid() throws Exception {
        // A real sleep process gives a live pid whose name can be read; that pid is handed to the
        // shadow so ProcessUtil looks it up.
        final Process sleeper = new ProcessBuilder("sleep", "30").start();
        try {
            ShadowProcess.setPid((int) sleeper.pid());
            assertTrue(ProcessUtil.getProcessName(), ProcessUtil.getProcessName().startsWith("sleep"));
        } finally {
            // Destroyed in finally so a failed assertion still ends the 30-second sleep.
            sleeper.destroy();
        }
    }
}
