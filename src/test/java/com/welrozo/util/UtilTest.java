package com.welrozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welrozo.UrcTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(UrcTestRunner.class)
public class UtilTest {

    @Test
    public void macAddressIsEth0s() throws Exception {
        String eth0 = new String(Files.readAllBytes(Paths.get("/sys/class/net/eth0/address"))).trim();
        assertEquals(eth0, MacAddrUtil.getMac());
    }

    private static int lowMemoryBroadcasts(Application app) {
        int n = 0;
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (MemoryUsageManager.LOWMEMORY_BROADCAST.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void memoryMonitorBroadcastsEveryThreeSecondsWhileMemoryIsLow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Runtime rt = Runtime.getRuntime();
        List<byte[]> held = new ArrayList<>();
        MemoryUsageManager manager = new MemoryUsageManager(app);
        long start = 0;
        try {
            // hold memory until usage stays over the 0.8 threshold, and watch two checks pass
            while (lowMemoryBroadcasts(app) < 2 && (start == 0 || System.currentTimeMillis() - start < 15000)) {
                while (rt.totalMemory() - rt.freeMemory() < 0.85 * rt.maxMemory()) {
                    held.add(new byte[8 << 20]);
                }
                if (start == 0) {
                    start = System.currentTimeMillis();
                    manager.startMonitor();
                }
                Thread.sleep(50);
            }
            long elapsed = System.currentTimeMillis() - start;
            assertEquals(2, lowMemoryBroadcasts(app));
            assertTrue("two checks took " + elapsed + " ms", elapsed >= 6000 && elapsed < 9000);
        } finally {
            manager.stopMonitor();
            held.clear();
        }
    }

    @Test
    public void errorTipsToastTheCodesMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.showErrorTips(activity, -5);
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        ToastUtils.showErrorTips(activity, 12345);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timestampOfAGivenTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2026-12-12 08:30:05", TimeUtil.getCurrentTimeStamp(1797064205000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
