// Stand-in for the maker's connection manager of kitchen scales: a "kitchen" ScaleConnection without a user.
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;

public class ScaleFoodietManager {
    private static final ScaleFoodietManager INSTANCE = new ScaleFoodietManager();
    private Context context;

    public static ScaleFoodietManager getInstance(Context ctx) {
        // The latest context is kept, so a singleton that outlives an application doesn't use the old one.
        INSTANCE.context = ctx.getApplicationContext();
        return INSTANCE;
    }

    public void startConnect(BleScale scale) {
        ScaleConnection.open(context, "kitchen", scale, null);
    }

    public void stopConnect() {
        ScaleConnection.close("kitchen");
    }
}
