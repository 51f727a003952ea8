/*
 * Stand-in for the game's native library (libcocos2djs.so), which the engine stand-in loads.
 * It implements every native method that the project declares: each call is handed, as one line
 * naming the function and its arguments, to org.cocos2dx.lib.GameNative, which logs it; the
 * getNative* calls return what GameNative holds for the script side.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define LINE_SIZE 4096

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static jclass game_native(JNIEnv *env) {
    return (*env)->FindClass(env, "org/cocos2dx/lib/GameNative");
}

static void call(JNIEnv *env, const char *line) {
    jclass cls = game_native(env);
    jmethodID method = (*env)->GetStaticMethodID(env, cls, "call", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, method, (*env)->NewStringUTF(env, line));
}

static void call_string(JNIEnv *env, const char *format, jstring s) {
    char line[LINE_SIZE];
    const char *c = chars(env, s);
    snprintf(line, sizeof line, format, c);
    release(env, s, c);
    call(env, line);
}

static const char *flag(jboolean b) {
    return b ? "true" : "false";
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_PlatformBridge_callNativeVoid(JNIEnv *env, jclass cls, jstring function, jint scene, jstring param) {
    char line[LINE_SIZE];
    const char *f = chars(env, function);
    const char *p = chars(env, param);
    snprintf(line, sizeof line, "%s(%d, %s)", f, (int) scene, p);
    release(env, function, f);
    release(env, param, p);
    call(env, line);
}

static jmethodID answer(JNIEnv *env, jclass *cls, const char *name, const char *signature) {
    *cls = game_native(env);
    return (*env)->GetStaticMethodID(env, *cls, name, signature);
}

JNIEXPORT jboolean JNICALL Java_com_ralvemex_lib_PlatformBridge_getNativeBool(JNIEnv *env, jclass c, jstring function, jint scene, jstring param) {
    jclass cls;
    jmethodID method = answer(env, &cls, "answerBool", "(Ljava/lang/String;ILjava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, cls, method, function, scene, param);
}

JNIEXPORT jint JNICALL Java_com_ralvemex_lib_PlatformBridge_getNativeInt(JNIEnv *env, jclass c, jstring function, jint scene, jstring param) {
    jclass cls;
    jmethodID method = answer(env, &cls, "answerInt", "(Ljava/lang/String;ILjava/lang/String;)I");
    return (*env)->CallStaticIntMethod(env, cls, method, function, scene, param);
}

JNIEXPORT jstring JNICALL Java_com_ralvemex_lib_PlatformBridge_getNativeString(JNIEnv *env, jclass c, jstring function, jint scene, jstring param) {
    jclass cls;
    jmethodID method = answer(env, &cls, "answerString", "(Ljava/lang/String;ILjava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, cls, method, function, scene, param);
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_GameService_onPlatformUploadScoreFinished(JNIEnv *env, jclass cls, jstring id, jlong score, jboolean ok) {
    char format[LINE_SIZE];
    snprintf(format, sizeof format, "onPlatformUploadScoreFinished(%%s, %lld, %s)", (long long) score, flag(ok));
    call_string(env, format, id);
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_GameService_onPlatformUploadAchievementFinished(JNIEnv *env, jclass cls, jstring id, jboolean ok) {
    char format[LINE_SIZE];
    snprintf(format, sizeof format, "onPlatformUploadAchievementFinished(%%s, %s)", flag(ok));
    call_string(env, format, id);
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_ads_AdsGroupController_initNative(JNIEnv *env, jclass cls) {
    call(env, "initNative()");
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_purchase_PurchaseManager_onPlatformPayResult(JNIEnv *env, jclass cls, jint index, jboolean ok, jboolean restored, jstring message) {
    char format[LINE_SIZE];
    snprintf(format, sizeof format, "onPlatformPayResult(%d, %s, %s, %%s)", (int) index, flag(ok), flag(restored));
    call_string(env, format, message);
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_purchase_PurchaseManager_responseOfPlatformNotConsumedPurchaseInfos(JNIEnv *env, jclass cls, jint result, jstring message) {
    char format[LINE_SIZE];
    snprintf(format, sizeof format, "responseOfPlatformNotConsumedPurchaseInfos(%d, %%s)", (int) result);
    call_string(env, format, message);
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_signin_SignInFacebook_onLoginResult(JNIEnv *env, jclass cls, jboolean ok, jstring token) {
    char format[LINE_SIZE];
    snprintf(format, sizeof format, "onLoginResult(%s, %%s)", flag(ok));
    call_string(env, format, token);
}

JNIEXPORT void JNICALL Java_com_ralvemex_lib_signin_SignInFacebook_onShareResult(JNIEnv *env, jclass cls, jboolean ok) {
    char line[LINE_SIZE];
    snprintf(line, sizeof line, "onShareResult(%s)", flag(ok));
    call(env, line);
}
