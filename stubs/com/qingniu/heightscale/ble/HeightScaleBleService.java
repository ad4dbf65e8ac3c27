// Stand-in for the maker's connection service of height scales: a "height" ScaleConnection.
package com.qingniu.heightscale.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleConnection;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class HeightScaleBleService {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        ScaleConnection.open(ctx, "height", scale, user);
    }

    public static void stop(Context ctx) {
        ScaleConnection.close("height");
    }
}
