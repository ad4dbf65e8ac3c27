/*
 * Holds two display flags, both false until set; QNUser reads them and reports false for both when
 * it has no config.
 */
package com.qn.device.out;

/**
 * A user's display flags for WiFi/user-slot scales.
 */
public class QNIndicateConfig {
    private boolean measureFat;
    private boolean indicateDis;

    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    public boolean isIndicateDis() {
        return indicateDis;
    }

    public void setIndicateDis(boolean indicateDis) {
        this.indicateDis = indicateDis;
    }
}
