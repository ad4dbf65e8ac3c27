package sdk.core.internal.util;

import com.qn.device.bean.FileData;

/**
 * The licence currently in force. Written from the init task's thread, read anywhere.
 */
public class SdkConfigStore {
    public static volatile String appId = "";
    public static volatile long updateTimeStamp;
    private static volatile boolean physiqueSupported;

    public static void update(FileData data) {
        appId = data.getAppId();
        updateTimeStamp = data.getUpdateTimeStamp();
        physiqueSupported = data.isPhysiqueSupported();
    }

    public static boolean isPhysiqueSupported() {
        return physiqueSupported;
    }
}
