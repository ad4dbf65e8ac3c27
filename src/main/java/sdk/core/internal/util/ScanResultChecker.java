package sdk.core.internal.util;

import android.bluetooth.BluetoothAdapter;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * Checks that a scan result has a valid address and a complete scale payload: at least 6 bytes,
 * or 9 for the types that also carry a weight (101, 120, 121, 123).
 */
public class ScanResultChecker {

    public static boolean isValid(ScanResult result) {
        if (result == null || result.getDevice() == null
                || !BluetoothAdapter.checkBluetoothAddress(result.getDevice().getAddress())) {
            return false;
        }
        byte[] data = ScaleBleUtils.getScaleData(result);
        if (data == null || data.length < 6) {
            return false;
        }
        int type = data[0] & 0xFF;
        boolean weighing = type == 101 || type == 120 || type == 121 || type == 123;
        return !weighing || data.length >= 9;
    }
}
