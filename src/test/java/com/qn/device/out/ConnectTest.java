/*
 * Robolectric tests of connecting to scales, taking measurements over GATT or through a protocol
 * handler, disconnecting and physique calculation through QNBleApi. Each test gets a fresh api
 * from TestSupport.freshApi(true) and a default type 100 device, and builds users aged 30. Results
 * keeps every answered code in order, and Recorder logs listener events as strings and hands back
 * the last object of a class, so whole event sequences can be compared.
 */
package com.qn.device.out;

import static com.qingniu.scale.decoder.ScaleFrameDecoder.*;
import static com.qingniu.scale.measure.ble.ScaleConnection.get;
import static com.qingniu.scale.measure.broadcast.ScaleBroadcastService.*;
import static com.qn.device.constant.UserGoal.*;
import static com.qn.device.constant.UserShape.*;
import static com.qn.device.out.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import android.bluetooth.BluetoothGatt;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qn.device.bean.FileData;
import com.qn.device.listener.QNBleProtocolDelegate;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import java.util.*;
import sdk.core.internal.util.SdkConfigStore;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    static final int OK = 0, ILLEGAL = 1301, MISS = 1303, GENDER = 1401, LB = 1;
    /**
     * A measurement frame that the GATT and protocol-handler tests both expect to yield 70.0 kg,
     * BMI 22.9 and body fat 18.2 for the default male user.
     */
    static final int[] MEASURE = {2, 0x1B, 0x58, 1, 0xF4, 1, 0x2C, 72};
    QNBleApi api;
    QNBleDevice d;
    final QNUser man = user("male", false, false);
    final Results results = new Results();
    final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        api = freshApi(true);
        d = dev("100 100 0 3");
    }

    @After
    public void tearDown() {
        // SdkConfigStore is static, so physique support switched on in one test would leak into
        // later ones; an empty FileData resets it.
        SdkConfigStore.update(new FileData());
    }

    /**
     * Splits four ints for TestSupport.record; "160 100 0 5", for example, builds a type 160
     * device of category 100 with algorithm 5, seen at RSSI -50.
     */
    QNBleDevice dev(String spec) { // "type category flags algorithm"
        int[] v = Arrays.stream(spec.split(" ")).mapToInt(Integer::parseInt).toArray();
        return api.buildDevice(device(MAC), -50, record(v[0], v[1], v[2], v[3], 0, false), results);
    }

    static QNUser user(String gender, boolean slim, boolean loseFat) {
        // 10970 days lies between 30 and 31 years of 365.25 days (10957.5 and 11322.75), so the
        // computed age is 30 on any run date.
        var birth = new Date(System.currentTimeMillis() - 10970 * 86_400_000L); // aged 30
        return new QNUser().initUser("u", 175, gender, birth, 0,
                slim ? SHAPE_SLIM : SHAPE_NONE, loseFat ? GOAL_LOSE_FAT : GOAL_NONE, 0, 0, 0, null);
    }

    static String body(QNScaleData q) {
        return q.getWeight() + " " + q.getBmi() + " " + q.getBodyFat();
    }

    static void n(BluetoothGatt g, int... frame) {
        TestSupport.notify(g, b(frame));
    }

    static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    @Test
    public void connectStartsTheRightStandIn() throws Exception {
        api.setDataListener(recorder);
        // Type 110 builds as an unsupported scale, so the connect answers OK yet starts no
        // connection under any key and no broadcast scale.
        api.connectDevice(dev("110 100 0 3"), man, results);
        assertEquals(OK, results.last());
        for (String k : new String[]{"ble", "height", "wsp", "va"}) assertNull(get(k));
        assertNull(getScale());
        // device, stand-in (null: broadcast), expected category and algorithm
        String[][] cases = {{"100 100 0 3", "ble", "100 3"}, {"120 120 0 2", null, "120 2"}, {"120 120 8 2", null, "121 2"},
                {"100 100 2 2", null, "124 2"}, {"160 100 0 5", "height", "100 5"}, {"140 131 4 2", "va", "131 2"},
                {"140 133 0 2", "wsp", "133 2"}, {"100 127 0 3", "ble", "127 7"},
                // losing fat (10: the default), then slim too (4)
                {"100 100 1 3", "ble", "130 3"}, {"100 100 0 3", "ble", "100 4"}};
        // Every case gets a fresh api set to LB; the connection is found by its key, or for
        // broadcast types through the static getScale and getUser, and category, algorithm, height
        // 175 and unit 1 must match.
        for (int i = 0; i < cases.length; i++) {
            String k = cases[i][1];
            api = freshApi(true);
            api.setDataListener(recorder);
            api.getConfig().setUnit(LB);
            // i > 7 makes the last two users lose fat, and i == 9 makes the last one slim as well.
            api.connectDevice(dev(cases[i][0]), user("male", i == 9, i > 7), results);
            assertEquals(OK, results.last());
            var s = k == null ? getScale() : get(k).getScale();
            var u = k == null ? getUser() : get(k).getUser();
            int unit = ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit();
            assertEquals(cases[i][2] + " 175 1", s.getScaleCategory() + " " + s.getAlgorithm() + " " + u.getHeight() + " " + unit);
        }
    }

    @Test
    public void measurementThroughGatt() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A missing file leaves sdkInitialized as it is.
        api.initSdk("app", "/no/such/file.qn", results);
        idle();
        api.setDataListener(recorder);
        api.setBleConnectionChangeListener(recorder);
        api.connectDevice(d, man, results);
        // connectScale drives the fake GATT for this MAC through connection and service discovery,
        // which the listeners report as these six events.
        var gatt = connectScale(MAC);
        assertEquals(asList("connecting", "state 1", "connected", "state 2", "services", "interacting"), recorder.events);
        n(gatt, 1, 0x1B, 0x58);
        n(gatt, MEASURE);
        assertEquals("70.0 22.9 18.2", body(recorder.last(QNScaleData.class)));
        // 60 kg at 1,700,000,000 s
        n(gatt, 3, 0x17, 0x70, 1, 0xF4, 1, 0x2C, 72, 0x65, 0x53, 0xF1, 0);
        n(gatt, 4, 88);
        // The four frames add one event each: the three-byte frame an unsteady 70.0, MEASURE the
        // final data, the long frame one stored record and the last an electric event of 88.
        assertEquals(asList("unsteady 70.0", "data", "stored 1", "electric 88"), recorder.events.subList(6, 10));
        var data = ((List<QNScaleStoreData>) recorder.last(List.class)).get(0).generateScaleData();
        assertEquals("60.0 19.6 14.2", body(data));
        // The time comes back in milliseconds, a thousand times the seconds value the
        // stored-record frame carries.
        assertEquals(1_700_000_000_000L, data.getMeasureTime().getTime());
        // Short and unknown frames send nothing.
        n(gatt, 2, 0x1B, 0x58);
        n(gatt, 9, 1, 2);
        assertEquals(10, recorder.events.size());
        // A new listener lets the old one go.
        api.setDataListener(new Recorder());
        n(gatt, 4, 88);
        assertEquals(10, recorder.events.size());
    }

    @Test
    public void connectErrorsAndPlaceholderUser() {
        // No data listener is set yet, so this connect fails with MISS; then gender "x" gives
        // GENDER and a slim user not losing fat gives 1402.
        api.connectDevice(d, man, results);
        api.setDataListener(recorder);
        api.connectDevice(d, user("x", false, false), results);
        api.connectDevice(d, user("male", true, false), results);
        assertEquals(asList(MISS, GENDER, 1402), results.codes);
        assertNull(get("ble"));
        // A null user is accepted and replaced by a default of height 170 and gender 1.
        api.connectDevice(d, null, results);
        assertEquals(OK, results.last());
        var u = get("ble").getUser();
        assertEquals("170 1", u.getHeight() + " " + u.getGender());
    }

    @Test
    public void disconnectByDeviceAndByMac() {
        api.setDataListener(recorder);
        api.disconnectDevice(MAC, results);
        assertEquals(OK, results.last());
        api.connectDevice(d, man, results);
        api.disconnectDevice("AA:BB:CC:DD:EE:09", results);
        assertEquals(ILLEGAL, results.last());
        assertNotNull(get("ble"));
        results.codes.clear();
        api.disconnectDevice(d, results);
        assertNull(get("ble"));
        // The connection is gone at once, but its result code and the state 0 event wait 200 ms of
        // looper time: at 199 ms nothing is reported.
        idleFor(199);
        assertTrue(results.codes.isEmpty());
        idleFor(1);
        assertTrue(recorder.events.contains("state 0"));
        api.connectDevice(dev("160 100 0 3"), man, results);
        api.disconnectDevice(MAC, results);
        assertNull(get("height"));
        // These two OKs are the delayed answer to the earlier disconnect and this connect; the
        // height connection's own disconnect answer comes 200 ms later.
        assertEquals(asList(OK, OK), results.codes);
        idleFor(200);
        assertEquals(asList(OK, OK, OK), results.codes);
    }

    @Test
    public void stopDiscoveryWithADeviceSet() {
        api.setDataListener(recorder);
        api.setBleDeviceDiscoveryListener(recorder);
        api.startBleDeviceDiscovery(results);
        api.connectDevice(d, man, results);
        idle();
        results.codes.clear();
        // With a BLE scale set, stopping discovery answers no code and sends no stopScan, leaving
        // only the start events.
        api.stopBleDeviceDiscovery(results);
        idle();
        assertEquals("[] [startScan, state 1]", results.codes + " " + recorder.events);
        api.connectDevice(dev("120 120 0 3"), man, results);
        results.codes.clear();
        api.stopBleDeviceDiscovery(results);
        assertEquals(asList(OK), results.codes);
        assertEquals("stopScan", recorder.events.get(2));
        api.stopBleDeviceDiscovery(null);
        assertEquals("stopScan", recorder.events.get(3));
    }

    @Test
    public void physiqueAndGenerateScaleData() {
        var female = user("female", false, false);
        var time = new Date(1_600_000_000_000L);
        // Physique stays off until a licence enabling it is stored; then 60 kg gives body fat 25.0
        // for this female user.
        assertNull(api.physiqueCalculation(female, 0, 60, time));
        var licence = new FileData();
        licence.setPhysiqueSupported(true);
        SdkConfigStore.update(licence);
        var data = api.physiqueCalculation(female, 0, 60, time);
        assertEquals("60.0 19.6 25.0", body(data));
        assertNull(api.generateScaleData(female, "012A", 60, 500, 300, 72, "{\"weight\":60}", time));
    }

    @Test
    public void protocolHandler() {
        var out = new StringBuilder();
        QNBleProtocolDelegate del = (s, c, x) -> out.append(s + " " + c + " " + Arrays.toString(x));
        // sdkInitialized is static and shared by every api, so it is restored right after the call
        // that must answer 1101.
        QNBleApi.sdkInitialized = false;
        api.buildProtocolHandler(d, man, del, results);
        QNBleApi.sdkInitialized = true;
        api.buildProtocolHandler(null, man, del, results);
        api.buildProtocolHandler(d, null, del, results);
        api.buildProtocolHandler(d, man, null, results);
        api.buildProtocolHandler(d, man, del, results);
        api.setDataListener(recorder);
        assertNull(api.buildProtocolHandler(d, user("x", false, false), del, results));
        assertEquals(asList(1101, ILLEGAL, ILLEGAL, ILLEGAL, MISS, GENDER), results.codes);
        api.getConfig().setUnit(LB);
        var handler = api.buildProtocolHandler(d, man, del, results);
        assertEquals(OK, results.last());
        // prepare has the delegate write [16, 1] to the write characteristic of the scale service;
        // the delegate records service, characteristic and bytes in out.
        handler.prepare();
        assertEquals(SERVICE_UUID + " " + WRITE_UUID + " [16, 1]", out.toString());
        // MEASURE fed as a notification on the notify characteristic yields the same 70.0 kg
        // result as the GATT path once the looper idles.
        handler.onGetBleData(SERVICE_UUID.toString(), NOTIFY_UUID.toString(), b(MEASURE));
        idle();
        assertEquals("70.0 22.9 18.2", body(recorder.last(QNScaleData.class)));
    }
}
