// Stand-in for the maker's holder of the scan settings that the scanner reads.
package com.qingniu.qnble.scanner;

public class ScanConfigManager {
    private static final ScanConfigManager INSTANCE = new ScanConfigManager();
    private ScanConfig config = new ScanConfig();

    public static ScanConfigManager getInstance() {
        return INSTANCE;
    }

    public ScanConfig getConfig() {
        return config;
    }

    public void setConfig(ScanConfig config) {
        this.config = config == null ? new ScanConfig() : config;
    }
}
