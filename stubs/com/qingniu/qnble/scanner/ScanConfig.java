// Stand-in for the maker's scan settings; only the default (low-latency) scan mode is used.
package com.qingniu.qnble.scanner;

import android.bluetooth.le.ScanSettings;

public class ScanConfig {

    public static Builder builder() {
        return new Builder();
    }

    public int getScanMode() {
        return ScanSettings.SCAN_MODE_LOW_LATENCY;
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
