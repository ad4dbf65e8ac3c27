/*
 * Robolectric tests of initSdk and its overloads, configuration, weight conversion, buildUser
 * validation, logging and notification info on QNBleApi, plus direct checks of the licence parser,
 * the algorithm table, unit mapping and age calculation. setUp takes a fresh api from
 * TestSupport.freshApi(false) and makes AsyncTask work run on the calling thread, so tests assert
 * right after a call without idling. Results keeps every answered code in order, and several tests
 * index into that list.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sdk.core.internal.config.UnitMapper;
import sdk.core.internal.receiver.BleStateReceiver;
import sdk.core.internal.util.AlgorithmUtils;
import sdk.core.internal.util.DateUtils;
import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.WeightFormatter;

@RunWith(RobolectricTestRunner.class)
public class InitAndUserTest {
    private QNBleApi api;
    private final TestSupport.Results results = new TestSupport.Results();

    @Before
    public void setUp() throws Exception {
        api = TestSupport.freshApi(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static int code(CheckStatus status) {
        return status.getCode();
    }

    /**
     * Writes the given text to a temporary file whose path or URI is handed to initSdk as the
     * licence.
     */
    private File file(String content) throws Exception {
        File file = File.createTempFile("licence", ".qn");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    /**
     * Tells whether initSdk got far enough to register its BleStateReceiver on the application.
     */
    private boolean bleStateReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BleStateReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSdkByPathChecksArgumentsThenRefusesTheFile() throws Exception {
        // A null app id and a null path are each refused before any receiver is registered.
        api.initSdk(null, "/x", results);
        api.initSdk("app", (String) null, results);
        assertEquals(code(CheckStatus.ERROR_INVALIDATE_APP_ID), (int) results.codes.get(0));
        assertEquals(code(CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.last());
        assertFalse(bleStateReceiverRegistered());

        // A missing file and a whitespace-only file give ERROR_FIRST_DATA_FILE_URI, while a
        // readable file that does not load gives ERROR_INIT_FILE; the receiver is registered all
        // the same and sdkInitialized stays false.
        api.initSdk("app", "/no/such/file.qn", results);
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), results.last());
        api.initSdk("app", file(" \n ").getPath(), results);
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), results.last());
        api.initSdk("app", file("{\"appId\":\"app\"}").getPath(), results);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), results.last());
        assertFalse(QNBleApi.sdkInitialized);
        assertTrue(bleStateReceiverRegistered());
    }

    @Test
    public void initSdkByUriAndByContent() throws Exception {
        // An http URI is an illegal argument, while a file URI with content that does not load
        // fails with ERROR_INIT_FILE like a path.
        api.initSdk("app", new URI("http://example.invalid/licence"), results);
        assertEquals(code(CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.last());
        api.initSdk("app", file("ciphertext").toURI(), results);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), results.last());
        // With the content overload, empty text is an illegal argument and text that does not load
        // gives ERROR_INIT_FILE.
        api.initSdk("app", "", true, results);
        assertEquals(code(CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.last());
        api.initSdk("app", "ciphertext", true, results);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), results.last());
        assertTrue(bleStateReceiverRegistered());
    }

    @Test
    public void initSdkWithoutBle() {
        // The same content that fails with ERROR_INIT_FILE elsewhere is answered with
        // ERROR_BLUETOOTH_UNSUPPORTED once LE is missing, so that check comes first.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.initSdk("app", "ciphertext", true, results);
        assertEquals(code(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED), results.last());
    }

    @Test
    public void getConfigHandsOutTheHeldConfig() {
        // getConfig returns the held config, so a setter called on one result shows in the next.
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_LB);
        assertEquals(QNUnit.WEIGHT_UNIT_LB, api.getConfig().getUnit());
    }

    @Test
    public void convertWeightInEachUnit() {
        // For 60 kg: lb 132.277 prints 132.3, jin doubles to 120.0, and stone 60 / 6.35029318 ≈
        // 9.448 prints 9.4.
        assertEquals("60.0kg", api.convertWeightWithTargetUnit(60, QNUnit.WEIGHT_UNIT_KG));
        assertEquals("132.3lb", api.convertWeightWithTargetUnit(60, QNUnit.WEIGHT_UNIT_LB));
        assertEquals("120.0jin", api.convertWeightWithTargetUnit(60, QNUnit.WEIGHT_UNIT_JIN));
        assertEquals("9.4st", api.convertWeightWithTargetUnit(60, QNUnit.WEIGHT_UNIT_ST));
    }

    @Test
    public void buildUserOverloadsAnswerOk() {
        // buildUser needs the static flag, set here directly instead of through initSdk.
        QNBleApi.sdkInitialized = true;
        Date birthday = new Date(0);
        List<QNUser> users = new ArrayList<>();
        // Seven overloads, each taking more arguments; every call must answer 0 and return a user.
        users.add(api.buildUser("u", 170, "male", birthday, results));
        users.add(api.buildUser("u", 170, "male", birthday, 1, results));
        users.add(api.buildUser("u", 170, "male", birthday, UserShape.SHAPE_SLIM, UserGoal.GOAL_LOSE_FAT, results));
        users.add(api.buildUser("u", 170, "male", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, results));
        users.add(api.buildUser("u", 170, "male", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.5, results));
        users.add(api.buildUser("u", 170, "female", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.5, 2, 1234, results));
        users.add(api.buildUser("u", 170, "female", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.5, 2, 1234,
                new QNIndicateConfig(), results));
        for (QNUser user : users) {
            assertNotNull(user);
        }
        assertEquals(7, results.codes.size());
        assertTrue(results.codes.stream().allMatch(c -> c == 0));
        assertEquals(UserShape.SHAPE_SLIM, users.get(2).getUserShape());
        // The shape and the secret 1234 are carried into the built users.
        assertEquals(1234, users.get(6).getSecret());
    }

    @Test
    public void buildUserChecks() {
        Date birthday = new Date(0);
        // Without initialization the first answer is ERROR_NOT_INIT_SDK at index 0, which is why
        // the cases below are matched against index i + 1.
        assertNull(api.buildUser("u", 170, "male", birthday, results));
        assertEquals(code(CheckStatus.ERROR_NOT_INIT_SDK), results.last());
        QNBleApi.sdkInitialized = true;
        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 1);
        // Each buildUser runs while the array is built, in order, appending its code: slim without
        // lose-fat, null and future birthdays, athlete type 2, then -1 for each of the three
        // trailing numbers, and a null id.
        Object[][] cases = {
                {api.buildUser("u", 170, "other", birthday, results), CheckStatus.ERROR_USER_GENDER},
                {api.buildUser("u", 170, "male", birthday, UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE, results), CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE},
                {api.buildUser("u", 170, "male", null, results), CheckStatus.ERROR_USER_BIRTHDAY},
                {api.buildUser("u", 170, "male", future.getTime(), results), CheckStatus.ERROR_USER_BIRTHDAY},
                {api.buildUser("u", 170, "male", birthday, 2, results), CheckStatus.ERROR_USER_ATHLETE_TYPE},
                {api.buildUser("u", 170, "male", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, -1, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT},
                {api.buildUser("u", 170, "male", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, -1, 0, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT},
                {api.buildUser("u", 170, "male", birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, -1, results), CheckStatus.ERROR_ILLEGAL_ARGUMENT},
                {api.buildUser(null, 170, "male", birthday, results), CheckStatus.ERROR_USER_ID_EMPTY},
        };
        for (int i = 0; i < cases.length; i++) {
            assertNull(cases[i][0]);
            assertEquals(code((CheckStatus) cases[i][1]), (int) results.codes.get(i + 1));
        }
    }

    @Test
    public void logListenerReceivesLogAndWriteLines() {
        List<String> lines = new ArrayList<>();
        // lines::add receives each log line; setNotificationInfo logs one naming itself, and after
        // the listener is cleared with null nothing arrives.
        api.setLogListener(lines::add);
        api.setNotificationInfo("title", "content", results);
        assertTrue(lines.stream().anyMatch(l -> l.contains("setNotificationInfo")));
        lines.clear();
        api.setLogListener(null);
        api.setNotificationInfo("title", "content", results);
        assertTrue(lines.isEmpty());
    }

    @Test
    public void notificationInfoAnswersLastStatusBeforeInit() {
        // Before initialization setNotificationInfo answers whatever lastStatus holds; once
        // sdkInitialized is set it answers 0.
        QNBleApi.lastStatus = CheckStatus.ERROR_INIT_FILE;
        api.setNotificationInfo("title", "content", results);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), results.last());
        QNBleApi.sdkInitialized = true;
        api.setNotificationInfo("title", "content", results);
        assertEquals(0, results.last());
    }

    @Test
    public void fileDataParserRules() {
        // Null and non-JSON input both give null instead of a FileData.
        assertNull(FileDataParser.parse(null));
        assertNull(FileDataParser.parse("not json"));
        // The JSON key physique maps to isPhysiqueSupported, and packageNameArray stays one
        // comma-separated string.
        FileData data = FileDataParser.parse("{\"appId\":\"a1\",\"packageNameArray\":\"p.one,p.two\",\"serverType\":1,"
                + "\"updateTimeStamp\":42,\"physique\":true}");
        assertEquals("a1", data.getAppId());
        assertEquals("p.one,p.two", data.getPackageNameArray());
        assertEquals(1, data.getServerType());
        assertEquals(42L, data.getUpdateTimeStamp());
        assertTrue(data.isPhysiqueSupported());
    }

    @Test
    public void algorithmTable() {
        // Slim without lose-fat maps to -1, the same combination buildUser rejects with
        // ERROR_USER_SHAPE_GOAL_TYPE.
        assertEquals(0, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_NONE));
        assertEquals(10, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_LOSE_FAT));
        assertEquals(4, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_LOSE_FAT));
        assertEquals(-1, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE));
        // With 4 as the second argument, 1 stays 1 and 0 becomes 2; with 3, 0 stays 0.
        assertEquals(1, AlgorithmUtils.toWspAlgorithm(1, 4));
        assertEquals(2, AlgorithmUtils.toWspAlgorithm(0, 4));
        assertEquals(0, AlgorithmUtils.toWspAlgorithm(0, 3));
    }

    @Test
    public void unknownUnitFallsBackToKg() {
        // An unknown unit code still prints kilograms: 70.5 comes back as 70.5kg.
        assertEquals("70.5kg", WeightFormatter.format(70.5, UnitMapper.toScaleUnit(99)));
    }

    @Test
    public void ageCountsWholeYears() {
        // A birthday thirty years ago plus one day is not yet reached, giving 29; one day before
        // the anniversary gives 30, and a birth date in the future gives a negative age.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtils.calcAge(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(30, DateUtils.calcAge(birthday.getTime()));
        assertTrue(DateUtils.calcAge(new Date(System.currentTimeMillis() + 86_400_000L * 400)) < 0);
    }
}
