/*
 * Checks WiFi-scale registration against a local DeviceRegisterServer. setUp points the SDK at
 * that server through the qn.sdk.registerUrl system property and makes AsyncTask work run inline.
 * Tests build WiFi or non-WiFi scales from advertisement records, then compare the reported codes
 * and the registrations the server stored. tearDown stops the server and clears the property, so
 * no later test reaches a closed port.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.MAC;
import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.idle;
import static com.qn.device.out.TestSupport.record;
import static org.junit.Assert.assertEquals;

import com.qingniu.server.DeviceRegisterServer;
import com.qn.device.constant.CheckStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private QNBleApi api;
    private DeviceRegisterServer server;
    private final TestSupport.Results results = new TestSupport.Results();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.freshApi(true);
        // Runnable::run executes each task on the calling thread, so a request completes inside
        // registerWiFiBleDevice.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 asks for any free port, and getPort gives the one actually bound.
        server = DeviceRegisterServer.start(0);
        System.setProperty("qn.sdk.registerUrl", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qn.sdk.registerUrl");
    }

    private QNBleDevice scale(int type, int flags) {
        // Flags 1 sets the WiFi bit and flags 0 leaves it clear; weight -1 gives the short record
        // without weight bytes.
        return api.buildDevice(device(MAC), -40, record(type, 130, flags, 0, -1, false), results);
    }

    @Test
    public void registersAWifiScaleOnce() {
        // The same arguments make initSdk report ERROR_INIT_FILE in the next test, yet app-1 still
        // reaches the server as appId.
        api.initSdk("app-1", "ciphertext", true, results);
        QNBleDevice device = scale(100, 1);
        api.registerWiFiBleDevice(device, results);
        idle();
        assertEquals(0, results.last());
        Map<String, String> registration = server.getRegistrations().get(0);
        // modelId "012A" matches the bytes 0x01 0x2A that every record carries.
        assertEquals(Arrays.asList("app-1", MAC, "012A"),
                Arrays.asList(registration.get("appId"), registration.get("mac"), registration.get("modelId")));
        server.stop();
        // The server is stopped, and the repeat call still reports 0, so an already registered
        // device is not sent again.
        api.registerWiFiBleDevice(device, results);
        assertEquals(0, results.last());
    }

    @Test
    public void refusalsAndWrongDevices() {
        // Without initSdk there is no appId, and the server refuses a request that lacks a field.
        api.registerWiFiBleDevice(scale(100, 1), results);
        idle();
        api.initSdk("app-1", "ciphertext", true, results);
        server.stop();
        // The server is stopped, so this request fails with ERROR_REGISTER_DEVICE.
        api.registerWiFiBleDevice(scale(100, 1), results);
        idle();
        // Type 140 and then flags 0 each fail the device check before any request is made, so the
        // server stores no registration.
        api.registerWiFiBleDevice(scale(140, 1), results);
        api.registerWiFiBleDevice(scale(100, 0), results);
        int register = CheckStatus.ERROR_REGISTER_DEVICE.getCode();
        int type = CheckStatus.ERROR_DEVICE_TYPE.getCode();
        assertEquals(Arrays.asList(register, CheckStatus.ERROR_INIT_FILE.getCode(), register, type, type), results.codes);
        assertEquals(0, server.getRegistrations().size());
    }
}
