/*
 * Sends key codes through the inherited nativeSender after prefixing each converted byte array
 * with one extra byte, singly or as a batch. Each step is logged, and -1 is returned when the
 * sender is unavailable.
 */
package com.welrozo.urc;

import android.util.Log;

import com.lenovo.dh.irsender.NativeIRSender;

import java.util.Arrays;

public class Rc6aCodeSender extends IrCodeSender {

	private static final String TAG = "Rc6aCodeSender";
    
	@Override
	protected int send(String key) {
		int ret;
		if (nativeSender.isAvailable()) {
			Log.i(TAG,"IR blaster connected: TRUE");
			byte[] tmp_data = hexStringToBytes(key);
			// the code is sent with a leading mode byte of 6
			byte[] data = new byte[tmp_data.length + 1];
			// The buffer is one byte longer than the code, so a 4-byte code becomes 5 bytes, with
			// the original at indices 1 to 4.
			data[0] = 6;
			System.arraycopy(tmp_data, 0, data, 1, tmp_data.length);
			Log.i(TAG,"send ircode bytes: " + Arrays.toString(data));
			ret = nativeSender.sendRC6_M6_LONG_GEHUA(data, data.length);
			Log.i(TAG,"send ircode ret (OK = 0; STATUS_ERROR = -1; STATUS_TRYAGAIN = -2): " + ret);
			return ret;
		} else {
			Log.i(TAG,"IR blaster not connected");
			return -1;
		}
	}

	@Override
	protected int sendM(String[] keys) {
	    int ret;
		if (nativeSender.isAvailable()) {
			Log.i(TAG,"IR blaster connected: TRUE");
			byte[][] data = new byte[keys.length][];
			int size = 0;
			for (int i = 0; i < keys.length; i++) {
				byte[] tmp_data = hexStringToBytes(keys[i]);
				// Each code gets its own prefixed buffer, built as in send. size ends as the last
				// buffer's length, and the count passed is data.length, which equals keys.length.
				byte[] buffer = new byte[tmp_data.length + 1];
				buffer[0] = 6;
				System.arraycopy(tmp_data, 0, buffer, 1, tmp_data.length);
				size = buffer.length;
				data[i] = buffer;
			}

			ret = nativeSender.sendMultipleCodes(NativeIRSender.IRMode.RC6_M6_LONG_GEHUA, data, size, data.length);
			Log.i(TAG,"send ircode ret (OK > 0): " + ret);
			return ret;
		} else {
			Log.i(TAG,"IR blaster not connected");
			return -1;
		}
	}

}
