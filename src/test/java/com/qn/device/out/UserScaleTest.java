/*
 * Tests the user-scale paths of QNBleApi: WSP and user-scale connections with their config checks,
 * WiFi setup on dual-mode scales, and user commands. It also covers broadcast-driven scale and OTA
 * events, and the WiFi and coordinate validation rules. Helpers build devices from advertisement
 * records with chosen flag bits. wsp runs one connect per config edit on top of a valid default
 * config. A recorder set as both data and OTA listener in setUp gathers events.
 * ScaleConnection.get and WspUserDeleteConfig are read directly to see what a connection was
 * given.
 */
package com.qn.device.out;

import static com.qn.device.constant.CheckStatus.*;
import static com.qn.device.out.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.measure.ble.ScaleConnection;
import com.qingniu.scale.model.*;
import com.qn.device.constant.*;
import java.util.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdk.core.internal.util.LocationUtils;

@RunWith(RobolectricTestRunner.class)
public class UserScaleTest {
    /**
     * Bit values for the record's flags byte, combined by adding, for example WIFI + BOW = 33.
     */
    private static final int WIFI = 1, VA = 4, EIGHT = 16, BOW = 32;
    private QNBleApi api;
    private final Results results = new Results();
    private final Recorder recorder = new Recorder();
    /**
     * Index 1 and secret 1; the same object is passed as curUser, so the test can see values the
     * SDK writes into it.
     */
    private final QNUser me = user(1, 1);

    @Before
    public void setUp() throws Exception {
        api = freshApi(true);
        api.setDataListener(recorder);
        api.setQNBleOTAListener(recorder);
    }

    private static QNUser user(int index, int secret) {
        return new QNUser().initUser("u", 170, "male", new Date(0), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, null);
    }

    private QNBleDevice dev(int type, int flags) {
        // Category 130 and algorithm 4 in every record, and weight -1 so no weight bytes are sent.
        return api.buildDevice(device(MAC), -50, record(type, 130, flags, 4, -1, false), results);
    }

    private static QNWiFiConfig wifi(String ssid, String pwd, String url) {
        QNWiFiConfig w = new QNWiFiConfig();
        w.setSsid(ssid);
        w.setPwd(pwd);
        w.setServeUrl(url);
        return w;
    }

    @SafeVarargs
    private ScaleConnection wsp(CheckStatus want, int flags, Consumer<QNWspConfig>... edits) {
        // Each edit gets its own fresh valid config, so edits never add up, and the same expected
        // code is asserted after every connect.
        for (Consumer<QNWspConfig> edit : edits) {
            QNWspConfig c = new QNWspConfig();
            c.setCurUser(me);
            c.setWifiConfig(wifi("ap", "", ""));
            c.setDataUrl("http://d");
            c.setOtaUrl("http://o");
            // Sixteen characters; the checks test shows that a five-character key is refused.
            c.setEncryption("0123456789abcdef");
            edit.accept(c);
            api.connectWspDevice(dev(140, flags), c, results);
            is(want);
        }
        // Returns whatever wsp connection exists after the last attempt.
        return on("wsp");
    }

    private void setWiFi(CheckStatus want, int type, int flags, String ssid, String pwd, String url) {
        api.connectDeviceSetWiFi(dev(type, flags), null, wifi(ssid, pwd, url), results);
        is(want);
    }

    private void is(CheckStatus want) {
        // Compares only the last reported code; earlier codes in the list are not checked here.
        assertEquals(want.getCode(), results.last());
    }

    private static ScaleConnection on(String kind) {
        return ScaleConnection.get(kind);
    }

    private static String deleted() {
        // Joins the queued user indexes with no separator, so users 3 and 4 give "34".
        return WspUserDeleteConfig.getInstance().getDeleteUser().stream().map(u -> "" + u.getUserIndex()).reduce("", String::concat);
    }

    private static void send(String action, boolean result) {
        // One intent carries every extra any receiver reads: index 3, serial S, code 5 and
        // progress 40, with result as given.
        TestSupport.send(new Intent(action).putExtra("extra_mac", MAC).putExtra("extra_result", result).putExtra("extra_index", 3)
                .putExtra("extra_sn", "S").putExtra("extra_code", 5).putExtra("extra_progress", 40));
    }

    private static String rule(Predicate<String> rule, String... values) {
        // One letter per value, y when the rule accepts it, in the order given.
        return Arrays.stream(values).map(v -> rule.test(v) ? "y" : "n").reduce("", String::concat);
    }

    @Test
    public void connectWspDevice() {
        // The BOW flag lets the coordinates through, and deleteUsers 3 and 4 show up as "34".
        var s = wsp(OK, BOW, c -> {
            c.setChange(true);
            c.setLongitude("120.5"); c.setLatitude("-30");
            c.setDeleteUsers(List.of(3, 4));
            c.setOtaConfig(new QNBleOTAConfig()); c.getOtaConfig().setOTAVer(7);
        }).getScale();
        var u = on("wsp").getUser();
        // The record says category 130 and algorithm 4, yet 131 and 2 are expected, and the
        // longitude comes back with six decimals.
        assertEquals(List.of(131, 2, 7, "120.500000", "http://d", "34"), List.of(s.getScaleCategory(), u.getAlgorithm(),
                s.getWspOTAInfo().getOTAVer(), s.getLongitude(), s.getWspWiFIInfo().getServerUrl(), deleted()));
        assertTrue(u.isNeedSyncUserInfo());
        // With the EIGHT flag and registration, algorithm 7 and user index -1 are expected.
        u = wsp(OK, EIGHT, c -> c.setRegist(true)).getUser();
        assertEquals(List.of(7, -1), List.of(u.getAlgorithm(), u.getUserIndex()));
        u = wsp(OK, 0, c -> c.setVisitor(true)).getUser();
        assertTrue(u.isVisitorMode() && u.isNeedSyncUserInfo());
    }

    @Test
    public void connectWspDeviceChecks() {
        // Type 100 fails the device check before the empty config is looked at.
        api.connectWspDevice(dev(100, 0), new QNWspConfig(), results);
        is(ERROR_DEVICE_TYPE);
        api.setQNBleOTAListener(null);
        // An OTA config with no OTA listener is refused as a missing listener.
        wsp(ERROR_MISS_DATA_LISTENER, 0, c -> c.setOtaConfig(new QNBleOTAConfig()));
        // Secrets 0 and 10000 are both refused when registering.
        for (int k : new int[]{0, 10000}) {
            wsp(ERROR_WSP_USER_SECRET, 0, c -> { c.setRegist(true); c.setCurUser(user(1, k)); });
        }
        // Index 9 is refused, while me uses 1.
        wsp(ERROR_WSP_USER_INDEX, 0, c -> c.setCurUser(user(9, 1)));
        // Each lambda is its own attempt: change and regist together, an empty SSID, a null data
        // URL, a null OTA URL, a null key and a short key.
        wsp(ERROR_ILLEGAL_ARGUMENT, 0, c -> { c.setChange(true); c.setRegist(true); }, c -> c.getWifiConfig().setSsid(""),
                c -> c.setDataUrl(null), c -> c.setOtaUrl(null), c -> c.setEncryption(null),
                c -> c.setEncryption("short"));
        // With the BOW flag, a longitude of "east" is refused, just as isValidCoordinate rejects
        // it below.
        wsp(ERROR_ILLEGAL_ARGUMENT, BOW, c -> { c.setLongitude("east"); c.setLatitude("10"); });
        // Having no current user is allowed and gives index -1.
        assertEquals(-1, wsp(OK, 0, c -> c.setCurUser(null)).getUser().getUserIndex());
        api.setDataListener(null);
        // The data listener is still checked when the edit changes nothing.
        wsp(ERROR_MISS_DATA_LISTENER, 0, c -> { });
    }

    @Test
    public void connectUserScaleDevice() {
        QNUserScaleConfig c = new QNUserScaleConfig();
        c.setUserlist(List.of(user(2, 1), user(5, 1)));
        IntConsumer go = f -> api.connectUserScaleDevice(dev(140, f), c, results);
        go.accept(0);
        // With users 2 and 5 and no delete list, every index from 1 to 8 that is not in the list
        // is queued: 1, 3, 4, 6, 7 and 8.
        assertEquals("134678", deleted());
        // Without the VA bit, the config goes to the wsp connection only.
        assertTrue(on("wsp") != null && on("va") == null);
        c.setDeleteUsers(List.of(6));
        c.setLongTimeValid(true);
        go.accept(VA);
        // An explicit delete list replaces the computed one.
        assertEquals("6", deleted());
        var va = on("va").getUser().getVaCustomConfig();
        assertTrue(!va.isCloseMeasureFat() && va.isEffectDurable());
        c.setCurUser(user(0, 0));
        go.accept(0);
        // Index 0 is refused with ERROR_USER_INDEX, not with the WSP path's ERROR_WSP_USER_INDEX.
        is(ERROR_USER_INDEX);
        c.setRegist(true);
        go.accept(0);
        // The same user with regist set now reports ERROR_USER_SECRET, so the secret check comes
        // first when registering.
        is(ERROR_USER_SECRET);
    }

    @Test
    public void connectDeviceSetWiFi() {
        // The initSdk result goes to a separate Results, so it does not count in results.
        api.initSdk("app", "/none", new Results());
        setWiFi(OK, 100, WIFI, "ap", "password", null);
        assertNotNull(on("ble"));
        // Type 140 with WIFI opens the wsp connection, which keeps the WiFi name, password and
        // server URL.
        setWiFi(OK, 140, WIFI, "ap", "password", "http://s");
        var i = on("wsp").getScale().getWspWiFIInfo();
        assertEquals(List.of("ap", "password", "http://s"), List.of(i.getWifiName(), i.getWifiPassword(), i.getServerUrl()));
        // The server URL must be http or https, as wifiAndCoordinateRules spells out.
        setWiFi(ERROR_WIFI_PARAMS, 140, WIFI, "ap", "password", "ftp://s");
        // No WIFI bit fails as device type; an empty SSID and a five-character password fail as
        // WiFi params.
        setWiFi(ERROR_DEVICE_TYPE, 100, 0, "ap", "password", null);
        setWiFi(ERROR_WIFI_PARAMS, 100, WIFI, "", "password", null);
        setWiFi(ERROR_WIFI_PARAMS, 100, WIFI, "ap", "12345", null);
    }

    @Test
    public void wiFiSettingsReachDualModeScale() {
        api.initSdk("app", "/none", new Results());
        setWiFi(OK, 100, WIFI, "HomeNet", "correct-horse", "http://s/up");
        byte[] sent = shadowOf(connectScale(MAC)).getLatestWrittenBytes();
        assertEquals("\022\007HomeNet\015correct-horse\013http://s/up", new String(sent));
    }

    @Test
    public void userScaleCommands() {
        // The same three commands run with no connection, with only a bare "va" connection, and
        // after a wsp connect.
        Runnable run = () -> {
            api.restoreFactorySettingsCallback(results);
            api.switchUserScaleUser(me, results);
            api.updateUserScaleIdentifyWeight(60, results);
        };
        run.run();
        var s = new BleScale();
        s.setMac(MAC);
        // Opened directly, with a BleScale that has only its mac set.
        ScaleConnection.open(app(), "va", s, new BleUser());
        run.run();
        wsp(OK, 0, c -> { });
        run.run();
        int t = ERROR_DEVICE_TYPE.getCode();
        // Ten codes: three DEVICE_TYPE with no connection; on va, only switching user succeeds;
        // then 0 for the wsp connect and for all three commands.
        assertEquals(List.of(t, t, t, t, 0, t, 0, 0, 0, 0), results.codes);
    }

    @Test
    public void scaleAndOtaEvents() {
        wsp(OK, 0, c -> { });
        idle();
        // Cleared so that only the broadcast-driven events are compared.
        recorder.events.clear();
        String[] a = ("GET_USER_REGISTER_DATA VA_USER_REGISTER_DATA GET_USER_VISIT_DATA VA_USER_VISIT_DATA GET_USER_DELETE_DATA"
                + " VA_USER_DELETE_DATA GET_USER_DEFINED_DELETE_DATA ON_SYNC_USER_INFO_COMPLETE GET_WSP_BOW_LOCATION"
                + " GET_WSP_RESET_RESULT UPDATE_IDENTIFY_WEIGHT_RESULT GET_WSP_BOW_SN").split(" ");
        for (int i = 0; i < a.length; i++) {
            // The result alternates true and false, starting with true.
            send("com.qingniu.scale.constant.BROADCAST_" + a[i], i % 2 == 0);
        }
        send("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL", false);
        for (String o : "start upgrading completed failed progress".split(" ")) {
            send("action_ota_" + o, false);
        }
        send("com.qingniu.ble.BROADCAST_ERROR", false);
        // The extra_index 3 from the broadcasts is expected to land in me, the config's current
        // user.
        assertEquals(3, me.getIndex());
        // "event " is stripped so scale events show as bare numbers; the final BROADCAST_ERROR
        // adds a second "otaFailed 5" from extra_code 5.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, sn S, 14, otaStart, otaUpgrading, otaCompleted, otaFailed 5, otaProgress 40,"
                + " otaFailed 5]", recorder.events.toString().replace("event ", ""));
        api.setQNBleOTAListener(new Recorder());
        send("action_ota_start", false);
        // Nineteen events so far; after a new OTA listener is set, recorder gets no more.
        assertEquals(19, recorder.events.size());
        api.setQNBleOTAListener(null);
        send("action_ota_start", false);
        // Clearing the OTA listener also leaves recorder untouched.
        assertEquals(19, recorder.events.size());
    }

    @Test
    public void wifiAndCoordinateRules() {
        // Passwords: null, empty, and 8 to 63 characters pass; 7 and 64 characters fail.
        assertEquals("yyyynn", rule(p -> wifi("a", p, "").checkPWDVail(), null, "", "x".repeat(8), "x".repeat(63), "x".repeat(7),
                "x".repeat(64)));
        assertEquals("yynnnn", rule(u -> wifi("a", "", u).checkServerVail(), "http://a", "https://a", null, "ftp://a", "http://", "a"));
        // Coordinates pass from -180 to 180, with an optional sign; 180.01, -181, null, empty and
        // text fail.
        assertEquals("yyynnnnn", rule(LocationUtils::isValidCoordinate, "180", "-180", "+0.25", null, "", "180.01", "-181", "east"));
    }
}
