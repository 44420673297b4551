/*
 * Stand-in for the TV frame grabber library "capturevss" that CaptureFrameBuffer loads. The frame
 * has the size set by nativeSetMaxWidthAndHeigh (1280x720 before that) and each pixel's value is
 * computed from its position: red = x & 0xff, green = y & 0xff, blue = (x + y) & 0xff, and alpha
 * 0xff in the 4-byte form. ctx bit 0x1 asks for RGB24 (3 bytes a pixel), else RGBA (4 bytes);
 * bit 0x100 (timing changed) needs no buffer here.
 */
#include <jni.h>

static int frame_width = 1280;
static int frame_height = 720;
static int quality = 100;

JNIEXPORT jint JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeInitCaptureVss(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT void JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeUinitCaptureVss(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeGetWidth(JNIEnv *env, jclass cls)
{
    return frame_width;
}

JNIEXPORT jint JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeGetHeight(JNIEnv *env, jclass cls)
{
    return frame_height;
}

JNIEXPORT void JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeSetMaxWidthAndHeigh(JNIEnv *env, jclass cls,
                                                                            jint w, jint h)
{
    frame_width = w;
    frame_height = h;
}

JNIEXPORT void JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeSetQuality(JNIEnv *env, jclass cls, jint q)
{
    quality = q;
}

/* Returns the bytes written, or -1 when the rectangle leaves the frame or the buffer is too small. */
JNIEXPORT jint JNICALL
Java_com_mediatek_tvcommon_jni_CaptureFrameBuffer_nativeGetFrameBuffer(JNIEnv *env, jclass cls,
                                                                      jbyteArray buffer, jint ctx,
                                                                      jint x, jint y, jint w, jint h)
{
    int bpp = (ctx & 0x1) ? 3 : 4;
    if (x == 0 && y == 0 && w == 0 && h == 0) {
        w = frame_width;
        h = frame_height;
    }
    if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > frame_width || y + h > frame_height)
        return -1;
    jint needed = w * h * bpp;
    if (buffer == NULL || (*env)->GetArrayLength(env, buffer) < needed)
        return -1;
    jbyte *out = (*env)->GetByteArrayElements(env, buffer, NULL);
    jbyte *p = out;
    for (int py = y; py < y + h; py++) {
        for (int px = x; px < x + w; px++) {
            *p++ = (jbyte) (px & 0xff);
            *p++ = (jbyte) (py & 0xff);
            *p++ = (jbyte) ((px + py) & 0xff);
            if (bpp == 4)
                *p++ = (jbyte) 0xff;
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, out, 0);
    return needed;
}
