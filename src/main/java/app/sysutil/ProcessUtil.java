/*
 * Gets the current process name by reading /proc/<pid>/cmdline once, then caches the name and the
 * pid in static fields. If reading fails with an IOException, the name stays null and the next
 * call tries again.
 */
package app.sysutil;

import android.os.Process;
import android.os.StrictMode;

import app.util.Preconditions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Utilities for detecting the current process name.
 */
public class ProcessUtil {

    @Nullable
    private static String processName;
    private static int cachedPid;

    public static String getProcessName() {
        if (processName == null) {
            int pid = cachedPid;
            // simple caching, multi threaded use will do duplicate work at worst
            if (pid == 0) {
                cachedPid = pid = Process.myPid();
            }
            // A pid that is not positive skips the read, and null is returned.
            if (pid > 0) {
                BufferedReader in = null;
                try {
                    final String filename = "/proc/" + pid + "/cmdline";
                    // Disk reads are allowed on this thread only while the file is opened. The
                    // finally block restores the previous policy even if opening fails.
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        in = new BufferedReader(new FileReader(filename));
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                    String line = in.readLine();
                    // trim removes every leading and trailing character at or below space,
                    // including NUL padding. An empty file makes readLine return null, which
                    // checkNotNull rejects.
                    processName = Preconditions.checkNotNull(line).trim();
                } catch (IOException exc) {
                    // ignore it
                } finally {
                    IoUtil.closeQuietly(in);
                }
            }
        }
        return processName;
    }
}
