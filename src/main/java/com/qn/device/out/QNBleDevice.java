package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

import sdk.core.internal.util.ScanResultChecker;

/**
 * A scale found by scanning, read from its advertisement (format in stubs/README.md).
 */
public class QNBleDevice {
    private String mac;
    private String name;
    private int rssi;
    private int deviceType;
    private int scaleCategory;
    private int flags;
    private int defaultAlgorithm;
    private String modeId;

    /**
     * Fills this device from an advertisement and returns it, or null when the advertisement is
     * not a scale's or is incomplete.
     */
    public QNBleDevice buildFromScanRecord(BluetoothDevice device, int rssi, byte[] record) {
        ScanRecord scanRecord = ScanRecord.parseFromBytes(record);
        ScanResult result = new ScanResult(device, scanRecord, rssi);
        if (!ScanResultChecker.isValid(result)) {
            return null;
        }
        byte[] data = ScaleBleUtils.getScaleData(result);
        this.mac = device.getAddress();
        this.name = scanRecord.getDeviceName();
        this.rssi = rssi;
        this.deviceType = data[0] & 0xFF;
        this.scaleCategory = data[1] & 0xFF;
        this.flags = data[2] & 0xFF;
        this.defaultAlgorithm = data[3] & 0xFF;
        this.modeId = String.format("%02X%02X", data[4] & 0xFF, data[5] & 0xFF);
        return this;
    }

    /**
     * Only the model id and mac are known; the other fields keep their defaults.
     */
    public QNBleDevice buildFromModel(String modelId, String mac) {
        this.modeId = modelId;
        this.mac = mac;
        return this;
    }

    private boolean flag(int bit) {
        return (flags & (1 << bit)) != 0;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    public String getModeId() {
        return modeId;
    }

    public boolean isSupportWifi() {
        return flag(0);
    }

    public boolean getOneToOne() {
        return flag(1);
    }

    public boolean isVaScale() {
        return flag(2);
    }

    public boolean isExtendedBroadcast() {
        return flag(3);
    }

    public boolean isSupportEightElectrodes() {
        return flag(4);
    }

    public boolean isSupportBow() {
        return flag(5);
    }

    public boolean isSupportReadSN() {
        return flag(6);
    }

    public boolean isSupportReadDeviceInfo() {
        return flag(7);
    }

    /** Type 110: a scale this SDK no longer connects. */
    public boolean isUnsupportedScale() {
        return deviceType == 110;
    }
}
