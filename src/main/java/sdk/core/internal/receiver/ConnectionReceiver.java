/*
 * A BroadcastReceiver, limited to the held device's mac, that does two independent things per
 * broadcast. On DEVICE_READY it first writes any held WiFi settings through
 * ScaleBleService.writeWiFi, then it maps connection actions to QNBleConnectionChangeListener
 * calls. The WiFi step runs even when no listener is set, because the listener check comes after
 * it.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * Relays the connection broadcasts of the current device to the app's
 * QNBleConnectionChangeListener. It also holds the WiFi settings that connectDeviceSetWiFi hands
 * to connectDevice, and sends them to a dual-mode scale once it is ready (type 140 carries them
 * in its WSP info).
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    /**
     * Never cleared here, so while it stays set, every DEVICE_READY of the current device writes
     * it again.
     */
    private QNWiFiConfig wiFiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (device == null || !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        // For example, a type 140 scale with wiFiConfig set gets no writeWiFi call; any other type
        // gets one on every DEVICE_READY.
        if ("com.qingniu.ble.DEVICE_READY".equals(intent.getAction()) && wiFiConfig != null && device.getDeviceType() != 140) {
            // The three values are passed as stored; QNWiFiConfig's check methods are not called
            // here.
            ScaleBleService.writeWiFi(wiFiConfig.getSsid(), wiFiConfig.getPwd(), wiFiConfig.getServeUrl());
        }
        if (listener == null) {
            return;
        }
        switch (intent.getAction()) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // With -1 as the default, no BluetoothProfile state matches, so a broadcast
                // without extra_state triggers no callback.
                switch (intent.getIntExtra("extra_state", -1)) {
                    case BluetoothProfile.STATE_CONNECTING:
                        listener.onConnecting(device);
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        listener.onConnected(device);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        listener.onDisconnecting(device);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        listener.onDisconnected(device);
                        break;
                    default:
                        break;
                }
                break;
            case "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.qingniu.ble.DEVICE_READY":
                listener.onStartInteracting(device);
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                // Passes on the sender's code, or 0 when it is missing. A connect timeout uses the
                // listener's own ERROR_CONNECT_TIMEOUT instead.
                listener.onConnectError(device, intent.getIntExtra("extra_code", 0));
                break;
            case "com.qingniu.ble.BROADCAST_CONNECT_OUTTIME":
                listener.onConnectError(device, QNBleConnectionChangeListener.ERROR_CONNECT_TIMEOUT);
                break;
            default:
                break;
        }
    }
}
