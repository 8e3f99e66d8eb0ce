/*
 * Sends error lines to the Android log.
 */
package com.dravetro.travelguide;

import android.util.Log;

public final class Logger {

    /**
     * Writes one error line tagged with the class's simple name.
     */
    public static void Log(Class<?> clazz, String method, String message, String detail) {
        // message and detail are joined with no separator between them.
        Log.e(clazz.getSimpleName(), method + ": " + message + detail);
    }
}
