// Stand-in for the maker's scale protocol decoder: the frame format of stubs/README.md, notifications in, local broadcasts out.
package com.qingniu.scale.decoder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ScaleFrameDecoder {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private static final String ACTION = "com.qingniu.scale.constant.";

    /**
     * Sends the broadcast of one frame from the scale; unknown or short frames are ignored.
     */
    public static void decode(Context ctx, String mac, BleUser user, byte[] frame) {
        int length = frame == null ? 0 : frame.length;
        if (length == 0) {
            return;
        }
        Intent intent;
        if (frame[0] == 0x01 && length >= 3) {
            intent = new Intent(ACTION + "BROADCAST_GET_REAL_TIME_WEIGHT").putExtra("extra_weight", u16(frame, 1) / 100.0);
        } else if (frame[0] == 0x02 && length >= 8) {
            intent = new Intent(ACTION + "BROADCAST_GET_REAL_TIME_DATA").putExtra("extra_data", measurement(frame, user, new Date()));
        } else if (frame[0] == 0x03 && length >= 12) {
            long seconds = ((long) u16(frame, 8) << 16) | u16(frame, 10);
            ArrayList<BleScaleData> list = new ArrayList<>();
            list.add(measurement(frame, user, new Date(seconds * 1000)));
            intent = new Intent(ACTION + "BROADCAST_GET_STORE_DATA").putExtra("extra_data", list);
        } else if (frame[0] == 0x04 && length >= 2) {
            intent = new Intent(ACTION + "BROADCAST_GET_BATTERY_DATA").putExtra("extra_battery", frame[1] & 0xFF);
        } else if (frame[0] == 0x05 && length >= 3) {
            intent = new Intent(ACTION + "BROADCAST_GET_FOOD_SCALE_DATA").putExtra("extra_weight", u16(frame, 1) / 10.0);
        } else {
            return;
        }
        intent.putExtra("extra_mac", mac);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static byte[] unitFrame(int scaleUnit) {
        return new byte[]{0x10, (byte) scaleUnit};
    }

    public static byte[] kitchenConfigFrame(int unit, boolean beep) {
        return new byte[]{0x11, (byte) unit, (byte) (beep ? 1 : 0)};
    }

    public static byte[] resetFrame() {
        return new byte[]{0x20};
    }

    public static byte[] switchUserFrame(int index) {
        return new byte[]{0x21, (byte) index};
    }

    public static byte[] identifyWeightFrame(double kg) {
        int weight = (int) Math.round(kg * 100);
        return new byte[]{0x22, (byte) (weight >> 8), (byte) weight};
    }

    private static BleScaleData measurement(byte[] frame, BleUser user, Date time) {
        BleScaleData data = new BleScaleData();
        data.setWeight(u16(frame, 1) / 100.0);
        data.setMeasureTime(time);
        data.setResistance50(u16(frame, 3));
        data.setResistance500(u16(frame, 5));
        data.setHeartRate(frame[7] & 0xFF);
        // A kitchen connection has no user; it never sends measurement frames.
        if (user != null) {
            data.initWithAthlete(1, user.getHeight(), user.calcAge(), user.getGender(), user.getAthleteType());
        }
        return data;
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }
}
