package com.welrozo.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welrozo.TestSupport;
import com.welrozo.UrcTestRunner;
import com.welrozo.urc.restclient.Key;
import com.welrozo.urc.restclient.PidMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(UrcTestRunner.class)
public class LocalDBManagerTest {
    private LocalDBManager db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        db = LocalDBManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Key key(String name, String value) {
        Key k = new Key();
        k.setName(name);
        k.setKeyValue(value);
        return k;
    }

    @Test
    public void aRepeatedKeyValueFailsTheWholeBatch() {
        db.addKeysToLocalDB(Arrays.asList(key("ok", "01")));
        assertFalse(db.addKeysToLocalDB(Arrays.asList(key("num1", "02"), key("num2", "02"))));
        assertFalse(db.updateKeysToLocalDB(Arrays.asList(key("num1", "03"), key("num2", "01"), key("num3", "03"))));
        assertEquals(1, db.checkoutKeyList().size());
        assertEquals("ok", db.checkoutKeyList().get(0).getName());
    }

    @Test
    public void channelsAreFoundByEachAliasAndTheHighestPidIsKnown() {
        assertEquals(Integer.valueOf(-1), db.getMaxPID());
        PidMapping cctv = new PidMapping();
        cctv.setChannelId("cctv1");
        cctv.setRemoteId(8);
        cctv.setName("CCTV-1");
        cctv.setAlias(Arrays.asList("CCTV1", "中央一台"));
        PidMapping local = new PidMapping();
        local.setChannelId("local");
        local.setRemoteId(30);
        local.setName("本地台");
        local.setAlias(Arrays.asList());
        db.addPidsToLocalDB(Arrays.asList(cctv, local));

        for (String name : new String[] {"CCTV-1", "CCTV1", "中央一台"}) {
            assertEquals(Integer.valueOf(8), db.lookupPidByName(name));
        }
        assertEquals(Integer.valueOf(30), db.lookupPidByName("本地台"));
        assertEquals("CCTV-1", db.lookupNameByPid(8));
        assertEquals(Integer.valueOf(30), db.getMaxPID());
    }

    @Test
    public void lookupsKeepWorkingWhileAnotherThreadUpdates() throws Exception {
        List<PidMapping> channels = new ArrayList<>();
        for (int i = 1; i <= 50; i++) {
            PidMapping p = new PidMapping();
            p.setChannelId("c" + i);
            p.setRemoteId(i);
            p.setName("channel " + i);
            p.setAlias(Arrays.asList("alias " + i));
            channels.add(p);
        }
        db.updatePidsToLocalDB(channels);
        AtomicInteger failedUpdates = new AtomicInteger();
        Thread updater = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                if (!db.updatePidsToLocalDB(channels)) {
                    failedUpdates.incrementAndGet();
                }
            }
        });
        updater.start();
        while (updater.isAlive()) {
            assertEquals(Integer.valueOf(7), db.lookupPidByName("channel 7"));
        }
        assertEquals(0, failedUpdates.get());
    }
}
