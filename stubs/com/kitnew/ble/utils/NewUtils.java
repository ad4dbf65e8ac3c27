// Stand-in for the maker's cipher for the licence file and signed measurement strings; no key exists here.
package com.kitnew.ble.utils;

public class NewUtils {

    /**
     * Always null: the key can't be had and no decoder is written.
     */
    public static String jiem(String value) {
        return null;
    }
}
