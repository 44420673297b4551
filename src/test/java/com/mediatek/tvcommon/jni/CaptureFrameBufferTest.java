package com.mediatek.tvcommon.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welrozo.UrcTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(UrcTestRunner.class)
public class CaptureFrameBufferTest {

    private static byte[] pixel(byte[] buffer, int index, int size) {
        return Arrays.copyOfRange(buffer, index * size, index * size + size);
    }

    @Test
    public void fullAndRectangleGrabsFillThePixels() {
        CaptureFrameBuffer.nativeSetMaxWidthAndHeigh(64, 32);
        assertEquals(64, CaptureFrameBuffer.nativeGetWidth());
        assertEquals(32, CaptureFrameBuffer.nativeGetHeight());

        byte[] full = new byte[64 * 32 * 4];
        assertEquals(full.length, CaptureFrameBuffer.nativeGetFullFrameBuffer(full));
        // pixel (10, 5): red x, green y, blue x + y, alpha 0xff
        assertArrayEquals(new byte[] {10, 5, 15, (byte) 0xff}, pixel(full, 5 * 64 + 10, 4));

        byte[] rgb = new byte[3 * 2 * 3];
        assertEquals(18, CaptureFrameBuffer.nativeGetRectFrameBufferRGB24(rgb, 8, 4, 3, 2));
        assertArrayEquals(new byte[] {8, 4, 12}, pixel(rgb, 0, 3));
        assertArrayEquals(new byte[] {10, 5, 15}, pixel(rgb, 5, 3));
        assertEquals(-1, CaptureFrameBuffer.nativeGetFullFrameBufferRGB24(rgb));
    }

    @Test
    public void aGrabClearsTheTimingChange() {
        CaptureFrameBuffer.nativeChangeTiming();
        assertEquals(1, CaptureFrameBuffer.timingChangeTimes);
        byte[] rect = new byte[4];
        assertEquals(4, CaptureFrameBuffer.nativeGetRectFrameBuffer(rect, 0, 0, 1, 1));
        assertEquals(0, CaptureFrameBuffer.timingChangeTimes);
    }
}
