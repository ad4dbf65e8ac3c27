// Stand-in for the maker's BLE connection layer: one GATT connection to a scale, shared by the connection services.
package com.qingniu.scale.measure.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.decoder.ScaleFrameDecoder;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.out.KitchenConfigManager;
import com.qn.device.out.QNBleKitchenConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class ScaleConnection extends BluetoothGattCallback {
    private static final String TAG = "ScaleConnection";
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Map<String, ScaleConnection> CONNECTIONS = new HashMap<>();

    private final Context context;
    private final String kind;
    private final BleScale scale;
    private final BleUser user;
    private BluetoothGatt gatt;
    /**
     * Set once closed. A device gives a closed GATT client no callbacks; Robolectric still does, so they are ignored here.
     */
    private volatile boolean closed;

    private ScaleConnection(Context context, String kind, BleScale scale, BleUser user) {
        this.context = context;
        this.kind = kind;
        this.scale = scale;
        this.user = user;
    }

    /**
     * Closes the open connection of this kind and connects to the scale; null without an adapter.
     */
    public static synchronized ScaleConnection open(Context ctx, String kind, BleScale scale, BleUser user) {
        close(kind);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(ctx);
        if (adapter == null) {
            QNLogUtils.error(TAG, "no Bluetooth adapter, " + kind + " connection not opened");
            return null;
        }
        ScaleConnection connection = new ScaleConnection(ctx.getApplicationContext(), kind, scale, user);
        CONNECTIONS.put(kind, connection);
        connection.send(new Intent("com.qingniu.ble.BROADCAST_CONNECTION_STATE")
                .putExtra("extra_state", BluetoothProfile.STATE_CONNECTING));
        connection.gatt = adapter.getRemoteDevice(scale.getMac()).connectGatt(ctx, false, connection);
        QNLogUtils.log(TAG, "open " + kind + " " + scale.getMac());
        return connection;
    }

    public static synchronized void close(String kind) {
        ScaleConnection connection = CONNECTIONS.remove(kind);
        if (connection != null && connection.gatt != null) {
            QNLogUtils.log(TAG, "close " + kind + " " + connection.scale.getMac());
            connection.gatt.disconnect();
            connection.gatt.close();
            connection.closed = true;
            // A closed client gets no more callbacks, so the disconnect is reported here.
            connection.send(new Intent("com.qingniu.ble.BROADCAST_CONNECTION_STATE")
                    .putExtra("extra_state", BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    public static synchronized ScaleConnection get(String kind) {
        return CONNECTIONS.get(kind);
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }

    /**
     * Writes a frame to the scale's write characteristic; false before its service is known.
     */
    public boolean write(byte[] frame) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(ScaleFrameDecoder.SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(ScaleFrameDecoder.WRITE_UUID);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(frame);
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (closed) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            send(new Intent("com.qingniu.ble.BROADCAST_ERROR").putExtra("extra_code", status));
        }
        send(new Intent("com.qingniu.ble.BROADCAST_CONNECTION_STATE").putExtra("extra_state", newState));
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (closed) {
            return;
        }
        send(new Intent("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED"));
        BluetoothGattService service = gatt.getService(ScaleFrameDecoder.SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(ScaleFrameDecoder.NOTIFY_UUID);
        if (notify != null) {
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_UUID);
            if (ccc != null) {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // One GATT operation at a time: the start frame follows in onDescriptorWrite.
                if (gatt.writeDescriptor(ccc)) {
                    return;
                }
            }
        }
        start();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (closed) {
            return;
        }
        if (CCC_UUID.equals(descriptor.getUuid())) {
            start();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (closed) {
            return;
        }
        ScaleFrameDecoder.decode(context, scale.getMac(), user, value);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    /**
     * Writes the start frame (kitchen: unit and beep, otherwise the scale unit) and reports the scale ready.
     */
    private void start() {
        if ("kitchen".equals(kind)) {
            QNBleKitchenConfig config = KitchenConfigManager.getInstance().getConfig();
            write(ScaleFrameDecoder.kitchenConfigFrame(config.getUnit(), config.isBeep()));
        } else {
            write(ScaleFrameDecoder.unitFrame(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit()));
        }
        send(new Intent("com.qingniu.ble.DEVICE_READY"));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent.putExtra("extra_mac", scale.getMac()));
    }
}
