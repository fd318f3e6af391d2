package com.norlara.api.sip;

/**
 * Logging with a level, as pjsip counts them: 1 error, 2 warning, 3 info, 4 debug, 5 trace.
 * The same level is handed to the stack's own log config.
 */
public class Log {
    private static int mLogLevel = 1;

    public static void setLogLevel(int level) {
        mLogLevel = level;
    }

    public static int getLogLevel() {
        return mLogLevel;
    }

    public static void d(String tag, String msg) {
        if (mLogLevel >= 4) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mLogLevel >= 1) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (mLogLevel >= 1) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
