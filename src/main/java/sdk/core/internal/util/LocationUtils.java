package sdk.core.internal.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and prints the coordinates sent to scales that need them.
 */
public class LocationUtils {
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

    /**
     * A plain decimal number of degrees between -180 and 180.
     */
    public static boolean isValidCoordinate(String value) {
        if (value == null || !DECIMAL.matcher(value.trim()).matches()) {
            return false;
        }
        return Math.abs(Double.parseDouble(value.trim())) <= 180;
    }

    /**
     * Prints a coordinate that passed isValidCoordinate with six decimals.
     */
    public static String formatCoordinate(String value) {
        return String.format(Locale.US, "%.6f", Double.parseDouble(value.trim()));
    }
}
