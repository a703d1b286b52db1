/*
 * Stand-in for the IPTV analysis library libiptvtest, for tests and local runs; not the
 * library itself. It keeps a simple stream state: startTest() tunes to a channel sent as
 * MPEG-TS over RTP at a constant rate, getTestResult() reports the stream since the previous
 * call (or since the start) in a new JniNetModuleStruct, stopTest() ends it (dataValid 0).
 *
 * Built with the machine's gcc for the JVM that runs it, e.g.
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libiptvtest.so iptvtest.c
 */
#include <jni.h>
#include <time.h>

#define TS_PACKET 188
#define TS_PER_RTP 7
#define CHANNEL_BPS 4000000L /* the channel's rate, TS bytes */

static struct {
    int running;
    double last;          /* time of the previous report, s */
    double carry;         /* TS packets due but not yet counted */
    long rtp_seq;         /* RTP packets sent so far */
} stream;

static double now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static void set_int(JNIEnv *env, jobject o, jclass c, const char *name, jint v)
{
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

static void set_str(JNIEnv *env, jobject o, jclass c, const char *name, const char *v)
{
    jstring s = (*env)->NewStringUTF(env, v);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), s);
    (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT void JNICALL Java_com_zz_testengine_module_iptvtest_IptvTestJni_startTest(JNIEnv *env, jobject self)
{
    stream.running = 1;
    stream.last = now();
    stream.carry = 0;
    stream.rtp_seq = 0;
}

JNIEXPORT void JNICALL Java_com_zz_testengine_module_iptvtest_IptvTestJni_stopTest(JNIEnv *env, jobject self)
{
    stream.running = 0;
}

JNIEXPORT jobject JNICALL Java_com_zz_testengine_module_iptvtest_IptvTestJni_getTestResult(JNIEnv *env, jobject self)
{
    jclass c = (*env)->FindClass(env, "com/dalrevex/sdk/pojo/iptv/JniNetModuleStruct");
    jobject r = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    if (!stream.running) {
        set_int(env, r, c, "dataValid", 0);
        return r;
    }
    double t = now();
    double interval = t - stream.last;
    stream.last = t;
    /* the TS packets of the interval, whole RTP packets of 7 */
    double due = stream.carry + interval * CHANNEL_BPS / 8 / TS_PACKET;
    long rtp = (long) (due / TS_PER_RTP);
    long ts = rtp * TS_PER_RTP;
    stream.carry = due - ts;
    stream.rtp_seq += rtp;

    set_int(env, r, c, "dataValid", 1);
    set_int(env, r, c, "rtpPacketLost", 0);
    set_int(env, r, c, "rtpPacketJitter", 1);
    set_int(env, r, c, "tsPacketLost", 0);
    /* a constant rate fills and drains the buffer evenly: one RTP packet of delay factor */
    set_int(env, r, c, "mdidf", (jint) (TS_PER_RTP * TS_PACKET * 8 * 1000L / CHANNEL_BPS));
    set_int(env, r, c, "tsPacketPcrInterval", 40);
    set_int(env, r, c, "tsPacketPcrJitter", 0);
    set_int(env, r, c, "bps_perSecond", interval > 0 ? (jint) (ts * TS_PACKET * 8 / interval) : 0);
    set_str(env, r, c, "destMac", "01:00:5e:01:01:01");
    set_str(env, r, c, "sourceMac", "00:e0:fc:00:00:02");
    set_str(env, r, c, "IPTos", "0x00");
    set_str(env, r, c, "IPTTl", "64");
    set_str(env, r, c, "sourceIP", "10.1.1.1");
    set_str(env, r, c, "destIP", "239.1.1.1");
    set_str(env, r, c, "sourcePort", "5000");
    set_str(env, r, c, "destPort", "1234");
    set_str(env, r, c, "rtp_pt", "33");
    set_str(env, r, c, "packetFormat", "RTP");
    set_int(env, r, c, "tsPacketCount", (jint) ts);
    set_int(env, r, c, "TsSyncLoss", 0);
    set_int(env, r, c, "SyncByteError", 0);
    set_int(env, r, c, "PatError", 0);
    set_int(env, r, c, "PtsError", 0);
    return r;
}
