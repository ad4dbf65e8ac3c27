// Stand-in for the maker's scale settings: the unit that a connection writes to the scale.
package com.qingniu.scale.model;

public class BleScaleConfig {
    /**
     * The scale's own unit codes.
     */
    public static final int UNIT_KG = 0;
    public static final int UNIT_LB = 1;
    public static final int UNIT_ST = 2;
    public static final int UNIT_JIN = 3;

    private int scaleUnit = UNIT_KG;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
