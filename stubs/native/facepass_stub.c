/*
 * Stand-in for the face SDK's native library libfacepassandroid.so (loaded by
 * mcv.facepass.FacePassNative). The engine is a device and its licence a licence server, so this
 * implements only the natives a run reaches:
 *  - FacePassNative.initSDK succeeds;
 *  - the licence natives of FacePassLicenseManagerNative always refuse: CheckChipAuth,
 *    CheckMcvSafeAuth and onlineAuthActivated answer a non-zero code, getExpireTime 0.
 *    AuthPrepare only prepares a request (it grants nothing) and answers 0, so activation goes on
 *    to onlineAuthActivated, which refuses. No argument, key, setting or date changes an answer.
 * Built by tools/build-native.sh. Under Robolectric, mcv.facepass is not an instrumented package:
 * its classes come from the sandbox class loader unchanged, so System.loadLibrary really loads this
 * file and the natives bind. The JVM lets only one class loader hold it: a second sandbox (another
 * @Config, LooperMode or GraphicsMode in the same JVM) gets an UnsatisfiedLinkError, which
 * FacePassManager.init catches, so the engine stays uninitialised there too.
 */
#include <jni.h>

/* ErrorCodeConfig.MCVSAFELICENSEERR: licence code not matching or expired */
#define LICENSE_REFUSED 513

JNIEXPORT jboolean JNICALL
Java_mcv_facepass_FacePassNative_initSDK(JNIEnv *env, jclass cls, jobject context, jstring groupName)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_mcv_facepass_FacePassLicenseManagerNative_CheckChipAuth(JNIEnv *env, jclass cls)
{
    return LICENSE_REFUSED;
}

JNIEXPORT jint JNICALL
Java_mcv_facepass_FacePassLicenseManagerNative_CheckMcvSafeAuth(JNIEnv *env, jclass cls)
{
    return LICENSE_REFUSED;
}

JNIEXPORT jlong JNICALL
Java_mcv_facepass_FacePassLicenseManagerNative_getExpireTime(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_mcv_facepass_FacePassLicenseManagerNative_AuthPrepare(JNIEnv *env, jclass cls, jobject context,
                                                           jstring groupName, jobject model)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_mcv_facepass_FacePassLicenseManagerNative_onlineAuthActivated(JNIEnv *env, jclass cls, jstring host,
                                                                   jstring apiKey, jstring apiSecret,
                                                                   jstring groupName, jstring licenseType,
                                                                   jboolean isUseSandbox)
{
    return LICENSE_REFUSED;
}
