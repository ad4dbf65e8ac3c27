package com.qn.device.constant;

/**
 * The system Bluetooth state. getCurSystemBleState() returns the ordinal, so the order is fixed.
 */
public enum QNBLEState {
    Unknown, Unsupported, Unauthiorized, PoweredOff, PoweredOn
}
