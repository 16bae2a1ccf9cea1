/*
 * A plain stand-in for the engine's native library, which implements JT's native methods and
 * can't be had here. Loaded as a JVM agent (java -agentpath:libengine.so), where HotSpot finds
 * JT's natives without a loadLibrary call. It does no analysis: assertions fail through JUnit,
 * made values are zero, false, empty or plain new objects, and the engine's notices are ignored.
 */
#include <stdlib.h>
#include <string.h>
#include <jni.h>

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    return 0;
}

JNIEXPORT void JNICALL Java_jtest_JT_assertTrue(JNIEnv *env, jclass jt, jstring message, jboolean condition, jthrowable cause)
{
    if (condition)
        return;
    jclass cl = (*env)->FindClass(env, "junit/framework/AssertionFailedError");
    if (cl == NULL)
        return;
    jobject error = (*env)->NewObject(env, cl, (*env)->GetMethodID(env, cl, "<init>", "(Ljava/lang/String;)V"), message);
    if (error == NULL)
        return;
    if (cause != NULL)
        (*env)->CallObjectMethod(env, error, (*env)->GetMethodID(env, cl, "initCause", "(Ljava/lang/Throwable;)Ljava/lang/Throwable;"), cause);
    if (!(*env)->ExceptionCheck(env))
        (*env)->Throw(env, (jthrowable) error);
}

JNIEXPORT void JNICALL Java_jtest_JT_println(JNIEnv *env, jclass jt, jstring message)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), message);
}

JNIEXPORT void JNICALL Java_jtest_JT_addEvent(JNIEnv *env, jclass jt, jstring log) { }
JNIEXPORT void JNICALL Java_jtest_JT_setTestCaseName(JNIEnv *env, jclass jt, jstring name) { }
JNIEXPORT void JNICALL Java_jtest_JT_endTestCase(JNIEnv *env, jclass jt) { }
JNIEXPORT void JNICALL Java_jtest_JT_FNYI(JNIEnv *env, jclass jt) { }
JNIEXPORT void JNICALL Java_jtest_JT_setNonNullArrayComponents(JNIEnv *env, jclass jt, jobject ob) { }
JNIEXPORT void JNICALL Java_jtest_JT_setInThrows(JNIEnv *env, jclass jt, jthrowable exc) { }
JNIEXPORT void JNICALL Java_jtest_JT_setDoNotRecordWBStub(JNIEnv *env, jclass jt, jboolean doNotRecord) { }
JNIEXPORT void JNICALL Java_jtest_JT_setDoNotGenerateCastExceptions(JNIEnv *env, jclass jt, jobject ob) { }
JNIEXPORT void JNICALL Java_jtest_JT_solveIntLb(JNIEnv *env, jclass jt, jint value, jint lb) { }
JNIEXPORT void JNICALL Java_jtest_JT_solveIntUb(JNIEnv *env, jclass jt, jint value, jint ub) { }
JNIEXPORT void JNICALL Java_jtest_JT_invokeSystemInitProperties(JNIEnv *env, jclass jt, jobject properties) { }
JNIEXPORT void JNICALL Java_jtest_JT_invokeCtor(JNIEnv *env, jclass jt, jobject ot, jstring name, jobject value) { }
JNIEXPORT void JNICALL Java_jtest_JT_foundURE(JNIEnv *env, jclass jt, jthrowable exc) { }

JNIEXPORT jint JNICALL Java_jtest_JT_makeInt__(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jboolean JNICALL Java_jtest_JT_makeBoolean(JNIEnv *env, jclass jt) { return JNI_FALSE; }
JNIEXPORT jbyte JNICALL Java_jtest_JT_makeByte(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jint JNICALL Java_jtest_JT_makeUnsignedByte(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jchar JNICALL Java_jtest_JT_makeChar(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jshort JNICALL Java_jtest_JT_makeShort(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jint JNICALL Java_jtest_JT_makeUnsignedShort(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jlong JNICALL Java_jtest_JT_makeLong(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jfloat JNICALL Java_jtest_JT_makeFloat(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jdouble JNICALL Java_jtest_JT_makeDouble(JNIEnv *env, jclass jt) { return 0; }
JNIEXPORT jint JNICALL Java_jtest_JT_makeInt__II(JNIEnv *env, jclass jt, jint lb, jint ub) { return lb; }
JNIEXPORT jint JNICALL Java_jtest_JT_makeIntLb(JNIEnv *env, jclass jt, jint lb) { return lb; }
JNIEXPORT jint JNICALL Java_jtest_JT_makeIntUb(JNIEnv *env, jclass jt, jint ub) { return ub; }

JNIEXPORT jboolean JNICALL Java_jtest_JT_solveNonnull(JNIEnv *env, jclass jt, jobject ob)
{
    return ob != NULL;
}

JNIEXPORT jobject JNICALL Java_jtest_JT_getStubObject(JNIEnv *env, jclass jt, jobject modelObject)
{
    return modelObject;
}

JNIEXPORT jobject JNICALL Java_jtest_JT_makeObject(JNIEnv *env, jclass jt, jclass cl)
{
    jmethodID constructor = (*env)->GetMethodID(env, cl, "<init>", "()V");
    if (constructor == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->NewObject(env, cl, constructor);
}

/* An interface gets JT's own proxy, another class an instance whose constructor did not run. */
JNIEXPORT jobject JNICALL Java_jtest_JT_makePureWBStub__Ljava_lang_Class_2(JNIEnv *env, jclass jt, jclass cl)
{
    jclass class_class = (*env)->FindClass(env, "java/lang/Class");
    if ((*env)->CallBooleanMethod(env, cl, (*env)->GetMethodID(env, class_class, "isInterface", "()Z")))
        return (*env)->CallStaticObjectMethod(env, jt, (*env)->GetStaticMethodID(env, jt, "makeProxy", "(Ljava/lang/Class;)Ljava/lang/Object;"), cl);
    return (*env)->AllocObject(env, cl);
}

JNIEXPORT jobject JNICALL Java_jtest_JT_makeStubObject(JNIEnv *env, jclass jt, jclass cl)
{
    return Java_jtest_JT_makePureWBStub__Ljava_lang_Class_2(env, jt, cl);
}

JNIEXPORT jobject JNICALL Java_jtest_JT_makePureWBStub__Ljava_lang_String_2(JNIEnv *env, jclass jt, jstring stub_name)
{
    const char *name = (*env)->GetStringUTFChars(env, stub_name, NULL);
    char *internal = strdup(name);
    (*env)->ReleaseStringUTFChars(env, stub_name, name);
    for (char *c = internal; *c; c++)
        if (*c == '.')
            *c = '/';
    jclass cl = (*env)->FindClass(env, internal);
    free(internal);
    return cl == NULL ? NULL : Java_jtest_JT_makePureWBStub__Ljava_lang_Class_2(env, jt, cl);
}

/* descr is a JVM array descriptor: "[Ljava/lang/String;" gives a String[0], "[[I" an int[][0]. */
JNIEXPORT jobjectArray JNICALL Java_jtest_JT_makeObjectArray(JNIEnv *env, jclass jt, jstring descr, jboolean canHaveNullElements)
{
    const char *d = (*env)->GetStringUTFChars(env, descr, NULL);
    char *component = strdup(d + 1);
    (*env)->ReleaseStringUTFChars(env, descr, d);
    if (component[0] == 'L') {
        memmove(component, component + 1, strlen(component));
        component[strlen(component) - 1] = '\0';
    }
    jclass cl = (*env)->FindClass(env, component);
    free(component);
    return cl == NULL ? NULL : (*env)->NewObjectArray(env, 0, cl, NULL);
}

JNIEXPORT void JNICALL Java_jtest_JT_throwException(JNIEnv *env, jclass jt, jclass cl)
{
    jobject exc = (*env)->NewObject(env, cl, (*env)->GetMethodID(env, cl, "<init>", "()V"));
    if (exc != NULL)
        (*env)->Throw(env, (jthrowable) exc);
}

JNIEXPORT void JNICALL Java_jtest_JT_throwExceptionWM(JNIEnv *env, jclass jt, jclass cl, jstring reason)
{
    const char *message = reason == NULL ? NULL : (*env)->GetStringUTFChars(env, reason, NULL);
    (*env)->ThrowNew(env, cl, message);
    if (message != NULL)
        (*env)->ReleaseStringUTFChars(env, reason, message);
}

JNIEXPORT void JNICALL Java_jtest_JT_throwExceptionObj(JNIEnv *env, jclass jt, jthrowable exc)
{
    /* As Java's "throw exc": a null exc throws NullPointerException. */
    if (exc == NULL)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), NULL);
    else
        (*env)->Throw(env, exc);
}

JNIEXPORT void JNICALL Java_jtest_JT_internalError(JNIEnv *env, jclass jt, jstring problem)
{
    Java_jtest_JT_throwExceptionWM(env, jt, (*env)->FindClass(env, "java/lang/InternalError"), problem);
}
