/*
 * Static pass-throughs to Android tracing; each beginTrace needs a later endTrace on the same
 * thread.
 */
package app.trace;

import android.os.Trace;

public final class TraceSection {

    public static void endTrace() {
        Trace.endSection();
    }

    public static void beginTrace(String tag) {
        Trace.beginSection(tag);
    }
}
