package com.qn.device.out;

/**
 * Holds the kitchen settings for the next kitchen connection.
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();
    private QNBleKitchenConfig config = new QNBleKitchenConfig();

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    public QNBleKitchenConfig getConfig() {
        return config;
    }

    /**
     * null restores the defaults.
     */
    public void setConfig(QNBleKitchenConfig config) {
        this.config = config == null ? new QNBleKitchenConfig() : config;
    }
}
