// Stand-in for the maker's advertiser: tells broadcast scales the app's unit through the adapter's
// BluetoothLeAdvertiser. Manufacturer data under COMPANY_ID: 6 mac bytes, 2 code bytes, 1 unit byte.
package com.qingniu.scale.measure.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.utils.ScaleBleUtils;

public class QNAdvertiseManager {
    private static QNAdvertiseManager instance;
    private AdvertiseStatusCallback statusCallback;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            if (statusCallback != null) statusCallback.onStartSuccess();
        }

        @Override
        public void onStartFailure(int errorCode) {
            QNLogUtils.log("QNAdvertiseManager", "advertise failed: " + errorCode);
            if (statusCallback != null) statusCallback.onStartFailure();
        }
    };

    public static synchronized QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        instance.statusCallback = callback;
        return instance;
    }

    public void advertise(Context context, String mac, String code, int unit) {
        BluetoothLeAdvertiser advertiser = getAdvertiser(context);
        if (advertiser == null) {
            advertiseCallback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        byte[] payload = new byte[9];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            payload[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        int codeValue = Integer.parseInt(code, 16);
        payload[6] = (byte) (codeValue >> 8);
        payload[7] = (byte) codeValue;
        payload[8] = (byte) unit;
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(false)
                .build();
        AdvertiseData data = new AdvertiseData.Builder().addManufacturerData(ScaleBleUtils.COMPANY_ID, payload).build();
        // A running advertisement is replaced, so a new unit takes effect.
        advertiser.stopAdvertising(advertiseCallback);
        advertiser.startAdvertising(settings, data, advertiseCallback);
    }

    public void stop(Context context) {
        BluetoothLeAdvertiser advertiser = getAdvertiser(context);
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
        }
    }

    private static BluetoothLeAdvertiser getAdvertiser(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeAdvertiser();
    }
}
