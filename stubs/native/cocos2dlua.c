/*
 * Stand-in for the game's native library (libcocos2dlua): only the two answers GameActivity asks
 * of the native side. The game runs in landscape and is a release build.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_lanrenia_summer_GameActivity_nativeIsLandScape(JNIEnv *env, jclass clazz) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lanrenia_summer_GameActivity_nativeIsDebug(JNIEnv *env, jclass clazz) {
    return JNI_FALSE;
}
