package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

public interface QNBleKitchenDataListener {
    /**
     * @param weight in grams
     */
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    /**
     * @param state the connection state, as android.bluetooth.BluetoothProfile gives it
     */
    void onBleKitchenConnectState(QNBleKitchenDevice device, int state);

    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
