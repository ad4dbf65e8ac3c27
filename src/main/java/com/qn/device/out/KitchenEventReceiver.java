/*
 * Relays broadcast intents for the one kitchen scale set through setDevice to the app's
 * QNBleKitchenDataListener. The callback is chosen by action: weight, connection state or error.
 * Broadcasts that arrive before setDevice, or that name another MAC, are ignored.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Relays the connected kitchen scale's weight, connection state and errors to the app's
 * QNBleKitchenDataListener.
 */
public class KitchenEventReceiver extends BroadcastReceiver {
    private QNBleKitchenDevice device;
    private final QNBleKitchenDataListener listener;

    public KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The MAC check keeps events from other scales, which share these action names, away from
        // this listener.
        if (device == null || !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        switch (intent.getAction()) {
            case "com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA":
                // A missing extra falls back to 0, for weight, state and error code alike.
                listener.onGetBleKitchenWeight(device, intent.getDoubleExtra("extra_weight", 0));
                break;
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                listener.onBleKitchenConnectState(device, intent.getIntExtra("extra_state", 0));
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                listener.onBleKitchenError(device, intent.getIntExtra("extra_code", 0));
                break;
            default:
                break;
        }
    }
}
