package com.taltator.addapptr.module;

import android.util.Log;

/**
 * The SDK's log. Its level follows the tag: 'adb shell setprop log.tag.AATKit VERBOSE' shows all.
 */
public class Logger {

    public static final String TAG = "AATKit";

    public static boolean isLoggable(int level) {
        // The level is set per tag, so every SDK message shares one switch.
        return Log.isLoggable(TAG, level);
    }

    public static void w(Object source, String message) {
        Log.w(TAG, prefix(source) + message);
    }

    public static void log(Object source, String message) {
        Log.d(TAG, prefix(source) + message);
    }

    /**
     * A message is prefixed with its source: a name given as a String, or the class of the object.
     */
    private static String prefix(Object source) {
        if (source == null) {
            return "";
        }
        // A String names itself, so "AATKit" gives "AATKit: message". A Placement gives
        // "Placement: message", and null adds nothing.
        return (source instanceof String ? source : source.getClass().getSimpleName()) + ": ";
    }
}
