package org.lansaza.lib;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

/**
 * Wrapper over {@link android.util.Log} which allows configuring
 * log levels and knows how to deal with long tags.
 * <p>
 * Java programmers may also just call {@link #tagFor(Class)} to log with
 * simple class names.
 * <p>
 * Configure it with {@link #configure(String, String, int)}.
 */
public class AppLog {

    // Tags longer than this are truncated
    private static final int maxTagLength = 23;

    private static int logLevel = Log.DEBUG;
    private static String tagPrefix = "";
    private static String loggableTag = "";

    // Protected so that Logger and KLog, the other names callers use for this facility, can
    // extend it.
    protected AppLog() { }

    /**
     * Initializes logging facility with the given prefix added to tags
     * @param loggableTag the tag checked with {@link android.util.Log#isLoggable(String, int)}
     * @param tagPrefix the prefix to add to all tags
     * @param logLevel the minimum level to print
     */
    public static void configure(String loggableTag, String tagPrefix, int logLevel) {
        AppLog.tagPrefix = tagPrefix;
        AppLog.loggableTag = loggableTag;
        setLogLevel(logLevel);
    }

    /**
     * Sets the current log level
     *
     * @param logLevel acceptable are {@link android.util.Log#VERBOSE} ... {@link android.util.Log#ERROR}
     */
    public static void setLogLevel(int logLevel) {
        AppLog.logLevel = logLevel;
    }

    /**
     * Prepares and returns a tag for logging given the current prefix.
     *
     * @param tag a string without a prefix.
     * @return the same tag with the app prefix fused.
     */
    @NonNull
    private static String prefixedTag(String tag) {
        // Keeps one character less than the limit, e.g. a 30-character tag becomes its first 22
        // characters before the prefix is added.
        if (tag.length() > maxTagLength) {
            tag = tag.substring(0, maxTagLength - 1);
        }
        return tagPrefix + tag;
    }

    public static void error(String tag, String message) {
        // Errors and warnings get caller frames appended, which is non-empty only at VERBOSE
        // level.
        logAt(Log.ERROR, tag, message + callerInfo());
    }

    public static void warn(String tag, String message) {
        logAt(Log.WARN, tag, message + callerInfo());
    }

    public static void info(String tag, String message) {
        logAt(Log.INFO, tag, message);
    }

    public static void verboseFormatted(String tag, String message, Object... params) {
        // Checking the level first skips the cost of String.format when the message would be
        // dropped.
        if (isVerboseEnabled()) {
            logFormatted(Log.VERBOSE, tag, message, params);
        }
    }

    public static void debugFormatted(String tag, String message, Object... params) {
        if (isDebugEnabled()) {
            logFormatted(Log.DEBUG, tag, message, params);
        }
    }

    public static void infoFormatted(String tag, String message, Object... params) {
        logFormatted(Log.INFO, tag, message, params);
    }

    public static void warnWithCause(String tag, String message, Throwable error) {
        log(Log.WARN, tag, message + callerInfo(), error);
    }

    public static void errorWithCause(String tag, String message, Throwable error) {
        log(Log.ERROR, tag, message + callerInfo(), error);
    }

    private static void logAt(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable error) {
        // Prints when the configured level allows it, or when the platform flag for loggableTag
        // enables this level, so either can turn output on.
        if (logLevel <= level || Log.isLoggable(loggableTag, level)) {
            Log.println(level, tag, msg);
            if (error != null) {
                Log.println(level, tag, Log.getStackTraceString(error));
            }
        }
        // INFO and above are also passed to Crashlytics whether or not they were printed; any
        // exception there is swallowed so logging never throws to the caller.
        if (level >= Log.INFO) {
            try {
                String lvl = levelLetter(level);
                FirebaseCrashlytics.getInstance().log(lvl + "/" + tag + " " + msg);
            } catch (Exception ignored) {
            }
        }

    }

    private static void logFormatted(int level, String tag, String message, Object... params) {
        try {
            // Locale.US keeps number formatting independent of the device locale, e.g. 1.5 never
            // becomes 1,5.
            String msg = String.format(Locale.US, message, params);
            logAt(level, tag, msg);
        } catch (Exception e) {
            // A bad pattern or argument mismatch becomes a warning instead of an exception in the
            // caller.
            warnWithCause("KLOG","Format error", e);
        }
    }

    @NonNull
    public static String callerInfo() {
        // Walking the stack is costly, so it only happens at VERBOSE level.
        if (logLevel==Log.VERBOSE) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            // Frames run from index max(0, length-4) up to min(8, length); with 10 frames that is
            // indices 6 and 7.
            int loopSize = Math.min(8, stackTrace.length);
            int start = Math.max(0, stackTrace.length - 4);
            for (int i = start; i < loopSize; i++) {
                sb.append(stackTrace[i].getFileName());
                sb.append(":");
                sb.append(stackTrace[i].getLineNumber());
                if (i != loopSize - 1) {
                    sb.append(", ");
                }
            }
            // Drops ".java" so entries read like "Foo:42".
            return " ["+sb.toString().replaceAll("\\.java", "")+"]";
        }
        return "";
    }

    public static boolean isDebugEnabled() {
        return logLevel <= Log.DEBUG;
    }

    public static boolean isVerboseEnabled() {
        return logLevel <= Log.VERBOSE;
    }

    private static String levelLetter(int level) {
        switch (level) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            case Log.ASSERT: return "A";
        }
        return "?";
    }

    /**
     * Java programmers can use this method to generate a simple tag to log with.
     *
     * @param javaClass a class or null.
     * @return the simple class name, prefixed with {@link #tagPrefix} or an empty string, if no class was given.
     */
    @NonNull
    public static String tagFor(@Nullable Class javaClass) {
        // A null class gives an empty tag rather than a prefixed one.
        return (javaClass != null) ? prefixedTag(javaClass.getSimpleName()) : "";
    }

    /** Logs a message at VERBOSE level. */
    public static void v(String tag, String message) {
        logAt(Log.VERBOSE, tag, message);
    }

    /** Logs a message at VERBOSE level. */
    public static void trace(String tag, String message) {
        logAt(Log.VERBOSE, tag, message);
    }

    /** Logs a message at DEBUG level. */
    public static void d(String tag, String message) {
        logAt(Log.DEBUG, tag, message);
    }

    /** Logs a message at DEBUG level. */
    public static void debug(String tag, String message) {
        logAt(Log.DEBUG, tag, message);
    }

    /** Logs a message at DEBUG level. */
    public static void log(String tag, String message) {
        logAt(Log.DEBUG, tag, message);
    }

    /** Logs a message and the error's stack trace at DEBUG level. */
    public static void debugError(String tag, String message, Throwable error) {
        log(Log.DEBUG, tag, message, error);
    }

    /** Logs a message at ASSERT level, for failures the app does not survive. */
    public static void fatal(String tag, String message) {
        logAt(Log.ASSERT, tag, message + callerInfo());
    }
}
