/*
 * Static logging hooks taking a reporter; the bodies only null-check the exception or message
 * argument and never read the reporter.
 */
package app.ui.base;

import kotlin.jvm.internal.Intrinsics;

public final class Logs {

    public static void logStart(Reporter reporter) {

    }

    public static void logStop(Reporter reporter) {

    }

    public static void logResume(Reporter reporter) {

    }

    public static void logError(Reporter reporter, Exception e) {
        // A null exception throws here, before anything else happens.
        Intrinsics.checkNotNullParameter(e, "e");
    }

    public static void logFlush(Reporter reporter) {

    }

    public static void logInfo(Reporter reporter, String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
    }

    public static void logWarning(Reporter reporter, String msg) {
        Intrinsics.checkNotNullParameter(msg, "message");
    }

}
