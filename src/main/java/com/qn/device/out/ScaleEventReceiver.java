/*
 * A BroadcastReceiver that drops every broadcast whose extra_mac differs from the held device,
 * then maps each known action to a QNScaleDataListener call. Actions that carry a result go
 * through event, which picks a success or fail code from the boolean extra_result. A successful
 * registration first writes the slot index into the held QNUser. setDevice and setUser change the
 * targets between connections, and while device is null every broadcast is dropped.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNScaleDataListener;

/**
 * Relays the user-slot, WiFi-scale and VA-scale events of the connected scale to the app's
 * QNScaleDataListener, and reports a disconnect as EVENT_DISCONNECTED.
 */
public class ScaleEventReceiver extends BroadcastReceiver {
    /**
     * The action strings must match the sender's exactly. If they don't, the switch falls to
     * default and the broadcast is ignored.
     */
    private static final String PREFIX = "com.qingniu.scale.constant.";
    private static final String CONNECTION_STATE = "com.qingniu.ble.BROADCAST_CONNECTION_STATE";
    private static final String REGISTER = PREFIX + "BROADCAST_GET_USER_REGISTER_DATA";
    private static final String VA_REGISTER = PREFIX + "BROADCAST_VA_USER_REGISTER_DATA";
    private static final String DELETE = PREFIX + "BROADCAST_GET_USER_DELETE_DATA";
    private static final String VA_DELETE = PREFIX + "BROADCAST_VA_USER_DELETE_DATA";
    private static final String DEFINED_DELETE = PREFIX + "BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    private static final String VISIT = PREFIX + "BROADCAST_GET_USER_VISIT_DATA";
    private static final String VA_VISIT = PREFIX + "BROADCAST_VA_USER_VISIT_DATA";
    private static final String SYNC_COMPLETE = PREFIX + "BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    private static final String BOW_LOCATION = PREFIX + "BROADCAST_GET_WSP_BOW_LOCATION";
    private static final String BOW_SN = PREFIX + "BROADCAST_GET_WSP_BOW_SN";
    private static final String RESET = PREFIX + "BROADCAST_GET_WSP_RESET_RESULT";
    private static final String IDENTIFY_WEIGHT = PREFIX + "BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT";

    /**
     * Mutable so that one receiver can serve successive devices.
     */
    private QNBleDevice device;
    /**
     * Read only by the register branch, so it must be non-null when a successful registration
     * arrives.
     */
    private QNUser user;
    private final QNScaleDataListener listener;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the device's mac, so a broadcast without extra_mac compares unequal
        // and is dropped.
        if (device == null || !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        // Read once for all branches; a missing extra counts as failure.
        boolean result = intent.getBooleanExtra("extra_result", false);
        switch (intent.getAction()) {
            case CONNECTION_STATE:
                // Connecting, connected and disconnecting states are ignored here; only a
                // disconnect is relayed.
                if (intent.getIntExtra("extra_state", -1) == BluetoothProfile.STATE_DISCONNECTED) {
                    listener.onScaleEventChange(device, QNScaleDataListener.EVENT_DISCONNECTED);
                }
                break;
            case REGISTER:
            case VA_REGISTER:
                // The scale gives the new user its slot; the app reads it from its QNUser.
                if (result) {
                    // When extra_index is absent, the user's current index is kept, so an index of
                    // 3 stays 3.
                    user.setIndex(intent.getIntExtra("extra_index", user.getIndex()));
                }
                // The index is written before the event is sent, so a listener that reads the user
                // during EVENT_REGISTER_SUCCESS already sees the new slot.
                event(result, QNScaleDataListener.EVENT_REGISTER_SUCCESS, QNScaleDataListener.EVENT_REGISTER_FAIL);
                break;
            case VISIT:
            case VA_VISIT:
                event(result, QNScaleDataListener.EVENT_VISIT_SUCCESS, QNScaleDataListener.EVENT_VISIT_FAIL);
                break;
            case DELETE:
            case VA_DELETE:
                event(result, QNScaleDataListener.EVENT_DELETE_SUCCESS, QNScaleDataListener.EVENT_DELETE_FAIL);
                break;
            case RESET:
                event(result, QNScaleDataListener.EVENT_RESET_SUCCESS, QNScaleDataListener.EVENT_RESET_FAIL);
                break;
            case IDENTIFY_WEIGHT:
                event(result, QNScaleDataListener.EVENT_IDENTIFY_WEIGHT_SUCCESS, QNScaleDataListener.EVENT_IDENTIFY_WEIGHT_FAIL);
                break;
            // These three actions carry no result flag, so each is relayed as a single event.
            case DEFINED_DELETE:
                listener.onScaleEventChange(device, QNScaleDataListener.EVENT_USER_DEFINED_DELETE);
                break;
            case SYNC_COMPLETE:
                listener.onScaleEventChange(device, QNScaleDataListener.EVENT_SYNC_USER_INFO_COMPLETE);
                break;
            case BOW_LOCATION:
                listener.onScaleEventChange(device, QNScaleDataListener.EVENT_BOW_LOCATION);
                break;
            case BOW_SN:
                // The serial number goes to onGetSN rather than onScaleEventChange; a missing
                // extra is passed as null.
                listener.onGetSN(device, intent.getStringExtra("extra_sn"));
                break;
            default:
                break;
        }
    }

    /**
     * Used by every success/fail pair. For example, a DELETE broadcast with result true yields
     * EVENT_DELETE_SUCCESS, and with result false yields EVENT_DELETE_FAIL.
     */
    private void event(boolean result, int success, int fail) {
        listener.onScaleEventChange(device, result ? success : fail);
    }
}
