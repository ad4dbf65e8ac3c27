// Stand-in for the maker's broadcast-scale service: measures a scale from the weight in its advertisements.
package com.qingniu.scale.measure.broadcast;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.decoder.ScaleFrameDecoder;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.utils.ScaleBleUtils;

@SuppressLint("MissingPermission")
public class ScaleBroadcastService {
    private static final String TAG = "ScaleBroadcastService";
    private static BleScale scale;
    private static BleUser user;
    private static ScanCallback callback;
    private static BluetoothLeScanner scanner;
    /**
     * Whether the current steady reading has been reported.
     */
    private static boolean steadySent;

    /**
     * Scans for the scale's advertisements. canSkipLocCheck changes nothing here: Android's scanner is used directly.
     */
    public static synchronized void start(Context ctx, BleScale bleScale, BleUser bleUser, boolean canSkipLocCheck) {
        stop(ctx);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(ctx);
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            QNLogUtils.error(TAG, "no BluetoothLeScanner, broadcast scale not scanned");
            return;
        }
        scale = bleScale;
        user = bleUser;
        steadySent = false;
        final Context context = ctx.getApplicationContext();
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                onAdvertisement(context, result);
            }
        };
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // No filters (null): the mac is checked per result, and Robolectric delivers nothing for an empty list.
        scanner.startScan(null, settings, callback);
    }

    public static synchronized void stop(Context ctx) {
        if (scanner != null && callback != null) {
            scanner.stopScan(callback);
        }
        scanner = null;
        callback = null;
        scale = null;
        user = null;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }

    private static void onAdvertisement(Context context, android.bluetooth.le.ScanResult result) {
        BleScale current = scale;
        if (current == null || result.getScanRecord() == null || !result.getDevice().getAddress().equals(current.getMac())) {
            return;
        }
        ScanRecord record = ScanRecord.parseFromBytes(result.getScanRecord().getBytes());
        byte[] data = ScaleBleUtils.getScaleData(new ScanResult(result.getDevice(), record, result.getRssi()));
        if (data == null || data.length < 9) {
            return;
        }
        // The reading goes through the frame decoder as an unsteady-weight or a measurement frame.
        byte[] frame;
        if (data[8] != 1) {
            steadySent = false;
            frame = new byte[]{0x01, data[6], data[7]};
        } else if (steadySent) {
            return;
        } else {
            steadySent = true;
            frame = new byte[]{0x02, data[6], data[7], 0, 0, 0, 0, 0};
        }
        ScaleFrameDecoder.decode(context, current.getMac(), user, frame);
    }
}
