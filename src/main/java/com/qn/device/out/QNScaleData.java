/*
 * An app-facing measurement filled by copying from the scale library's data object;
 * DataEventReceiver and QNScaleStoreData each create a fresh instance and fill it once.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.Date;

/**
 * A measurement as the app receives it.
 */
public class QNScaleData {
    private double weight;
    private double bmi;
    private double bodyFat;
    private Date measureTime;

    /**
     * Overwrites all four fields from data and returns this, so the call can be chained after new.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        weight = data.getWeight();
        bmi = data.getBmi();
        bodyFat = data.getBodyFat();
        measureTime = data.getMeasureTime();
        return this;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public Date getMeasureTime() {
        return measureTime;
    }
}
