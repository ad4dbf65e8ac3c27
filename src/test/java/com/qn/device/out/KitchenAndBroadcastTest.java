/*
 * Exercises the kitchen-scale and broadcast-scale paths of QNBleApi under Robolectric. Each test
 * gets a reset singleton from TestSupport.freshApi and drives the simulated Bluetooth stack: GATT
 * connection, notifications, local broadcasts, scan callbacks and the LE advertiser. It then
 * asserts on the result codes gathered by a Results and the event lines gathered by a Recorder.
 * Both collectors are instance fields, and JUnit makes a new instance per test, so every test
 * starts with empty lists.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.MAC;
import static com.qn.device.out.TestSupport.adapter;
import static com.qn.device.out.TestSupport.connectScale;
import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.idle;
import static com.qn.device.out.TestSupport.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.qingniu.scale.measure.ble.ScaleConnection;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KitchenAndBroadcastTest {
    /**
     * Second address, so a body-scale connection can run beside the kitchen connection on MAC
     * without sharing a device.
     */
    private static final String MAC2 = "AA:BB:CC:DD:EE:02";
    private QNBleApi api;
    private final TestSupport.Results results = new TestSupport.Results();
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        // freshApi(true) marks the SDK as initialised, so the licence check is passed without
        // initSdk; kitchenConnectErrors clears the flag itself to reach the not-initialised error.
        api = TestSupport.freshApi(true);
    }

    private QNBleKitchenDevice kitchenDevice() {
        // RSSI -40; the record carries type and category 101 with a zero, unsteady weight, and any
        // code the build reports goes into the same results list as the later calls.
        return api.buildKitchenDevice(device(MAC), -40, record(101, 101, 0, 0, 0, false), results);
    }

    @Test
    public void kitchenScaleConnectsAndWeighs() {
        api.setKitchenDataListener(recorder);
        api.connectBleKitchenDevice(kitchenDevice(), results);
        assertEquals(0, results.last());
        // The kitchen connection is expected to carry the category 101 taken from the
        // advertisement record.
        assertEquals(101, ScaleConnection.get("kitchen").getScale().getScaleCategory());
        // connectScale must follow connectBleKitchenDevice, because it completes the GATT
        // connection that call opened.
        BluetoothGatt gatt = connectScale(MAC);
        // Bytes 0x04 0xD2 make 1234, which the listener is expected to report as 123.4, that is,
        // in tenths.
        TestSupport.notify(gatt, new byte[]{0x05, 0x04, (byte) 0xD2});
        // The error reaches the kitchen listener through a local broadcast matched by extra_mac,
        // and code 133 is expected unchanged.
        TestSupport.send(new Intent("com.qingniu.ble.BROADCAST_ERROR").putExtra("extra_mac", MAC).putExtra("extra_code", 133));
        // Both state events come before the weight in the list, so they are raised while
        // connecting, before any frame arrives.
        assertEquals(Arrays.asList("kitchenState 1", "kitchenState 2", "kitchenWeight 123.4", "kitchenError 133"), recorder.events);
        // A body scale's mac stops the body scale.
        api.setDataListener(new TestSupport.Recorder());
        // Category 100 builds a body scale whose connection is the "ble" kind, and disconnecting
        // by MAC2 is expected to close it.
        api.connectDevice(api.buildDevice(device(MAC2), -40, record(100, 100, 0, 0, 0, false), results), null, results);
        api.disconnectDevice(MAC2, results);
        assertNull(ScaleConnection.get("ble"));

        // The same disconnectDevice call closes the kitchen connection when given the kitchen
        // scale's address.
        api.disconnectDevice(MAC, results);
        assertNull(ScaleConnection.get("kitchen"));
        // A new listener lets the old one go.
        api.setKitchenDataListener(new TestSupport.Recorder());
        TestSupport.send(new Intent("com.qingniu.ble.BROADCAST_ERROR").putExtra("extra_mac", MAC));
        // Still four events: the error went to the new listener, and the replaced recorder is no
        // longer called.
        assertEquals(4, recorder.events.size());
        // A null listener is accepted, and the old recorder still stays at four events after the
        // next error.
        api.setKitchenDataListener(null);
        TestSupport.send(new Intent("com.qingniu.ble.BROADCAST_ERROR").putExtra("extra_mac", MAC));
        assertEquals(4, recorder.events.size());
    }

    @Test
    public void kitchenConnectErrors() {
        // Built once and reused, so each later call changes one condition: no listener, an empty
        // device, Bluetooth off, then the SDK flag cleared.
        QNBleKitchenDevice device = kitchenDevice();
        api.connectBleKitchenDevice(device, results);
        api.setKitchenDataListener(recorder);
        api.connectBleKitchenDevice(new QNBleKitchenDevice(), results);
        shadowOf(adapter()).setEnabled(false);
        api.connectBleKitchenDevice(device, results);
        // Bluetooth is still off here, yet ERROR_NOT_INIT_SDK is expected, so the initialisation
        // check is reported ahead of the Bluetooth check.
        QNBleApi.sdkInitialized = false;
        api.connectBleKitchenDevice(device, results);
        assertEquals(Arrays.asList(0, CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), CheckStatus.ERROR_NOT_INIT_SDK.getCode()), results.codes);
    }

    @Test
    public void kitchenConfigIsWrittenOnConnect() {
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        config.setUnit(2);
        config.setBeep(false);
        // The config is set before connecting, and it is expected to be written once the scale's
        // GATT comes up.
        api.setBleKitchenDeviceConfig(config);
        api.setKitchenDataListener(recorder);
        api.connectBleKitchenDevice(kitchenDevice(), results);
        // Expected frame: 0x11, then unit 2, then 0 for beep off; getLatestWrittenBytes sees only
        // the last write, so this must be the last frame sent by then.
        assertArrayEquals(new byte[]{0x11, 2, 0}, shadowOf(connectScale(MAC)).getLatestWrittenBytes());
    }

    /**
     * Shadow of the adapter's LE advertiser, read for its request count and its last advertised
     * data.
     */
    private ShadowBluetoothLeAdvertiser advertiser() {
        return shadowOf(adapter().getBluetoothLeAdvertiser());
    }

    @Test
    public void enhancedBroadcastAdvertisesTheUnit() {
        // Enhanced broadcast makes discovery also advertise, and the unit is set first so that the
        // advertisement can carry it.
        api.getConfig().setEnhanceBleBroadcast(true);
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_LB);
        api.setBleDeviceDiscoveryListener(recorder);
        api.startBleDeviceDiscovery(results);
        assertEquals(1, advertiser().getAdvertisementRequestCount());
        byte[] data = advertiser().getLastAdvertisingData().getManufacturerSpecificData().get(ScaleBleUtils.COMPANY_ID);
        // Byte 8 of the payload under COMPANY_ID is expected to be 2 for WEIGHT_UNIT_LB.
        assertEquals(2, data[8]);
        api.stopBleDeviceDiscovery(results);
        // Stopping discovery ends the advertisement, so the request count drops back to zero.
        assertEquals(0, advertiser().getAdvertisementRequestCount());

        api.setDataListener(recorder);
        // Connecting a category 120 scale starts advertising again, even though discovery is
        // stopped.
        api.connectDevice(api.buildDevice(device(MAC), -40, record(120, 120, 0, 0, 0, false), results), null, results);
        assertEquals(1, advertiser().getAdvertisementRequestCount());
    }

    @Test
    public void broadcastScaleMeasuresFromAdvertisements() {
        api.setDataListener(recorder);
        // A broadcast scale needs no GATT link: connecting starts a scan, and readings arrive only
        // as advertisements.
        api.connectDevice(api.buildDevice(device(MAC), -40, record(120, 120, 0, 0, 0, false), results), null, results);
        assertEquals(0, results.last());
        // Copied into a list so that get(0) can pick the first registered scan callback.
        ArrayList<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
        // Each pair is {raw weight, steady}; 5990 is expected as 59.9, so raw values are in
        // hundredths, and the last two readings repeat the same steady weight.
        int[][] readings = {{5990, 0}, {6000, 1}, {6000, 1}};
        for (int[] reading : readings) {
            byte[] bytes = record(120, 120, 0, 0, reading[0], reading[1] == 1);
            callbacks.get(0).onScanResult(1, new ScanResult(device(MAC), ScanRecord.parseFromBytes(bytes), -40, 0L));
        }
        // idle delivers whatever the scan path posted to the main looper before the events are
        // read.
        idle();
        // Only one data event is expected for the two equal steady readings, and neither of them
        // produces an unsteady event.
        assertEquals(Arrays.asList("unsteady 59.9", "data"), recorder.events);
        QNScaleData data = recorder.last(QNScaleData.class);
        assertEquals(60.0, data.getWeight(), 1e-9);
        assertTrue(data.getBmi() > 0);
    }
}
