/*
 * Adds five plain fields to the inherited settings, with no checks. The coordinates and the data
 * URL are kept as strings exactly as given, and each flag defaults to false.
 */
package com.qn.device.out;

/**
 * connectWspDevice's settings: those of QNUserScaleConfig plus display, heart rate, location and
 * data URL settings of WiFi scales.
 */
public class QNWspConfig extends QNUserScaleConfig {
    private boolean hideWeight;
    private boolean closeHeartRate;
    /**
     * Kept as text; nothing in this class parses it or checks its range.
     */
    private String longitude;
    private String latitude;
    private String dataUrl;

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }
}
