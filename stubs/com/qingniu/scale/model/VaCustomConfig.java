// Stand-in for the maker's VA scale user settings. Plain data.
package com.qingniu.scale.model;

public class VaCustomConfig {
    private boolean closeMeasureFat;
    private boolean effectDurable;

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isEffectDurable() {
        return effectDurable;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }
}
