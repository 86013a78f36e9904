/*
 * Host stand-in for the native streaming library libgcclient (JNI), used under Robolectric / on
 * the host only. It streams nothing: it speaks a small text line protocol over TCP with the
 * stand-in game server (stubs/java/stubs/StandInServer.java) and forwards the server's packets to
 * the app's local socket, a UNIX-domain socket at <java.io.tmpdir>/<local socket name>.
 *
 * Client -> server lines: TOKEN <token>, INPUT <code> <value>, AXIS <player> <axis> <value>,
 *   MOUSE <a> <b> <c> <d>, PLUGGED <player> <name> <axes>, UNPLUGGED <player>, TOUCHNAME <name>
 * Server -> client lines: PACKET <payload> (payload written to the local socket as one write),
 *   CLOSE <reason> <key> (kept as the server-side close reason and key; the session ends)
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_jp_co_zaldarix_game_nativeInterface_GCGamePad_##name
#define RFN(name) Java_jp_co_zaldarix_game_nativeInterface_GCRender_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char server_host[256];
static int server_port;
static char security_token[512];
static char socket_name[256];
static int server_fd = -1;
static volatile int stop_flag; /* set by gc_stop, cleared by gc_create */
static int close_reason;
static int close_key;

static void sleep_ms(int ms)
{
    struct timespec ts = { ms / 1000, (long)(ms % 1000) * 1000000L };
    while (nanosleep(&ts, &ts) == -1 && errno == EINTR)
        ;
}

/* Copies a Java string into dst (truncated); newlines become spaces so it stays one line. */
static void copy_jstring(JNIEnv *env, jstring s, char *dst, size_t size)
{
    dst[0] = '\0';
    if (s == NULL)
        return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL)
        return;
    snprintf(dst, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    for (char *p = dst; *p; p++)
        if (*p == '\n' || *p == '\r')
            *p = ' ';
}

static int write_all(int fd, const char *buf, size_t len)
{
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        buf += n;
        len -= (size_t)n;
    }
    return 0;
}

/* Sends one formatted line to the server; JNI_FALSE when not connected or the write fails. */
static jboolean send_line(const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0)
        return JNI_FALSE;
    if (n > (int)sizeof line - 2)
        n = (int)sizeof line - 2;
    line[n++] = '\n';

    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (server_fd >= 0 && write_all(server_fd, line, (size_t)n) == 0)
        ok = JNI_TRUE;
    pthread_mutex_unlock(&lock);
    return ok;
}

static int connect_tcp(const char *host, int port)
{
    char service[16];
    struct addrinfo hints, *res, *ai;
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0)
        return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0)
            continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
            break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* The JVM's java.io.tmpdir (not $TMPDIR), read through JNI. */
static int get_tmpdir(JNIEnv *env, char *dst, size_t size)
{
    dst[0] = '\0';
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL)
        return -1;
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL)
        return -1;
    jstring key = (*env)->NewStringUTF(env, "java.io.tmpdir");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    copy_jstring(env, value, dst, size);
    return dst[0] ? 0 : -1;
}

/* Connects to <tmpdir>/<name>, retrying every 20 ms for up to 3 s until Java has bound it. */
static int connect_local(const char *path)
{
    struct sockaddr_un addr;
    memset(&addr, 0, sizeof addr);
    addr.sun_family = AF_UNIX;
    if (strlen(path) >= sizeof addr.sun_path)
        return -1;
    strcpy(addr.sun_path, path);
    for (int tries = 0; tries < 150 && !stop_flag; tries++) {
        int fd = socket(AF_UNIX, SOCK_STREAM, 0);
        if (fd < 0)
            return -1;
        if (connect(fd, (struct sockaddr *)&addr, sizeof addr) == 0)
            return fd;
        close(fd);
        sleep_ms(20);
    }
    return -1;
}

/* Handles one server line; returns 1 when the session must end. */
static int handle_line(const char *line, int local_fd)
{
    if (strncmp(line, "PACKET ", 7) == 0) {
        const char *payload = line + 7;
        size_t len = strlen(payload);
        if (len > 0 && local_fd >= 0) {
            if (write_all(local_fd, payload, len) != 0)
                return 1;
            sleep_ms(50); /* keep packets from merging into one read on the app's side */
        }
        return 0;
    }
    if (strncmp(line, "CLOSE", 5) == 0) {
        int reason = 0, key = 0;
        sscanf(line + 5, "%d %d", &reason, &key);
        pthread_mutex_lock(&lock);
        close_reason = reason;
        close_key = key;
        pthread_mutex_unlock(&lock);
        return 1;
    }
    return 0;
}

/* ---- GCGamePad natives ---- */

JNIEXPORT jint JNICALL FN(gc_1create)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    close_reason = 0;
    close_key = 0;
    stop_flag = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL FN(gc_1set_1server_1address)(JNIEnv *env, jclass cls, jstring host, jint port)
{
    pthread_mutex_lock(&lock);
    copy_jstring(env, host, server_host, sizeof server_host);
    server_port = port;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(gc_1set_1security_1token)(JNIEnv *env, jclass cls, jstring token)
{
    pthread_mutex_lock(&lock);
    copy_jstring(env, token, security_token, sizeof security_token);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL FN(gc_1set_1localsocket_1name)(JNIEnv *env, jclass cls, jstring name)
{
    pthread_mutex_lock(&lock);
    copy_jstring(env, name, socket_name, sizeof socket_name);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(gc_1set_1opensles_1audio)(JNIEnv *env, jclass cls, jint rate, jint frames)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(gc_1audio_1pause)(JNIEnv *env, jclass cls, jint pause)
{
}

JNIEXPORT void JNICALL FN(gc_1receiver)(JNIEnv *env, jclass cls)
{
    char host[256], token[512], name[256], tmpdir[512], path[1024];
    int port, local_fd = -1;

    pthread_mutex_lock(&lock);
    snprintf(host, sizeof host, "%s", server_host);
    snprintf(token, sizeof token, "%s", security_token);
    snprintf(name, sizeof name, "%s", socket_name);
    port = server_port;
    int stopped = stop_flag;
    pthread_mutex_unlock(&lock);
    if (stopped)
        return;

    int fd = connect_tcp(host, port);
    if (fd < 0)
        return;
    pthread_mutex_lock(&lock);
    if (stop_flag) { /* gc_stop came while connecting */
        pthread_mutex_unlock(&lock);
        close(fd);
        return;
    }
    server_fd = fd;
    pthread_mutex_unlock(&lock);

    send_line("TOKEN %s", token);

    if (get_tmpdir(env, tmpdir, sizeof tmpdir) == 0) {
        snprintf(path, sizeof path, "%s/%s", tmpdir, name);
        local_fd = connect_local(path);
    }

    char buf[4096];
    size_t used = 0;
    int done = 0;
    while (!done && !stop_flag) {
        ssize_t n = recv(fd, buf + used, sizeof buf - 1 - used, 0);
        if (n < 0 && errno == EINTR)
            continue;
        if (n <= 0)
            break; /* EOF, error, or shutdown by gc_stop */
        used += (size_t)n;
        buf[used] = '\0';
        char *start = buf, *nl;
        while (!done && (nl = strchr(start, '\n')) != NULL) {
            *nl = '\0';
            if (nl > start && nl[-1] == '\r')
                nl[-1] = '\0';
            done = handle_line(start, local_fd);
            start = nl + 1;
        }
        used -= (size_t)(start - buf);
        memmove(buf, start, used);
        if (used == sizeof buf - 1)
            used = 0; /* over-long line: drop it */
    }

    pthread_mutex_lock(&lock);
    server_fd = -1;
    close(fd);
    pthread_mutex_unlock(&lock);
    if (local_fd >= 0)
        close(local_fd); /* the app then reads -1 */
}

JNIEXPORT void JNICALL FN(gc_1stop)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    stop_flag = 1;
    if (server_fd >= 0)
        shutdown(server_fd, SHUT_RDWR); /* wakes the blocked recv in gc_receiver */
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL FN(gc_1send_1input)(JNIEnv *env, jclass cls, jint code, jint value)
{
    return send_line("INPUT %d %d", code, value);
}

JNIEXPORT jboolean JNICALL FN(gc_1send_1device_1axis)(JNIEnv *env, jclass cls, jint player, jint axis, jint value)
{
    return send_line("AXIS %d %d %d", player, axis, value);
}

JNIEXPORT jboolean JNICALL FN(gc_1send_1mouse)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d)
{
    return send_line("MOUSE %d %d %d %d", a, b, c, d);
}

JNIEXPORT jboolean JNICALL FN(gc_1send_1device_1plugged)(JNIEnv *env, jclass cls, jint player, jstring name, jint axes)
{
    char n[256];
    copy_jstring(env, name, n, sizeof n);
    return send_line("PLUGGED %d %s %d", player, n, axes);
}

JNIEXPORT void JNICALL FN(gc_1send_1device_1unplugged)(JNIEnv *env, jclass cls, jint player)
{
    send_line("UNPLUGGED %d", player);
}

JNIEXPORT void JNICALL FN(gc_1set_1touch_1input_1name)(JNIEnv *env, jclass cls, jstring name)
{
    char n[256];
    copy_jstring(env, name, n, sizeof n);
    send_line("TOUCHNAME %s", n);
}

JNIEXPORT jint JNICALL FN(gc_1get_1server_1side_1close_1reason)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    int r = close_reason;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL FN(gc_1get_1server_1side_1close_1key)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    int k = close_key;
    pthread_mutex_unlock(&lock);
    return k;
}

/* ---- GCRender natives: accepted, nothing drawn ---- */

JNIEXPORT void JNICALL RFN(gc_1init)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL RFN(gc_1resize_1screen)(JNIEnv *env, jclass cls, jint width, jint height)
{
}

JNIEXPORT void JNICALL RFN(gc_1render)(JNIEnv *env, jclass cls)
{
}
