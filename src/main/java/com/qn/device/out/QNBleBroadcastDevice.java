/*
 * Builds a snapshot of a broadcast-only scale from one scan result. Address, name and signal
 * strength come from the result, while the model id, weight and steady flag come from the scale's
 * advertisement bytes.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A broadcast scale (types 120, 121), with the weight that its advertisement carries.
 */
public class QNBleBroadcastDevice {
    private String mac;
    private String name;
    private int rssi;
    private String modeId;
    private double weight;
    private boolean steady;

    /**
     * Reads a complete advertisement (ScanResultChecker.isValid). Weight is in 0.01 kg.
     */
    public void buildData(Context context, ScanResult result) {
        byte[] data = ScaleBleUtils.getScaleData(result);
        mac = result.getDevice().getAddress();
        name = result.getScanRecord().getDeviceName();
        rssi = result.getRssi();
        // Bytes 4 and 5 become four uppercase hex digits; for example, 0x12 and 0xAB give "12AB".
        modeId = String.format("%02X%02X", data[4] & 0xFF, data[5] & 0xFF);
        // Bytes 6 and 7 form a big-endian unsigned count of 0.01 kg: 0x1D 0x4C is 7500, which
        // gives 75.0 kg, and the largest value is 655.35 kg.
        weight = (((data[6] & 0xFF) << 8) | (data[7] & 0xFF)) / 100.0;
        // Only a byte value of exactly 1 counts as steady.
        steady = data[8] == 1;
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

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }
}
