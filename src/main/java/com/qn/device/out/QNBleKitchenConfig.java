package com.qn.device.out;

/**
 * The settings that a kitchen scale connection writes to the scale.
 */
public class QNBleKitchenConfig {
    /**
     * 0 g, 1 ml, 2 oz, 3 lb.
     */
    private int unit;
    private boolean beep = true;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isBeep() {
        return beep;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
    }
}
