/*
 * Stand-in for the IR blaster driver library "irsenderjni" that NativeIRSender loads. The blaster
 * is a plain file named by the environment variable IR_BLASTER: it counts as connected while the
 * file exists, and every code sent is appended to it as one line, the raw IR mode number and the
 * code's bytes in hex ("3 20df10ef"). Sends return 0, or -1 (STATUS_ERROR) when not connected.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

static FILE *open_blaster(void)
{
    const char *path = getenv("IR_BLASTER");
    if (path == NULL || access(path, F_OK) != 0)
        return NULL;
    return fopen(path, "a");
}

static void write_code(JNIEnv *env, FILE *f, jint mode, jbyteArray code, jint size)
{
    jsize len = (*env)->GetArrayLength(env, code);
    jbyte *bytes = (*env)->GetByteArrayElements(env, code, NULL);
    fprintf(f, "%d ", (int) mode);
    for (jsize i = 0; i < size && i < len; i++)
        fprintf(f, "%02x", (unsigned char) bytes[i]);
    fputc('\n', f);
    (*env)->ReleaseByteArrayElements(env, code, bytes, JNI_ABORT);
}

JNIEXPORT jboolean JNICALL
Java_com_lenovo_dh_irsender_NativeIRSender_nativeIsAvailable(JNIEnv *env, jobject self)
{
    const char *path = getenv("IR_BLASTER");
    return path != NULL && access(path, F_OK) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_lenovo_dh_irsender_NativeIRSender_nativeSendData(JNIEnv *env, jobject self, jint mode,
                                                          jbyteArray data, jint size)
{
    FILE *f = open_blaster();
    if (f == NULL)
        return -1;
    write_code(env, f, mode, data, size);
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_lenovo_dh_irsender_NativeIRSender_nativeSendMultipleCodes(JNIEnv *env, jobject self,
                                                                   jint mode, jobjectArray codes,
                                                                   jint width, jint count)
{
    FILE *f = open_blaster();
    if (f == NULL)
        return -1;
    jsize n = (*env)->GetArrayLength(env, codes);
    for (jint i = 0; i < count && i < n; i++) {
        jbyteArray code = (jbyteArray) (*env)->GetObjectArrayElement(env, codes, i);
        write_code(env, f, mode, code, width);
        (*env)->DeleteLocalRef(env, code);
    }
    fclose(f);
    return 0;
}
