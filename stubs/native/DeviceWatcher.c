/*
 * Stand-in for the macOS DeviceWatcher library: the service keeps its thread until the JVM ends.
 * This machine has no devices to report, so the callback is never called.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT void JNICALL Java_com_lanladex_platform_DeviceWatcher_startService(JNIEnv *env, jclass cls, jobject callback) {
    for (;;) {
        pause();
    }
}
