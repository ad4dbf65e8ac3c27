// Stand-in for the maker's firmware upgrade model. Plain data.
package com.qingniu.scale.model;

public class WspOTAInfo {
    private byte[] OTAData;
    private int OTAVer;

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
