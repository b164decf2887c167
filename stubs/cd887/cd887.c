/*
 * Stand-in for libcd887, the native card engine that CalypsoHceNatives loads. The real engine is
 * the maker's Calypso card OS and is not available here. This plain stand-in only lets the
 * project's code run: initialize succeeds, and every command is answered 90 00.
 * Only the JNI functions that the project calls are written.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_gallavik_android_hce_calypso_CalypsoHceNatives_initialize(JNIEnv *env, jobject self, jobject context)
{
    return 0;
}

/* Writes the status word 90 00 into response and returns its length. */
JNIEXPORT jint JNICALL
Java_com_gallavik_android_hce_calypso_CalypsoHceNatives_transact(JNIEnv *env, jobject self, jbyteArray request, jbyteArray response)
{
    jbyte answer[2] = { (jbyte) 0x90, 0x00 };

    if (response == NULL || (*env)->GetArrayLength(env, response) < 2)
        return -1; /* CalypsoHceNatives.STATUS_MINUS_1 */
    (*env)->SetByteArrayRegion(env, response, 0, 2, answer);
    return 2;
}
