// Stand-in for the maker's measurement model. Body fat uses Deurenberg's published BMI formula
// (adults): 1.2 * BMI + 0.23 * age - 10.8 * sex - 5.4, with sex 1 for men and 0 for women.
package com.qingniu.scale.model;

import java.io.Serializable;
import java.util.Date;

public class BleScaleData implements Serializable {
    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private double bmi;
    private double bodyFat;

    /**
     * Computes BMI and body fat, each to one decimal, from the weight and the user's values.
     * The area (8 for Asia, 1 otherwise) and athleteType do not change this formula.
     */
    public void initWithAthlete(int area, int height, int age, int gender, int athleteType) {
        double meters = height / 100.0;
        bmi = Math.round(weight / (meters * meters) * 10) / 10.0;
        bodyFat = Math.round((1.2 * bmi + 0.23 * age - 10.8 * gender - 5.4) * 10) / 10.0;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }
}
