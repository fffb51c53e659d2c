/*
 * Stands in for the Go side of the gomobile binding io.nekohasekai.libbox (libgojni.so). Every Go
 * object is a record in a table keyed by refnum; a record holds named fields (a number, a string or
 * a Java object). The proxies' native methods (__New, getters, setters and read-only accessors)
 * read and write these fields; go.Seq counts references and frees a record when its last proxy is
 * gone; io.nekohasekai.libbox.ProxyFields lets the stand-in core fill the read-only fields.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

enum { K_INT = 1, K_STR = 2, K_OBJ = 3 };

typedef struct field {
    char *name;
    int kind;
    long long i;
    char *s;      /* modified UTF-8, NULL for a Java null */
    jobject o;    /* global reference, NULL for a Java null */
    struct field *next;
} field;

typedef struct obj {
    int refnum;
    int refs;
    field *fields;
    struct obj *next;
} obj;

#define BUCKETS 1024
static obj *table[BUCKETS];
static int next_refnum = 1;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static obj *lookup(int refnum) {
    obj *o = table[(unsigned) refnum % BUCKETS];
    while (o && o->refnum != refnum) o = o->next;
    return o;
}

static int new_obj(void) {
    obj *o = calloc(1, sizeof(obj));
    pthread_mutex_lock(&mu);
    o->refnum = next_refnum++;
    o->next = table[(unsigned) o->refnum % BUCKETS];
    table[(unsigned) o->refnum % BUCKETS] = o;
    pthread_mutex_unlock(&mu);
    return o->refnum;
}

static void clear_field(JNIEnv *env, field *f) {
    free(f->s);
    f->s = NULL;
    if (f->o) (*env)->DeleteGlobalRef(env, f->o);
    f->o = NULL;
    f->i = 0;
}

/* Called with mu held: finds the field, creating it when asked. */
static field *find(obj *o, const char *name, int create) {
    field *f;
    for (f = o->fields; f; f = f->next)
        if (strcmp(f->name, name) == 0) return f;
    if (!create) return NULL;
    f = calloc(1, sizeof(field));
    f->name = strdup(name);
    f->next = o->fields;
    o->fields = f;
    return f;
}

static void free_obj(JNIEnv *env, int refnum) {
    obj **p = &table[(unsigned) refnum % BUCKETS];
    while (*p && (*p)->refnum != refnum) p = &(*p)->next;
    if (!*p) return;
    obj *o = *p;
    *p = o->next;
    field *f = o->fields;
    while (f) {
        field *n = f->next;
        clear_field(env, f);
        free(f->name);
        free(f);
        f = n;
    }
    free(o);
}

static jint refnum_of(JNIEnv *env, jobject self) {
    jclass c = (*env)->GetObjectClass(env, self);
    jfieldID id = (*env)->GetFieldID(env, c, "refnum", "I");
    (*env)->DeleteLocalRef(env, c);
    return id ? (*env)->GetIntField(env, self, id) : 0;
}

static long long get_int_ref(jint refnum, const char *name) {
    long long v = 0;
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    field *f = o ? find(o, name, 0) : NULL;
    if (f && f->kind == K_INT) v = f->i;
    pthread_mutex_unlock(&mu);
    return v;
}

static void set_int_ref(JNIEnv *env, jint refnum, const char *name, long long v) {
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    if (o) {
        field *f = find(o, name, 1);
        clear_field(env, f);
        f->kind = K_INT;
        f->i = v;
    }
    pthread_mutex_unlock(&mu);
}

static jstring get_str_ref(JNIEnv *env, jint refnum, const char *name) {
    char *copy = NULL;
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    field *f = o ? find(o, name, 0) : NULL;
    /* A string field that was never set reads as "", like a Go zero value. */
    if (!f || f->kind != K_STR) copy = strdup("");
    else if (f->s) copy = strdup(f->s);
    pthread_mutex_unlock(&mu);
    if (!copy) return NULL;
    jstring r = (*env)->NewStringUTF(env, copy);
    free(copy);
    return r;
}

static void set_str_ref(JNIEnv *env, jint refnum, const char *name, jstring v) {
    char *copy = NULL;
    if (v) {
        const char *u = (*env)->GetStringUTFChars(env, v, NULL);
        copy = strdup(u);
        (*env)->ReleaseStringUTFChars(env, v, u);
    }
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    if (o) {
        field *f = find(o, name, 1);
        clear_field(env, f);
        f->kind = K_STR;
        f->s = copy;
        copy = NULL;
    }
    pthread_mutex_unlock(&mu);
    free(copy);
}

static jobject get_obj_ref(JNIEnv *env, jint refnum, const char *name) {
    jobject r = NULL;
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    field *f = o ? find(o, name, 0) : NULL;
    if (f && f->kind == K_OBJ && f->o) r = (*env)->NewLocalRef(env, f->o);
    pthread_mutex_unlock(&mu);
    return r;
}

static void set_obj_ref(JNIEnv *env, jint refnum, const char *name, jobject v) {
    jobject g = v ? (*env)->NewGlobalRef(env, v) : NULL;
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    if (o) {
        field *f = find(o, name, 1);
        clear_field(env, f);
        f->kind = K_OBJ;
        f->o = g;
        g = NULL;
    }
    pthread_mutex_unlock(&mu);
    if (g) (*env)->DeleteGlobalRef(env, g);
}

/* An iterator field holds a java.util.List; each call hands back a fresh iterator over it,
 * built by ProxyFields.iterate for the named element type. */
static jobject get_iter(JNIEnv *env, jobject self, const char *name, const char *kind) {
    jobject list = get_obj_ref(env, refnum_of(env, self), name);
    jclass pf = (*env)->FindClass(env, "io/nekohasekai/libbox/ProxyFields");
    if (!pf) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, pf, "iterate", "(Ljava/lang/String;Ljava/lang/Object;)Ljava/lang/Object;");
    jstring k = (*env)->NewStringUTF(env, kind);
    jobject r = (*env)->CallStaticObjectMethod(env, pf, m, k, list);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, pf);
    if (list) (*env)->DeleteLocalRef(env, list);
    return r;
}

static long long get_int(JNIEnv *env, jobject self, const char *name) { return get_int_ref(refnum_of(env, self), name); }
static void set_int(JNIEnv *env, jobject self, const char *name, long long v) { set_int_ref(env, refnum_of(env, self), name, v); }
static jstring get_str(JNIEnv *env, jobject self, const char *name) { return get_str_ref(env, refnum_of(env, self), name); }
static void set_str(JNIEnv *env, jobject self, const char *name, jstring v) { set_str_ref(env, refnum_of(env, self), name, v); }

/* go.Seq: reference counts of the records. */
JNIEXPORT void JNICALL Java_go_Seq_incRef(JNIEnv *env, jclass c, jint refnum) {
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    if (o) o->refs++;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_go_Seq_decRef(JNIEnv *env, jclass c, jint refnum) {
    pthread_mutex_lock(&mu);
    obj *o = lookup(refnum);
    if (o && --o->refs <= 0) free_obj(env, refnum);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL Java_go_Seq_liveObjects(JNIEnv *env, jclass c) {
    int n = 0, i;
    pthread_mutex_lock(&mu);
    for (i = 0; i < BUCKETS; i++) {
        obj *o;
        for (o = table[i]; o; o = o->next) n++;
    }
    pthread_mutex_unlock(&mu);
    return n;
}

/* io.nekohasekai.libbox.ProxyFields: the stand-in core's access to any record's fields. */
#define PF(m) Java_io_nekohasekai_libbox_ProxyFields_##m
#define NAME_BEGIN const char *n = (*env)->GetStringUTFChars(env, name, NULL)
#define NAME_END (*env)->ReleaseStringUTFChars(env, name, n)

JNIEXPORT jint JNICALL PF(newObject)(JNIEnv *env, jclass c) { return new_obj(); }
JNIEXPORT void JNICALL PF(setLong)(JNIEnv *env, jclass c, jint r, jstring name, jlong v) { NAME_BEGIN; set_int_ref(env, r, n, v); NAME_END; }
JNIEXPORT jlong JNICALL PF(getLong)(JNIEnv *env, jclass c, jint r, jstring name) { NAME_BEGIN; jlong v = get_int_ref(r, n); NAME_END; return v; }
JNIEXPORT void JNICALL PF(setString)(JNIEnv *env, jclass c, jint r, jstring name, jstring v) { NAME_BEGIN; set_str_ref(env, r, n, v); NAME_END; }
JNIEXPORT jstring JNICALL PF(getString)(JNIEnv *env, jclass c, jint r, jstring name) { NAME_BEGIN; jstring v = get_str_ref(env, r, n); NAME_END; return v; }
JNIEXPORT void JNICALL PF(setObject)(JNIEnv *env, jclass c, jint r, jstring name, jobject v) { NAME_BEGIN; set_obj_ref(env, r, n, v); NAME_END; }
JNIEXPORT jobject JNICALL PF(getObject)(JNIEnv *env, jclass c, jint r, jstring name) { NAME_BEGIN; jobject v = get_obj_ref(env, r, n); NAME_END; return v; }

/* The proxies' native methods, one JNI function each, named after the Java methods. */
#define J(C, m) Java_io_nekohasekai_libbox_##C##_##m
#define NEW(C) JNIEXPORT jint JNICALL J(C, _1_1New)(JNIEnv *env, jclass c) { return new_obj(); }
#define RW_STR(C, F) \
    JNIEXPORT jstring JNICALL J(C, get##F)(JNIEnv *env, jobject s) { return get_str(env, s, #F); } \
    JNIEXPORT void JNICALL J(C, set##F)(JNIEnv *env, jobject s, jstring v) { set_str(env, s, #F, v); }
#define RW_NUM(C, F, T) \
    JNIEXPORT T JNICALL J(C, get##F)(JNIEnv *env, jobject s) { return (T) get_int(env, s, #F); } \
    JNIEXPORT void JNICALL J(C, set##F)(JNIEnv *env, jobject s, T v) { set_int(env, s, #F, (long long) v); }
#define RW_BOOL(C, F) \
    JNIEXPORT jboolean JNICALL J(C, get##F)(JNIEnv *env, jobject s) { return get_int(env, s, #F) ? JNI_TRUE : JNI_FALSE; } \
    JNIEXPORT void JNICALL J(C, set##F)(JNIEnv *env, jobject s, jboolean v) { set_int(env, s, #F, v ? 1 : 0); }
#define RO_STR(C, m) JNIEXPORT jstring JNICALL J(C, m)(JNIEnv *env, jobject s) { return get_str(env, s, #m); }
#define RO_NUM(C, m, T) JNIEXPORT T JNICALL J(C, m)(JNIEnv *env, jobject s) { return (T) get_int(env, s, #m); }
#define RO_BOOL(C, m) JNIEXPORT jboolean JNICALL J(C, m)(JNIEnv *env, jobject s) { return get_int(env, s, #m) ? JNI_TRUE : JNI_FALSE; }
#define RO_OBJ(C, m, T) JNIEXPORT T JNICALL J(C, m)(JNIEnv *env, jobject s) { return (T) get_obj_ref(env, refnum_of(env, s), #m); }
#define RO_ITER(C, m, kind) JNIEXPORT jobject JNICALL J(C, m)(JNIEnv *env, jobject s) { return get_iter(env, s, #m, kind); }

NEW(ChainPosition)
RW_BOOL(ChainPosition, Disabled)
RW_NUM(ChainPosition, Errors, jlong)
RW_BOOL(ChainPosition, IsGroup)
RW_STR(ChainPosition, Now)
RW_STR(ChainPosition, Tag)
RW_BOOL(ChainPosition, Transparent)

NEW(ChainState)
RW_NUM(ChainState, Dials, jlong)
RW_NUM(ChainState, Errors, jlong)
RW_STR(ChainState, Tag)
RO_ITER(ChainState, positions, "ChainPosition")

NEW(ConnectionTestResult)
RO_OBJ(ConnectionTestResult, body, jbyteArray)
RO_STR(ConnectionTestResult, contentType)
RO_NUM(ConnectionTestResult, elapsedMs, jint)
RO_STR(ConnectionTestResult, errorMessage)
RO_ITER(ConnectionTestResult, findings, "ConnectionTestFinding")
RO_ITER(ConnectionTestResult, headers, "HTTPHeader")
RO_BOOL(ConnectionTestResult, headersTruncated)
RO_NUM(ConnectionTestResult, httpStatus, jint)
RO_NUM(ConnectionTestResult, rootCause, jint)
RO_BOOL(ConnectionTestResult, stagesTruncated)
RO_BOOL(ConnectionTestResult, truncated)

NEW(GetURLRedirect)
RO_ITER(GetURLRedirect, headers, "HTTPHeader")
RO_STR(GetURLRedirect, link)
RO_STR(GetURLRedirect, location)
RO_STR(GetURLRedirect, remoteAddr)
RO_NUM(GetURLRedirect, status, jint)

NEW(GetURLResult)
RO_STR(GetURLResult, content)
RO_STR(GetURLResult, contentType)
RO_NUM(GetURLResult, elapsedMs, jint)
RO_ITER(GetURLResult, headers, "HTTPHeader")
RO_BOOL(GetURLResult, headersTruncated)
RO_ITER(GetURLResult, redirects, "GetURLRedirect")
RO_STR(GetURLResult, remoteAddr)
RO_NUM(GetURLResult, status, jint)
RO_BOOL(GetURLResult, truncated)

NEW(HTTPHeader)
RO_STR(HTTPHeader, key)
RO_STR(HTTPHeader, value)

NEW(ImpairStatus)
RW_STR(ImpairStatus, Content)

NEW(PoolSlot)
RW_NUM(PoolSlot, ConfirmedFailures, jint)
RW_NUM(PoolSlot, Connections, jint)
RW_NUM(PoolSlot, Delay, jint)
RW_BOOL(PoolSlot, Quarantined)
RW_NUM(PoolSlot, Slot, jint)
RW_STR(PoolSlot, Tag)

NEW(PoolState)
RW_NUM(PoolState, ShiftedKeys, jint)
RW_NUM(PoolState, MarkedKeys, jint)
RW_BOOL(PoolState, Frozen)
RW_NUM(PoolState, FrozenSeconds, jint)
RO_ITER(PoolState, slots, "PoolSlot")

NEW(Rule)
RW_STR(Rule, Action)
RW_NUM(Rule, Download, jlong)
RW_NUM(Rule, Index, jint)
RW_BOOL(Rule, IsDNS)
RW_NUM(Rule, MatchCount, jlong)
RW_STR(Rule, Payload)
RW_STR(Rule, Type)
RW_NUM(Rule, Upload, jlong)

NEW(STUNTestStagesResult)
RW_STR(STUNTestStagesResult, ExternalAddr)
RW_NUM(STUNTestStagesResult, LatencyMs, jint)
RW_NUM(STUNTestStagesResult, NATMapping, jint)
RW_NUM(STUNTestStagesResult, NATFiltering, jint)
RW_BOOL(STUNTestStagesResult, NATTypeSupported)
RW_STR(STUNTestStagesResult, Error)
RW_BOOL(STUNTestStagesResult, Routed)
RW_NUM(STUNTestStagesResult, RootCause, jint)
RW_BOOL(STUNTestStagesResult, StagesTruncated)
