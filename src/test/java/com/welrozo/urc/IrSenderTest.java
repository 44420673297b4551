/*
 * Tests the IR sending layer on its own, without the service. It checks how IrRemoteFactory picks
 * a code sender from the protocol of the stored keys, how each IrCodeSender writes to the blaster
 * file in its own mode, how IrRemote turns key names into presses, and the hex and PID helpers.
 * setUp resets statics and plugs the blaster, so blasterLines starts empty in each test. IrRemote
 * is used as an empty anonymous subclass whose keys, sender and interval are set by hand.
 */
package com.welrozo.urc;

import static com.welrozo.TestSupport.blasterLines;
import static com.welrozo.TestSupport.plugBlaster;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.SparseIntArray;

import com.lenovo.dh.irsender.NativeIRSender.IRMode;
import com.welrozo.TestSupport;
import com.welrozo.UrcTestRunner;
import com.welrozo.localdb.LocalDBManager;
import com.welrozo.urc.restclient.Key;
import com.welrozo.urc.restclient.SetTopBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(UrcTestRunner.class)
public class IrSenderTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        plugBlaster();
        app = RuntimeEnvironment.getApplication();
    }

    private static Key key(String name, String value, String type) {
        Key k = new Key();
        k.setName(name);
        k.setKeyValue(value);
        k.setKeyType(type);
        return k;
    }

    /**
     * updateKeysToLocalDB stores a single "ok" key of the given protocol; a new factory then reads
     * that stored protocol to choose its sender.
     */
    private IrRemote remoteForProtocol(String protocol) {
        LocalDBManager.getInstance(app).updateKeysToLocalDB(Arrays.asList(key("ok", "01", protocol)));
        return new IrRemoteFactory(app).getIrRemote();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFactoryPicksTheSenderOfTheStoredProtocol() throws Exception {
        // With no box saved the remote has no key map at all; with a box but no keys, it has an
        // empty map and NullIrCodeSender, and it takes the interval and enter-key flag from the
        // settings.
        IrRemote none = new IrRemoteFactory(app).getIrRemote();
        assertNull(none.getKeys());

        SetTopBox box = new SetTopBox();
        box.setId("b1");
        STBSettingManager settings = new STBSettingManager(app);
        settings.setStb(box);
        settings.setShouldAppendEnterKey(false);
        settings.setIRSendingInterval(250);
        IrRemote empty = new IrRemoteFactory(app).getIrRemote();
        assertTrue(empty.getKeys().isEmpty());
        assertEquals(NullIrCodeSender.class, empty.getIrCodeSender().getClass());
        assertEquals(Long.valueOf(250), empty.getiRSendingInterval());
        assertEquals(false, empty.isShouldAppendEnterKey());

        // Every protocol in the factory's private sIrProtocolMap must yield its mapped sender
        // class; "rc6-mode6a-gehua" must yield Rc6aCodeSender, and "RC-7" yields NullIrCodeSender.
        Field map = IrRemoteFactory.class.getDeclaredField("sIrProtocolMap");
        map.setAccessible(true);
        for (Map.Entry<String, Class<?>> e : ((Map<String, Class<?>>) map.get(null)).entrySet()) {
            assertEquals(e.getKey(), e.getValue(), remoteForProtocol(e.getKey()).getIrCodeSender().getClass());
        }
        assertEquals(Rc6aCodeSender.class, remoteForProtocol("rc6-mode6a-gehua").getIrCodeSender().getClass());
        assertEquals(NullIrCodeSender.class, remoteForProtocol("RC-7").getIrCodeSender().getClass());
    }

    @Test
    public void eachSenderReachesTheBlasterInItsOwnMode() throws Exception {
        // HashMap order is unspecified, so each sender's output is checked inside the loop, after
        // a fresh plugBlaster, rather than all at the end.
        Map<IrCodeSender, IRMode> senders = new HashMap<>();
        senders.put(new ITTCodeSender(), IRMode.ITT);
        senders.put(new JvcCodeSender(), IRMode.JVC);
        senders.put(new MitsubishiCodeSender(), IRMode.MITSUBISHI);
        senders.put(new Nrc17CodeSender(), IRMode.NRC17);
        senders.put(new SharpCodeSender(), IRMode.SHARP);
        senders.put(new SonySIRCCodeSender(), IRMode.SIRC);
        senders.put(new Rc5CodeSender(), IRMode.RC5);
        senders.put(new RcmmCodeSender(), IRMode.RCMM);
        senders.put(new Recs80CodeSender(), IRMode.RECS80);
        senders.put(new RcaCodeSender(), IRMode.RCA);
        senders.put(new PanasonicCodeSender(), IRMode.PANASONIC);
        senders.put(new DVD50BIT_CodeSender(), IRMode.DVD50BIT);
        senders.put(new M50560_CodeSender(), IRMode.M50560);
        senders.put(new KonkaKKY261_CodeSender(), IRMode.KONKA_KK_Y261);
        senders.put(new Huizhou_CodeSender(), IRMode.HUIZHOU);
        senders.put(new TopwayHDDVB_CodeSender(), IRMode.TOPWAY_HDDVB);
        senders.put(new ThomsonRCT100_CodeSender(), IRMode.THOMSON_RCT100);
        senders.put(new SamsungDVDPAN7051_CodeSender(), IRMode.DVD_PAN_7051_SAMSUNG);
        senders.put(new ThomsonRCT311_CodeSender(), IRMode.THOMSON_RCT311);
        List<Key> batch = Arrays.asList(key("num1", "a1b2c3d4", null), key("num2", "0102", null));
        IrRemote remote = new IrRemote() {
        };
        for (Map.Entry<IrCodeSender, IRMode> e : senders.entrySet()) {
            plugBlaster();
            // Every line starts with the sender's raw mode number and a space, for example "3 "
            // for NEC.
            String m = e.getValue().getRawIRMode() + " ";
            e.getKey().safeSend("a1b2c3d4");
            remote.setIrCodeSender(e.getKey());
            remote.sendMultipleKeys(batch);
            // a batch carries one width, the last code's length
            assertEquals(e.getKey().getClass().getSimpleName(), Arrays.asList(m + "a1b2c3d4", m + "a1b2", m + "0102"),
                    blasterLines());
        }

        // Rc6a and NEC are kept out of the map because their lines differ from the single-width
        // batch rule the loop checks.
        plugBlaster();
        new Rc6aCodeSender().safeSend("a1b2");
        remote.setIrCodeSender(new Rc6aCodeSender());
        remote.sendMultipleKeys(batch);
        new NecCodeSender().safeSend("a1b2");
        remote.setIrCodeSender(new NecCodeSender());
        remote.sendMultipleKeys(batch);
        // Rc6a puts 6 before each code; NEC sends four bytes a code
        assertEquals(Arrays.asList("18 06a1b2", "18 06a1b2", "18 060102", "3 a1b2", "3 a1b2c3d4", "3 0102"), blasterLines());

        // NullIrCodeSender writes nothing, either as a batch or for a single code, so the count
        // stays at the 6 lines above; XSatCodeSender throws on any send.
        remote.setIrCodeSender(new NullIrCodeSender());
        remote.sendMultipleKeys(batch);
        new NullIrCodeSender().safeSend("a1b2");
        assertEquals(6, blasterLines().size());
        try {
            new XSatCodeSender().safeSend("a1b2");
            fail("X-Sat sent");
        } catch (RuntimeException expected) {
        }

        // With the blaster file gone, every sender in the map throws IrCodeSenderException with
        // "hardware failure" instead of writing.
        TestSupport.blaster().delete();
        for (IrCodeSender sender : senders.keySet()) {
            try {
                sender.safeSend("a1b2");
                fail(sender.getClass().getSimpleName() + " sent without a blaster");
            } catch (IrCodeSenderException expected) {
                assertEquals("hardware failure", expected.getMessage());
            }
        }
    }

    @Test
    public void theRemoteMapsItsKeysByName() throws Exception {
        Map<String, Key> keys = new HashMap<>();
        for (String name : new String[] {"num1", "num2", "ok", "chup", "chdown", "volup", "voldown"}) {
            // Each name gets an 8-digit hex value from its hashCode, so the expected lines can be
            // rebuilt from the same map.
            keys.put(name, key(name, String.format("%08x", name.hashCode()), "NEC"));
        }
        IrRemote remote = new IrRemote() {
        };
        remote.setKeys(keys);
        remote.setIrCodeSender(new NecCodeSender());
        remote.setiRSendingInterval(0L);

        // '5' has no num5 key and 'x' is not a digit, so neither press sends anything.
        remote.pressNumberKey('5');
        remote.pressNumberKey('x');
        assertTrue(blasterLines().isEmpty());
        remote.pressNumberKey('2');
        remote.pressConfirmKey();
        remote.pressProgramNext();
        remote.pressProgramPrev();
        remote.pressVolUpKey();
        remote.pressVolDownKey();
        // With the enter flag off, 21 is sent as num2 and num1 only; once the flag is on, 1 is
        // sent as num1 followed by ok.
        remote.sendNumberSequence(21);
        remote.setShouldAppendEnterKey(true);
        remote.sendNumberSequence(1);
        List<String> expected = new ArrayList<>();
        for (String name : new String[] {"num2", "ok", "chup", "chdown", "volup", "voldown", "num2", "num1", "num1", "ok"}) {
            expected.add("3 " + keys.get(name).getKeyValue());
        }
        assertEquals(expected, blasterLines());
    }

    @Test
    public void hexStringsAndPidLookups() {
        // An odd-length string gets its first digit as a byte of its own, so "abc" gives 0x0a and
        // 0xbc; upper and lower case parse alike.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, new NecCodeSender().hexStringToBytes("abc"));
        assertArrayEquals(new byte[] {(byte) 0xff, 0x7f, (byte) 0x80}, new NecCodeSender().hexStringToBytes("FF7f80"));

        SparseIntArray mapping = new SparseIntArray();
        mapping.put(5, 12);
        mapping.put(7, 0);
        Stb stb = new Stb();
        stb.setPidMapping(mapping);
        // lookupPid returns the mapped value as a string; a stored 0 comes back as "0", and only a
        // missing key gives null.
        assertEquals("12", stb.lookupPid(5));
        assertEquals("0", stb.lookupPid(7));
        assertNull(stb.lookupPid(6));
    }
}
