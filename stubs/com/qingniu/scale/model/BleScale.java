// Stand-in for the maker's scale model: the scale that a connection is started for. Plain data.
package com.qingniu.scale.model;

public class BleScale {
    private String mac;
    private String modelId;
    private int algorithm;
    private int scaleCategory;
    private WSPWiFIInfo wspWiFIInfo;
    private WspOTAInfo wspOTAInfo;
    private boolean resistanceDisrupt;
    private boolean supportWSPEight;
    private boolean supportBow;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean supportWSPReadSN;
    private boolean supportWSPReadDeviceInfo;
    private String longitude;
    private String latitude;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public WSPWiFIInfo getWspWiFIInfo() {
        return wspWiFIInfo;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public WspOTAInfo getWspOTAInfo() {
        return wspOTAInfo;
    }

    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) {
        this.wspOTAInfo = wspOTAInfo;
    }

    public void setResistanceDisrupt(boolean resistanceDisrupt) {
        this.resistanceDisrupt = resistanceDisrupt;
    }

    public boolean isSupportWSPEight() {
        return supportWSPEight;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        this.supportWSPEight = supportWSPEight;
    }

    public void setSupportBow(boolean supportBow) {
        this.supportBow = supportBow;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public void setSupportWSPReadSN(boolean supportWSPReadSN) {
        this.supportWSPReadSN = supportWSPReadSN;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
