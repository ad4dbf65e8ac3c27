package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

public interface QNBleConnectionChangeListener {
    /**
     * The code onConnectError gives when the connection timed out.
     */
    int ERROR_CONNECT_TIMEOUT = -1;

    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    /**
     * The scale is ready and measuring can start.
     */
    void onStartInteracting(QNBleDevice device);

    void onConnectError(QNBleDevice device, int errorCode);
}
