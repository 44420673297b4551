/*
 * IrRemoteFactory uses this sender when no protocol sender is chosen or created. Both methods only
 * log and return 1, without transmitting.
 */
package com.welrozo.urc;

import android.util.Log;

public class NullIrCodeSender extends IrCodeSender {
	
	private static final String TAG = "NullIrCodeSender";

	@Override
	protected int send(String key) {
		Log.d(TAG, "do nothing");
		return 1;
	}
	

	@Override
	protected int sendM(String[] keys) {
		Log.d(TAG, "do nothing");
		return 1;
	}

}
