/*
 * Tests IrControllerServiceImpl through its AIDL interface, checking three outputs: the lines the
 * blaster received, the service's ACTION broadcasts, and the key, PID and user-action rows in
 * LocalDBManager. Before each test, statics are reset, the URC server from UrcServiceStandIn is
 * started and the blaster is plugged, so blasterLines holds only that test's sends. Tests save a
 * box and operator with saveChoice before binding, because the service reads the choice when it is
 * created. bindConfigured then waits for the service's own download, while tests that store keys
 * directly bind without waiting. The controller field carries the running service to tearDown.
 */
package com.welrozo.urc;

import static com.welrozo.TestSupport.blasterLines;
import static com.welrozo.TestSupport.plugBlaster;
import static com.welrozo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welrozo.TestSupport;
import com.welrozo.localdb.LocalDBManager;
import com.welrozo.urc.restclient.Key;
import com.welrozo.urc.restclient.Operator;
import com.welrozo.urc.restclient.SetTopBox;
import com.welrozo.urc.standin.UrcServiceStandIn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.welrozo.urc.restclient.Location;
import com.welrozo.urc.restclient.UrcOAuthToken;
import com.welrozo.urc.restclient.UserActionInfo;

import java.time.Duration;
import java.util.Map;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.welrozo.UrcTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(UrcTestRunner.class)
public class IrControllerServiceTest {
    private Application app;
    /**
     * Set by bind() and destroyed in tearDown; a test that destroys the service itself must set it
     * to null, or tearDown would destroy it a second time.
     */
    private ServiceController<IrControllerServiceImpl> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        UrcServiceStandIn.start();
        plugBlaster();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Names are built from the ids, as "box b2" and "operator op2", so tests can check the names
     * the service reports.
     */
    private void saveChoice(String boxId, String operatorId) {
        STBSettingManager settings = new STBSettingManager(app);
        SetTopBox box = new SetTopBox();
        box.setId(boxId);
        box.setName("box " + boxId);
        settings.setStb(box);
        Operator op = new Operator();
        op.setId(operatorId);
        op.setName("operator " + operatorId);
        settings.setOperator(op);
    }

    /**
     * Creates and binds without waiting, so the service's download may still be running when this
     * returns.
     */
    private IrControllerService bind() {
        controller = Robolectric.buildService(IrControllerServiceImpl.class).create();
        return IrControllerService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    /**
     * Keeps the service's broadcasts in the order they were sent, so tests can index them, as
     * get(1) for a test's second call.
     */
    private List<Intent> broadcasts() {
        List<Intent> result = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (IrControllerServiceImpl.ACTION.equals(i.getAction())) {
                result.add(i);
            }
        }
        return result;
    }

    private static Key key(String name, String value) {
        Key k = new Key();
        k.setName(name);
        k.setKeyValue(value);
        k.setKeyType("NEC");
        return k;
    }

    @Test
    public void changeToChannelByPidSendsTheDigitsAndOkInNecMode() throws Exception {
        saveChoice("b1", "op1");
        LocalDBManager.getInstance(app).addKeysToLocalDB(Arrays.asList(key("num1", "807f807f"),
                key("num2", "807f40bf"), key("num3", "807fc03f"), key("ok", "807f50af")));
        IrControllerService service = bind();

        service.changeToChannelByPid(123);

        // Each line is the mode and then the code, with 3 for NEC; PID 123 goes out one digit at a
        // time as num1, num2 and num3, followed by ok.
        assertEquals(Arrays.asList("3 807f807f", "3 807f40bf", "3 807fc03f", "3 807f50af"), blasterLines());
        Intent sent = broadcasts().get(0);
        assertTrue(sent.getBooleanExtra(IrControllerServiceImpl.RESULT, false));
        assertEquals(123, sent.getIntExtra(IrControllerServiceImpl.OBJ, -1));

        // a character with no key, here the minus sign, is skipped
        service.changeToChannelByPid(-3);
        assertEquals(Arrays.asList("3 807fc03f", "3 807f50af"), blasterLines().subList(4, 6));
        assertTrue(broadcasts().get(1).getBooleanExtra(IrControllerServiceImpl.RESULT, false));
    }

    /**
     * Reads every stored user action, keeps the ChangeChannel ones and formats each from its JSON
     * params as "to_channel_num to_channel_name", for example "123 BTV".
     */
    private static List<String> changeChannelActions() throws Exception {
        List<String> result = new ArrayList<>();
        for (UserActionInfo info : LocalDBManager.getInstance(RuntimeEnvironment.getApplication()).checkoutUserActionsInfo()) {
            if (info.getAction() == UserActionInfo.ActionType.ChangeChannel) {
                JSONObject p = new JSONObject(info.getActionParams());
                result.add(p.getString("to_channel_num") + " " + p.getString("to_channel_name"));
            }
        }
        return result;
    }

    private static List<UserActionInfo.ActionType> actions() {
        List<UserActionInfo.ActionType> result = new ArrayList<>();
        for (UserActionInfo info : LocalDBManager.getInstance(RuntimeEnvironment.getApplication()).checkoutUserActionsInfo()) {
            result.add(info.getAction());
        }
        return result;
    }

    /** Binds with the box and operator op1, once its codes and PIDs have been downloaded. */
    private IrControllerService bindConfigured(String boxId) throws Exception {
        return bindConfigured(boxId, "op1");
    }

    /**
     * A RemoteException from isConfigured is rethrown as AssertionError, so a broken binder fails
     * the wait instead of being treated as "not yet".
     */
    private IrControllerService bindConfigured(String boxId, String operatorId) throws Exception {
        saveChoice(boxId, operatorId);
        IrControllerService service = bind();
        waitFor(() -> {
            try {
                return service.isConfigured();
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        return service;
    }

    @Test
    public void startDownloadsTheBoxCodesAndPidsAndRecordsPowerOnAndDown() throws Exception {
        // For box b1 the download stores 15 NEC keys and a PID table that maps the name below to
        // 123, and binding records a single PowerOn action.
        bindConfigured("b1");

        LocalDBManager db = LocalDBManager.getInstance(app);
        assertEquals(15, db.checkoutKeyList().size());
        assertEquals("NEC", db.checkoutKeyList().get(0).getKeyType());
        assertEquals(Integer.valueOf(123), db.lookupPidByName("北京卫视"));
        assertEquals(Arrays.asList(UserActionInfo.ActionType.PowerOn), actions());

        // Destroying the service adds PowerDown after PowerOn; the field is cleared so tearDown
        // does not destroy it again.
        controller.destroy();
        controller = null;
        assertEquals(Arrays.asList(UserActionInfo.ActionType.PowerOn, UserActionInfo.ActionType.PowerDown), actions());
    }

    @Test
    public void anOperatorWithNoChannelsStillEndsTheUpdate() throws Exception {
        // Operator op3 returns no channels, yet isConfigured still turns true and the box's 15
        // keys are stored, so an empty channel list does not stop the update.
        bindConfigured("b1", "op3");
        assertEquals(15, LocalDBManager.getInstance(app).checkoutKeyList().size());
    }

    @Test
    public void withNoBoxSavedNothingIsDownloadedAndTheServiceIsNotConfigured() throws Exception {
        // With no saveChoice, the looper is idled, background work gets 200 ms, and the looper is
        // idled again to run anything posted back, before checking that nothing was configured or
        // stored.
        IrControllerService service = bind();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(service.isConfigured());
        assertTrue(LocalDBManager.getInstance(app).checkoutKeyList().isEmpty());
    }

    @Test
    public void changeToChannelByPidSendsInTheBoxProtocolAndRecordsTheChannel() throws Exception {
        IrControllerService service = bindConfigured("b2");

        service.changeToChannelByPid(12);
        service.changeToChannelByPid(7);

        // Box b2's keys send in mode 18. PID 12 gives two digit codes and PID 7 gives one, and
        // each number ends with the same final code, the confirm key.
        assertEquals(Arrays.asList("18 06800f0401", "18 06800f0402", "18 06800f045c",
                "18 06800f0407", "18 06800f045c"), blasterLines());
        assertEquals(12, broadcasts().get(0).getIntExtra(IrControllerServiceImpl.OBJ, -1));
        // PIDs 12 and 7 add no ChangeChannel row, while 123, which has a downloaded channel name,
        // adds one.
        assertEquals(Arrays.asList(), changeChannelActions());

        service.changeToChannelByPid(123);
        assertEquals(Arrays.asList("123 北京卫视"), changeChannelActions());
    }

    @Test
    public void changeToChannelByNameFindsNamesAndAliases() throws Exception {
        IrControllerService service = bindConfigured("b1");

        // CCTV-2 resolves to PID 2 and is sent as num2 and ok; BTV resolves to 123 and is sent as
        // num1, num2, num3 and ok. The recorded name is the one that was asked for, so the row
        // reads "123 BTV".
        service.changeToChannelByName("CCTV-2");
        service.changeToChannelByName("BTV");
        assertEquals(Arrays.asList("3 807f40bf", "3 807f50af", "3 807f807f", "3 807f40bf", "3 807fc03f", "3 807f50af"),
                blasterLines());
        assertEquals(Arrays.asList("2 CCTV-2", "123 BTV"), changeChannelActions());
        assertEquals(123, broadcasts().get(1).getIntExtra(IrControllerServiceImpl.OBJ, -1));

        // An unknown name sends nothing, which is why the blaster still has 6 lines, and it is
        // answered by a failure broadcast with a message.
        service.changeToChannelByName("no such channel");
        Intent failed = broadcasts().get(2);
        assertFalse(failed.getBooleanExtra(IrControllerServiceImpl.RESULT, true));
        assertEquals("channel name not found", failed.getStringExtra(IrControllerServiceImpl.MSG));
        assertEquals(6, blasterLines().size());
    }

    @Test
    public void prevAndNextPressChannelKeysAndWrapTheTrackedNumber() throws Exception {
        // the highest PID downloaded, 123, is the wrap-around bound
        IrControllerService service = bindConfigured("b1");

        service.changeToChannelByPid(122);
        service.changeToNextChannel();
        service.changeToNextChannel();
        service.changeToNextChannel();
        service.changeToPrevChannel();
        service.changeToPrevChannel();

        // The last five lines are one code three times and another code twice, so next and
        // previous press their own keys rather than sending the tracked number's digits.
        List<String> lines = blasterLines();
        assertEquals(Arrays.asList("3 807fd02f", "3 807fd02f", "3 807fd02f", "3 807f30cf", "3 807f30cf"),
                lines.subList(lines.size() - 5, lines.size()));
        // 122 -> 123 -> 0 -> 1 -> 0 -> 123
        assertEquals(Arrays.asList("123 北京卫视", "1 CCTV-1", "123 北京卫视"), changeChannelActions());
    }

    @Test
    public void volumeKeysGoOut() throws Exception {
        IrControllerService service = bindConfigured("b1");

        service.volumeUp();
        service.volumeDown();

        assertEquals(Arrays.asList("3 807fb04f", "3 807f708f"), blasterLines());
        // The METHOD extra names the call with a leading underscore.
        assertEquals("_volumeDown", broadcasts().get(1).getStringExtra(IrControllerServiceImpl.METHOD));
    }

    @Test
    public void anUnpluggedBlasterFailsTheSendAndIsReported() throws Exception {
        IrControllerService service = bindConfigured("b1");
        // Deleting the blaster file unplugs it; isIRDongleConnected reads its presence on each
        // call, as plugging it back below shows.
        TestSupport.blaster().delete();

        assertFalse(service.isIRDongleConnected());
        service.volumeUp();
        service.changeToChannelByPid(5);

        // Each failed send is reported by one broadcast, so the two calls give exactly two
        // broadcasts, both carrying "hardware failure".
        for (Intent failed : broadcasts()) {
            assertFalse(failed.getBooleanExtra(IrControllerServiceImpl.RESULT, true));
            assertEquals("hardware failure", failed.getStringExtra(IrControllerServiceImpl.MSG));
        }
        assertEquals(2, broadcasts().size());
        plugBlaster();
        assertTrue(service.isIRDongleConnected());
    }

    @Test
    public void configuredChoicesAndSignalSourceAreAnswered() throws Exception {
        // The service is bound without waiting, because these answers come from the saved settings
        // and not from the download.
        saveChoice("b2", "op2");
        STBSettingManager settings = new STBSettingManager(app);
        settings.setProvince(new Location(440000, "广东"));
        settings.setCity(new Location(440100, "广州"));
        IrControllerService service = bind();

        assertEquals(440000, service.getConfiguredProvinceId());
        assertEquals("广东", service.getConfiguredProvinceName());
        assertEquals(440100, service.getConfiguredCityId());
        assertEquals("广州", service.getConfiguredCityName());
        assertEquals("op2", service.getConfiguredOperatorId());
        assertEquals("operator op2", service.getConfiguredOperatorName());
        assertEquals("b2", service.getConfiguredStbId());
        assertEquals("box b2", service.getConfiguredStbName());
        service.setConfiguredSignalSource("HDMI1");
        assertEquals("HDMI1", service.getConfiguredSignalSource());
    }

    /**
     * Returns the time from now until the latest task scheduled on the main looper, which is where
     * the service's next upload is scheduled.
     */
    private static Duration lastTaskFromNow() {
        return shadowOf(android.os.Looper.getMainLooper()).getLastScheduledTaskTime()
                .minusMillis(android.os.SystemClock.uptimeMillis());
    }

    @Test
    public void userActionsAreUploadedEveryFiveMinutesAndOnWifi() throws Exception {
        // start() is called again here only to get the server handle, so the posted activities can
        // be read.
        UrcServiceStandIn server = UrcServiceStandIn.start();
        bind();
        LocalDBManager db = LocalDBManager.getInstance(app);
        // The only row at start is the PowerOn recorded on creation.
        assertEquals(1, db.checkoutUserActionsInfo().size());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The five-minute cycle uploads the stored rows, and the database is empty once they have
        // been sent.
        waitFor(() -> db.checkoutUserActionsInfo().isEmpty());

        String deviceId = UrcOAuthToken.load(app).getDeviceId();
        Map<String, String> posted = null;
        // The last activity posted with this device's id is kept; its "b" field holds a JSON array
        // of actions, and each action's "a" is the action type's value.
        for (Map<String, String> a : server.activities()) {
            if (deviceId.equals(a.get("did"))) {
                posted = a;
            }
        }
        JSONObject action = new JSONArray(posted.get("b")).getJSONObject(0);
        assertEquals(UserActionInfo.ActionType.PowerOn.getValue(), action.getInt("a"));

        // the next cycle is five minutes on; Wi-Fi arriving two minutes later adds one five minutes from then
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network before the broadcast is sent, so the service sees it
        // when it handles the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Duration.ofMinutes(3), lastTaskFromNow());
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Duration.ofMinutes(5), lastTaskFromNow());
    }
}
