/*
 * Stand-in for the desugar runtime that older Android builds put beside the app: on this Java the
 * plain Throwable method does the work.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
