/*
 * Thin wrappers over android.util.Log; print logs at debug level under the fixed tag "Logger".
 */
package common;

import android.util.Log;

/**
 * The app's log, written to android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String msg) {
        Log.d("Logger", msg);
    }
}
