package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.decoder.ScaleFrameDecoder;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * For an app that runs its own BLE link: it hands each notification to onGetBleData, whose
 * results arrive as the usual local broadcasts, and writes what the handler asks through its
 * delegate.
 */
public class QNBleProtocolHandler {
    private final BleScale bleScale;
    private final BleUser bleUser;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale bleScale, BleUser bleUser, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.bleScale = bleScale;
        this.bleUser = bleUser;
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * Call once the link is ready: writes the configured unit to the scale.
     */
    public void prepare() {
        byte[] frame = ScaleFrameDecoder.unitFrame(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
        delegate.writeCharacteristicValue(ScaleFrameDecoder.SERVICE_UUID.toString(), ScaleFrameDecoder.WRITE_UUID.toString(), frame);
    }

    /**
     * Decodes a notification of the scale's notify characteristic; anything else is ignored.
     */
    public void onGetBleData(String serviceUUID, String characteristicUUID, byte[] data) {
        if (!ScaleFrameDecoder.SERVICE_UUID.toString().equalsIgnoreCase(serviceUUID)
                || !ScaleFrameDecoder.NOTIFY_UUID.toString().equalsIgnoreCase(characteristicUUID)) {
            return;
        }
        ScaleFrameDecoder.decode(context, bleScale.getMac(), bleUser, data);
    }
}
