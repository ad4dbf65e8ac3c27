/*
 * Shared helpers for the Robolectric tests: freshApi resets the statics the SDK keeps and returns
 * a new QNBleApi, and the other helpers drive the simulated Bluetooth stack. A test builds
 * advertisement bytes with record and hands them to buildDevice or to scan callbacks. It then lets
 * connectScale complete the GATT link the SDK opened, and feeds frames with notify and local
 * broadcasts with send. Results and Recorder gather what the SDK reports, and each step that posts
 * to the main looper is followed by idle, so assertions see its effects.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.measure.ble.ScaleConnection;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.decoder.ScaleFrameDecoder;
import com.qingniu.scale.model.BleScaleConfig;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.core.internal.util.SdkConfigStore;

/**
 * Shared Robolectric set-up: a fresh singleton and static state, BLE supported and on, permissions
 * granted. Tests start behind the licence check by setting sdkInitialized themselves.
 */
final class TestSupport {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * The Application Robolectric creates for the current test; every system service, permission
     * and broadcast here goes through it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static QNBleApi freshApi(boolean initialized) throws Exception {
        // Clearing the holder's instance makes getInstance at the end build a new QNBleApi,
        // because static fields outlive a single test.
        setStatic(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance", null);
        // Dropping the LocalBroadcastManager singleton means receivers left by an earlier test get
        // no broadcasts sent in this one.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        QNBleApi.sdkInitialized = initialized;
        // Reset together with the flag, so no status from an earlier test carries over.
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        SdkConfigStore.appId = "";
        SdkConfigStore.updateTimeStamp = 0;
        // An empty scale config and an empty delete list, so UserScaleTest's deleted() starts from
        // nothing.
        ScaleConfigManager.getInstance().setScaleConfig(new BleScaleConfig());
        WspUserDeleteConfig.getInstance().setDeleteUser(new ArrayList<>());
        // Every connection kind the tests open is closed, so no connection from an earlier test
        // stays open.
        for (String kind : new String[]{"ble", "height", "wsp", "va", "kitchen"}) {
            ScaleConnection.close(kind);
        }
        ScaleBroadcastService.stop(app());
        // The LE feature, an enabled adapter and the runtime permissions are set before
        // getInstance, so Bluetooth looks usable from the start; tests that need it off turn the
        // adapter off themselves.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        // Must come last, after every reset above, so the new instance sees only the cleared
        // state.
        return QNBleApi.getInstance(app());
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on type itself, so nested holder classes
        // must be named directly; setAccessible opens private fields, and the null target works
        // because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    static BluetoothDevice device(String mac) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so mac must be
        // a colon-separated upper-case address.
        return adapter().getRemoteDevice(mac);
    }

    static void idle() {
        // Runs every task already due on the paused main looper; without it, posted callbacks and
        // broadcasts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper clock by millis and runs whatever falls due, for work posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * An advertisement in the stand-in scales' format (stubs/README.md). weight < 0 leaves out the
     * weight and steady bytes.
     */
    static byte[] record(int type, int category, int flags, int algorithm, int weight, boolean steady) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Flags AD structure: length 2, type 0x01 and one value byte.
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = "QN-Scale".getBytes();
        // The length counts the 0x09 type byte plus the name, 8 + 1 = 9.
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        // The AD length counts the 0xFF type byte, the two 0xFF company bytes and the payload: 12
        // with weight and steady bytes, 9 without them.
        int length = weight < 0 ? 9 : 12;
        // Payload order: type, category, flags, algorithm, 0x01, 0x2A, weight high byte, weight
        // low byte, steady. The weight is big-endian over 16 bits, so 6000 gives 0x17 0x70, and
        // values beyond 65535 lose their high bits.
        byte[] data = {(byte) length, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) type, (byte) category, (byte) flags,
                (byte) algorithm, 0x01, 0x2A, (byte) (weight >> 8), (byte) weight, (byte) (steady ? 1 : 0)};
        // length + 1 also writes the length byte itself; with length 9, the last three entries of
        // data are left out.
        out.write(data, 0, length + 1);
        return out.toByteArray();
    }

    /**
     * Lets the scale at mac advertise the record to the next scan that starts.
     */
    static void advertise(String mac, byte[] record) {
        // Queued with RSSI -60 and timestamp 0.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(
                new android.bluetooth.le.ScanResult(device(mac), android.bluetooth.le.ScanRecord.parseFromBytes(record), -60, 0L));
    }

    /**
     * Plays a connected scale: the GATT connection of the device succeeds and its service is found.
     */
    static BluetoothGatt connectScale(String mac) {
        BluetoothDevice device = device(mac);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The last GATT in the list belongs to the latest connectGatt; with none opened, get(-1)
        // throws IndexOutOfBoundsException, so call this only after the SDK starts connecting.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // One notify and one write characteristic under ScaleFrameDecoder's UUIDs, offered to
        // service discovery on this gatt.
        BluetoothGattService service = new BluetoothGattService(ScaleFrameDecoder.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ScaleFrameDecoder.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(ScaleFrameDecoder.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets setCharacteristicNotification on the notify characteristic succeed on the shadow.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Reports a successful connection; idle then runs whatever the connection callback posted
        // before the gatt is returned.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        idle();
        return gatt;
    }

    /**
     * Sends a notification from the scale.
     */
    static void notify(BluetoothGatt gatt, byte... frame) {
        // getService finds the service only after discovery, so notify needs an earlier
        // connectScale on the same gatt.
        BluetoothGattCharacteristic ch = gatt.getService(ScaleFrameDecoder.SERVICE_UUID).getCharacteristic(ScaleFrameDecoder.NOTIFY_UUID);
        // Calls the GATT callback directly with frame as the value, the way a scale notification
        // arrives.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, frame);
        idle();
    }

    static void send(Intent intent) {
        // sendBroadcast only queues delivery on the main looper, so idle is what runs the
        // receivers.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        idle();
    }

    /**
     * Records every result a call reports.
     */
    static class Results implements QNResultCallback {
        /**
         * Codes in call order, so assertions can cover a whole sequence.
         */
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onResult(int code, String msg) {
            codes.add(code);
        }

        int last() {
            // Integer.MIN_VALUE when nothing was reported, so an expected 0 or error code fails
            // the assertion instead of throwing.
            return codes.isEmpty() ? Integer.MIN_VALUE : codes.get(codes.size() - 1);
        }
    }

    /**
     * Records every listener call as a short line, and keeps the objects handed over.
     */
    static class Recorder implements QNBleDeviceDiscoveryListener, QNScaleDataListener, QNBleConnectionChangeListener,
            QNBleOTAListener, QNBleKitchenDataListener, QNBleStateListener {
        /**
         * events and objects grow together, so one index pairs a line with its object, which may
         * be null.
         */
        final List<String> events = new ArrayList<>();
        final List<Object> objects = new ArrayList<>();

        private void add(String event, Object object) {
            events.add(event);
            objects.add(object);
        }

        @SuppressWarnings("unchecked")
        <T> T last(Class<T> type) {
            // Searches from the newest object; null entries never match isInstance, and null comes
            // back when nothing matches.
            for (int i = objects.size() - 1; i >= 0; i--) {
                if (type.isInstance(objects.get(i))) {
                    return (T) objects.get(i);
                }
            }
            return null;
        }

        /**
         * Each line names the callback plus any number, so "unsteady 59.9" is the double
         * concatenated; device callbacks keep the device as their object.
         */
        public void onDeviceDiscover(QNBleDevice device) { add("device", device); }
        public void onStartScan() { add("startScan", null); }
        public void onStopScan() { add("stopScan", null); }
        public void onScanFail(int code) { add("scanFail " + code, null); }
        public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) { add("broadcastDevice", device); }
        public void onKitchenDeviceDiscover(QNBleKitchenDevice device) { add("kitchenDevice", device); }
        public void onGetUnsteadyWeight(QNBleDevice device, double weight) { add("unsteady " + weight, device); }
        /**
         * Keeps the QNScaleData itself, which last(QNScaleData.class) later returns.
         */
        public void onGetScaleData(QNBleDevice device, QNScaleData data) { add("data", data); }
        public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> list) { add("stored " + list.size(), list); }
        public void onGetElectric(QNBleDevice device, int electric) { add("electric " + electric, device); }
        public void onScaleStateChange(QNBleDevice device, int status) { add("state " + status, device); }
        public void onScaleEventChange(QNBleDevice device, int event) { add("event " + event, device); }
        public void onGetSN(QNBleDevice device, String sn) { add("sn " + sn, device); }
        public void onConnecting(QNBleDevice device) { add("connecting", device); }
        public void onConnected(QNBleDevice device) { add("connected", device); }
        public void onServiceSearchComplete(QNBleDevice device) { add("services", device); }
        public void onDisconnecting(QNBleDevice device) { add("disconnecting", device); }
        public void onDisconnected(QNBleDevice device) { add("disconnected", device); }
        public void onStartInteracting(QNBleDevice device) { add("interacting", device); }
        public void onConnectError(QNBleDevice device, int code) { add("connectError " + code, device); }
        public void onOTAStart(QNBleDevice device) { add("otaStart", device); }
        public void onOTAUpgrading(QNBleDevice device) { add("otaUpgrading", device); }
        public void onOTACompleted(QNBleDevice device) { add("otaCompleted", device); }
        public void onOTAFailed(QNBleDevice device, int code) { add("otaFailed " + code, device); }
        public void onOTAProgress(QNBleDevice device, int progress) { add("otaProgress " + progress, device); }
        public void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight) { add("kitchenWeight " + weight, device); }
        public void onBleKitchenConnectState(QNBleKitchenDevice device, int state) { add("kitchenState " + state, device); }
        public void onBleKitchenError(QNBleKitchenDevice device, int code) { add("kitchenError " + code, device); }
        public void onBleSystemState(QNBLEState state) { add("ble " + state, state); }
    }
}
