// Stand-in for the maker's logging: prints to android.util.Log; logAndWrite and error also hand the line to the external listener.
package com.qingniu.qnble.utils;

import android.util.Log;

public class QNLogUtils {
    private static final String TAG = "QNSdk";

    public static void log(String... msgs) {
        Log.d(TAG, String.join(" ", msgs));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write(tag + " " + msg);
    }

    public static void logAndWrite(String tag, String... msgs) {
        String line = String.join(" ", msgs);
        Log.i(tag, line);
        write(tag + " " + line);
    }

    public static void companyLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    private static void write(String line) {
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(line);
        }
    }
}
