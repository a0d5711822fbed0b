/*
 * Stand-in for OSXAccess, the macOS library behind com.lanladex.platform.JNIWrapper. It answers
 * plainly from its arguments, $LANG, and the applications folder $APPLICATIONS (/Applications when
 * unset), where an application is a directory whose name ends in ".app".
 */
#include <jni.h>
#include <dirent.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>

#define FN(name) JNICALL Java_com_lanladex_platform_JNIWrapper_##name

extern char **environ;
static jboolean cocoa, loginItem;

/* A copy of the string, for the caller to free. */
static char *cstr(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static const char *appsDir(void) {
    const char *dir = getenv("APPLICATIONS");
    return dir ? dir : "/Applications";
}

static int hasAppSuffix(const char *name) {
    size_t n = strlen(name);
    return n > 4 && strcmp(name + n - 4, ".app") == 0;
}

static int isApp(const char *path) {
    struct stat st;
    return hasAppSuffix(path) && stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static int exists(JNIEnv *env, jstring path) {
    struct stat st;
    char *p = cstr(env, path);
    int found = stat(p, &st) == 0;
    free(p);
    return found;
}

JNIEXPORT void FN(setCocoa)(JNIEnv *env, jclass cls, jboolean on) {
    cocoa = on;
}

JNIEXPORT jboolean FN(checkLanladexLoginItem)(JNIEnv *env, jclass cls) {
    return loginItem;
}

JNIEXPORT void FN(addLanladexLoginItem)(JNIEnv *env, jclass cls) {
    loginItem = JNI_TRUE;
}

JNIEXPORT void FN(removeLanladexLoginItem)(JNIEnv *env, jclass cls) {
    loginItem = JNI_FALSE;
}

JNIEXPORT void FN(executeScriptWithAdminRights)(JNIEnv *env, jclass cls, jstring script) {
    char *argv[] = {"sh", cstr(env, script), NULL};
    pid_t pid;
    if (posix_spawn(&pid, "/bin/sh", NULL, NULL, argv, environ) == 0) {
        waitpid(pid, NULL, 0);
    }
    free(argv[1]);
}

JNIEXPORT void FN(bounceDock)(JNIEnv *env, jclass cls) {
    fputs("Dock icon bounces\n", stderr);
}

/* Of the names: the one equal to $LANG's locale, else one of the same language, else that locale. */
JNIEXPORT jstring FN(getLocale)(JNIEnv *env, jclass cls, jobjectArray names) {
    const char *lang = getenv("LANG");
    char wanted[64];
    snprintf(wanted, sizeof wanted, "%s", lang && *lang ? lang : "en");
    wanted[strcspn(wanted, ".")] = 0;
    size_t languageLength = strcspn(wanted, "_");
    jstring sameLanguage = NULL;
    for (jsize i = 0; i < (*env)->GetArrayLength(env, names); i++) {
        jstring name = (*env)->GetObjectArrayElement(env, names, i);
        char *s = cstr(env, name);
        int exact = strcmp(s, wanted) == 0;
        int same = strncmp(s, wanted, languageLength) == 0 && (s[languageLength] == 0 || s[languageLength] == '_');
        free(s);
        if (exact) {
            return name;
        }
        if (same && sameLanguage == NULL) {
            sameLanguage = name;
        }
    }
    return sameLanguage ? sameLanguage : (*env)->NewStringUTF(env, wanted);
}

JNIEXPORT jobjectArray FN(getAppsForFile)(JNIEnv *env, jclass cls, jstring file) {
    struct dirent **entries;
    int n = exists(env, file) ? scandir(appsDir(), &entries, NULL, alphasort) : 0, count = 0;
    jstring apps[n > 0 ? n : 1];
    char path[4096];
    for (int i = 0; i < n; i++) {
        snprintf(path, sizeof path, "%s/%s", appsDir(), entries[i]->d_name);
        if (isApp(path)) {
            apps[count++] = (*env)->NewStringUTF(env, path);
        }
        free(entries[i]);
    }
    if (n > 0) {
        free(entries);
    }
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, apps[i]);
    }
    return result;
}

JNIEXPORT jstring FN(getLocalizedAppName)(JNIEnv *env, jclass cls, jstring appPath) {
    char *path = cstr(env, appPath), *name = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
    if (hasAppSuffix(name)) {
        name[strlen(name) - 4] = 0;
    }
    jstring result = (*env)->NewStringUTF(env, name);
    free(path);
    return result;
}

JNIEXPORT jstring FN(getPathForApplication)(JNIEnv *env, jclass cls, jstring appName) {
    char *name = cstr(env, appName), path[4096];
    snprintf(path, sizeof path, "%s/%s.app", appsDir(), name);
    free(name);
    return isApp(path) ? (*env)->NewStringUTF(env, path) : NULL;
}

JNIEXPORT jstring FN(chooseAppForFile)(JNIEnv *env, jclass cls, jstring file, jstring title, jstring prompt) {
    jobjectArray apps = FN(getAppsForFile)(env, cls, file);
    return (*env)->GetArrayLength(env, apps) > 0 ? (*env)->GetObjectArrayElement(env, apps, 0) : NULL;
}

JNIEXPORT jboolean FN(isBundle)(JNIEnv *env, jclass cls, jstring bundlePath) {
    char *path = cstr(env, bundlePath);
    jboolean bundle = isApp(path);
    free(path);
    return bundle;
}

/* A blank 32-bit BMP of size by size pixels. */
JNIEXPORT jbyteArray FN(getIcon)(JNIEnv *env, jclass cls, jstring path, jint size) {
    if (!exists(env, path)) {
        return NULL;
    }
    int pixels = size * size * 4;
    int fields[][2] = {{2, 54 + pixels}, {10, 54}, {14, 40}, {18, size}, {22, size}, {26, 1}, {28, 32}, {34, pixels}};
    unsigned char header[54] = {'B', 'M'};
    for (int f = 0; f < 8; f++) {
        for (int i = 0; i < 4; i++) {
            header[fields[f][0] + i] = (unsigned char)(fields[f][1] >> (8 * i));
        }
    }
    jbyteArray icon = (*env)->NewByteArray(env, 54 + pixels);
    (*env)->SetByteArrayRegion(env, icon, 0, 54, (jbyte *)header);
    return icon;
}
