/*
 * Reads a network interface's hardware address by running cat on its sysfs file and returning the
 * first output line, trimmed. The no-argument form asks for eth0 and, when that gives no line, the
 * method retries once with wlan0; a null result means neither produced output.
 */
package com.welrozo.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class MacAddrUtil {

    public static String getMac() {
        return getMac(1);
    }

    /**
     * flag 2 selects wlan0; every other value, including the default 1, selects eth0, and only
     * those non-2 calls can fall back.
     */
    public static String getMac(int flag) {

        String command = "cat /sys/class/net/eth0/address ";
        String wlanCommand = "cat /sys/class/net/wlan0/address ";
        if (flag == 2) {
            command = wlanCommand;
        }
        String macSerial = null;
        String str = "";

        Process process = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec(command);
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);

            // Runs at most once: either the first line is taken and the loop breaks, or readLine
            // returns null at end of stream and the condition ends it. An empty line yields an
            // empty string, not null, so it does not trigger the wlan0 fallback.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed and the process ended; any close failure is printed and does
            // not stop the method.
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ir = null;
            }
            if (input != null) {

                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                input = null;
            }
            if (process != null) {
                process.destroy();
            }
        }
        // fall back to wlan0 once when eth0 yields nothing
        if (macSerial == null && flag != 2)
            return getMac(2);
        return macSerial;
    }
}
