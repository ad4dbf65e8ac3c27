/*
 * Filters broadcast intents by the MAC of the device set through setDevice, and maps each upgrade
 * action to the matching QNBleOTAListener callback. Nothing is relayed until a device is set.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleOTAListener;

/**
 * Relays a firmware upgrade's progress to the app's QNBleOTAListener. A connection error during
 * the upgrade counts as a failed upgrade.
 */
public class OTAEventReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private final QNBleOTAListener listener;

    public OTAEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast for another scale is dropped before its action is looked at.
        if (device == null || !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        switch (intent.getAction()) {
            case "action_ota_start":
                listener.onOTAStart(device);
                break;
            case "action_ota_upgrading":
                listener.onOTAUpgrading(device);
                break;
            case "action_ota_completed":
                listener.onOTACompleted(device);
                break;
            // Both an upgrade failure and a general connection error reach onOTAFailed with
            // extra_code, which reads as 0 when the intent carries none.
            case "action_ota_failed":
            case "com.qingniu.ble.BROADCAST_ERROR":
                listener.onOTAFailed(device, intent.getIntExtra("extra_code", 0));
                break;
            case "action_ota_progress":
                // Progress is passed on as the intent's integer, unchanged; a missing extra
                // reports 0.
                listener.onOTAProgress(device, intent.getIntExtra("extra_progress", 0));
                break;
            default:
                break;
        }
    }
}
