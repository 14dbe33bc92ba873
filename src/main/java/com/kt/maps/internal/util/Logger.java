/*
 * Wraps android.util.Log. d and e fill placeholders from their arguments in order. v logs the
 * message unchanged.
 */
package com.kt.maps.internal.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging to {@link Log}. Each "{}" (or "%d") in a message takes the next argument; a Throwable
 * left over as the last argument is logged as the exception.
 */
public final class Logger {

    /**
     * Matches either the literal "{}" or "%d".
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\}|%d");

    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void d(Class<?> clazz, String message, Object... args) {
        log(Log.DEBUG, clazz.getSimpleName(), message, args);
    }

    public static void e(String tag, String message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    private static void log(int priority, String tag, String message, Object[] args) {
        Matcher matcher = PLACEHOLDER.matcher(message);
        StringBuffer text = new StringBuffer();
        int used = 0;
        // Stops when placeholders or arguments run out. For example, "a {} b {}" with the single
        // argument 5 logs "a 5 b {}". quoteReplacement keeps $ and \ in an argument literal.
        while (matcher.find() && used < args.length) {
            matcher.appendReplacement(text, Matcher.quoteReplacement(String.valueOf(args[used++])));
        }
        matcher.appendTail(text);
        // A last Throwable counts only if no placeholder used it. For example, "x {}" with (1, ex)
        // logs "x 1" followed by ex's stack trace.
        if (used < args.length && args[args.length - 1] instanceof Throwable) {
            text.append('\n').append(Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        Log.println(priority, tag, text.toString());
    }
}
