/*
 * Drives IrControllerServiceImpl end to end and prints what happens instead of asserting, so it
 * serves as a manual run rather than a check. The box and operator are saved through
 * STBSettingManager before the service is created, so the download the service starts on creation
 * sees them. The binder is then used only through the generated IrControllerService interface, as
 * a client would use it. Blaster lines are counted before anything is sent, so the report at the
 * end shows only the codes this run produced.
 */
package com.welrozo.urc;

import static com.welrozo.TestSupport.blasterLines;
import static com.welrozo.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.welrozo.TestSupport;
import com.welrozo.UrcTestRunner;
import com.welrozo.urc.restclient.Operator;
import com.welrozo.urc.restclient.SetTopBox;
import com.welrozo.urc.standin.UrcServiceStandIn;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: runs the service in Robolectric, its host here, against the URC service stand-in.
 * It does what a client and the host would: saves a box and operator choice (as the setup screens
 * do), creates and binds IrControllerServiceImpl, makes the AIDL calls named in urc.calls and
 * prints their results, the service's broadcasts and the codes the blaster stand-in received.
 * Properties: urc.box and urc.operator (default: the seed's first box and its first operator),
 * urc.calls (default: isConfigured,changeToChannelByName:CCTV-1,volumeUp).
 */
@RunWith(UrcTestRunner.class)
public class IrControllerServiceRun {

    @Test
    public void run() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false);
        TestSupport.resetStatics();
        UrcServiceStandIn server = UrcServiceStandIn.start();
        File blaster = TestSupport.blaster();
        // The blaster is plugged only when its file is missing, so lines already in an existing
        // file stay and are skipped later through sentBefore.
        if (!blaster.exists()) {
            TestSupport.plugBlaster();
        }
        int sentBefore = blasterLines().size();

        JSONObject firstBox = server.seed().getJSONArray("boxes").getJSONObject(0);
        // With no properties set, both ids come from the seed's first box: its own id and the
        // first entry of its operators array.
        String boxId = System.getProperty("urc.box", firstBox.getString("id"));
        String operatorId = System.getProperty("urc.operator", firstBox.getJSONArray("operators").getString(0));
        Application app = RuntimeEnvironment.getApplication();
        STBSettingManager settings = new STBSettingManager(app);
        SetTopBox box = new SetTopBox();
        box.setId(boxId);
        // name() throws IllegalArgumentException for an id missing from the seed, so a urc.box or
        // urc.operator that is not in the seed ends the run before the service exists.
        box.setName(name(server.seed().getJSONArray("boxes"), boxId));
        settings.setStb(box);
        Operator operator = new Operator();
        operator.setId(operatorId);
        operator.setName(name(server.seed().getJSONArray("operators"), operatorId));
        settings.setOperator(operator);
        System.out.println("box " + boxId + " (" + box.getName() + "), operator " + operatorId + " (" + operator.getName() + ")");

        ServiceController<IrControllerServiceImpl> controller = Robolectric.buildService(IrControllerServiceImpl.class).create();
        IrControllerService service = IrControllerService.Stub.asInterface(controller.get().onBind(new Intent()));
        try {
            // the codes and channel numbers download on the service's handler
            waitFor(() -> {
                try {
                    return service.isConfigured();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } catch (AssertionError e) {
            System.out.println("the service is not configured: its download did not finish");
        }

        String calls = System.getProperty("urc.calls", "isConfigured,changeToChannelByName:CCTV-1,volumeUp");
        for (String call : calls.split(",")) {
            // The limit of 2 splits only at the first colon, so "changeToChannelByName:CCTV-1"
            // gives a name and the argument "CCTV-1", an argument may itself contain colons, and
            // "isConfigured" gives one part and a null argument.
            String[] parts = call.trim().split(":", 2);
            Object result = invoke(service, parts[0], parts.length > 1 ? parts[1] : null);
            System.out.println("call " + call.trim() + " -> " + result);
        }

        // The application shadow records every broadcast sent during the run, and only those with
        // the service's ACTION are printed.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (IrControllerServiceImpl.ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                StringBuilder sb = new StringBuilder("broadcast");
                for (String key : extras.keySet()) {
                    // Each extra key is cut to the text after its last dot; a key with no dot is
                    // printed whole, because lastIndexOf returns -1 and substring(0) keeps the
                    // full string.
                    sb.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append('=').append(extras.get(key));
                }
                System.out.println(sb);
            }
        }
        List<String> sent = blasterLines();
        // Starting at sentBefore leaves out any lines the blaster file held before this run.
        for (String line : sent.subList(sentBefore, sent.size())) {
            System.out.println("blaster received (mode, code): " + line);
        }
        controller.destroy();
    }

    /**
     * Scans the rows in order and returns the "name" of the first row whose "id" matches; it
     * throws instead of returning null, so a bad id never reaches the saved settings.
     */
    private static String name(JSONArray rows, String id) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) {
                return rows.getJSONObject(i).getString("name");
            }
        }
        throw new IllegalArgumentException("not in the seed: " + id);
    }

    /**
     * Picks the first public interface method with the right name and a parameter count of 0 when
     * arg is null, 1 otherwise; an int parameter gets Integer.valueOf(arg), which throws
     * NumberFormatException on text, any other parameter gets the string, and a void method
     * reports "done" instead of null.
     */
    private static Object invoke(IrControllerService service, String name, String arg) throws Exception {
        for (Method m : IrControllerService.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == (arg == null ? 0 : 1)) {
                Object result = arg == null ? m.invoke(service)
                        : m.invoke(service, m.getParameterTypes()[0] == int.class ? (Object) Integer.valueOf(arg) : arg);
                return m.getReturnType() == void.class ? "done" : result;
            }
        }
        throw new IllegalArgumentException("no such call: " + name);
    }
}
