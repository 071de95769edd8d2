/* masmsfilter: SMS/call filter engine (number lists, spam check) and classes.dex scan. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define FN(x) Java_calbelia_safeguard_antiharassment_MASMSFilter_##x
enum { SPAM = 0, CLEAN = 1, WHITE = 2, NOENG = -1 };
#define BAYES_LIMIT 0.9

typedef struct { char **v; int n; } Lines;
typedef struct { int type, hid; char *name, *num; } Ent;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char dir[1024];
static int loaded;
static Lines ver, ru, msg, li, prob;
static Ent *ent;
static int nent;

static void lower(char *s) { for (; *s; s++) if (*s >= 'A' && *s <= 'Z') *s += 32; }

static int readLines(const char *path, Lines *l, int low)
{
    char buf[4096];
    FILE *f = fopen(path, "r");
    if (!f) return 0;
    while (fgets(buf, sizeof buf, f)) {
        buf[strcspn(buf, "\r\n")] = 0;
        if (!buf[0] || buf[0] == '#') continue;
        if (low) lower(buf);
        l->v = realloc(l->v, (l->n + 1) * sizeof(char *));
        l->v[l->n++] = strdup(buf);
    }
    fclose(f);
    return 1;
}

static void freeLines(Lines *l) { while (l->n) free(l->v[--l->n]); free(l->v); l->v = NULL; }

static const char *listFile(int type) { return type == 1 ? "bn.bin" : "wn.bin"; }

/* the form the Java compares numbers in: no spaces or dashes, no +86/0086/12520, last 12 chars */
static void norm(const char *s, char *o)
{
    char t[256], *p = t;
    int n = 0;
    for (; *s && n < 255; s++) if (*s != ' ' && *s != '-') t[n++] = *s;
    t[n] = 0;
    if (!strncmp(p, "+86", 3)) p += 3;
    if (!strncmp(p, "0086", 4)) p += 4;
    if (!strncmp(p, "12520", 5)) p += 5;
    n = strlen(p);
    strcpy(o, n > 12 ? p + n - 12 : p);
}

static int find(int type, const char *num)
{
    char a[256], b[256];
    norm(num, a);
    for (int i = 0; i < nent; i++) {
        if (ent[i].type != type) continue;
        norm(ent[i].num, b);
        if (!strcasecmp(a, b)) return i;
    }
    return -1;
}

static void clean(char *s) { for (; *s; s++) if (*s == '\t' || *s == '\n' || *s == '\r') *s = ' '; }

/* 1 new entry, 0 existing entry updated, -1 no number */
static int add(int type, const char *name, const char *num, int hid)
{
    int i;
    if (!num || !*num) return -1;
    if ((i = find(type, num)) >= 0) {
        if (name && *name) { free(ent[i].name); ent[i].name = strdup(name); clean(ent[i].name); }
        ent[i].hid &= hid;
        return 0;
    }
    ent = realloc(ent, (nent + 1) * sizeof(Ent));
    ent[nent] = (Ent){ type, hid, strdup(name ? name : ""), strdup(num) };
    clean(ent[nent].name);
    clean(ent[nent].num);
    nent++;
    return 1;
}

static void delAt(int i) { free(ent[i].name); free(ent[i].num); ent[i] = ent[--nent]; }

static int save(int type)
{
    char p[1100];
    FILE *f;
    snprintf(p, sizeof p, "%s/%s", dir, listFile(type));
    if (!loaded || !(f = fopen(p, "w"))) return 0;
    fputs("# hidden(1 = from contacts)\tnumber\tname\n", f);
    for (int i = 0; i < nent; i++)
        if (ent[i].type == type) fprintf(f, "%d\t%s\t%s\n", ent[i].hid, ent[i].num, ent[i].name);
    fclose(f);
    return 1;
}

static void loadList(int type)
{
    char p[1100];
    Lines l = { 0 };
    snprintf(p, sizeof p, "%s/%s", dir, listFile(type));
    readLines(p, &l, 0);
    for (int i = 0; i < l.n; i++) {
        char *num = strchr(l.v[i], '\t'), *name;
        if (!num) continue;
        *num++ = 0;
        if ((name = strchr(num, '\t'))) *name++ = 0;
        add(type, name, num, atoi(l.v[i]));
    }
    freeLines(&l);
}

static void unload(void)
{
    while (nent) delAt(nent - 1);
    free(ent); ent = NULL;
    freeLines(&ver); freeLines(&ru); freeLines(&msg); freeLines(&li); freeLines(&prob);
    loaded = 0;
}

static char *jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *item(JNIEnv *env, jobjectArray a, int i)
{
    jstring s = (*env)->GetObjectArrayElement(env, a, i);
    char *r = jstr(env, s);
    if (s) (*env)->DeleteLocalRef(env, s);
    return r;
}

/* {name, number} pairs laid flat: adds each pair to the list */
static int addPairs(JNIEnv *env, jobjectArray a, int type, int hid)
{
    int n = 0, len = a ? (*env)->GetArrayLength(env, a) : 0;
    for (int i = 0; i + 1 < len; i += 2) {
        char *name = item(env, a, i), *num = item(env, a, i + 1);
        if (add(type, name, num, hid) >= 0) n++;
        free(name); free(num);
    }
    return n;
}

/* String[][] of {name, number} rows: returns how many new numbers went in */
static int addRows(JNIEnv *env, jobjectArray a, int hid)
{
    int n = 0, len = a ? (*env)->GetArrayLength(env, a) : 0;
    for (int i = 0; i < len; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, a, i);
        if (row && (*env)->GetArrayLength(env, row) >= 2) {
            char *name = item(env, row, 0), *num = item(env, row, 1);
            if (add(0, name, num, hid) > 0) n++;
            free(name); free(num);
        }
        if (row) (*env)->DeleteLocalRef(env, row);
    }
    return n;
}

/* mode 0: shown entries as name, number; 1: all entries as name, number; 2: all as name, number, hidden */
static jobjectArray getList(JNIEnv *env, int type, int mode, const char *filter)
{
    int k = 0, w = mode == 2 ? 3 : 2, cnt = 0;
    jobjectArray r;
    jclass cs = (*env)->FindClass(env, "java/lang/String");
    char **pick = malloc((nent + 1) * sizeof(char *) * 3);
    for (int i = 0; i < nent; i++) {
        Ent *e = &ent[i];
        if (e->type != type || (mode == 0 && e->hid)) continue;
        if (filter && *filter && !strstr(e->name, filter) && !strstr(e->num, filter)) continue;
        pick[k++] = e->name;
        pick[k++] = e->num;
        if (w == 3) pick[k++] = e->hid ? "1" : "0";
        cnt++;
    }
    r = NULL;
    if (cnt) {
        r = (*env)->NewObjectArray(env, k, cs, NULL);
        for (int i = 0; i < k; i++) {
            jstring s = (*env)->NewStringUTF(env, pick[i]);
            (*env)->SetObjectArrayElement(env, r, i, s);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    free(pick);
    return r;
}

JNIEXPORT jboolean JNICALL FN(msfeInitializeEng)(JNIEnv *env, jobject o, jstring path)
{
    char *p = jstr(env, path), f[1100];
    const char *names[] = { "ru.bin", "msg.bin", "li.bin", "prob.bin" };
    Lines *ls[] = { &ru, &msg, &li, &prob };
    pthread_mutex_lock(&mu);
    unload();
    snprintf(dir, sizeof dir, "%s/data", p ? p : ".");
    free(p);
    snprintf(f, sizeof f, "%s/ver.bin", dir);
    if (readLines(f, &ver, 0) && ver.n) {
        for (int i = 0; i < 4; i++) {
            snprintf(f, sizeof f, "%s/%s", dir, names[i]);
            readLines(f, ls[i], 1);
        }
        loadList(0);
        loadList(1);
        loaded = 1;
    }
    pthread_mutex_unlock(&mu);
    return loaded;
}

JNIEXPORT jboolean JNICALL FN(msfeFinalizeEng)(JNIEnv *env, jobject o)
{
    int r;
    pthread_mutex_lock(&mu);
    r = save(0) & save(1);
    unload();
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jboolean JNICALL FN(msfeAddBalckNumber)(JNIEnv *env, jobject o, jobjectArray a)
{
    int n;
    pthread_mutex_lock(&mu);
    n = addPairs(env, a, 1, 0);
    if (n) save(1);
    pthread_mutex_unlock(&mu);
    return n > 0;
}

JNIEXPORT jint JNICALL FN(msfeAddWhiteNumbers)(JNIEnv *env, jobject o, jobjectArray a)
{
    int n;
    pthread_mutex_lock(&mu);
    n = addRows(env, a, 0);
    save(0);
    pthread_mutex_unlock(&mu);
    return n;
}

JNIEXPORT jint JNICALL FN(msfeAddWhiteNumbersFromContacts)(JNIEnv *env, jobject o, jobjectArray a)
{
    int n;
    pthread_mutex_lock(&mu);
    n = addRows(env, a, 1);
    save(0);
    pthread_mutex_unlock(&mu);
    return n;
}

JNIEXPORT jboolean JNICALL FN(msfeRemoveWhiteNumbersFromContacts)(JNIEnv *env, jobject o)
{
    int r;
    pthread_mutex_lock(&mu);
    for (int i = nent - 1; i >= 0; i--)
        if (ent[i].type == 0 && ent[i].hid) delAt(i);
    r = save(0);
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jboolean JNICALL FN(msfeRemoveNumber)(JNIEnv *env, jobject o, jint type, jobjectArray a)
{
    int n = 0, len = a ? (*env)->GetArrayLength(env, a) : 0;
    pthread_mutex_lock(&mu);
    for (int i = 1; i < len; i += 2) {
        char *num = item(env, a, i);
        int k = num ? find(type, num) : -1;
        if (k >= 0) { delAt(k); n++; }
        free(num);
    }
    if (n) save(type);
    pthread_mutex_unlock(&mu);
    return n > 0;
}

JNIEXPORT jboolean JNICALL FN(msfeRemoveAllNumber)(JNIEnv *env, jobject o, jint type)
{
    int r;
    pthread_mutex_lock(&mu);
    for (int i = nent - 1; i >= 0; i--)
        if (ent[i].type == type) delAt(i);
    r = save(type);
    pthread_mutex_unlock(&mu);
    return r;
}

static jobjectArray lockedList(JNIEnv *env, int type, int mode, jstring jf)
{
    char *f = jstr(env, jf);
    jobjectArray r;
    pthread_mutex_lock(&mu);
    r = getList(env, type, mode, f);
    pthread_mutex_unlock(&mu);
    free(f);
    return r;
}

JNIEXPORT jobjectArray JNICALL FN(msfeGetNumbers)(JNIEnv *env, jobject o, jint type)
{ return lockedList(env, type, 0, NULL); }

JNIEXPORT jobjectArray JNICALL FN(msfeGetNumbersAll)(JNIEnv *env, jobject o, jint type)
{ return lockedList(env, type, 1, NULL); }

JNIEXPORT jobjectArray JNICALL FN(msfeGetNumbersWithFilter)(JNIEnv *env, jobject o, jint type, jstring f)
{ return lockedList(env, type, 0, f); }

JNIEXPORT jobjectArray JNICALL FN(msfeGetNumbersWithHidden)(JNIEnv *env, jobject o, jint type)
{ return lockedList(env, type, 2, NULL); }

/* every TAB-separated keyword of the rule is in the text */
static int ruleHit(const char *rule, const char *text)
{
    char k[4096];
    while (*rule) {
        size_t n = strcspn(rule, "\t");
        memcpy(k, rule, n);
        k[n] = 0;
        if (n && !strstr(text, k)) return 0;
        rule += n + (rule[n] != 0);
    }
    return 1;
}

static int verdict(char *text, const char *from)
{
    double a = 1, b = 1;
    int i, words = 0;
    if (!loaded) return NOENG;
    if (from && *from) {
        if (find(1, from) >= 0) return SPAM;
        if (find(0, from) >= 0) return WHITE;
    }
    lower(text);
    for (i = 0; i < msg.n; i++) if (strstr(text, msg.v[i])) return SPAM;
    for (i = 0; i < ru.n; i++) if (ruleHit(ru.v[i], text)) return SPAM;
    for (i = 0; i < li.n && i < prob.n; i++) {
        double p = atof(prob.v[i]);
        if (!strstr(text, li.v[i])) continue;
        p = p < 0.01 ? 0.01 : p > 0.99 ? 0.99 : p;
        a *= p;
        b *= 1 - p;
        words++;
    }
    return words && a / (a + b) >= BAYES_LIMIT ? SPAM : CLEAN;
}

JNIEXPORT jint JNICALL FN(msfeCheckSpamSMS)(JNIEnv *env, jobject o, jstring jtext, jstring jfrom)
{
    char *text = jstr(env, jtext), *from = jstr(env, jfrom);
    int r;
    pthread_mutex_lock(&mu);
    r = verdict(text ? text : (char *)"", from);
    pthread_mutex_unlock(&mu);
    free(text);
    free(from);
    return r;
}

/* ---- dex scan ---- */

static unsigned u32(const unsigned char *d) { return d[0] | d[1] << 8 | d[2] << 16 | (unsigned)d[3] << 24; }

/* descriptor of type i, or NULL if the file points outside itself */
static const char *typeName(const unsigned char *d, size_t len, unsigned i)
{
    unsigned toff = u32(d + 0x44), soff = u32(d + 0x3C), sn = u32(d + 0x38), si;
    size_t off;
    if ((size_t)toff + 4 * (size_t)i + 4 > len) return NULL;
    si = u32(d + toff + 4 * i);
    if (si >= sn || (size_t)soff + 4 * (size_t)si + 4 > len) return NULL;
    off = u32(d + soff + 4 * si);
    while (off < len && (d[off] & 0x80)) off++; /* skip uleb128 utf16 length */
    if (++off >= len || !memchr(d + off, 0, len - off)) return NULL;
    return (const char *)d + off;
}

static int sigHit(const char *sig, const char *type)
{
    size_t n = strlen(sig);
    return n && (sig[n - 1] == ';' ? !strcmp(sig, type) : !strncmp(sig, type, n));
}

JNIEXPORT jint JNICALL Java_calbelia_safeguard_antivirus_AntivirusManager_maParseDexFile(
    JNIEnv *env, jobject o, jstring jdex, jstring jout, jstring jdef)
{
    char *dex = jstr(env, jdex), *out = jstr(env, jout), *def = jstr(env, jdef);
    unsigned char *d = NULL;
    long len = 0;
    int hits = -1;
    Lines defs = { 0 };
    FILE *f = dex ? fopen(dex, "rb") : NULL, *w = out ? fopen(out, "w") : NULL;
    if (f && !fseek(f, 0, SEEK_END) && (len = ftell(f)) >= 0x70) {
        rewind(f);
        d = malloc(len);
        if (fread(d, 1, len, f) != (size_t)len) len = 0;
    }
    if (f) fclose(f);
    if (d && len >= 0x70 && !memcmp(d, "dex\n", 4) && u32(d + 0x28) == 0x12345678
        && def && readLines(def, &defs, 0) && w) {
        unsigned tn = u32(d + 0x40);
        const char **rep = malloc((defs.n + 1) * sizeof(char *));
        hits = 0;
        for (int i = 0; i < defs.n; i++) {
            char *sig = strchr(defs.v[i], ':');
            int seen = 0;
            if (!sig) continue;
            *sig++ = 0;
            for (int j = 0; j < hits; j++) seen |= !strcmp(rep[j], defs.v[i]);
            for (unsigned t = 0; t < tn && !seen; t++) {
                const char *ty = typeName(d, len, t);
                if (!ty) break;
                if (sigHit(sig, ty)) {
                    fprintf(w, "%s\n", defs.v[i]);
                    rep[hits++] = defs.v[i];
                    break;
                }
            }
        }
        free(rep);
    }
    if (w) fclose(w);
    freeLines(&defs);
    free(d); free(dex); free(out); free(def);
    return hits;
}
