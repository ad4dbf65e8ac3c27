// Stand-in for the maker's connection service of WiFi/user-slot scales: a "wsp" ScaleConnection.
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrameDecoder;
import com.qingniu.scale.measure.ble.ScaleConnection;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleWspBleService {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        ScaleConnection.open(ctx, "wsp", scale, user);
    }

    public static void stop(Context ctx) {
        ScaleConnection.close("wsp");
    }

    /**
     * Writes the factory-reset frame; returns whether a "wsp" connection is open.
     */
    public static boolean reset(Context ctx) {
        ScaleConnection connection = ScaleConnection.get("wsp");
        if (connection == null) {
            return false;
        }
        connection.write(ScaleFrameDecoder.resetFrame());
        return true;
    }
}
