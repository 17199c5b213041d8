/*
 * Writes the throwable's stack trace, including any causes, to the PrintWriter.
 */
package com.google.android.gms.internal.ads;

import java.io.PrintWriter;

final class Il extends El {
    @Override
    public final void a(Throwable th, PrintWriter printWriter) {
        th.printStackTrace(printWriter);
    }
}
