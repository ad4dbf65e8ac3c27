/*
 * Dispatches four scanner actions to a QNBleDeviceDiscoveryListener and owns the scan's auto-stop
 * timer. A start broadcast clears any pending stop and, when QNConfig's duration is above 0, posts
 * stopRunnable on the handler. stopScan and a stop broadcast both cancel it, so at most one stop
 * is pending. Each appearing device is parsed into a ScanResult, filtered, and built as a
 * broadcast, kitchen or ordinary device depending on its scale type.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNConfig;

import sdk.core.internal.config.ConfigManager;
import sdk.core.internal.util.ScanResultChecker;

/**
 * Turns the scanner's broadcasts into discovery callbacks. A QNConfig duration above 0 stops the
 * scan that long after it started.
 */
public class DiscoveryReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;
    /**
     * Kept as one instance so that removeCallbacks cancels exactly the stop posted earlier.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        // Storing the application context keeps this receiver from holding the caller's own
        // context.
        this.context = context.getApplicationContext();
    }

    public void stopScan() {
        // Cancelling first keeps a pending stopRunnable from calling stopScan a second time later.
        handler.removeCallbacks(stopRunnable);
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        switch (intent.getAction()) {
            case "action_start_scan":
                listener.onStartScan();
                QNConfig config = ConfigManager.getInstance().getConfig();
                // Clears the stop from an earlier start before posting a new one. For example, two
                // starts with a duration of 10000 leave one stop, 10000 ms after the second start.
                handler.removeCallbacks(stopRunnable);
                // A null config, or a duration of 0 or less, leaves the scan running until it is
                // stopped some other way.
                if (config != null && config.getDuration() > 0) {
                    handler.postDelayed(stopRunnable, config.getDuration());
                }
                break;
            case "action_stop_scan":
                handler.removeCallbacks(stopRunnable);
                listener.onStopScan();
                break;
            case "action_scan_fail":
                listener.onScanFail(intent.getIntExtra("extra_code", 0));
                break;
            case "action_device_appear":
                onDeviceAppear(intent);
                break;
            default:
                break;
        }
    }

    private void onDeviceAppear(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra("extra_device");
        int rssi = intent.getIntExtra("extra_rssi", 0);
        byte[] bytes = intent.getByteArrayExtra("extra_record");
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi);
        // Both checks must pass; a device that is not a scale, or a result that ScanResultChecker
        // rejects, produces no callback.
        if (!ScaleBleUtils.isQNScale(result) || !ScanResultChecker.isValid(result)) {
            return;
        }
        int type = ScaleBleUtils.checkScaleType(result);
        // Types 120 and 121 become broadcast devices, and 101 and 123 become kitchen devices, with
        // the flag telling buildData whether the type is 101. Every other type goes through
        // buildFromScanRecord.
        if (type == 120 || type == 121) {
            QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(context, result);
            listener.onBroadcastDeviceDiscover(broadcastDevice);
        } else if (type == 101 || type == 123) {
            QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
            kitchenDevice.buildData(result, type == 101);
            listener.onKitchenDeviceDiscover(kitchenDevice);
        } else {
            QNBleDevice bleDevice = new QNBleDevice().buildFromScanRecord(device, rssi, bytes);
            // buildFromScanRecord can return null, and then nothing is reported.
            if (bleDevice != null) {
                listener.onDeviceDiscover(bleDevice);
            }
        }
    }
}
