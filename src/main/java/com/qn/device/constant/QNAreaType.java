package com.qn.device.constant;

/**
 * The user's area, which selects the body data formula's population.
 */
public enum QNAreaType {
    AreaTypeOther(0), AreaTypeAsia(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
