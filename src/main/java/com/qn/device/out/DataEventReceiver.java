/*
 * Drops every broadcast intent that does not carry the current device's MAC, and turns each known
 * action into one call on the app's QNScaleDataListener. The actions cover connection state, live
 * weight, a finished measurement, stored measurements, battery level and a failed height
 * measurement. device and user can be replaced through the setters while the receiver is
 * registered, and the next broadcast uses the new values. Stored measurements are wrapped together
 * with the current user so that they can later be turned into full results.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays the measurement broadcasts of the connected scale to the app's QNScaleDataListener.
 */
public class DataEventReceiver extends BroadcastReceiver {
    /**
     * Most action names share this prefix; the connection-state and height-failure actions use
     * other namespaces, so they are spelled out whole.
     */
    private static final String PREFIX = "com.qingniu.scale.constant.";
    private static final String CONNECTION_STATE = "com.qingniu.ble.BROADCAST_CONNECTION_STATE";
    private static final String REAL_TIME_WEIGHT = PREFIX + "BROADCAST_GET_REAL_TIME_WEIGHT";
    private static final String REAL_TIME_DATA = PREFIX + "BROADCAST_GET_REAL_TIME_DATA";
    private static final String STORE_DATA = PREFIX + "BROADCAST_GET_STORE_DATA";
    private static final String BATTERY = PREFIX + "BROADCAST_GET_BATTERY_DATA";
    private static final String HEIGHT_FAIL = "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL";

    private QNBleDevice device;
    private QNUser user;
    private final QNScaleDataListener listener;

    public DataEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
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
    @SuppressWarnings({"unchecked", "deprecation"})
    public void onReceive(Context context, Intent intent) {
        // Until a device is set, nothing is relayed; a broadcast for another scale, or one with no
        // extra_mac, fails the equals check and is dropped.
        if (device == null || !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        switch (intent.getAction()) {
            case CONNECTION_STATE:
                listener.onScaleStateChange(device, intent.getIntExtra("extra_state", 0));
                break;
            case REAL_TIME_WEIGHT:
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra("extra_weight", 0));
                break;
            case REAL_TIME_DATA:
                BleScaleData data = (BleScaleData) intent.getSerializableExtra("extra_data");
                // A fresh QNScaleData is built for each broadcast, copying the weight, BMI, body
                // fat and measure time from the payload.
                listener.onGetScaleData(device, new QNScaleData().convertDataWithPhysiqueCalculation(data));
                break;
            case STORE_DATA:
                // Each stored record is tagged with the user and device held when the broadcast
                // arrives, not when the scale took the measurement, along with that device's scale
                // category.
                ArrayList<BleScaleData> stored = (ArrayList<BleScaleData>) intent.getSerializableExtra("extra_data");
                List<QNScaleStoreData> list = new ArrayList<>();
                for (BleScaleData d : stored) {
                    QNScaleStoreData storeData = new QNScaleStoreData();
                    storeData.setUser(user);
                    storeData.setWeight(d.getWeight());
                    storeData.setMeasureTime(d.getMeasureTime());
                    storeData.setResistance50(d.getResistance50());
                    storeData.setResistance500(d.getResistance500());
                    storeData.setHeartRate(d.getHeartRate());
                    storeData.setScaleCategory(device.getScaleCategory());
                    storeData.setBleDevice(device);
                    list.add(storeData);
                }
                listener.onGetStoredScale(device, list);
                break;
            case BATTERY:
                listener.onGetElectric(device, intent.getIntExtra("extra_battery", 0));
                break;
            case HEIGHT_FAIL:
                listener.onScaleEventChange(device, QNScaleDataListener.EVENT_HEIGHT_MEASURE_FAIL);
                break;
            default:
                break;
        }
    }
}
