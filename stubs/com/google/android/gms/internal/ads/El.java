/*
 * Stand-in for the Google Mobile Ads internal base that Il extends, which no registry here
 * serves: a writer of a throwable's trace.
 */
package com.google.android.gms.internal.ads;

import java.io.PrintWriter;

abstract class El {
    public abstract void a(Throwable th, PrintWriter printWriter);
}
