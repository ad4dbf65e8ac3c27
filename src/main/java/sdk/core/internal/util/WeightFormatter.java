/*
 * Converts a weight in kilograms to the unit named by a scale unit code and prints it with one
 * decimal place and a unit suffix; any code other than lb, st and jin prints kilograms unchanged.
 */
package sdk.core.internal.util;

import com.qingniu.scale.model.BleScaleConfig;

import java.util.Locale;

/**
 * Prints a weight in one of the scale's units, e.g. 60 kg as "132.3lb".
 */
public class WeightFormatter {
    private static final double LB_PER_KG = 2.20462262;
    private static final double KG_PER_ST = 6.35029318;

    public static String format(double kg, int scaleUnit) {
        double value;
        String unit;
        switch (scaleUnit) {
            case BleScaleConfig.UNIT_LB:
                value = kg * LB_PER_KG;
                unit = "lb";
                break;
            case BleScaleConfig.UNIT_ST:
                value = kg / KG_PER_ST;
                unit = "st";
                break;
            case BleScaleConfig.UNIT_JIN:
                value = kg * 2;
                unit = "jin";
                break;
            default:
                value = kg;
                unit = "kg";
                break;
        }
        // Locale.US keeps the decimal separator a dot under any device locale; 60 kg gives 132.277
        // lb, printed as 132.3lb.
        return String.format(Locale.US, "%.1f%s", value, unit);
    }
}
