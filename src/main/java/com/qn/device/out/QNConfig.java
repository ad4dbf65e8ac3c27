/*
 * A mutable set of scan and display settings with defaults of kilograms, both boolean options off
 * and a duration of 0. Setters store values as given, with no range checks.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * App-wide settings, held by ConfigManager.
 */
public class QNConfig {
    /**
     * A QNUnit code.
     */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;
    /**
     * Scan duration in ms; 0 or less scans until stopped.
     */
    private long duration;

    public int getUnit() {
        return unit;
    }

    /**
     * The value is not checked against the QNUnit constants, so an unknown code is kept.
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
