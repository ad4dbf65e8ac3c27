// Stand-in for the maker's connection service of body scales: a "ble" ScaleConnection.
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleBleService {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        ScaleConnection.open(ctx, "ble", scale, user);
    }

    public static void stop(Context ctx) {
        ScaleConnection.close("ble");
    }
}
