/*
 * Robolectric tests of reading the Bluetooth state, scanning, and building device objects from
 * fake advertisement records through QNBleApi. Robolectric shadows switch the adapter, permissions
 * and the LE feature on and off, TestSupport.advertise and record supply scan data, and Recorder
 * logs listener events as strings. Each test starts from a fresh api.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.MAC;
import static com.qn.device.out.TestSupport.advertise;
import static com.qn.device.out.TestSupport.app;
import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.idle;
import static com.qn.device.out.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private QNBleApi api;
    private final TestSupport.Results results = new TestSupport.Results();
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.freshApi(true);
    }

    @Test
    public void systemBleState() {
        // Each step keeps the earlier conditions, which shows the precedence: a missing LE feature
        // outranks a denied permission, which outranks an adapter that is off.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(TestSupport.adapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
    }

    /**
     * Idling lets the registered receiver handle the broadcast before the next assertion runs.
     */
    private void sendState(int state) {
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void bleStateListener() {
        // initSdk registers the state receiver even when the licence file is missing, so these
        // broadcasts reach the listener.
        api.initSdk("app", "/no/such/file.qn", results);
        api.setBleStateListener(recorder);
        sendState(BluetoothAdapter.STATE_OFF);
        sendState(BluetoothAdapter.STATE_TURNING_ON);
        sendState(BluetoothAdapter.STATE_ON);
        // STATE_TURNING_ON produces no event; only off and on are reported.
        assertEquals(Arrays.asList("ble PoweredOff", "ble PoweredOn"), recorder.events);
        api.setBleStateListener(null);
        sendState(BluetoothAdapter.STATE_OFF);
        assertEquals(2, recorder.events.size());
        // Setting the listener while powered on reports nothing; only the following broadcast adds
        // the third event.
        api.setBleStateListener(recorder);
        sendState(BluetoothAdapter.STATE_ON);
        assertEquals(3, recorder.events.size());

        // When permission is denied or LE is missing, setting the listener reports the current
        // state at once, so each set call adds one event.
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        api.setBleStateListener(recorder);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.setBleStateListener(recorder);
        assertEquals(Arrays.asList("ble Unauthiorized", "ble Unsupported"), recorder.events.subList(3, 5));
    }

    @Test
    public void discoveryReportsEachKindOfScale() {
        // Four records: a connectable scale, a broadcast scale with a steady weight, a kitchen
        // scale, and a bare three-byte record that yields no device event.
        advertise(MAC, record(100, 130, 0b11110001, 3, -1, false));
        advertise("AA:BB:CC:DD:EE:02", record(120, 120, 0, 1, 6050, true));
        advertise("AA:BB:CC:DD:EE:03", record(101, 101, 0, 0, 1234, false));
        advertise("AA:BB:CC:DD:EE:04", new byte[]{2, 0x01, 0x06});
        api.setBleDeviceDiscoveryListener(recorder);
        api.startBleDeviceDiscovery(results);
        idle();
        assertEquals(0, results.last());
        assertEquals("startScan", recorder.events.get(0));
        // The three device events are compared as a set, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("device", "broadcastDevice", "kitchenDevice")), new HashSet<>(recorder.events.subList(1, 4)));

        QNBleDevice device = recorder.last(QNBleDevice.class);
        assertEquals(MAC, device.getMac());
        assertEquals("QN-Scale", device.getName());
        assertEquals(100, device.getDeviceType());
        assertEquals(130, device.getScaleCategory());
        assertEquals(3, device.getDefaultAlgorithm());
        assertEquals("012A", device.getModeId());
        assertTrue(device.isSupportWifi() && device.isSupportEightElectrodes() && device.isSupportBow());
        assertTrue(device.isSupportReadSN() && device.isSupportReadDeviceInfo());
        assertFalse(device.getOneToOne() || device.isVaScale() || device.isExtendedBroadcast());
        QNBleBroadcastDevice broadcast = recorder.last(QNBleBroadcastDevice.class);
        // Broadcast weights are expected in hundredths and kitchen weights in tenths: 6050 gives
        // 60.5 and 1234 gives 123.4.
        assertEquals(60.5, broadcast.getWeight(), 1e-9);
        assertTrue(broadcast.isSteady());
        assertEquals(123.4, recorder.last(QNBleKitchenDevice.class).getWeight(), 1e-9);

        api.stopBleDeviceDiscovery(results);
        idle();
        assertEquals("stopScan", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void durationStopsTheScan() {
        // With a 5000 ms duration the scan is still running after 4000 ms and has stopped by 5500
        // ms.
        api.getConfig().setDuration(5000);
        api.setBleDeviceDiscoveryListener(recorder);
        api.startBleDeviceDiscovery(results);
        idle();
        TestSupport.idleFor(4000);
        assertEquals(Arrays.asList("startScan"), recorder.events);
        TestSupport.idleFor(1500);
        assertEquals(Arrays.asList("startScan", "stopScan"), recorder.events);
    }

    @Test
    public void discoveryErrorsInOrder() {
        // Each failing start appends one code in order; the last two show that an adapter that is
        // off is reported ahead of the still-denied location permission.
        QNBleApi.sdkInitialized = false;
        api.startBleDeviceDiscovery(results);
        QNBleApi.sdkInitialized = true;
        api.startBleDeviceDiscovery(results);
        api.setBleDeviceDiscoveryListener(recorder);
        api.setBleDeviceDiscoveryListener(null);
        api.startBleDeviceDiscovery(results);
        api.setBleDeviceDiscoveryListener(recorder);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        api.startBleDeviceDiscovery(results);
        shadowOf(TestSupport.adapter()).setEnabled(false);
        api.startBleDeviceDiscovery(results);
        assertEquals(Arrays.asList(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(),
                CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), CheckStatus.ERROR_LOCATION_PERMISSION.getCode(),
                CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode()), results.codes);
    }

    @Test
    public void buildDevice() {
        // Type 140 with category 131 comes out as a VA scale, and the RSSI passed in is kept.
        QNBleDevice device = api.buildDevice(device(MAC), -50, record(140, 131, 0b100, 2, -1, false), results);
        assertEquals(140, device.getDeviceType());
        assertTrue(device.isVaScale());
        assertEquals(-50, device.getRssi());
        // A bare three-byte record yields null and ERROR_ILLEGAL_ARGUMENT.
        assertNull(api.buildDevice(device(MAC), -50, new byte[]{2, 0x01, 0x06}, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // Type 110 still builds but is flagged unsupported, which ConnectTest relies on.
        assertTrue(api.buildDevice(device(MAC), -50, record(110, 100, 0, 0, -1, false), results).isUnsupportedScale());
    }

    @Test
    public void buildBroadcastDevice() {
        // Type 121 builds a broadcast device; 7000 gives 70.0 kg and false leaves it unsteady.
        QNBleBroadcastDevice device = api.buildBroadcastDevice(device(MAC), -40, record(121, 121, 0, 0, 7000, false), results);
        assertEquals(0, results.last());
        assertEquals(MAC, device.getMac());
        assertEquals(70.0, device.getWeight(), 1e-9);
        assertFalse(device.isSteady());
        // Type 100 is not a broadcast type, so the answer is ERROR_DEVICE_TYPE.
        assertNull(api.buildBroadcastDevice(device(MAC), -40, record(100, 100, 0, 0, 7000, false), results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        // A weighing type without its weight bytes is an incomplete payload.
        assertNull(api.buildBroadcastDevice(device(MAC), -40, record(120, 120, 0, 0, -1, false), results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
    }

    @Test
    public void buildKitchenDevice() {
        // Types 101 and 123 both build kitchen devices, only the first connectable, and 500 gives
        // 50.0; type 120 is refused with ERROR_DEVICE_TYPE.
        assertTrue(api.buildKitchenDevice(device(MAC), -40, record(101, 101, 0, 0, 500, true), results).isSupportConnect());
        QNBleKitchenDevice device = api.buildKitchenDevice(device(MAC), -40, record(123, 101, 0, 0, 500, true), results);
        assertFalse(device.isSupportConnect());
        assertEquals(50.0, device.getWeight(), 1e-9);
        assertEquals(0, results.last());
        assertNull(api.buildKitchenDevice(device(MAC), -40, record(120, 120, 0, 0, 500, true), results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
    }

    @Test
    public void buildFlutterDevice() {
        // Builds a device from a mode id and MAC alone, without a scan record.
        QNBleDevice device = api.buildFlutterDevice("0A1B", MAC);
        assertEquals("0A1B", device.getModeId());
        assertEquals(MAC, device.getMac());
    }
}
