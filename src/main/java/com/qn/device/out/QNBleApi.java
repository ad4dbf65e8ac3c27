/*
 * Provides one application-wide entry point for a body-scale Bluetooth SDK. initSdk checks a
 * configuration file against the app id and package name, and only that check sets the shared
 * sdkInitialized flag that most public methods test first. Callers then set listeners, which
 * create LocalBroadcastManager receivers, scan for devices, build QNUser and QNBleDevice objects,
 * and connect. Each connect method validates its input, records currentDevice and currentUser on
 * the receivers, writes the unit into ScaleConfigManager, builds a BleScale and BleUser, and
 * starts the service that matches the device type. Results go back through QNResultCallback and
 * are also kept in the static lastStatus; disconnect picks the service to stop from the same
 * device type.
 */
package com.qn.device.out;

import sdk.core.internal.config.ConfigManager;
import sdk.core.internal.config.UnitMapper;
import sdk.core.internal.receiver.BleStateReceiver;
import sdk.core.internal.receiver.ConnectionReceiver;
import sdk.core.internal.receiver.DiscoveryReceiver;
import sdk.core.internal.util.AlgorithmUtils;
import sdk.core.internal.util.ConfigFileUtils;
import sdk.core.internal.util.DateUtils;
import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.LocationUtils;
import sdk.core.internal.util.PreferenceStore;
import sdk.core.internal.util.RemoteConfigClient;
import sdk.core.internal.util.ScanResultChecker;
import sdk.core.internal.util.SdkConfigStore;
import sdk.core.internal.util.WeakAsyncTask;
import sdk.core.internal.util.WeightFormatter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kitnew.ble.utils.NewUtils;
import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing QNUnit brings its unit constants, such as WEIGHT_UNIT_KG, into scope unqualified;
 * the connect methods use that constant when no QNConfig is installed.
 */
public class QNBleApi implements QNUnit {

    /**
     * Scan identifier that startBleDeviceDiscovery passes to BleScanService.startScan. It is
     * public so that other code can refer to the same scan.
     */
    public static final String SCAN_ID = "qn-sdk-scan";
    /**
     * Log tag for nearly all QNLogUtils calls in this class.
     */
    private static final String QN_SDK = "QNBleApi-qnsdkX-2.6.8";
    /**
     * Set by each initSdk overload before validation starts. checkAppId compares it with
     * SdkConfigStore.appId, and RegisterTask receives it as its first parameter, so it is null
     * until some initSdk call gets past its argument checks.
     */
    private String appId;
    /**
     * Application context taken in the constructor, so the singleton never keeps an Activity
     * alive.
     */
    private Context context;
    /**
     * Handler used for the delayed result of disconnectByMac and handed to DiscoveryReceiver.
     */
    private ContextHandler contextHandler;
    /**
     * Holds, under the app id as key, the time of the last successful remote configuration fetch;
     * requestRemoteConfig reads it for its 30-minute cache.
     */
    private PreferenceStore preferenceStore;
    /**
     * Static and shared by every caller. verifyPackageName sets it to true only when lastStatus is
     * OK, and checkAppId resets it to false at the start of each check, so a failing re-init
     * switches a working SDK off.
     */
    static boolean sdkInitialized;

    /**
     * Status of the most recent operation, shared by all methods. It starts as not-initialised, so
     * setNotificationInfo and stopBleDeviceDiscovery, which report it without setting it, return
     * that status before any init has run.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * Callback of the file-based init. InitTask reads it on its background step and clears it in
     * onPostExecute; the string-based initSdk sets it but never clears it.
     */
    private QNResultCallback initCallback;
    //设备信息数据
    private QNBleDevice currentDevice;
    /**
     * currentDevice (declared just above) and currentUser are set by the connect methods and
     * buildProtocolHandler and pushed into the receivers. setDataListener seeds new receivers with
     * them, and disconnectByMac matches the mac against currentDevice and clears it after a
     * successful stop.
     */
    private QNUser currentUser;
    /**
     * Last WiFi settings that connectWspDevice or connectUserScaleDevice built and handed to the
     * BleScale.
     */
    private WSPWiFIInfo wifiInfo;

    /**
     * Macs already handled by registerWiFiBleDevice; a mac found here is answered with OK without
     * starting a RegisterTask. The list is passed to RegisterTask itself.
     */
    private List<String> registeredMacs = new ArrayList<>();
    /**
     * Package names split from the configuration file. An empty list means checkAppId accepts any
     * package.
     */
    private List<String> packageNames = new ArrayList<>();

    /**
     * 扫描接收器
     */
    private DiscoveryReceiver discoveryReceiver;
    /**
     * Receiver for measurement data, created by setDataListener. The connect methods and
     * buildProtocolHandler refuse to run while it is null.
     */
    private DataEventReceiver dataReceiver;

    /**
     * Kept after a null listener clears discoveryReceiver. startBleDeviceDiscovery needs both this
     * and discoveryReceiver, so discovery stays refused until a new listener is set.
     */
    private QNBleDeviceDiscoveryListener discoveryListener;

    /**
     * Receiver for user, visit, sync and WSP events, created together with dataReceiver and
     * required by the same callers.
     */
    private ScaleEventReceiver scaleReceiver;

    /**
     * Created once by registerConnectionReceivers. Besides delivering connection events it carries
     * the WiFi config from connectDeviceSetWiFi to the type 140 branch of connectDevice.
     */
    private ConnectionReceiver connectionReceiver;

    /**
     * Adapter state receiver. Unlike the others it is registered on the context, and
     * setBleStateListener can unregister it and make it again.
     */
    private BleStateReceiver bleStateReceiver;

    /**
     * Receiver for OTA progress. The WSP connect methods require it only when their config carries
     * OTA data.
     */
    private OTAEventReceiver otaReceiver;

    /**
     * Receiver for kitchen-scale data; connectBleKitchenDevice refuses to run without it.
     */
    private KitchenEventReceiver kitchenReceiver;

    /**
     * Text stored by setNotificationInfo; both strings start empty.
     */
    private String notificationTitle = "";
    private String notificationContent = "";

    /**
     * Kitchen device of the last connectBleKitchenDevice call. disconnectByMac checks its mac
     * first, so a kitchen device is disconnected without touching currentDevice's service.
     */
    private QNBleKitchenDevice kitchenDevice;

    /**
     * Any context may be passed because only its application context is kept. Once the instance
     * exists, the context from later calls is ignored.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.create(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * 闭包的单例模式
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        /**
         * Creates the instance on the first call only. Later calls return the object made with the
         * first context.
         */
        private static void create(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Installs a fresh QNConfig in ConfigManager, so getConfig and the unit lookups find a config
     * unless other code replaces it. The Handler is created here with no looper argument, so it
     * binds to the looper of the thread that first calls getInstance.
     */
    private QNBleApi(Context context) {
        this.context = context.getApplicationContext();
        contextHandler = new ContextHandler(context.getApplicationContext());
        preferenceStore = PreferenceStore.getInstance(context.getApplicationContext());
        QNConfig config = new QNConfig();
        ConfigManager.getInstance().setConfig(config);
    }

    /**
     * 注册广播接收
     */
    private void registerConnectionReceivers() {
        // Each receiver is registered once; a later initSdk keeps it and the listener it holds.
        if (connectionReceiver == null) {
            // Listens through LocalBroadcastManager, which carries only broadcasts sent inside
            // this app, for the SDK's connection state, error, service discovery, ready and
            // timeout actions.
            connectionReceiver = new ConnectionReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            intentFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
            intentFilter.addAction("com.qingniu.ble.DEVICE_READY");
            intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
            LocalBroadcastManager.getInstance(context).registerReceiver(connectionReceiver, intentFilter);
        }

        if (bleStateReceiver == null) {
            // The adapter STATE_CHANGED action is a system broadcast, so this receiver goes on the
            // context itself; a LocalBroadcastManager registration would never receive it.
            bleStateReceiver = new BleStateReceiver();
            IntentFilter bleIntentFilter = new IntentFilter();
            bleIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            context.registerReceiver(bleStateReceiver, bleIntentFilter);
        }
    }


    /**
     * Registers whatever dataReceiver holds, so the field must be assigned first, as
     * setDataListener does. Covers connection state, real-time weight and data, stored data,
     * battery and height-measure failure.
     */
    private void registerDataReceivers() {
        IntentFilter dataIntentFilter = new IntentFilter();
        dataIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        dataIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        dataIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        dataIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        dataIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        dataIntentFilter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, dataIntentFilter);
    }

    /**
     * Same precondition for scaleReceiver: user register, delete and visit results for both scale
     * families, user sync completion, and the WSP location, SN, reset and identify-weight results.
     */
    private void registerScaleReceivers() {
        IntentFilter scaleIntentFilter = new IntentFilter();
        scaleIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");

        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        scaleIntentFilter.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");

        LocalBroadcastManager.getInstance(context).registerReceiver(scaleReceiver, scaleIntentFilter);
    }

    /**
     * 读取json文件数据,value解析出来
     *
     * @param firstDataFilePath json文件地址
     * @param isLocal           是否为本地
     * @param callback          回掉
     */
    private void loadFirstDataFile(@NonNull String firstDataFilePath, boolean isLocal, QNResultCallback callback) {

        // An invalid path, a null read and an empty read all end with ERROR_FIRST_DATA_FILE_URI;
        // only the log text tells them apart. Each failure reports through the callback and stops,
        // so decodeFileData sees only non-empty text.
        if (!ConfigFileUtils.isFileValid(context, firstDataFilePath)) {
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            QNLogUtils.error(QN_SDK, "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        //本地读取数据,去空格
        String fileData = ConfigFileUtils.readFile(context, firstDataFilePath);
        if (fileData != null) {
            // Removes every newline character, then trim strips other whitespace at the two ends
            // only. For example "ab\ncd \r" becomes "abcd", while a space inside the text stays.
            fileData = fileData.replaceAll("\\n", "").trim();
        }
        QNLogUtils.log(QN_SDK, "initSdk--初始化文件读取数据:" + fileData + "；isLocal：" + isLocal);

        if (fileData == null) {
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            QNLogUtils.error(QN_SDK, "initSdk--初始化文件地址错误");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (fileData.isEmpty()) {
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            QNLogUtils.error(QN_SDK, "initSdk--初始化文件读取数据异常,数据为空");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The isLocal flag travels unchanged: InitTask passes false for the caller's file, and
        // requestRemoteConfig passes true for the saved copy.
        decodeFileData(fileData, isLocal, callback);
    }

    /**
     * 解析 加密的数据
     *
     * @param value   加密的字符串
     * @param isLocal 是否为本地
     * @param _cb     回掉
     */
    private void decodeFileData(String value, boolean isLocal, QNResultCallback _cb) {
        //解析秘钥解析数据
        String oriValue = NewUtils.jiem(value);
        // The output of NewUtils.jiem is handed to FileDataParser. A null FileData stops init with
        // ERROR_INIT_FILE before any stored configuration changes.
        QNLogUtils.companyLog(QN_SDK, "decodeFileData：" + oriValue);
        FileData fileData = FileDataParser.parse(oriValue);
        if (fileData == null) {
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            QNLogUtils.logAndWrite(QN_SDK, "decodeFileData--解析出来的数据异常：" + oriValue);
            _cb.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNLogUtils.companyLog(QN_SDK, "decodeFileData--fileData：" + fileData);
        // Applies only to the saved local copy. If SdkConfigStore already holds a later update
        // time or a different app id, the copy is not applied and the checks run on the stored
        // values. Example: stored time 200 and file time 150 go straight to verifyPackageName.
        if (isLocal && (SdkConfigStore.updateTimeStamp > fileData.getUpdateTimeStamp() || !SdkConfigStore.appId.equals(fileData.getAppId()))) {
            verifyPackageName(_cb);
            return;
        }
        // This match ignores case. The final checkAppId comparison against SdkConfigStore.appId
        // uses equals and is case-sensitive.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            _cb.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // A substring test on the raw comma-separated list. checkAppId later matches each name
        // exactly. An empty list lets any package through.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            _cb.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Only a file that passed the app id and package tests is copied into SdkConfigStore,
        // which checkAppId then reads.
        SdkConfigStore.update(fileData);
        boolean enableOnline;
        //只有非本地读取且服务器类型为0时才联网检查
        enableOnline = (fileData.getServerType() == 0 && !isLocal);

        //初始化可用包名仓库
        packageNames.clear();
        // The list is cleared and refilled on each applied file. Names are not trimmed, so "a.b,
        // c.d" yields "a.b" and " c.d".
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        // Online mode first reports the offline result through verifyPackageName and then calls
        // requestRemoteConfig, which reports again after its fetch or fallback. The same callback
        // can therefore receive two results.
        if (enableOnline) {
            QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
            verifyPackageName(_cb);
            requestRemoteConfig(appId, _cb);
        } else {
            // Reached when the server type is not 0 or the text came from the saved copy. No
            // network call is made.
            verifyPackageName(_cb);
            QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * 包名检验
     */
    private void verifyPackageName(QNResultCallback _cb) {
        // sdkInitialized follows the status that checkAppId leaves: true on OK, false otherwise. A
        // null callback is tolerated so the method can end any init path.
        checkAppId(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            // On success the scan configuration is reset to the builder's defaults before
            // sdkInitialized is set.
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkInitialized = true;
            if (_cb != null) _cb.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.log(QN_SDK, "包名校验成功");
        } else {
            sdkInitialized = false;
            if (_cb != null) _cb.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.log(QN_SDK, "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * 在线收到的权限验证
     *
     * @param appId 应用的appId
     * @param cb    回掉
     */
    private void requestRemoteConfig(String appId, QNResultCallback cb) {
        // 1000 * 60 * 30 is 1,800,000 ms. If the last successful fetch for this app id is newer
        // than that, the saved copy is reloaded with isLocal true. Because isLocal is true there,
        // decodeFileData does not come back to this method, which ends the recursion. Example: a
        // fetch 10 minutes ago reloads the copy; one 31 minutes ago fetches again.
        if (System.currentTimeMillis() - preferenceStore.getLong(appId, 0L) < 1000 * 60 * 30) {
            loadFirstDataFile(ConfigFileUtils.getLocalFilePath(context), true, cb);
            return;
        }
        try {
            // Reached only from decodeFileData on the InitTask path, so the network fetch runs
            // inside that task's doInBackground step.
            String appValue = RemoteConfigClient.fetch(appId);
            String enValue = NewUtils.jiem(appValue);
            QNLogUtils.logAndWrite(QN_SDK, "请求结果:", enValue);
            JSONObject jsonObject = new JSONObject(enValue);
            // "50000" ends init with ERROR_INVALIDATE_APP_ID. "20001" is thrown so that the catch
            // below uses the saved copy. Any other code counts as success.
            String code = jsonObject.getString("code");
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                cb.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            } else if (code.equalsIgnoreCase("20001")) {
                QNLogUtils.logAndWrite(QN_SDK, "请求服务器数据时，服务器提示频繁");
                throw new Exception("请求服务器数据时，服务器提示频繁");
            } else {
                // The timestamp is saved before the write. If the write then fails, the next 30
                // minutes still reuse whatever saved copy exists. The raw response, not the
                // NewUtils.jiem output, is written, and loadFirstDataFile processes it again on
                // reload.
                preferenceStore.putLong(appId, System.currentTimeMillis());
                if (ConfigFileUtils.writeLocalFile(context, appValue)) {
                    loadFirstDataFile(ConfigFileUtils.getLocalFilePath(context), true, cb);
                } else {
                    QNLogUtils.logAndWrite(QN_SDK, "写文件到本地时出错");
                    throw new Exception("写文件到本地时出错");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(QN_SDK, "请求异常" + e.getLocalizedMessage());
            // Every failure lands here, including the two exceptions thrown above and JSON errors.
            // A saved copy from an earlier fetch takes over; with none, the checks run on the
            // values decodeFileData already stored.
            if (ConfigFileUtils.hasLocalFile(context)) {
                loadFirstDataFile(ConfigFileUtils.getLocalFilePath(context), true, cb);
                return;
            }
            QNLogUtils.log(QN_SDK, "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
            verifyPackageName(cb);
        }
    }


    /**
     * @param appId qnScaleManager使用的appId
     */
    private void checkAppId(String appId) {
        // Clearing the flag first leaves verifyPackageName as the only place that can turn it on
        // again.
        sdkInitialized = false;
        String qnAppId = SdkConfigStore.appId;
        // A null appId, or one that is not exactly equal to the stored id, fails before the
        // package list is looked at.
        if (appId == null || !appId.equals(qnAppId)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }
        // An empty package list means the file set no restriction, so any package is accepted.
        if (packageNames.isEmpty()) {
            lastStatus = CheckStatus.OK;
            return;
        }
        //包名验证
        String appPackName = context.getPackageName();
        // Exact match against each listed name. Unlike the substring test in decodeFileData,
        // "com.a" does not match "com.ab".
        for (String name : packageNames) {
            if (name.equals(appPackName)) {
                lastStatus = CheckStatus.OK;
                return;
            }
        }
        lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
    }

    private void startEnhancedAdvertise(QNConfig config) {
        // Runs only on API 21 or later; on older systems the call does nothing. Both advertise
        // callbacks are empty, so a failed start reaches no caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite(QN_SDK, "发送增强广播");
            // The unit from QNConfig goes through UnitTransform.bleToBroadcast. The address and
            // code arguments are fixed values.
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {}

                @Override
                public void onStartFailure() {}
            }).advertise(context, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    private void stopEnhancedAdvertise() {
        // Uses the same API check as startEnhancedAdvertise. stopBleDeviceDiscovery calls it when
        // enhanced broadcast is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {}

                @Override
                public void onStartFailure() {}
            }).stop(context);
        }
    }

    private boolean checkBleAvailable(@NonNull QNResultCallback callback) {
        // Reports each failure through the callback and returns false, so callers only have to
        // return. The checks run in order: BLE support, adapter on, then location permission.
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "checkBle--没有开启蓝牙");
            return false;
        }
        //Android 11以下版本
        QNConfig config = ConfigManager.getInstance().getConfig();
        // The location check is skipped when QNConfig sets notCheckGPS, or when both the app's
        // targetSdkVersion and the running system are above 30. Example: target 31 on API 31 skips
        // it; target 30 on API 31 still needs the permission.
        boolean canSkipLocCheck = config != null && config.isNotCheckGPS();
        boolean targetAbove30Check = context.getApplicationInfo().targetSdkVersion > 30 && Build.VERSION.SDK_INT > 30;
        if (!canSkipLocCheck && !targetAbove30Check) {
            if (BleUtils.hasLocationPermission(context)) {
                // Location services that are switched off only produce a log line. Only a missing
                // permission fails the check.
                if (!BleUtils.isLocationOpen(context)) {
                    QNLogUtils.logAndWrite(QN_SDK, "checkBle--没有开启定位功能，可能导致扫描不到设备");
                }
            } else {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite(QN_SDK, "checkBle--没有定位权限");
                return false;
            }
        }
        return true;
    }

    /**
     * 断开设备连接
     *
     * @param mac      mac地址
     * @param callback 回调
     */
    private void disconnectByMac(String mac, QNResultCallback callback) {
        // The kitchen device's mac stops only the kitchen connection.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();
        } else if (currentDevice == null) {
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else {
            if (mac.equals(currentDevice.getMac())) { //如果当前断开的就是当前连接的设备
                // The stop call mirrors the connect branches. A type 120 device that is not
                // one-to-one uses the broadcast service; type 140 uses the VA manager or the WSP
                // service; type 160 uses the height service.
                if (currentDevice.getDeviceType() == 120 && !currentDevice.getOneToOne()) {
                    ScaleBroadcastService.stop(context);
                } else if (currentDevice.getDeviceType() == 140) {
                    if (currentDevice.isVaScale()) {
                        ScaleVAManagerService.getInstance(context).stopConnect();
                    } else {
                        ScaleWspBleService.stop(context);
                    }
                } else if (currentDevice.getDeviceType() == 160) {
                    HeightScaleBleService.stop(context);
                } else {
                    // Any other type stops the plain BLE service, the broadcast service and the
                    // kitchen manager together.
                    ScaleBleService.stop(context);
                    ScaleBroadcastService.stop(context);
                    ScaleFoodietManager.getInstance(context).stopConnect();
                }
            } else {
                // A mac that is neither the kitchen device's nor currentDevice's is rejected, and
                // nothing is stopped.
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
        }
        QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice方法调用");
        // After 200 ms on contextHandler, currentDevice is cleared and OK is reported. This also
        // happens after the kitchen branch, so disconnecting the kitchen scale clears
        // currentDevice too.
        contextHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentDevice = null;
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * The guards run in order: callback, appId, path, BLE support. appId is stored before the
     * asynchronous InitTask starts, and the result arrives later from that task through
     * initCallback.
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePath, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        this.appId = appId;
        try {
            initCallback = callback;
            // Only the path goes to the task; the callback reaches it through the initCallback
            // field.
            new InitTask(this).execute(new String[]{firstDataFilePath});
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(QN_SDK, "读取文件数据异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // The connection and adapter receivers are registered while init may still be running, so
        // listeners can be attached to them. This line is not reached when a guard above returns.
        registerConnectionReceivers();
    }

    /**
     * Same flow as the path overload. java.io.File's URI constructor throws
     * IllegalArgumentException for a URI that is not an absolute file URI, and the catch reports
     * that as ERROR_ILLEGAL_ARGUMENT.
     */
    public void initSdk(@NonNull String appId, @NonNull URI appKeyFileUri, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (appKeyFileUri == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error(QN_SDK, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            File file = new File(appKeyFileUri);
            String appKeyFilePath = file.getAbsolutePath();
            initCallback = callback;
            new InitTask(this).execute(new String[]{appKeyFilePath});
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(QN_SDK, "uri异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        registerConnectionReceivers();
    }

    /**
     * Processes the file content on the caller's thread and never calls requestRemoteConfig. The
     * app id and package checks match decodeFileData, but there is no server-type branch and no
     * saved-copy comparison.
     */
    public void initSdk(String appId, String fileData, boolean isOnLine, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(fileData)) {
            QNLogUtils.error(QN_SDK, "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        initCallback = callback;

        // Same newline and whitespace stripping as loadFirstDataFile, applied before
        // NewUtils.jiem.
        String fileContent = NewUtils.jiem(fileData.replaceAll("\\n", "").trim());
        QNLogUtils.log(QN_SDK, "decodeFileData：" + fileContent);
        FileData fileDataResult = FileDataParser.parse(fileContent);
        if (fileDataResult == null) {
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            QNLogUtils.logAndWrite(QN_SDK, "decodeFileData--解析出来的数据异常：" + fileContent);
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!this.appId.equalsIgnoreCase(fileDataResult.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite(QN_SDK, "decodeFileData--APPID异常：" + fileDataResult.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!TextUtils.isEmpty(fileDataResult.getPackageNameArray()) && !fileDataResult.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite(QN_SDK, "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // packageNames is not refilled here, so checkAppId uses the list from an earlier
        // file-based init, or none.
        SdkConfigStore.update(fileDataResult);

        verifyPackageName(callback);
        registerConnectionReceivers();
    }


    /**
     * Checks run in order: callback, init flag, listener, then Bluetooth availability. A failed
     * availability check has already reported its own status through the callback.
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        //start scan device
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(QN_SDK, "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Both must come from setBleDeviceDiscoveryListener; clearing the listener nulls only the
        // receiver, which is enough to fail here.
        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }
        if (!checkBleAvailable(callback)) {
            QNLogUtils.logAndWrite(QN_SDK, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        boolean canSkipLocCheck = false;
        boolean targetAbove30Check;
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null){
            canSkipLocCheck = config.isNotCheckGPS();
            // Enhanced advertising starts before the scan when QNConfig asks for it;
            // stopBleDeviceDiscovery stops it.
            if (config.isEnhanceBleBroadcast()) {
                startEnhancedAdvertise(config);
            }
        }

        targetAbove30Check = context.getApplicationInfo().targetSdkVersion > 30 && Build.VERSION.SDK_INT > 30;
        // The three-argument startScan is chosen under the same condition that lets
        // checkBleAvailable skip the location check, so scanning and that check agree.
        if (canSkipLocCheck || targetAbove30Check){
            BleScanService.startScan(context, SCAN_ID, true);
        }else {
            BleScanService.startScan(context, SCAN_ID);
        }


        QNLogUtils.log(QN_SDK, "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK means the scan service was asked to start. Actual start, found devices and failures
        // arrive later through discoveryReceiver's actions.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        if (listener == null) {
            // Clearing stops any running scan before the receiver is unregistered. The unregister
            // is wrapped in try/catch, and the field is nulled either way.
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite(QN_SDK, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
        } else {
            // The old receiver is unregistered before a new one is made, so found devices are not
            // reported twice.
            if (discoveryReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            discoveryListener = listener;
            discoveryReceiver = new DiscoveryReceiver(discoveryListener, contextHandler, context);
            IntentFilter scaleIntentFilter = new IntentFilter();
            // The four actions are found device, scan start, scan stop and scan failure;
            // DiscoveryReceiver turns them into calls on the listener.
            scaleIntentFilter.addAction("action_device_appear");
            scaleIntentFilter.addAction("action_start_scan");
            scaleIntentFilter.addAction("action_stop_scan");
            scaleIntentFilter.addAction("action_scan_fail");
            LocalBroadcastManager.getInstance(context).registerReceiver(discoveryReceiver, scaleIntentFilter);
            QNLogUtils.logAndWrite(QN_SDK, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
        }
    }

    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config!= null && config.isEnhanceBleBroadcast()) {
            stopEnhancedAdvertise();
        }
        // While a device is connected the method returns early. For types 124, 121, 120 and 123 it
        // calls onStopScan and reports lastStatus; for any other type neither the listener nor the
        // callback is called, and discoveryReceiver's scan is not stopped here.
        if (currentDevice != null) {
            if (discoveryListener != null) {
                if (currentDevice.getDeviceType() == 124 ||
                        currentDevice.getDeviceType() == 121 ||
                        currentDevice.getDeviceType() == 120 ||
                        currentDevice.getDeviceType() == 123) {
                    discoveryListener.onStopScan();
                    if (callback != null) {
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    }
                }
            }
            return;
        }
        if (discoveryReceiver != null) {
            // Without a current device, discoveryReceiver's scan is stopped. The callback is
            // optional and receives lastStatus unchanged.
            discoveryReceiver.stopScan();
            QNLogUtils.logAndWrite(QN_SDK, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "stopBleDeviceDiscovery--callback==null");
            return;
        }
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 连接蓝牙设备
     * 需先初始化sdk并设置数据监听
     *
     * @param device   设备类
     * @param qnUser   用户类
     * @param callback 回调
     */
    public void connectDevice(@NonNull QNBleDevice device, QNUser qnUser, @NonNull QNResultCallback callback) {
        // Guards run in order: callback, init flag, device and mac, data and scale receivers,
        // Bluetooth availability, then user gender. Each failure reports through the callback and
        // returns.
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (qnUser == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--qnUser==null,构建默认user");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -30);
            // A missing user is replaced by a default 170 cm male user whose birthday is 30 years
            // before now, with no shape, goal or clothes weight.
            qnUser = new QNUser().initUser("123456789", 170, "male", calendar.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            QNLogUtils.logAndWrite(QN_SDK, "构建用户:" + qnUser);
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(QN_SDK, "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleAvailable(callback)) {
            return;
        }

        // toBleUser returns null for an invalid gender, which is reported as ERROR_USER_GENDER.
        BleUser bleUser = qnUser.toBleUser(qnUser);
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // From here the receivers and disconnectByMac treat this device and user as current.
        currentDevice = device;
        currentUser = qnUser;

        if (null != connectionReceiver) connectionReceiver.setDevice(device);
        if (null != dataReceiver) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (null != scaleReceiver) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(qnUser);
        }

        // 设置蓝牙秤单位
        QNConfig config = ConfigManager.getInstance().getConfig();
        // The unit is written into the shared scale config that every connection type reads. A
        // missing QNConfig maps kg.
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        // The scale config is shared by all connection types, so it is updated before any service
        // starts.
        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        BleScale bleScale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        // -1 means the shape and goal pair has no algorithm. Results 0 and 10 are replaced by the
        // device's default. Example: matchAlgorithm returns 10, and a device default of 3 makes 3
        // the algorithm.
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        QNLogUtils.logAndWrite(QN_SDK, "connectDevice--使用算法:" + algorithm);
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());
        QNLogUtils.logAndWrite(QN_SDK, "connectDevice--秤类型:" + device.getDeviceType());
        // Scale category: a type 120 device that is not one-to-one gets 121 with extended
        // broadcast, 120 otherwise; any one-to-one device gets 124; a device with WiFi gets 130;
        // anything else gets 100. Type 140 and category 127 devices change this again below.
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {
            if (device.isExtendedBroadcast()) {
                bleScale.setScaleCategory(121);
            } else {
                bleScale.setScaleCategory(120);
            }
        } else {
            if (device.getOneToOne()) {
                bleScale.setScaleCategory(124);
            } else {
                if (device.isSupportWifi()) {
                    bleScale.setScaleCategory(130);
                } else {
                    bleScale.setScaleCategory(100);
                }
            }
        }

        // Covers type 120 and any one-to-one device. Duration is set to 0 on the shared QNConfig
        // itself, so the change stays for later calls.
        if (device.getDeviceType() == 120 || device.getOneToOne()) {//广播
            boolean canSkipLocCheck = false;
            if (config != null) {
                canSkipLocCheck = config.isNotCheckGPS();
                if (config.isEnhanceBleBroadcast()) {
                    startEnhancedAdvertise(config);
                }
                config.setDuration(0);
            }
            //广播秤连接服务
            ScaleBroadcastService.start(context, bleScale, bleUser, canSkipLocCheck);
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            //wsp秤类型
            QNWiFiConfig wiFiConfig = null;
            // A WiFi config set earlier by connectDeviceSetWiFi is read back from
            // connectionReceiver; without it the scale gets no WiFi info.
            if (null != connectionReceiver) {
                wiFiConfig = connectionReceiver.getWiFiConfig();
            }

            if (null != wiFiConfig) {
                // A fresh QNUserScaleConfig provides the OTA URL and encryption key, whatever its
                // defaults are.
                QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();
                WSPWiFIInfo wspWiFIInfo = new WSPWiFIInfo();
                wspWiFIInfo.setWifiName(wiFiConfig.getSsid());
                wspWiFIInfo.setWifiPassword(wiFiConfig.getPwd());
                wspWiFIInfo.setServerUrl(wiFiConfig.getServeUrl());
                wspWiFIInfo.setFotaUrl(userScaleConfig.getOtaUrl());
                wspWiFIInfo.setEncryptionKey(userScaleConfig.getEncryption());
                bleScale.setWspWiFIInfo(wspWiFIInfo);
            }
            // The device's own category replaces the one chosen above, and the user's algorithm
            // goes through toWspAlgorithm with the athlete type.
            bleScale.setScaleCategory(device.getScaleCategory());
            bleScale.setResistanceDisrupt(true);
            bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
            bleUser.setNeedSyncUserInfo(true);
            bleUser.setVisitorMode(true);
            // Eight-electrode devices set algorithm 7 on the user after the WSP conversion, so the
            // converted value is replaced.
            if (device.isSupportEightElectrodes()) {
                bleScale.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }
            // VA scales go through the ScaleVAManagerService instance; other type 140 devices
            // start ScaleWspBleService.
            if (device.isVaScale()) {
                ScaleVAManagerService.getInstance(context).startConnect(context, bleScale, bleUser);
                QNLogUtils.logAndWrite(QN_SDK, "connectDevice--开启va蓝牙体脂秤连接服务");
            } else {
                ScaleWspBleService.start(context, bleScale, bleUser);
                QNLogUtils.logAndWrite(QN_SDK, "connectDevice--开启wsp蓝牙体脂秤连接服务");
            }
        } else if (device.isUnsupportedScale()) {
            try {
                QNLogUtils.logAndWrite(QN_SDK, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogUtils.logAndWrite(QN_SDK, "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            HeightScaleBleService.start(context, bleScale, bleUser);
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--开启身高一体机连接服务");
        } else {
            // Category 127 forces algorithm 7 on both scale and user and keeps that category,
            // replacing the 100, 124 or 130 chosen earlier.
            if (device.getScaleCategory() == 127) {
                bleScale.setAlgorithm(7);
                bleUser.setAlgorithm(7);
                bleScale.setScaleCategory(device.getScaleCategory());
            }
            ScaleBleService.start(context, bleScale, bleUser);
            QNLogUtils.logAndWrite(QN_SDK, "connectDevice--开启蓝牙体脂秤连接服务");
        }
        // OK means a connection service was asked to start. Connection progress and data arrive
        // through the registered receivers.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite(QN_SDK, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * Connects a type 140 scale with a QNWspConfig that can register, change, visit or delete
     * users, send WiFi settings and start OTA. All validation except the secret, index and WiFi
     * checks happens before any shared state changes.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig qnWspConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (qnWspConfig == null) {
            QNLogUtils.logAndWrite(QN_SDK, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Only type 140 is accepted. This failure does not update lastStatus.
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }
        // Outside visitor mode, isChange and isRegist cannot both be true.
        if (!qnWspConfig.isVisitor() && qnWspConfig.isChange() && qnWspConfig.isRegist()) {
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(QN_SDK, "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNBleOTAConfig otaConfig = qnWspConfig.getOtaConfig();
        // OTA data needs a receiver from setQNBleOTAListener to report progress, so its absence
        // fails the call.
        if (otaConfig != null && otaReceiver == null) {
            QNLogUtils.error(QN_SDK, "connectWspDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleAvailable(callback)) {
            return;
        }

        BleUser bleUser;
        QNUser qnUser = qnWspConfig.getCurUser();
        // With no user only network setup is done: a placeholder user with index and key -1, no
        // sync, no visitor mode and a birthday of now, mirrored into a QNUser.
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.fromBleUser(bleUser);
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser);
        }

        // Fat measurement and indicator flags come from the QNUser; hide-weight and heart-rate
        // flags come from the config.
        bleUser.setCloseMeasureBodyFat(qnUser.isMeasureFat());
        bleUser.setHideIndicator(qnUser.isIndicateDis());
        bleUser.setHideWeight(qnWspConfig.isHideWeight());
        bleUser.setCloseHeartRate(qnWspConfig.isCloseHeartRate());
        // Coordinates matter only for devices that support bow. A missing coordinate is just
        // logged. A malformed one fails with ERROR_ILLEGAL_ARGUMENT. Valid ones are rewritten with
        // LocationUtils.formatCoordinate before the BleScale reads them.
        if (device.isSupportBow()) { //只有波儿秤需要这些设置
            String longitude = qnWspConfig.getLongitude();
            String latitude = qnWspConfig.getLatitude();
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else if (LocationUtils.isValidCoordinate(longitude) && LocationUtils.isValidCoordinate(latitude)) {
                qnWspConfig.setLongitude(LocationUtils.formatCoordinate(longitude));
                qnWspConfig.setLatitude(LocationUtils.formatCoordinate(latitude));
            } else {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        // The device and user become current before the algorithm, secret, index and WiFi checks
        // below, so those failures leave them set.
        currentDevice = device;
        currentUser = qnUser;

        if (null != connectionReceiver) connectionReceiver.setDevice(device);
        if (null != dataReceiver) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (null != scaleReceiver) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(qnUser);
        }
        if (null != otaReceiver) otaReceiver.setDevice(device);

        // 设置蓝牙秤单位
        QNConfig config = ConfigManager.getInstance().getConfig();
        // Same unit update as connectDevice: no QNConfig means kilograms.
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);
        BleScale bleScale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());
        bleScale.setResistanceDisrupt(true);
        bleScale.setSupportBow(device.isSupportBow());
        bleScale.setLongitude(qnWspConfig.getLongitude());
        bleScale.setLatitude(qnWspConfig.getLatitude());
        bleScale.setReadSN(qnWspConfig.isReadSN());
        bleScale.setDelayScreenOff(qnWspConfig.isDelayScreenOff());
        bleScale.setSupportWSPReadSN(device.isSupportReadSN());
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--秤类型:" + device.getDeviceType());
        // WSP connections always use category 131, whatever the device reports.
        bleScale.setScaleCategory(131);
        bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            bleScale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }
        // Each index in the config's delete list becomes a VisitUser stored in WspUserDeleteConfig
        // for the service to act on.
        if (!qnWspConfig.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteUserList = new ArrayList<>();
            for (Integer userIndex : qnWspConfig.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(userIndex);
                deleteUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }
        // With a user, visitor mode turns on both visitor and sync. Registration sets index -1 and
        // needs a secret from 1 to 9999. Otherwise an index from 1 to 8 is needed, and isChange
        // turns on sync.
        if (qnWspConfig.getCurUser() != null) {
            if (qnWspConfig.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                if (qnWspConfig.isRegist()) {
                    bleUser.setUserIndex(-1);
                    // Example: secret 0 or 10000 fails with ERROR_WSP_USER_SECRET; 1 and 9999
                    // pass.
                    if (qnWspConfig.getCurUser().getSecret() < 1 || qnWspConfig.getCurUser().getSecret() > 9999) {
                        QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--传入的用户secret错误：" + qnWspConfig.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else {
                    if (!bleUser.isVisitorMode()) { //游客模式不赋值index
                        // Example: index 0 or 9 fails with ERROR_WSP_USER_INDEX; 1 through 8 pass.
                        if (qnWspConfig.getCurUser().getIndex() < 1 || qnWspConfig.getCurUser().getIndex() > 8) {
                            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--QNWspConfig中传入的用户index错误：" + qnWspConfig.getCurUser().getIndex());
                            CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                            callback.onResult(status.getCode(), status.getMsg());
                            return;
                        }
                        if (qnWspConfig.isChange()) {
                            bleUser.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }

        // WiFi setup needs an SSID, a server URL or data URL, an OTA URL and a 16-character
        // encryption key; a missing password is not checked.
        if (qnWspConfig.getWifiConfig() != null) {
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // With no server URL, dataUrl is written into the config's own WiFi object, so the
            // caller's QNWspConfig is changed.
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-将dataUrl赋值给ServeUrl");
                qnWspConfig.getWifiConfig().setServeUrl(qnWspConfig.getDataUrl());
            }

            if (TextUtils.isEmpty(qnWspConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getEncryption())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            } else {
                // Example: a 15- or 17-character key fails; exactly 16 passes.
                if (qnWspConfig.getEncryption().length() != 16) {
                    QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(qnWspConfig.getEncryption());
            wifiInfo.setFotaUrl(qnWspConfig.getOtaUrl());
            wifiInfo.setServerUrl(qnWspConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(qnWspConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnWspConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
            bleScale.setWspWiFIInfo(wifiInfo);
        } else {
            // An explicit null clears WiFi info on the scale, so no network setup is attempted.
            bleScale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice-配网信息为空");
        }

        ScaleWspBleService.start(context, bleScale, bleUser);
        QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(QN_SDK, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * Connects a type 140 user-management scale. It follows connectWspDevice but has no
     * coordinates and no hide flags, deletes every slot missing from the registered list, has no
     * dataUrl fallback, reports its own secret and index statuses, and can use the VA manager.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig userScaleConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(QN_SDK, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (userScaleConfig == null) {
            QNLogUtils.logAndWrite(QN_SDK, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }
        if (!userScaleConfig.isVisitor() && userScaleConfig.isChange() && userScaleConfig.isRegist()) {
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(QN_SDK, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNBleOTAConfig otaConfig = userScaleConfig.getOtaConfig();
        if (otaConfig != null && otaReceiver == null) {
            QNLogUtils.error(QN_SDK, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleAvailable(callback)) {
            return;
        }

        BleUser bleUser;
        QNUser qnUser = userScaleConfig.getCurUser();
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.fromBleUser(bleUser);
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser);
        }

        // As in connectWspDevice, the device and user become current before the later checks.
        currentDevice = device;
        currentUser = qnUser;

        if (null != connectionReceiver) connectionReceiver.setDevice(device);
        if (null != dataReceiver) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (null != scaleReceiver) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(qnUser);
        }
        if (null != otaReceiver) otaReceiver.setDevice(device);

        // 设置蓝牙秤单位
        QNConfig config = ConfigManager.getInstance().getConfig();
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);
        BleScale bleScale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());
        bleScale.setResistanceDisrupt(true);
        bleScale.setSupportBow(device.isSupportBow());
        bleScale.setDelayScreenOff(userScaleConfig.isDelayScreenOff());
        bleScale.setReadSN(userScaleConfig.isReadSN());
        bleScale.setSupportWSPReadSN(device.isSupportReadSN());
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        bleScale.setScaleCategory(131);
        bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            bleScale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }
        // Each slot from 1 to 8 not held by a listed user is queued for deletion. Example: users
        // in slots 2 and 5 queue slots 1, 3, 4, 6, 7 and 8.
        if (userScaleConfig.getUserlist() != null) {
            List<Integer> indexes = new ArrayList<>();
            for (QNUser user : userScaleConfig.getUserlist()) {
                indexes.add(user.getIndex());
                QNLogUtils.logAndWrite(QN_SDK, "当前已注册用户坑位" + user.getIndex());
            }
            // 1到8号坑位中未注册的都需删除
            List<Integer> deleteIndexes = new ArrayList<>();
            for (Integer index : Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8)) {
                if (!indexes.contains(index)) {
                    deleteIndexes.add(index);
                }
            }
            List<VisitUser> deleteUserList = new ArrayList<>();
            for (Integer index : deleteIndexes) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                deleteUserList.add(user);
                QNLogUtils.logAndWrite(QN_SDK, "当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }
        // An explicit delete list calls setDeleteUser again, after the slot list above.
        if (!userScaleConfig.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteUserList = new ArrayList<>();
            for (Integer userIndex : userScaleConfig.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(userIndex);
                deleteUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }
        if (userScaleConfig.getCurUser() != null) {
            if (userScaleConfig.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                if (userScaleConfig.isRegist()) {
                    bleUser.setUserIndex(-1);
                    // Same 1 to 9999 secret rule as connectWspDevice, but reported as
                    // ERROR_USER_SECRET.
                    if (userScaleConfig.getCurUser().getSecret() < 1 || userScaleConfig.getCurUser().getSecret() > 9999) {
                        QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--传入的用户secret错误：" + userScaleConfig.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else {
                    if (!bleUser.isVisitorMode()) { //游客模式不赋值index
                        // Same 1 to 8 index rule, reported as ERROR_USER_INDEX.
                        if (userScaleConfig.getCurUser().getIndex() < 1 || userScaleConfig.getCurUser().getIndex() > 8) {
                            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + userScaleConfig.getCurUser().getIndex());
                            CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                            callback.onResult(status.getCode(), status.getMsg());
                            return;
                        }
                        if (userScaleConfig.isChange()) {
                            bleUser.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }
        if (userScaleConfig.getWifiConfig() != null) {
            if (TextUtils.isEmpty(userScaleConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The server URL is required here; unlike connectWspDevice, a data URL does not
            // replace it.
            if (TextUtils.isEmpty(userScaleConfig.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(userScaleConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(userScaleConfig.getEncryption())) {
                QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            } else {
                if (userScaleConfig.getEncryption().length() != 16) {
                    QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(userScaleConfig.getEncryption());
            wifiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
            wifiInfo.setServerUrl(userScaleConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(userScaleConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(userScaleConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            bleScale.setWspWiFIInfo(wifiInfo);
        } else {
            bleScale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice-配网信息为空");
        }
        // VA scales get the close-fat and long-time-valid choices as a VaCustomConfig on the user
        // before the VA manager starts.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(userScaleConfig.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(userScaleConfig.isLongTimeValid());
            bleUser.setVaCustomConfig(vaCustomConfig);
            ScaleVAManagerService.getInstance(context).startConnect(context, bleScale, bleUser);
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            ScaleWspBleService.start(context, bleScale, bleUser);
            QNLogUtils.logAndWrite(QN_SDK, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(QN_SDK, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 断开设备连接
     *
     * @param device   设备
     * @param callback 回调
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        // Checks the callback, init and device, then hands the device's mac to disconnectByMac.
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--设置断开的设备为Null");
            return;
        }
        disconnectByMac(device.getMac(), callback);
    }

    /**
     * 断开连接
     *
     * @param mac      mac地址
     * @param callback 回调
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        // Same checks for a mac string; an empty mac is rejected like a null one.
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(mac, callback);
    }

    /**
     * 设置连接状态监听
     *
     * @param stateChangeListener 监听
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener stateChangeListener) {
        // 判断手机是否支持BLE蓝牙功能
        if (!BleUtils.isSupportBLE(context)) {
            // Returns silently in every failure case: no BLE, no init, null listener, or no
            // connection receiver. The caller gets no status.
            QNLogUtils.logAndWrite(QN_SDK, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(QN_SDK, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (stateChangeListener == null) {
            QNLogUtils.logAndWrite(QN_SDK, "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite(QN_SDK, "setBleConnectionChangeListener--设置连接状态监听");
        // connectionReceiver exists only after initSdk or setBleStateListener registered it.
        // Without it the listener is dropped silently.
        if (null == this.connectionReceiver) {
            return;
        }
        this.connectionReceiver.setListener(stateChangeListener);
        // The current device goes to the receiver with the listener, so events of an existing
        // connection are matched to it.
        this.connectionReceiver.setDevice(currentDevice);
    }

    /**
     * 设置蓝牙状态监听
     *
     * @param stateListener 监听
     */
    public void setBleStateListener(QNBleStateListener stateListener) {
        // 判断手机是否支持BLE蓝牙功能
        if (!BleUtils.isSupportBLE(context)) {
            // Unsupported and unauthorized states go straight to the listener, and the method
            // returns without registering anything.
            QNLogUtils.logAndWrite(QN_SDK, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (stateListener != null) {
                stateListener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        if (!BleUtils.hasBlePermission(context)) {
            QNLogUtils.logAndWrite(QN_SDK, "setBleStateListener--手机未打开蓝牙权限");
            if (stateListener != null) {
                stateListener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }
        if (stateListener == null) {
            QNLogUtils.logAndWrite(QN_SDK, "setBleStateListener--listener==null");
            if (null == this.bleStateReceiver) {
                return;
            }
            // Unregistered from the context, matching how registerConnectionReceivers registered
            // it.
            context.unregisterReceiver(this.bleStateReceiver);
            this.bleStateReceiver = null;
        } else {
            // A receiver that a null listener cleared, or that no initSdk has made yet, is made
            // and registered here.
            if (null == this.bleStateReceiver) {
                registerConnectionReceivers();
            }
            this.bleStateReceiver.setListener(stateListener);
        }
    }

    public void setDataListener(QNScaleDataListener listener) {

        // 判断手机是否支持BLE蓝牙功能
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(QN_SDK, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        // A null listener unregisters and drops both receivers, after which connect calls fail
        // with ERROR_MISS_DATA_LISTENER.
        if (listener == null) {
            QNLogUtils.logAndWrite(QN_SDK, "setDataListener--listener==null");
            if (null != dataReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
                dataReceiver = null;
            }
            if (null != scaleReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleReceiver);
                scaleReceiver = null;
            }

        } else {
            //数据监听
            QNLogUtils.log(QN_SDK, "setDataListener--设置蓝牙数据监听");
            // The old receivers are unregistered so they stop reporting to the old listener.
            if (null != dataReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
            }
            if (null != scaleReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleReceiver);
            }
            // Both receivers get the same listener and start with currentDevice and currentUser,
            // which may be null before any connect; the connect methods set them later.
            dataReceiver = new DataEventReceiver(currentDevice, currentUser, listener);
            registerDataReceivers();
            //秤事件监听
            QNLogUtils.log(QN_SDK, "setDataListener--设置秤事件监听");
            scaleReceiver = new ScaleEventReceiver(currentDevice, currentUser, listener);
            registerScaleReceivers();
        }
    }

    public void setKitchenDataListener(QNBleKitchenDataListener qnBleKitchenDataListener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(QN_SDK, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (qnBleKitchenDataListener == null) {
            QNLogUtils.logAndWrite(QN_SDK, "setKitchenDataListener--listener==null");
            if (null != kitchenReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
        } else {
            //数据监听
            QNLogUtils.log(QN_SDK, "setKitchenDataListener--设置蓝牙数据监听");
            if (null != kitchenReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
            }
            // Listens for food-scale data plus connection state and errors.
            kitchenReceiver = new KitchenEventReceiver(qnBleKitchenDataListener);
            IntentFilter scaleIntentFilter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
            scaleIntentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            scaleIntentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(context).registerReceiver(kitchenReceiver, scaleIntentFilter);
        }
    }

    public void setQNBleOTAListener(QNBleOTAListener qnBleOTAListener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite(QN_SDK, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (qnBleOTAListener == null) {
            QNLogUtils.logAndWrite(QN_SDK, "setQNBleOTAListener--listener==null");
            if (null != otaReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaReceiver);
                otaReceiver = null;
            }
        } else {
            //数据监听
            QNLogUtils.log(QN_SDK, "setQNBleOTAListener--设置蓝牙数据监听");
            if (null != otaReceiver) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaReceiver);
            }
            // Listens for OTA start, upgrade, completion, failure and progress, plus errors.
            // Replacing the listener unregisters the old receiver first.
            otaReceiver = new OTAEventReceiver(qnBleOTAListener);
            IntentFilter otaFilter = new IntentFilter("action_ota_start");
            otaFilter.addAction("action_ota_upgrading");
            otaFilter.addAction("action_ota_completed");
            otaFilter.addAction("action_ota_failed");
            otaFilter.addAction("action_ota_progress");
            otaFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(context).registerReceiver(otaReceiver, otaFilter);
        }

    }

    //获取配置
    public QNConfig getConfig() {
        // A fresh QNConfig returned here is not installed in ConfigManager, so changes to it
        // affect nothing unless a config was already installed.
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * 根据设置的单位,对数据进行单位换算
     *
     * @param originalValue 原始数据
     * @param unit          目标单位
     * @return 换算后的重量字符串
     */
    public String convertWeightWithTargetUnit(double originalValue, int unit) {
        // The QNUnit code is mapped to the scale's unit value by UnitMapper before WeightFormatter
        // formats the number.
        return WeightFormatter.format(originalValue, UnitMapper.toScaleUnit(unit));
    }

    /**
     * 构建用户信息
     *
     * @param userId   用户id
     * @param height   身高
     * @param gender   性别，male或female
     * @param birthday 生日
     * @param callback 返回结果回调
     * @return 用户对象，参数异常时为null
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, @NonNull QNResultCallback callback) {
        // Each shorter overload fills defaults and calls the full form: athlete type 0, no shape
        // or goal, clothes weight 0.0, index 0, secret 0 and no indicator config.
        return buildUser(userId, height, gender, birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, 0, userShape, userGoal, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType,
                            @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal, 0.0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType,
                            @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull UserShape userShape,
                            @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday,
                            int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight,
                            int index, int secret, QNIndicateConfig indicateConfig, @NonNull QNResultCallback callback) {
        // Checks run in order: callback, init, shape, goal, gender ("male" or "female" only), user
        // id, birthday, age, athlete type, algorithm, clothes weight, index and secret. Height is
        // not checked.
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userId == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthday == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A negative age from DateUtils.calcAge is rejected with ERROR_USER_BIRTHDAY.
        if (DateUtils.calcAge(birthday) < 0) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--设置birthDay异常;birthDay:" + DateUtils.formatDate(birthday));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Only athlete types 0 and 1 are accepted.
        if (!(athleteType == 0 || athleteType == 1)) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The shape and goal pair is tested here, so connect-time matching of a user from this
        // method does not fail with -1.
        if (AlgorithmUtils.matchAlgorithm(userShape, userGoal) == -1) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (index < 0) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (secret < 0) {
            QNLogUtils.logAndWrite(QN_SDK, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Success reports OK through the callback but leaves lastStatus as it was.
        QNUser qnUser = new QNUser().initUser(userId, height, gender, birthday, athleteType, userShape, userGoal, clothesWeight, index, secret, indicateConfig);
        QNLogUtils.log(QN_SDK, "构建用户:" + qnUser);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return qnUser;
    }


    /**
     * 根据扫描到的蓝牙设备构建设备对象
     *
     * @param device          BluetoothDevice类型
     * @param rssi            蓝牙rssi
     * @param scanRecordBytes 广播数据
     * @param callback        返回结果回调
     * @return 设备对象QNBleDevice，参数异常时为null
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecordBytes, @NonNull QNResultCallback callback) {
        // On success the device is returned without calling the callback; only failures report
        // through it.
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildDevice--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(QN_SDK, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (device == null || scanRecordBytes == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // buildFromScanRecord returns null for advertising data it cannot use, which is reported
        // as an illegal argument.
        QNBleDevice qnBleDevice = new QNBleDevice().buildFromScanRecord(device, rssi, scanRecordBytes);
        if (qnBleDevice == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }

    /**
     * No init or argument checks; the device comes only from the model id and mac.
     */
    public QNBleDevice buildFlutterDevice(String modelId, String mac) {
        return new QNBleDevice().buildFromModel(modelId, mac);
    }

    /**
     * Accepts only scan results that ScaleBleUtils recognises as scales and ScanResultChecker
     * accepts, with scale type 120 or 121.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecordBytes, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite(QN_SDK, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The raw bytes are parsed into ScanRecord and ScanResult, the same form the scan service
        // works with.
        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanRecordBytes);
        ScanResult scanResult = new ScanResult(device, scanRecord, rssi);
        int type = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            QNLogUtils.logAndWrite(QN_SDK, "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (type != 121 && type != 120) {
            QNLogUtils.logAndWrite(QN_SDK, "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        QNBleBroadcastDevice qnBleBroadcastDevice = new QNBleBroadcastDevice();
        qnBleBroadcastDevice.buildData(context, scanResult);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return qnBleBroadcastDevice;
    }

    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecordBytes, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanRecordBytes);
        ScanResult scanResult = new ScanResult(device, scanRecord, rssi);
        int type = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            QNLogUtils.logAndWrite(QN_SDK, "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Type 123 is built with false and type 101 with true; any other recognised scale is
        // rejected with ERROR_DEVICE_TYPE.
        if (type == 123) {
            QNBleKitchenDevice qnBleKitchenDevice = new QNBleKitchenDevice();
            qnBleKitchenDevice.buildData(scanResult, false);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return qnBleKitchenDevice;
        } else if (type == 101) {
            QNBleKitchenDevice qnBleKitchenDevice = new QNBleKitchenDevice();
            qnBleKitchenDevice.buildData(scanResult, true);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return qnBleKitchenDevice;
        }

        QNLogUtils.logAndWrite(QN_SDK, "buildKitchenDevice--不是厨房秤");
        lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return null;
    }

    /**
     * 注册双模秤设备
     *
     * @param device   设备
     * @param callback 返回结果回调
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        // Type 140 is rejected first. After that only type 100 devices with WiFi pass; everything
        // else gets ERROR_DEVICE_TYPE.
        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }

        // A mac already in registeredMacs reports OK at once with no network call.
        if (device.getDeviceType() == 100 && device.isSupportWifi()) {
            //双模秤
            if (registeredMacs.size() > 0 && registeredMacs.contains(device.getMac())) {
                //重复注册
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            try {
                // The app id, mac and model id go to RegisterTask, which reports through this
                // callback. Exceptions while starting it are reported as ERROR_REGISTER_DEVICE.
                new RegisterTask(this, callback, registeredMacs).execute(new String[]{appId, device.getMac(), device.getModeId()});
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite(QN_SDK, "registerWiFiBleDevice--注册请求异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
        }
    }

    /**
     * 设置wifi,并开始连接
     *
     * @param device   设备
     * @param qnUser   用户
     * @param wiFiInfo wifi信息
     * @param callback 返回结果回调
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser qnUser, QNWiFiConfig wiFiInfo, QNResultCallback callback) {
        // For type 140, a server URL that checkServerVail finds invalid rejects the call with ERROR_WIFI_PARAMS.
        if (device.getDeviceType() == 140 && !wiFiInfo.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wiFiInfo.getServeUrl());
            return;
        }
        // Devices without WiFi are rejected even after a valid type 140 server URL.
        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }
        // An SSID and password that pass their checks are stored in connectionReceiver, which must
        // exist, then connectDevice runs. For type 140 connectDevice reads them back.
        if (wiFiInfo.checkPWDVail() && wiFiInfo.checkSSIDVail()) {
            this.connectionReceiver.setWiFiConfig(wiFiInfo);
            connectDevice(device, qnUser, callback);
        } else {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectDeviceSetWiFi--参数错误：" + status.getMsg());
        }
    }


    public void setLogListener(QNLogListener logListener) {
        // Every call installs a new wrapper. maxFileSave returns 1, and with a null listener the
        // logs are dropped.
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            @Override
            public void onExternalLog(String logContent) {
                if (logListener != null) logListener.onLog(logContent);
            }
        });
    }

    /**
     * Checks and builds the same BleScale and BleUser as connectDevice but starts no service: the
     * returned handler gets them with the delegate. No Bluetooth check runs, and
     * connectionReceiver is not updated.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser qnUser, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler---------------");

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (qnUser == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (delegate == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleReceiver == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        BleUser bleUser = qnUser.toBleUser(qnUser);
        if (bleUser == null) {
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        currentDevice = device;
        currentUser = qnUser;

        if (null != dataReceiver) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (null != scaleReceiver) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(qnUser);
        }

        // 设置蓝牙秤单位
        QNConfig config = ConfigManager.getInstance().getConfig();
        int unit = UnitMapper.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        BleScale bleScale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(device.getMac());
        // Type 160 gets category 126; other devices get 130 with WiFi and 100 without.
        if (device.getDeviceType() == 160) {
            bleScale.setScaleCategory(126);
        } else {
            if (device.isSupportWifi()) {
                bleScale.setScaleCategory(130);
            } else {
                bleScale.setScaleCategory(100);
            }
        }

        bleScale.setModelId(device.getModeId());

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(bleScale, bleUser, device, delegate, context);
    }

    public void setNotificationInfo(@NonNull String notificationTitle, @NonNull String notificationContent, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "setNotificationInfo--callback==null");
            return;
        }
        // Before init the last stored status is reported, not a fixed not-initialised status.
        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        this.notificationTitle = notificationTitle;
        this.notificationContent = notificationContent;
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 体质推算
     *
     * @param user        用户
     * @param areaType    地区类型，见QNAreaType
     * @param weight      体重信息
     * @param measureTime 测量时间
     * @return 包含体质信息的返回结果实体类，当前配置不支持时为null
     */
    public QNScaleData physiqueCalculation(QNUser user, int areaType, double weight, Date measureTime) {
        // Returns null when SdkConfigStore does not enable this feature; no callback is involved.
        if (!SdkConfigStore.isPhysiqueSupported()) {
            QNLogUtils.logAndWrite(QN_SDK, "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = user.toBleUser(user);
        BleScaleData scaleData = new BleScaleData();
        scaleData.setWeight(weight);
        scaleData.setMeasureTime(measureTime);
        // The value passed to initWithAthlete is 8 for AreaTypeAsia and 1 for every other area
        // code.
        int euOrAsia = 1;
        if (areaType == QNAreaType.AreaTypeAsia.getCode()) {
            euOrAsia = 8;
        }
        // Height, age, gender and athlete type come from the converted BleUser; only the weight
        // and time are set from the arguments.
        scaleData.initWithAthlete(euOrAsia, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType());
        return new QNScaleData().convertDataWithPhysiqueCalculation(scaleData);
    }

    /**
     * 校验加密串并生成测量数据
     *
     * @param user          用户
     * @param modelId       秤型号
     * @param weight        体重
     * @param resistance50  50k阻抗值
     * @param resistance500 500k阻抗值
     * @param hr            心率值
     * @param dataStr       加密串
     * @param time          测量时间
     * @return 测量数据，校验失败时为null
     */
    public QNScaleData generateScaleData(@NonNull QNUser user, String modelId, double weight, int resistance50, int resistance500, int hr, String dataStr, Date time) {
        QNScaleStoreData qnScaleStoreData = new QNScaleStoreData();
        // NewUtils.jiem returning null ends with null before any JSON parsing.
        String dataResult = NewUtils.jiem(dataStr);
        QNLogUtils.error("dataJson=", dataResult);
        if (dataResult == null) {
            QNLogUtils.logAndWrite(QN_SDK, "hmac 不合法，无法进行解析");
            return null;
        }
        String mac = "";
        int scaleCategory = 0;
        try {
            final JSONObject jsonObject = new JSONObject(dataResult);
            // model_id, weight, measure_time, resistance_50, resistance_500 and heart_rate are
            // required; a missing one throws JSONException and the method returns null. mac and
            // category are optional and default to "" and 0.
            String hModelId = jsonObject.getString("model_id");
            double hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            int hResistance50 = jsonObject.getInt("resistance_50");
            int hResistance500 = jsonObject.getInt("resistance_500");
            int hHeartRate = jsonObject.getInt("heart_rate");
            if (jsonObject.has("mac")) {
                mac = jsonObject.getString("mac");
            }
            if (jsonObject.has("category")) {
                scaleCategory = jsonObject.getInt("category");
            }
            // An exact double equality: any rounding difference between the caller's weight and
            // the decoded one rejects the data.
            if (hWeight != weight) {
                QNLogUtils.logAndWrite(QN_SDK, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            // A string measure_time is compared with time formatted as "yyyy-MM-dd HH:mm:ss" in
            // the default time zone; any other type is compared with whole seconds. Example: time
            // at 12,345,678 ms gives "12345".
            String measureTime = hMeasureTime instanceof String ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time) : String.valueOf(time.getTime() / 1000);
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(measureTime)) {
                QNLogUtils.logAndWrite(QN_SDK, "上传时间不一致,measureTime=" + measureTime + ",hMeaureTime=" + hMeasureTime);
                return null;
            }

            // The model id must be non-empty and exactly equal to the caller's.
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modelId)) {
                QNLogUtils.logAndWrite(QN_SDK, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modelId);
                return null;
            }
            // Heart rate must match exactly.
            if (hHeartRate != hr) {
                QNLogUtils.logAndWrite(QN_SDK, "心率不一致,heartRate=" + hr + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // Both sides are ints, so a gap above 0.5 means any gap at all; the resistances must
            // equal the decoded values exactly.
            if (Math.abs(resistance50 - hResistance50) > 0.5 || Math.abs(resistance500 - hResistance500) > 0.5) {
                QNLogUtils.logAndWrite(QN_SDK, "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance50);
                QNLogUtils.logAndWrite(QN_SDK, "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hResistance500);
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(QN_SDK, "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
        QNBleDevice qnBleDevice = new QNBleDevice().buildFromModel(modelId, mac);

        qnScaleStoreData.setUser(user);
        qnScaleStoreData.setWeight(weight);
        // Both stored values derive from the two inputs and round half up. Example: resistance50
        // 501 and resistance500 400 give 751.5; the first value is 1200 - 751.5 = 448.5, stored as
        // 449, and the second is 751.5 - 400 = 351.5, stored as 352.
        double halfResistance = resistance50 * 1.5;
        qnScaleStoreData.setResistance50(new BigDecimal(String.valueOf(resistance500 * 3 - halfResistance)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        qnScaleStoreData.setResistance500(new BigDecimal(String.valueOf(halfResistance - resistance500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        qnScaleStoreData.setHeartRate(hr);
        qnScaleStoreData.setScaleCategory(scaleCategory);
        qnScaleStoreData.setBleDevice(qnBleDevice);
        return qnScaleStoreData.generateScaleData();
    }

    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        //主动获取当前蓝牙状态
        if (!BleUtils.isSupportBLE(context)) {
            // Returns enum ordinals, so reordering QNBLEState changes the numbers callers receive.
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(context)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        try {
            // An exception from the adapter query gives Unknown instead of propagating.
            if (BleUtils.getBluetoothAdapter(context).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
            //底层崩溃
        }
        return QNBLEState.Unknown.ordinal();
    }

    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(QN_SDK, "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(QN_SDK, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(QN_SDK, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (kitchenReceiver == null) {
            QNLogUtils.logAndWrite(QN_SDK, "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleAvailable(callback)) {
            return;
        }

        // Stored so that disconnectByMac can recognise this mac. The kitchen manager connects with
        // category 101 and only the mac.
        kitchenDevice = device;
        kitchenReceiver.setDevice(device);
        BleScale bleScale = new BleScale();
        bleScale.setMac(device.getMac());
        bleScale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(bleScale);

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite(QN_SDK, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    public void setBleKitchenDeviceConfig(QNBleKitchenConfig qnBleKitchenConfig) {
        // No init or null check; the config goes straight into KitchenConfigManager.
        KitchenConfigManager.getInstance().setConfig(qnBleKitchenConfig);
    }

    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        // The reset result is a boolean; false is reported as ERROR_DEVICE_TYPE.
        boolean reset = ScaleWspBleService.reset(context);
        if (reset) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    public void switchUserScaleUser(QNUser qnUser, QNResultCallback callback) {
        // The user is converted with toBleUser and handed to the VA manager; false is reported as
        // ERROR_DEVICE_TYPE.
        boolean result = ScaleVAManagerService.getInstance(context).switchUser(qnUser.toBleUser(qnUser));
        if (result) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        // Needs a current user; without one identifyWeight is not called, and the result is
        // ERROR_DEVICE_TYPE.
        if (currentUser != null && ScaleVAManagerService.getInstance(context).identifyWeight(weight)) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }


    //读取json文件,解析文件,设置不同服务器权限验证可用性
    private static class InitTask extends WeakAsyncTask {
        /**
         * The task is created with the QNBleApi instance and receives it again in each step below.
         */
        public InitTask(QNBleApi hBleApi) {
            super(hBleApi);
        }

        protected void onPreExecute(QNBleApi hBleApi) {
        }

        /**
         * An empty path or a missing initCallback ends the task without any callback. Otherwise
         * the whole file, remote and check chain runs within this step.
         */
        protected Void doInBackground(QNBleApi hBleApi, String... params) {
            if (TextUtils.isEmpty(params[0]) || hBleApi.initCallback == null) {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + params[0]);
                return null;
            }
            hBleApi.loadFirstDataFile(params[0], false, hBleApi.initCallback);
            return null;
        }

        protected void onPostExecute(QNBleApi hBleApi, Void results) {
            // Clears the callback once the chain above has returned, so a later init needs a new
            // callback.
            hBleApi.initCallback = null;
        }

        @Override
        protected void onPostExecute(Object target, Object result) {
            onPostExecute((QNBleApi) target, (Void) result);
        }

        @Override
        protected Object doInBackground(Object target, Object[] params) {
            return doInBackground((QNBleApi) target, (String[]) params);
        }

        @Override
        protected void onPreExecute(Object target) {
            onPreExecute((QNBleApi) target);
        }
    }

    /**
     * Holds only a weak reference to the context. disconnectByMac posts a Runnable to it rather
     * than a message.
     */
    private static class ContextHandler extends Handler {

        private final WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared context makes handleMessage return at once.
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
        }
    }
}
