package com.qn.device.out;

/**
 * A firmware image and its version, for a WiFi or user-slot scale to upgrade to.
 */
public class QNBleOTAConfig {
    private byte[] OTAData;
    private int OTAVer;

    public byte[] getOTAData() {
        return OTAData;
    }

    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }
}
