// Stand-in for the maker's unit conversion: the public unit as the bit that broadcast scales read.
package com.qingniu.scale.decoder.utils;

public class UnitTransform {

    public static int bleToBroadcast(int qnUnit) {
        return qnUnit >= 0 && qnUnit <= 3 ? 1 << qnUnit : 1;
    }
}
