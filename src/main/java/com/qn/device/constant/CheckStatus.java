/*
 * Each constant pairs a numeric code with a message for reporting a call's outcome, and only OK
 * has code 0. The codes group by hundreds: 11xx setup and licence, 12xx Bluetooth and permission,
 * 13xx arguments and listeners, 14xx user data, and 15xx device and WiFi.
 */
package com.qn.device.constant;

/**
 * The result of a call: OK, or the error that stopped it.
 */
public enum CheckStatus {
    OK(0, "成功"),
    ERROR_NOT_INIT_SDK(1101, "SDK未初始化"),
    ERROR_FIRST_DATA_FILE_URI(1102, "初始化文件地址错误"),
    ERROR_INIT_FILE(1103, "初始化文件解析错误"),
    ERROR_INVALIDATE_APP_ID(1104, "appId不合法"),
    ERROR_PACKAGE_NAME(1105, "包名不合法"),
    ERROR_BLUETOOTH_UNSUPPORTED(1201, "手机不支持蓝牙BLE"),
    ERROR_BLUETOOTH_CLOSED(1202, "蓝牙未开启"),
    ERROR_LOCATION_PERMISSION(1203, "没有定位权限"),
    ERROR_ILLEGAL_ARGUMENT(1301, "参数错误"),
    ERROR_MISS_DISCOVERY_LISTENER(1302, "没有设置扫描监听"),
    ERROR_MISS_DATA_LISTENER(1303, "没有设置数据监听"),
    ERROR_USER_GENDER(1401, "用户性别错误"),
    ERROR_USER_SHAPE_GOAL_TYPE(1402, "用户体型与目标不匹配"),
    ERROR_DEVICE_TYPE(1501, "设备类型不支持"),
    ERROR_WSP_USER_SECRET(1502, "wsp用户密钥错误"),
    ERROR_WSP_USER_INDEX(1503, "wsp用户坑位错误"),
    /**
     * These are declared after the 15xx entries, so ordinal() does not follow code order; compare
     * constants by getCode(), not by ordinal.
     */
    ERROR_USER_SECRET(1403, "用户密钥错误"),
    ERROR_USER_INDEX(1404, "用户坑位错误"),
    ERROR_USER_ID_EMPTY(1405, "用户id为空"),
    ERROR_USER_BIRTHDAY(1406, "用户生日错误"),
    ERROR_USER_ATHLETE_TYPE(1407, "用户运动员类型错误"),
    ERROR_REGISTER_DEVICE(1504, "注册设备失败"),
    ERROR_WIFI_PARAMS(1505, "WiFi参数错误");

    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
