// Stand-in for the maker's recognition of a scale's advertisement: manufacturer data under COMPANY_ID
// (format in stubs/README.md).
package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanResult;

public class ScaleBleUtils {
    public static final int COMPANY_ID = 0xFFFF;

    public static byte[] getScaleData(ScanResult result) {
        if (result == null || result.getScanRecord() == null) {
            return null;
        }
        return result.getScanRecord().getManufacturerSpecificData(COMPANY_ID);
    }

    public static boolean isQNScale(ScanResult result) {
        byte[] data = getScaleData(result);
        return data != null && data.length > 0;
    }

    public static int checkScaleType(ScanResult result) {
        byte[] data = getScaleData(result);
        return data == null || data.length == 0 ? 0 : data[0] & 0xFF;
    }
}
