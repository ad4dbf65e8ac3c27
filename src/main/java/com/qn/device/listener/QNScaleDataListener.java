package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

public interface QNScaleDataListener {
    /**
     * The events that onScaleEventChange gives. A result that the scale sends comes as its
     * success or its fail event.
     */
    int EVENT_REGISTER_SUCCESS = 1;
    int EVENT_REGISTER_FAIL = 2;
    int EVENT_VISIT_SUCCESS = 3;
    int EVENT_VISIT_FAIL = 4;
    int EVENT_DELETE_SUCCESS = 5;
    int EVENT_DELETE_FAIL = 6;
    int EVENT_USER_DEFINED_DELETE = 7;
    int EVENT_SYNC_USER_INFO_COMPLETE = 8;
    int EVENT_BOW_LOCATION = 9;
    int EVENT_RESET_SUCCESS = 10;
    int EVENT_RESET_FAIL = 11;
    int EVENT_IDENTIFY_WEIGHT_SUCCESS = 12;
    int EVENT_IDENTIFY_WEIGHT_FAIL = 13;
    int EVENT_HEIGHT_MEASURE_FAIL = 14;
    int EVENT_DISCONNECTED = 15;

    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    void onGetElectric(QNBleDevice device, int electric);

    /**
     * @param status the connection state, as android.bluetooth.BluetoothProfile gives it
     */
    void onScaleStateChange(QNBleDevice device, int status);

    void onScaleEventChange(QNBleDevice device, int scaleEvent);

    void onGetSN(QNBleDevice device, String sn);
}
