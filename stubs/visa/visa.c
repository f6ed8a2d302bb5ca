/*
 * Stand-in for the VISA C library (libvisa.so), built into target/stubs by `mvn compile`.
 * It holds only the functions that JVisaInstrument binds, under their VISA names.
 *
 * Setting: VISA_STUB_DEVICES, a ';'-separated list of RESOURCE=HOST:PORT. Finding resources
 * returns every resource listed; opening one connects a TCP socket to its address. A write
 * sends one message and a reply is one message, each framed as a 4-byte big-endian length
 * and then the bytes; this stands in for USBTMC's end of message.
 */
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <unistd.h>

typedef uint32_t ViSession;
typedef uint32_t ViUInt32;
typedef int32_t ViStatus;
typedef uint64_t ViAttrState;

#define VI_SUCCESS 0
#define VI_SUCCESS_MAX_CNT 0x3FFF0006
#define VI_ERROR_INV_OBJECT ((ViStatus)0xBFFF000E)
#define VI_ERROR_RSRC_NFOUND ((ViStatus)0xBFFF0011)
#define VI_ERROR_TMO ((ViStatus)0xBFFF0015)
#define VI_ERROR_NSUP_ATTR ((ViStatus)0xBFFF001D)
#define VI_ERROR_ALLOC ((ViStatus)0xBFFF003C)
#define VI_ERROR_IO ((ViStatus)0xBFFF003E)
#define VI_ERROR_CONN_LOST ((ViStatus)0xBFFF00A6)
#define VI_ATTR_TMO_VALUE 0x3FFF001A
#define VI_FIND_BUFLEN 256
#define MAX_SESSIONS 1024

enum kind { FREE, MANAGER, FIND_LIST, INSTRUMENT };

struct session {
    enum kind kind;
    int fd;                  /* INSTRUMENT: the socket */
    int timeout;             /* INSTRUMENT: read timeout in ms */
    unsigned char *reply;    /* INSTRUMENT: the reply being handed out */
    uint32_t reply_len, reply_pos;
    int has_reply;
    char **names;            /* FIND_LIST: the resources found */
    int count, next;
};

static struct session sessions[MAX_SESSIONS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static ViSession new_session(enum kind kind) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].kind == FREE) {
            memset(&sessions[i], 0, sizeof(sessions[i]));
            sessions[i].kind = kind;
            sessions[i].fd = -1;
            sessions[i].timeout = 2000;
            pthread_mutex_unlock(&lock);
            return (ViSession)(i + 1);
        }
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

static struct session *get(ViSession vi, enum kind kind) {
    if (vi < 1 || vi > MAX_SESSIONS || sessions[vi - 1].kind != kind) return NULL;
    return &sessions[vi - 1];
}

/* Copies the VISA_STUB_DEVICES entries into names and addresses; returns their number. */
static int devices(char names[][VI_FIND_BUFLEN], char addresses[][VI_FIND_BUFLEN], int max) {
    const char *setting = getenv("VISA_STUB_DEVICES");
    if (setting == NULL) return 0;
    char *copy = strdup(setting), *saved = NULL;
    int n = 0;
    for (char *entry = strtok_r(copy, ";", &saved); entry != NULL && n < max; entry = strtok_r(NULL, ";", &saved)) {
        char *equals = strchr(entry, '=');
        if (equals == NULL || equals == entry) continue;
        *equals = '\0';
        strncpy(names[n], entry, VI_FIND_BUFLEN - 1);
        names[n][VI_FIND_BUFLEN - 1] = '\0';
        strncpy(addresses[n], equals + 1, VI_FIND_BUFLEN - 1);
        addresses[n][VI_FIND_BUFLEN - 1] = '\0';
        n++;
    }
    free(copy);
    return n;
}

ViStatus viOpenDefaultRM(ViSession *vi) {
    *vi = new_session(MANAGER);
    return *vi ? VI_SUCCESS : VI_ERROR_ALLOC;
}

ViStatus viFindRsrc(ViSession sesn, const char *expr, ViSession *findList, ViUInt32 *retCnt, char *desc) {
    (void)expr; /* the only expression asked for is "?*": every resource */
    if (get(sesn, MANAGER) == NULL) return VI_ERROR_INV_OBJECT;
    char names[64][VI_FIND_BUFLEN], addresses[64][VI_FIND_BUFLEN];
    int n = devices(names, addresses, 64);
    if (retCnt) *retCnt = 0;
    if (n == 0) return VI_ERROR_RSRC_NFOUND;
    ViSession id = new_session(FIND_LIST);
    if (id == 0) return VI_ERROR_ALLOC;
    struct session *list = get(id, FIND_LIST);
    list->names = calloc(n, sizeof(char *));
    for (int i = 0; i < n; i++) list->names[i] = strdup(names[i]);
    list->count = n;
    list->next = 1;
    strcpy(desc, names[0]);
    if (findList) *findList = id;
    if (retCnt) *retCnt = n;
    return VI_SUCCESS;
}

ViStatus viFindNext(ViSession findList, char *desc) {
    struct session *list = get(findList, FIND_LIST);
    if (list == NULL) return VI_ERROR_INV_OBJECT;
    if (list->next >= list->count) return VI_ERROR_RSRC_NFOUND;
    strcpy(desc, list->names[list->next++]);
    return VI_SUCCESS;
}

ViStatus viOpen(ViSession sesn, const char *name, ViUInt32 mode, ViUInt32 timeout, ViSession *vi) {
    (void)mode;
    (void)timeout;
    if (get(sesn, MANAGER) == NULL) return VI_ERROR_INV_OBJECT;
    char names[64][VI_FIND_BUFLEN], addresses[64][VI_FIND_BUFLEN];
    int n = devices(names, addresses, 64), found = -1;
    for (int i = 0; i < n && found < 0; i++)
        if (strcasecmp(names[i], name) == 0) found = i;
    if (found < 0) return VI_ERROR_RSRC_NFOUND;
    char *colon = strrchr(addresses[found], ':');
    if (colon == NULL) return VI_ERROR_RSRC_NFOUND;
    *colon = '\0';
    struct addrinfo hints = {0}, *info = NULL;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(addresses[found], colon + 1, &hints, &info) != 0) return VI_ERROR_RSRC_NFOUND;
    int fd = socket(info->ai_family, info->ai_socktype, info->ai_protocol);
    if (fd < 0 || connect(fd, info->ai_addr, info->ai_addrlen) != 0) {
        if (fd >= 0) close(fd);
        freeaddrinfo(info);
        return VI_ERROR_IO;
    }
    freeaddrinfo(info);
    ViSession id = new_session(INSTRUMENT);
    if (id == 0) {
        close(fd);
        return VI_ERROR_ALLOC;
    }
    get(id, INSTRUMENT)->fd = fd;
    *vi = id;
    return VI_SUCCESS;
}

ViStatus viClose(ViSession vi) {
    if (vi < 1 || vi > MAX_SESSIONS || sessions[vi - 1].kind == FREE) return VI_ERROR_INV_OBJECT;
    struct session *s = &sessions[vi - 1];
    if (s->fd >= 0) close(s->fd);
    free(s->reply);
    for (int i = 0; i < s->count; i++) free(s->names[i]);
    free(s->names);
    pthread_mutex_lock(&lock);
    s->kind = FREE;
    pthread_mutex_unlock(&lock);
    return VI_SUCCESS;
}

ViStatus viSetAttribute(ViSession vi, ViUInt32 attrName, ViAttrState attrValue) {
    struct session *s = get(vi, INSTRUMENT);
    if (s == NULL) return VI_ERROR_INV_OBJECT;
    if (attrName != VI_ATTR_TMO_VALUE) return VI_ERROR_NSUP_ATTR;
    s->timeout = (int)attrValue;
    return VI_SUCCESS;
}

ViStatus viWrite(ViSession vi, const unsigned char *buf, ViUInt32 cnt, ViUInt32 *retCnt) {
    struct session *s = get(vi, INSTRUMENT);
    if (s == NULL) return VI_ERROR_INV_OBJECT;
    unsigned char *message = malloc(4 + (size_t)cnt);
    if (message == NULL) return VI_ERROR_ALLOC;
    message[0] = cnt >> 24;
    message[1] = cnt >> 16;
    message[2] = cnt >> 8;
    message[3] = cnt;
    memcpy(message + 4, buf, cnt);
    size_t sent = 0;
    while (sent < 4 + (size_t)cnt) {
        ssize_t r = send(s->fd, message + sent, 4 + (size_t)cnt - sent, MSG_NOSIGNAL);
        if (r <= 0) {
            free(message);
            return VI_ERROR_IO;
        }
        sent += r;
    }
    free(message);
    if (retCnt) *retCnt = cnt;
    return VI_SUCCESS;
}

/* Receives exactly len bytes, each wait bounded by the session's timeout. */
static ViStatus receive(struct session *s, unsigned char *buf, size_t len) {
    size_t got = 0;
    while (got < len) {
        struct pollfd p = {s->fd, POLLIN, 0};
        int ready = poll(&p, 1, s->timeout);
        if (ready == 0) return VI_ERROR_TMO;
        if (ready < 0) return VI_ERROR_IO;
        ssize_t r = recv(s->fd, buf + got, len - got, 0);
        if (r <= 0) return VI_ERROR_CONN_LOST;
        got += r;
    }
    return VI_SUCCESS;
}

ViStatus viRead(ViSession vi, unsigned char *buf, ViUInt32 cnt, ViUInt32 *retCnt) {
    struct session *s = get(vi, INSTRUMENT);
    if (retCnt) *retCnt = 0;
    if (s == NULL) return VI_ERROR_INV_OBJECT;
    if (!s->has_reply) {
        unsigned char header[4];
        ViStatus status = receive(s, header, 4);
        if (status != VI_SUCCESS) return status;
        uint32_t len = (uint32_t)header[0] << 24 | (uint32_t)header[1] << 16 | (uint32_t)header[2] << 8 | header[3];
        free(s->reply);
        s->reply = malloc(len ? len : 1);
        if (s->reply == NULL) return VI_ERROR_ALLOC;
        status = receive(s, s->reply, len);
        if (status != VI_SUCCESS) return status;
        s->reply_len = len;
        s->reply_pos = 0;
        s->has_reply = 1;
    }
    uint32_t part = s->reply_len - s->reply_pos;
    if (part > cnt) part = cnt;
    memcpy(buf, s->reply + s->reply_pos, part);
    s->reply_pos += part;
    if (retCnt) *retCnt = part;
    if (s->reply_pos < s->reply_len) return VI_SUCCESS_MAX_CNT;
    s->has_reply = 0;
    return VI_SUCCESS;
}
