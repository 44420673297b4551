package com.mediatek.tvcommon.jni;

import android.util.Log;

/**
 * Static front end to the capturevss native library; the instance constructor adds nothing.
 */
public class CaptureFrameBuffer {
	
	public CaptureFrameBuffer() 
	{
	}
	
	private static final String TAG = "CaptureFrameBuffer-fw";
	
	static 
	{
		System.loadLibrary("capturevss");
	}

	public static native int nativeInitCaptureVss();
	
	public static native void nativeUinitCaptureVss();
	
	public static native int nativeGetWidth();
	
	public static native int nativeGetHeight();
	
	public static native int nativeGetFrameBuffer(byte[] buffer, int ctx, int x, int y, int w, int h);
		
	public static native void nativeSetMaxWidthAndHeigh(int w, int h);
	
	public static native void nativeSetQuality(int quality);
	
	/**
	 * Counts timing changes since the last capture; any non-zero value asks the next capture to
	 * reallocate its buffer.
	 */
	public static long timingChangeTimes = 0;
	/**
	 * Despite the name this is Java only: it records a change for the next capture and always
	 * returns 0.
	 */
	public static int nativeChangeTiming()
	{
		timingChangeTimes++;		
		return 0;
	}
	
	/**
	 * Zero x, y, w and h stand for the full frame.
	 */
	public static int nativeGetFullFrameBuffer(byte[] buffer)
	{		
		int ret = 0;
		int ctx = 0;
		if(timingChangeTimes != 0)
		{			
			ctx |= 0x100; //notify the jni the timing has changed, then the c code can re-allocate capture buffer
		}			
		Log.d(TAG, "timingChangeTimes = "+timingChangeTimes);
		ret = nativeGetFrameBuffer(buffer, ctx, 0, 0, 0, 0);
		
		// ctx is never changed by the native call, so this tests only whether bit 0x100 was set,
		// and the counter is cleared after any such call, whatever ret says.
		if((ctx>>8) != 0)
		{
			timingChangeTimes = 0;//the jni has handled the timing change
		}		
		
		return ret;
	}
	
	public static int nativeGetRectFrameBuffer(byte[] buffer, int x, int y, int w, int h) 
	{
		int ret = 0;
		int ctx = 0;
		if(timingChangeTimes != 0)
		{			
			ctx |= 0x100; //notify the jni the timing has changed, then the c code can re-allocate capture buffer 			
		}	
		Log.d(TAG, "timingChangeTimes = "+timingChangeTimes);
		ret = nativeGetFrameBuffer(buffer, ctx, x, y, w, h);	
		
		if((ctx>>8) != 0)
		{
			timingChangeTimes = 0;//the jni has handled the timing change
		}		
		
		return ret;		
	}	
	
	public static int nativeGetFullFrameBufferRGB24(byte[] buffer)
	{		
		int ret = 0;
		int ctx = 0;
		if(timingChangeTimes != 0)
		{			
			ctx |= 0x100; //notify the jni the timing has changed, then the c code can re-allocate capture buffer
		}		
		
		// Bit 0x1 selects RGB24 output; the plain variants leave it clear.
		ctx |= 0x1;
		Log.d(TAG, "timingChangeTimes = "+timingChangeTimes);
		ret = nativeGetFrameBuffer(buffer, ctx, 0, 0, 0, 0);
		
		if((ctx>>8) != 0)
		{
			timingChangeTimes = 0;//the jni has handled the timing change
		}		
		
		return ret;
	}
	
	public static int nativeGetRectFrameBufferRGB24(byte[] buffer, int x, int y, int w, int h) 
	{
		int ret = 0;
		int ctx = 0;
		if(timingChangeTimes != 0)
		{			
			ctx |= 0x100; //notify the jni the timing has changed, then the c code can re-allocate capture buffer 			
		}
		ctx |= 0x1;
		Log.d(TAG, "timingChangeTimes = "+timingChangeTimes);
		ret = nativeGetFrameBuffer(buffer, ctx, x, y, w, h);	
		
		if((ctx>>8) != 0)
		{
			timingChangeTimes = 0;//the jni has handled the timing change
		}		
		
		return ret;		
	}		
}
