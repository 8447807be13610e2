/*
 * Gates Android Log output behind a static on/off switch and a minimum severity, both shared by
 * all callers. When a call passes both gates, it prints a prefixed tag and a message flattened
 * from optional key/value pairs at V, D, I, W or E level. Each print method checks both gates
 * first and returns 0 when the call is suppressed, otherwise the byte count returned by Log.
 */
package com.taobao.sophix.e;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印工具类.
 */

public class e {
    // 是否允许打印日志
    private static boolean logEnabled = true;
    // 默认日志级别，默认info
    private static a logLevel = a.I;

    /**
     * Severities in ascending order; isLoggable compares ordinals, so reordering the constants
     * changes what gets filtered.
     */
    public enum a {
        V,
        D,
        I,
        W,
        E
    }

    public static void a(boolean flag) {
        logEnabled = flag;
    }

    /**
     * Null is ignored and the level stays as it was. The confirmation is logged at info after the
     * assignment, so setting W or E suppresses that very message.
     */
    public static void a(a lv) {
        if (lv != null) {
            logLevel = lv;
            c("LogLevel", "set", "value", lv);
        }
    }

    /**
     * Verbose级别的日志打印.
     *
     * @param tag 日志tag
     * @param msg 原有的日志信息
     * @param kvs key/value形式的额外日志信息
     * @return 日志打印结果
     */
    public static int a(String tag, String msg, Object... kvs) {
        if (logEnabled && isLoggable(a.V)) {
            String mTag = buildTag(tag);
            String mMsg = buildMessage(msg, kvs);
            return Log.v(mTag, mMsg);
        }

        return 0;
    }

    /**
     * Debug级别的日志打印.
     *
     * @param tag 日志tag
     * @param msg 原有的日志信息
     * @param kvs key/value形式的额外日志信息
     * @return 日志打印结果
     */
    public static int b(String tag, String msg, Object... kvs) {
        if (logEnabled && isLoggable(a.D)) {
            String mTag = buildTag(tag);
            String mMsg = buildMessage(msg, kvs);
            return Log.d(mTag, mMsg);
        }

        return 0;
    }

    /**
     * info级别的日志打印.
     *
     * @param tag 日志tag
     * @param msg 原有的日志信息
     * @param kvs key/value形式的额外日志信息
     * @return 日志打印结果
     */
    public static int c(String tag, String msg, Object... kvs) {
        if (logEnabled && isLoggable(a.I)) {
            String mTag = buildTag(tag);
            String mMsg = buildMessage(msg, kvs);
            return Log.i(mTag, mMsg);
        }

        return 0;
    }

    /**
     * Warning级别的日志打印.
     *
     * @param tag 日志tag
     * @param msg 原有的日志信息
     * @param kvs key/value形式的额外日志信息
     * @return 日志打印结果
     */
    public static int d(String tag, String msg, Object... kvs) {
        // Passes kvs as the array it already is, which selects the Throwable overload with a null
        // throwable rather than packing null into the varargs.
        return a(tag, msg, null, kvs);
    }

    public static int a(String tag, String msg, Throwable tr, Object... kvs) {
        if (logEnabled && isLoggable(a.W)) {
            String mTag = buildTag(tag);
            String mMsg = buildMessage(msg, kvs);
            return Log.w(mTag, mMsg, tr);
        }

        return 0;
    }

    /**
     * Error级别的日志打印.
     *
     * @param tag 日志tag
     * @param msg 原有的日志信息
     * @param kvs key/value形式的额外日志信息
     * @return 日志打印结果
     */
    public static int e(String tag, String msg, Object... kvs) {
        return b(tag, msg, null, kvs);
    }

    public static int b(String tag, String msg, Throwable tr, Object... kvs) {
        if (logEnabled && isLoggable(a.E)) {
            String mTag = buildTag(tag);
            String mMsg = buildMessage(msg, kvs);
            return Log.e(mTag, mMsg, tr);
        }

        return 0;
    }

    private static boolean isLoggable(a lv) {
        // With the default level I (ordinal 2), a debug call (ordinal 1) gives 1 >= 2, which is
        // false, so V and D output is dropped until a lower level is set.
        return lv.ordinal() >= logLevel.ordinal();
    }

    private static String buildTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return "Sophix." + tag;
        } else {
            // Null or empty tags are passed on without the prefix.
            return tag;
        }
    }

    private static String buildMessage(String msg, Object... kvs) {
        // Calling with no varargs gives an empty array, not null, so this branch runs only when
        // null is passed explicitly for kvs.
        if (msg == null && kvs == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            sb.append(" ").append(msg);
        }

        if (kvs != null) {
            int i = 0;
            // Consumes keys and values two at a time; e.g. msg "load" and kvs {"k", 1, "x"} yield
            // " load k: 1 x", with the unpaired last item appended bare.
            while (i + 1 < kvs.length) {
                sb.append(" ");
                sb.append(formatPair(kvs[i], kvs[i + 1]));
                i = i + 2;
            }

            if (i == kvs.length - 1) {
                sb.append(" ");
                sb.append(kvs[i]);
            }
        }

        return sb.toString();
    }

    private static String formatPair(Object key, Object value) {
        // Null keys or values print as empty text, so a pair of nulls becomes ": ".
        return (key == null ? "" : key) + ": " + (value == null ? "" : value);
    }
}
