package com.welrozo.urc.restclient;

import static com.welrozo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrozo.TestSupport;
import com.welrozo.UrcTestRunner;
import com.welrozo.restclient.AsyncRESTClient;
import com.welrozo.restclient.RESTException;
import com.welrozo.urc.STBSettingManager;
import com.welrozo.urc.standin.UrcServiceStandIn;
import com.welrozo.util.MD5;
import com.welrozo.util.MacAddrUtil;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(UrcTestRunner.class)
public class AsyncUrcClientTest {
    private Application app;
    private UrcServiceStandIn server;
    private AsyncUrcClient client;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = UrcServiceStandIn.start();
        app = RuntimeEnvironment.getApplication();
        client = new AsyncUrcClient(app, new Handler(Looper.getMainLooper()));
    }

    /** What reached the listeners, checked to arrive on the main looper. */
    private static class Reply {
        Object response;
        RESTException error;
        boolean done;
    }

    private static Reply call(BiConsumer<AsyncRESTClient.OnResponseListener, AsyncRESTClient.OnErrorListener> request)
            throws InterruptedException {
        Reply reply = new Reply();
        request.accept(response -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            reply.response = response;
            reply.done = true;
        }, error -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            reply.error = error;
            reply.done = true;
        });
        waitFor(() -> reply.done);
        if (reply.error != null) {
            throw new AssertionError("error " + reply.error.getErrorCode() + ": " + reply.error.getMessage());
        }
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static <T extends UrcObject> ListResult<T> list(Reply reply) {
        return (ListResult<T>) reply.response;
    }

    private static List<String> ids(List<? extends UrcObject> objects) {
        List<String> ids = new ArrayList<>();
        for (UrcObject o : objects) {
            ids.add(o.getId());
        }
        return ids;
    }

    private void saveChoice(String boxId, String operatorId) {
        STBSettingManager settings = new STBSettingManager(app);
        SetTopBox box = new SetTopBox();
        box.setId(boxId);
        settings.setStb(box);
        Operator op = new Operator();
        op.setId(operatorId);
        settings.setOperator(op);
    }

    @Test
    public void provincesThenTheirCities() throws Exception {
        ListResult<Location> provinces = list(call(client::requestProvinceList));
        assertEquals("Location_provinces", provinces.tag);
        assertEquals(Arrays.asList("p1", "p2"), ids(provinces.list));
        Location guangdong = provinces.list.get(1);
        assertEquals("广东", guangdong.getName());
        assertEquals(440000, guangdong.getCode());

        ListResult<Location> cities = list(call((l, e) -> client.requestSublocationList(guangdong, l, e)));
        assertEquals("Location_city", cities.tag);
        assertEquals(Arrays.asList("c2", "c3"), ids(cities.list));
        assertEquals("深圳", cities.list.get(1).getName());
        assertEquals(440300, cities.list.get(1).getCode());
    }

    @Test
    public void locationByBaiduCityCode() throws Exception {
        List<Location> found = this.<Location>list(call((l, e) -> client.requestLocationByBaiduCityCode(257, l, e))).list;
        assertEquals(Arrays.asList("p2", "c2"), ids(found));
        assertEquals(440000, found.get(0).getCode());
        assertEquals("广东", found.get(0).getName());
        assertEquals(440100, found.get(1).getCode());
        assertEquals("广州", found.get(1).getName());
    }

    @Test
    public void operatorsOfACityAndTheirBoxes() throws Exception {
        Location beijing = new Location();
        beijing.setId("c1");
        ListResult<Operator> operators = list(call((l, e) -> client.requestOperatorListByLocation(beijing, l, e)));
        assertEquals(Arrays.asList("op1"), ids(operators.list));
        assertEquals(110100, operators.list.get(0).getLocation().getCode());
        assertEquals("北京市", operators.list.get(0).getLocation().getName());

        Operator guangzhou = new Operator();
        guangzhou.setId("op2");
        ListResult<SetTopBox> boxes = list(call((l, e) -> client.requestSetTopBoxListByOperator(guangzhou, l, e)));
        assertEquals(Arrays.asList("b2"), ids(boxes.list));
        assertEquals("DVB-C 6A", boxes.list.get(0).getName());

        ListResult<SetTopBox> all = list(call(client::requestAllSetTopBoxList));
        assertEquals("AllSetTopBox", all.tag);
        assertEquals(Arrays.asList("b1", "b2"), ids(all.list));
    }

    @Test
    public void irCodesOfABoxCarryItsProtocol() throws Exception {
        SetTopBox box = new SetTopBox();
        box.setId("b2");
        ListResult<Key> keys = list(call((l, e) -> client.requestIRCodeListBySetTopBox(box, l, e)));
        assertEquals(15, keys.list.size());
        for (Key key : keys.list) {
            assertEquals("rc6-mode6a", key.getKeyType());
            if (key.getName().equals("num1")) {
                assertEquals("800f0401", key.getKeyValue());
            }
        }
    }

    @Test
    public void pidMappingsOfAnOperatorWithTheirAliases() throws Exception {
        Operator op = new Operator();
        op.setId("op1");
        List<PidMapping> mappings = this.<PidMapping>list(call((l, e) -> client.requestPidMappingByOperator(op, l, e))).list;
        assertEquals(3, mappings.size());
        assertEquals(123, mappings.get(2).getRemoteId());
        assertEquals("北京卫视", mappings.get(2).getName());
        // "CCTV1;中央一台;CCTV1": the repeat dropped, the standard name appended
        assertEquals(Arrays.asList("CCTV1", "中央一台", "CCTV-1综合"), mappings.get(0).getAlias());
    }

    @Test
    public void uploadedUserPidMappingsComeBack() throws Exception {
        PidMapping mine = new PidMapping();
        mine.setChannelId("cctv2");
        mine.setRemoteId(9);
        call((l, e) -> client.postUserPidMapping(Arrays.asList(mine), l, e));

        List<PidMapping> back = this.<PidMapping>list(call(client::requestUserPidMapping)).list;
        assertEquals(1, back.size());
        assertEquals("cctv2", back.get(0).getChannelId());
        assertEquals(9, back.get(0).getRemoteId());
        assertEquals("CCTV-2", back.get(0).getName());
    }

    @Test
    public void requestTokenRegistersTheDeviceAndSetInfoIsAccepted() throws Exception {
        UrcOAuthToken token = (UrcOAuthToken) call(client::requestToken).response;

        UrcOAuthToken stored = UrcOAuthToken.load(app);
        assertEquals(token.getAccessToken(), stored.getAccessToken());
        assertEquals(MD5.digest(MacAddrUtil.getMac()), stored.getSeed());
        UrcServiceStandIn.Device device = server.deviceByToken(stored.getAccessToken());
        assertEquals(device.secret, stored.getAccessSecret());
        assertEquals(device.deviceId, stored.getDeviceId());

        saveChoice("b2", "op2");
        assertEquals(device.deviceId, new UrcClient(app).deviceSetInfo());
        assertEquals("b2", device.boxId);
        assertEquals("op2", device.operatorId);
    }

    @Test
    public void feedbackAndConfiguredUserRegisterTheDeviceFirst() throws Exception {
        FeedbackInfo feedback = new FeedbackInfo();
        feedback.setBoxId("b1");
        feedback.setLocationCode(110100);
        feedback.setProblem("no picture");
        feedback.setPhone("13800000000");
        call((l, e) -> client.feedbackConfigurationFailure(feedback, l, e));
        String deviceId = UrcOAuthToken.load(app).getDeviceId();
        Map<String, String> kept = null;
        for (Map<String, String> f : server.feedbacks()) {
            if (deviceId.equals(f.get("did"))) {
                kept = f;
            }
        }
        assertEquals("no picture", kept.get("q"));
        assertEquals("{\"box_id\":\"b1\",\"location_code\":110100}", kept.get("s"));

        // a fresh install: no token stored, so the device registers and sends its info first
        UrcOAuthToken.load(app).invalidate();
        saveChoice("b1", "op1");
        ConfiguratedUserInfo user = new ConfiguratedUserInfo();
        user.setP_id(110000);
        user.setC_id(110100);
        user.setStb_id(1);
        call((l, e) -> client.updateConfiguratedUser(user, l, e));
        String token = UrcOAuthToken.load(app).getAccessToken();
        assertEquals("b1", server.deviceByToken(token).boxId);
        Map<String, String> saved = server.configuredUsers().get(server.configuredUsers().size() - 1);
        assertEquals(token, saved.get("token"));
        assertEquals("110100", saved.get("c_id"));
        assertEquals("unknown", saved.get("community_name"));
    }

    @Test
    public void btvChannelsAndEpgLists() throws Exception {
        List<Channel> channels = new UrcClient(app).getBTVChannelList();
        assertEquals("http://127.0.0.1/logo/btv2.png", channels.get(1).getLogo());

        List<EPG> current = new UrcClient(app).getBTVEpgList();
        assertEquals(2, current.size());
        assertTrue(current.get(0).getId().startsWith("1-"));

        ListResult<EPG> day = new UrcClient(app).getEpgList(1, "2026-12-12");
        assertEquals(Arrays.asList("重播", "北京新闻", "午间剧场", "晚间新闻"),
                Arrays.asList(day.list.get(0).getName(), day.list.get(1).getName(), day.list.get(2).getName(),
                        day.list.get(3).getName()));
        assertFalse(day.hasMore);

        ListResult<EPG> first = new UrcClient(app).getEpgList(2, "2026-12-12", "2026-12-13", 0, 4);
        assertEquals(Arrays.asList("2-2026-12-12-0", "2-2026-12-12-1", "2-2026-12-12-2", "2-2026-12-13-0"), ids(first.list));
        assertTrue(first.hasMore);
        ListResult<EPG> rest = new UrcClient(app).getEpgList(2, "2026-12-12", "2026-12-13", 4, 4);
        assertEquals(Arrays.asList("2-2026-12-13-1", "2-2026-12-13-2"), ids(rest.list));
        assertFalse(rest.hasMore);
    }

    @Test
    public void errorsArriveAsRestExceptionCodes() throws Exception {
        SetTopBox unknown = new SetTopBox();
        unknown.setId("nope");
        Reply reply = new Reply();
        client.requestIRCodeListBySetTopBox(unknown, r -> fail("answered"), e -> {
            reply.error = e;
            reply.done = true;
        });
        waitFor(() -> reply.done);
        assertEquals(UrcServiceStandIn.ERR_UNKNOWN_ID, reply.error.getErrorCode());
        assertEquals("unknown id in boxes: nope", reply.error.getMessage());
        assertEquals("unknown id in boxes: nope", ((JSONArray) reply.error.getExtraErrorDescription()).getString(0));

        HttpServer own = TestSupport.serve(ex -> {
            String path = ex.getRequestURI().getPath().substring(1);
            int status = path.matches("\\d+") ? Integer.parseInt(path) : 200;
            byte[] body = (path.equals("notgzip") ? "{\"errcode\":0,\"data\":\"aGVsbG8=\"}" : "<html>hello</html>")
                    .getBytes(StandardCharsets.UTF_8);
            TestSupport.reply(ex, status, "text/html", body);
        });
        String base = "http://127.0.0.1:" + own.getAddress().getPort() + "/";
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            String[][] cases = {{base + "notjson", "-6"}, {base + "notgzip", "-6"}, {base + "401", "-5"},
                    {base + "500", "-4"}, {base + "404", "-3"}, {"http://127.0.0.1:" + closedPort + "/", "-2"}};
            for (String[] c : cases) {
                try {
                    new UrcClient(app).request(c[0]);
                    fail("no error from " + c[0]);
                } catch (RESTException e) {
                    assertEquals(c[0], Integer.parseInt(c[1]), e.getErrorCode());
                }
            }
        } finally {
            own.stop(0);
        }
    }

    @Test
    public void boxChoiceAndIrTimingSettings() {
        STBSettingManager settings = new STBSettingManager(app);
        assertNull(settings.getProvince());
        assertNull(settings.getStb());
        assertNull(settings.getOperator());
        assertEquals(1500, settings.getIRSendingInterval());
        assertTrue(settings.shouldAppendEnterKey());

        settings.setProvince(new Location(440000, "广东"));
        settings.setCity(new Location(440300, "深圳"));
        saveChoice("b2", "op3");
        settings.setIRSendingInterval(800);
        settings.setShouldAppendEnterKey(false);

        STBSettingManager reread = new STBSettingManager(app);
        assertEquals("广东", reread.getProvince().getName());
        assertEquals(440300, reread.getCity().getCode());
        assertEquals("b2", reread.getStb().getId());
        assertEquals("op3", reread.getOperator().getId());
        assertEquals(800, reread.getIRSendingInterval());
        assertFalse(reread.shouldAppendEnterKey());
    }
}
