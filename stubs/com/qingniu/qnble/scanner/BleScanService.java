// Stand-in for the maker's scan service: scans with the adapter's BluetoothLeScanner and reports
// start, stop, failure and each advertisement as local broadcasts.
package com.qingniu.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleScanService {
    private static final Map<String, ScanCallback> SCANS = new ConcurrentHashMap<>();

    public static void startScan(Context context, String scanId) {
        startScan(context, scanId, false);
    }

    // The caller has already checked location, so skipLocationCheck changes nothing in this stand-in.
    public static void startScan(Context context, String scanId, boolean skipLocationCheck) {
        final Context app = context.getApplicationContext();
        BluetoothLeScanner scanner = getScanner(app);
        if (scanner == null) {
            sendFail(app, ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        ScanCallback old = SCANS.remove(scanId);
        if (old != null) {
            scanner.stopScan(old);
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                Intent intent = new Intent("action_device_appear");
                intent.putExtra("extra_device", result.getDevice());
                intent.putExtra("extra_rssi", result.getRssi());
                intent.putExtra("extra_record", result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                send(app, intent);
            }

            @Override
            public void onScanFailed(int errorCode) {
                SCANS.remove(scanId, this);
                sendFail(app, errorCode);
            }
        };
        SCANS.put(scanId, callback);
        // Sent first: a scanner may deliver results inside startScan itself.
        send(app, new Intent("action_start_scan"));
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanConfigManager.getInstance().getConfig().getScanMode()).build();
        scanner.startScan((List<ScanFilter>) null, settings, callback); // null: no filter
    }

    public static void stopScan(Context context, String scanId) {
        ScanCallback callback = SCANS.remove(scanId);
        if (callback == null) {
            return;
        }
        Context app = context.getApplicationContext();
        BluetoothLeScanner scanner = getScanner(app);
        if (scanner != null) {
            scanner.stopScan(callback);
        }
        send(app, new Intent("action_stop_scan"));
    }

    private static BluetoothLeScanner getScanner(Context context) {
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private static void sendFail(Context context, int code) {
        send(context, new Intent("action_scan_fail").putExtra("extra_code", code));
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
