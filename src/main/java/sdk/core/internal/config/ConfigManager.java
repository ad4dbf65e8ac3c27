package sdk.core.internal.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the QNConfig in force. getConfig hands out the held instance, so setters on it take effect.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private volatile QNConfig config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}
