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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class IrControllerServiceTest {
    private Application app;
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

    private IrControllerService bind() {
        controller = Robolectric.buildService(IrControllerServiceImpl.class).create();
        return IrControllerService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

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

        assertEquals(Arrays.asList("3 807f807f", "3 807f40bf", "3 807fc03f", "3 807f50af"), blasterLines());
        Intent sent = broadcasts().get(0);
        assertTrue(sent.getBooleanExtra(IrControllerServiceImpl.RESULT, false));
        assertEquals(123, sent.getIntExtra(IrControllerServiceImpl.OBJ, -1));
    }
}
