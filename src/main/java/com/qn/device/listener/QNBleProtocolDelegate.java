package com.qn.device.listener;

/**
 * Implemented by an app that runs its own BLE link: QNBleProtocolHandler writes to the scale
 * through it.
 */
public interface QNBleProtocolDelegate {
    void writeCharacteristicValue(String serviceUUID, String characteristicUUID, byte[] data);
}
