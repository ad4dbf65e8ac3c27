package com.qn.device.listener;

public interface QNResultCallback {
    /**
     * @param code a CheckStatus code, 0 for OK
     * @param msg  its message
     */
    void onResult(int code, String msg);
}
