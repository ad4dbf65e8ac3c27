package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * A measurement the scale kept while no app was connected. generateScaleData turns it into a
 * full measurement for its user.
 */
public class QNScaleStoreData {
    private QNUser user;
    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private int scaleCategory;
    private QNBleDevice bleDevice;

    public void setUser(QNUser user) {
        this.user = user;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public void setBleDevice(QNBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * Computes the measurement for the user set here; null when the user's gender is not known.
     * A missing measure time means now.
     */
    public QNScaleData generateScaleData() {
        BleUser bleUser = user.toBleUser(user);
        if (bleUser == null) {
            return null;
        }
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime == null ? new Date() : measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        data.initWithAthlete(1, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType());
        return new QNScaleData().convertDataWithPhysiqueCalculation(data);
    }
}
