/*
 * Builds a snapshot of a kitchen scale from one scan result. Address, name and signal strength
 * come from the result, and the model id, weight and steady flag come from the advertisement
 * bytes. Whether the scale can be connected is decided by the caller and passed in, not read from
 * the bytes.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A kitchen scale (type 101 connects, 123 only broadcasts), with the weight that its advertisement carries.
 */
public class QNBleKitchenDevice {
    private String mac;
    private String name;
    private int rssi;
    private String modeId;
    private double weight;
    private boolean steady;
    private boolean supportConnect;

    /**
     * Reads a complete advertisement (ScanResultChecker.isValid). Weight is in 0.1 g.
     */
    public void buildData(ScanResult result, boolean supportConnect) {
        byte[] data = ScaleBleUtils.getScaleData(result);
        mac = result.getDevice().getAddress();
        name = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
        modeId = String.format("%02X%02X", data[4] & 0xFF, data[5] & 0xFF);
        // Bytes 6 and 7 form a big-endian unsigned count of 0.1 g: 0x04 0xD2 is 1234, which gives
        // 123.4 g, and the ceiling is 6553.5 g.
        weight = (((data[6] & 0xFF) << 8) | (data[7] & 0xFF)) / 10.0;
        // Any value other than 1 reads as not steady.
        steady = data[8] == 1;
        this.supportConnect = supportConnect;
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

    public String getModeId() {
        return modeId;
    }

    /** In grams. */
    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }

    public boolean isSupportConnect() {
        return supportConnect;
    }
}
