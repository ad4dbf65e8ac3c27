/*
 * Reads the adapter state from each broadcast and forwards only the on and off states to the
 * listener set through setListener.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * Maps the adapter's STATE_ON and STATE_OFF to PoweredOn and PoweredOff; other states are ignored.
 */
public class BleStateReceiver extends BroadcastReceiver {
    private QNBleStateListener listener;

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after it is set to null, are dropped.
        if (listener == null) {
            return;
        }
        // With ERROR as the default, a broadcast without the extra matches neither branch.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBleSystemState(QNBLEState.PoweredOff);
        }
    }
}
