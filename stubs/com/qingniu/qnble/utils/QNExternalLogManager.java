// Stand-in for the maker's holder of the external log listener.
package com.qingniu.qnble.utils;

public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();
    private volatile QNExternalLogListener listener;

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.listener = listener;
    }

    public QNExternalLogListener getQnExternalLogListener() {
        return listener;
    }
}
