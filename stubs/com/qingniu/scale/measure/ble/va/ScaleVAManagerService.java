// Stand-in for the maker's connection service of VA scales: a "va" ScaleConnection.
package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.decoder.ScaleFrameDecoder;
import com.qingniu.scale.measure.ble.ScaleConnection;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleVAManagerService {
    private static final ScaleVAManagerService INSTANCE = new ScaleVAManagerService();

    public static ScaleVAManagerService getInstance(Context ctx) {
        return INSTANCE;
    }

    public void startConnect(Context ctx, BleScale scale, BleUser user) {
        ScaleConnection.open(ctx, "va", scale, user);
    }

    public void stopConnect() {
        ScaleConnection.close("va");
    }

    /**
     * Writes the switch-user frame; returns whether a "va" connection is open (false for a null user).
     */
    public boolean switchUser(BleUser user) {
        ScaleConnection connection = ScaleConnection.get("va");
        if (connection == null || user == null) {
            return false;
        }
        connection.write(ScaleFrameDecoder.switchUserFrame(user.getUserIndex()));
        return true;
    }

    /**
     * Writes the identify-weight frame; returns whether a "va" connection is open.
     */
    public boolean identifyWeight(double kg) {
        ScaleConnection connection = ScaleConnection.get("va");
        if (connection == null) {
            return false;
        }
        connection.write(ScaleFrameDecoder.identifyWeightFrame(kg));
        return true;
    }
}
