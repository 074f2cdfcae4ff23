/*
 * Stand-in for the game's native engine (libdalnorix), which is not part of
 * this project. It implements every native method of dalnorix.WrapJNI and
 * hk.com.cyrolia.CyroliaSDKHelper, and logs each call so that tests and the
 * launcher can see what reached the engine.
 *
 * Log: one line per call, "name arg1 arg2 ...\n"; ints in decimal, floats as
 * %.2f, booleans as 0/1, null strings as "null", byte arrays as their length.
 * The per-frame calls loopMainTH, drawApp, IsTermApp and updateAppSound are
 * not logged. getDBG() returns the log, initDBG() clears it.
 *
 * Build: gcc -shared -fPIC -O2 -pthread -I$JAVA_HOME/include
 *        -I$JAVA_HOME/include/linux -o libdalnorix.so dalnorix.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define NPATHS 8
#define NPARAMS 256

static pthread_mutex_t log_mutex = PTHREAD_MUTEX_INITIALIZER;
static char *log_buf;
static size_t log_len, log_cap;

static pthread_mutex_t state_mutex = PTHREAD_MUTEX_INITIALIZER;
static char *paths[NPATHS];
static char *user_id;
static int params[NPARAMS];
static volatile int term_app;

static pthread_mutex_t sleep_mutex = PTHREAD_MUTEX_INITIALIZER;

/* Appends one formatted line (the '\n' is added here) to the log. */
static void lg(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0)
        return;
    pthread_mutex_lock(&log_mutex);
    size_t need = log_len + (size_t)n + 2;
    if (need > log_cap) {
        size_t cap = log_cap ? log_cap : 4096;
        while (cap < need)
            cap *= 2;
        char *p = realloc(log_buf, cap);
        if (!p) {
            pthread_mutex_unlock(&log_mutex);
            return;
        }
        log_buf = p;
        log_cap = cap;
    }
    va_start(ap, fmt);
    vsnprintf(log_buf + log_len, (size_t)n + 1, fmt, ap);
    va_end(ap);
    log_len += (size_t)n;
    log_buf[log_len++] = '\n';
    log_buf[log_len] = '\0';
    pthread_mutex_unlock(&log_mutex);
}

/* Formats a float as %.2f with a '.' whatever the process locale is. */
static const char *f2(char *b, size_t n, double v)
{
    snprintf(b, n, "%.2f", v);
    char *c = strchr(b, ',');
    if (c)
        *c = '.';
    return b;
}

/* Copies a Java string into malloc'd modified UTF-8; NULL for a null string. */
static char *jstr(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    if (!u)
        return NULL;
    char *r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

#define S(p) ((p) ? (p) : "null")
#define FN(ret, name) JNIEXPORT ret JNICALL Java_dalnorix_WrapJNI_##name
#define ARGS JNIEnv *env, jclass cls

/* Methods that only log their name. */
#define LOG0(name) FN(void, name)(ARGS) { (void)env; (void)cls; lg(#name); }
/* Methods taking (int count, int x, int y). */
#define LOG3(name) FN(void, name)(ARGS, jint a, jint b, jint c) \
    { (void)env; (void)cls; lg(#name " %d %d %d", (int)a, (int)b, (int)c); }

FN(jint, initApp)(ARGS, jint x, jint y)
{
    (void)env; (void)cls;
    lg("initApp %d %d", (int)x, (int)y);
    return 0;
}

FN(jint, initAppAct)(ARGS, jobject act, jint x, jint y)
{
    (void)env; (void)cls; (void)act;
    lg("initAppAct %d %d", (int)x, (int)y);
    return 0;
}

FN(void, initMainTH)(ARGS)
{
    (void)env; (void)cls;
    term_app = 0;
    lg("initMainTH");
}

FN(void, initFileAASM)(ARGS, jobject am)
{
    (void)env; (void)cls; (void)am;
    lg("initFileAASM");
}

FN(void, loopMainTH)(ARGS)
{
    (void)env; (void)cls;
    usleep(16000);
}

LOG0(TouchInit)

FN(void, SetAccMotion)(ARGS, jfloat x, jfloat y, jfloat z, jint rot)
{
    char a[32], b[32], c[32];
    (void)env; (void)cls;
    lg("SetAccMotion %s %s %s %d", f2(a, sizeof a, x), f2(b, sizeof b, y),
       f2(c, sizeof c, z), (int)rot);
}

FN(jint, drawApp)(ARGS)
{
    (void)env; (void)cls;
    return 0;
}

LOG0(sleepApp)

FN(void, sleepAppLock)(ARGS)
{
    (void)env; (void)cls;
    pthread_mutex_lock(&sleep_mutex);
    lg("sleepAppLock");
}

FN(void, sleepAppUnLock)(ARGS)
{
    (void)env; (void)cls;
    lg("sleepAppUnLock");
    pthread_mutex_unlock(&sleep_mutex);
}

LOG0(resumeAppSound)

FN(void, setPushNotificationInfo)(ARGS, jstring token, jstring sender)
{
    (void)cls;
    char *t = jstr(env, token), *s = jstr(env, sender);
    lg("setPushNotificationInfo %s %s", S(t), S(s));
    free(t);
    free(s);
}

FN(void, setUUID)(ARGS, jstring token)
{
    (void)cls;
    char *t = jstr(env, token);
    lg("setUUID %s", S(t));
    pthread_mutex_lock(&state_mutex);
    free(user_id);
    user_id = t;
    pthread_mutex_unlock(&state_mutex);
}

LOG0(onLowMemory)

FN(void, updateAppSound)(ARGS)
{
    (void)env; (void)cls;
}

LOG0(sleepAppSound)

FN(jint, getQualityLevel)(ARGS)
{
    (void)env; (void)cls;
    lg("getQualityLevel");
    return 0;
}

LOG0(setFirstResume)

FN(jint, getParamValueInt)(ARGS, jint id)
{
    (void)env; (void)cls;
    int v = 0;
    lg("getParamValueInt %d", (int)id);
    pthread_mutex_lock(&state_mutex);
    if (id >= 0 && id < NPARAMS)
        v = params[id];
    pthread_mutex_unlock(&state_mutex);
    return v;
}

FN(void, calcParamAdd)(ARGS, jint id, jint amount)
{
    (void)env; (void)cls;
    lg("calcParamAdd %d %d", (int)id, (int)amount);
    pthread_mutex_lock(&state_mutex);
    if (id >= 0 && id < NPARAMS)
        params[id] += amount;
    pthread_mutex_unlock(&state_mutex);
}

FN(void, setSizePysicalMemoryMB)(ARGS, jint s)
{
    (void)env; (void)cls;
    lg("setSizePysicalMemoryMB %d", (int)s);
}

FN(jstring, getDBG)(ARGS)
{
    (void)cls;
    pthread_mutex_lock(&log_mutex);
    jstring r = (*env)->NewStringUTF(env, log_buf ? log_buf : "");
    pthread_mutex_unlock(&log_mutex);
    return r;
}

FN(void, initDBG)(ARGS)
{
    (void)env; (void)cls;
    pthread_mutex_lock(&log_mutex);
    log_len = 0;
    if (log_buf)
        log_buf[0] = '\0';
    pthread_mutex_unlock(&log_mutex);
}

FN(jstring, getPath)(ARGS, jint id)
{
    (void)cls;
    lg("getPath %d", (int)id);
    pthread_mutex_lock(&state_mutex);
    const char *p = (id >= 0 && id < NPATHS && paths[id]) ? paths[id] : "";
    jstring r = (*env)->NewStringUTF(env, p);
    pthread_mutex_unlock(&state_mutex);
    return r;
}

FN(void, setPath)(ARGS, jstring str, jint id)
{
    (void)cls;
    char *s = jstr(env, str);
    lg("setPath %s %d", S(s), (int)id);
    pthread_mutex_lock(&state_mutex);
    if (id >= 0 && id < NPATHS) {
        free(paths[id]);
        paths[id] = s;
        s = NULL;
    }
    pthread_mutex_unlock(&state_mutex);
    free(s);
}

FN(void, cpHttpResponse)(ARGS, jbyteArray arr)
{
    (void)cls;
    if (arr)
        lg("cpHttpResponse %d", (int)(*env)->GetArrayLength(env, arr));
    else
        lg("cpHttpResponse null");
}

FN(void, cpHttpResponseSep)(ARGS, jbyteArray arr, jint sep)
{
    (void)cls;
    if (arr)
        lg("cpHttpResponseSep %d %d", (int)(*env)->GetArrayLength(env, arr), (int)sep);
    else
        lg("cpHttpResponseSep null %d", (int)sep);
}

FN(void, cpHttpError)(ARGS, jint code)
{
    (void)env; (void)cls;
    lg("cpHttpError %d", (int)code);
}

FN(void, setHttpStatusCode)(ARGS, jint code)
{
    (void)env; (void)cls;
    lg("setHttpStatusCode %d", (int)code);
}

LOG3(onTouchDown)
LOG3(onTouchMove)
LOG3(onTouchUp)
LOG3(onDown)
LOG3(onTapSingle)
LOG3(onTapDouble)

FN(void, onFlick)(ARGS, jint count, jint x, jint y, jfloat vx, jfloat vy)
{
    char a[32], b[32];
    (void)env; (void)cls;
    lg("onFlick %d %d %d %s %s", (int)count, (int)x, (int)y,
       f2(a, sizeof a, vx), f2(b, sizeof b, vy));
}

FN(jstring, getUserId)(ARGS)
{
    (void)cls;
    lg("getUserId");
    pthread_mutex_lock(&state_mutex);
    jstring r = (*env)->NewStringUTF(env, user_id ? user_id : "");
    pthread_mutex_unlock(&state_mutex);
    return r;
}

FN(void, setAdvertisingInfo)(ARGS, jstring id, jboolean limit)
{
    (void)cls;
    char *s = jstr(env, id);
    lg("setAdvertisingInfo %s %d", S(s), limit ? 1 : 0);
    free(s);
}

FN(void, changeApp)(ARGS, jint net, jint vivid)
{
    (void)env; (void)cls;
    lg("changeApp %d %d", (int)net, (int)vivid);
}

FN(jint, IsTermApp)(ARGS)
{
    (void)env; (void)cls;
    return term_app ? 1 : 0;
}

LOG0(resumeApp)

FN(void, onBack)(ARGS)
{
    (void)env; (void)cls;
    term_app = 1;
    lg("onBack");
}

LOG0(setPurchaseCancel)

FN(void, setVersionName)(ARGS, jstring str)
{
    (void)cls;
    char *s = jstr(env, str);
    lg("setVersionName %s", S(s));
    free(s);
}

JNIEXPORT void JNICALL
Java_hk_com_cyrolia_CyroliaSDKHelper_nativeVerifyInAppPaymentCallback(JNIEnv *env, jclass cls, jboolean result)
{
    (void)env; (void)cls;
    lg("nativeVerifyInAppPaymentCallback %d", result ? 1 : 0);
}
