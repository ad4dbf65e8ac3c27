// Stand-in for the maker's connection service of body scales: a "ble" ScaleConnection.
package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ScaleBleService {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        ScaleConnection.open(ctx, "ble", scale, user);
    }

    public static void stop(Context ctx) {
        ScaleConnection.close("ble");
    }

    /**
     * Writes the WiFi frame (ssid, password, server URL) to the connected scale; false when none is ready.
     */
    public static boolean writeWiFi(String ssid, String pwd, String serverUrl) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x12);
        for (String value : new String[]{ssid, pwd, serverUrl}) {
            byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            frame.write(bytes.length);
            frame.write(bytes, 0, bytes.length);
        }
        ScaleConnection connection = ScaleConnection.get("ble");
        return connection != null && connection.write(frame.toByteArray());
    }
}
