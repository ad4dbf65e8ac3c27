// Stand-in for the maker's hook that receives the SDK's written log lines.
package com.qingniu.qnble.utils;

public interface QNExternalLogListener {
    int maxFileSave();

    void onExternalLog(String log);
}
