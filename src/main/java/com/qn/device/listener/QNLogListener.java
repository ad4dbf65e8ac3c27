/*
 * Receives log output as plain strings, one string per call.
 */
package com.qn.device.listener;

public interface QNLogListener {
    void onLog(String log);
}
