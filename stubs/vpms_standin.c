/*
 * Stand-in for the native library jvpmsnio and the rules runtime libvpms.so that it opens.
 * Neither can be had here, so this one file plays both: it implements the natives of
 * com.daltafen.dip.vpms.jni.VpmsJNI that the Java code calls, on a plain model file of
 * NAME=VALUE lines (names compare ignoring case). It is a classic runtime, not an XE one.
 *
 * Entries: an empty VALUE is an input; {OTHER} in a value is replaced by OTHER's computed value;
 * NAME.CHOICE=VALUE:DESCRIPTION lines are NAME's choice list; NAME.MESSAGE=TEXT lines are queued
 * when NAME is computed; names starting with $ are properties.
 *
 * A entry points take and give 1-byte text (UTF-8), W entry points wchar_t text (UTF-32).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <wchar.h>

#define JNI_VERSION_NUMBER 300
#define VERSION "Rules runtime stand-in 1.0"
#define MAX_DEPTH 64

typedef struct { char *name; char *value; } Entry;
typedef struct { Entry *items; int count; int cap; } List;
typedef struct { char *s; size_t len; size_t cap; } Str;

typedef struct Session {
	int id;
	char *path;
	List model;
	List values;
	List messages;
	int nextMessage;
	struct Session *next;
} Session;

typedef struct {
	int sessionId;
	void *param[2];
	void *out[3];
	int cap[3];
	char *choiceName;
	List choices;
	int choiceIndex;
} Handle;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Session *sessions = NULL;
static int lastSessionId = 0;
static List options;
static char lastDlError[512] = "";
static int runtimeLibrary;

/* ---- strings and lists ---- */

static void str_add(Str *b, const char *s, size_t n) {
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->len, s, n);
	b->len += n;
	b->s[b->len] = 0;
}

static void str_cat(Str *b, const char *s) { str_add(b, s, strlen(s)); }

static const char *str_get(Str *b) { return b->s ? b->s : ""; }

static Entry *list_find(List *l, const char *name) {
	for (int i = 0; i < l->count; i++)
		if (strcasecmp(l->items[i].name, name) == 0) return &l->items[i];
	return NULL;
}

static void list_add(List *l, const char *name, const char *value) {
	if (l->count == l->cap) {
		l->cap = l->cap ? l->cap * 2 : 8;
		l->items = realloc(l->items, l->cap * sizeof(Entry));
	}
	l->items[l->count].name = strdup(name);
	l->items[l->count].value = strdup(value);
	l->count++;
}

static void list_set(List *l, const char *name, const char *value) {
	Entry *e = list_find(l, name);
	if (e) {
		free(e->value);
		e->value = strdup(value);
	} else {
		list_add(l, name, value);
	}
}

static void list_remove(List *l, const char *name) {
	Entry *e = list_find(l, name);
	if (!e) return;
	free(e->name);
	free(e->value);
	*e = l->items[--l->count];
}

static void list_clear(List *l) {
	for (int i = 0; i < l->count; i++) {
		free(l->items[i].name);
		free(l->items[i].value);
	}
	l->count = 0;
}

static void list_copy(List *dst, const List *src) {
	list_clear(dst);
	for (int i = 0; i < src->count; i++) list_add(dst, src->items[i].name, src->items[i].value);
}

/* Adds NAME=VALUE lines of text to l; with skipFirst the first line is left out. */
static void list_parse(List *l, const char *text, size_t len, int skipFirst) {
	const char *p = text, *end = text + len;
	while (p < end) {
		const char *eol = memchr(p, '\n', end - p);
		if (!eol) eol = end;
		const char *eq = memchr(p, '=', eol - p);
		if (!skipFirst && eq) {
			char *name = strndup(p, eq - p);
			size_t n = eol - eq - 1;
			if (n > 0 && eq[n] == '\r') n--;
			char *value = strndup(eq + 1, n);
			list_add(l, name, value);
			free(name);
			free(value);
		}
		skipFirst = 0;
		p = eol + 1;
	}
}

/* ---- sessions and handles ---- */

static Session *session_find(int id) {
	for (Session *s = sessions; s; s = s->next)
		if (s->id == id) return s;
	return NULL;
}

static Session *session_new(const char *path) {
	Session *s = calloc(1, sizeof(Session));
	s->id = ++lastSessionId;
	s->path = strdup(path);
	s->next = sessions;
	sessions = s;
	return s;
}

static void session_free(Session *s) {
	for (Session **p = &sessions; *p; p = &(*p)->next) {
		if (*p == s) {
			*p = s->next;
			break;
		}
	}
	list_clear(&s->model);
	list_clear(&s->values);
	list_clear(&s->messages);
	free(s->model.items);
	free(s->values.items);
	free(s->messages.items);
	free(s->path);
	free(s);
}

static Handle *handle(jlong h) { return (Handle *)(intptr_t)h; }

static Session *session_of(Handle *h) { return session_find(h->sessionId); }

static void choice_reset(Handle *h) {
	free(h->choiceName);
	h->choiceName = NULL;
	list_clear(&h->choices);
	h->choiceIndex = 0;
}

/* ---- text in and out of the Java buffers ---- */

static void utf8_put(Str *b, uint32_t c) {
	char t[4];
	if (c < 0x80) {
		t[0] = c;
		str_add(b, t, 1);
	} else if (c < 0x800) {
		t[0] = 0xC0 | (c >> 6);
		t[1] = 0x80 | (c & 0x3F);
		str_add(b, t, 2);
	} else if (c < 0x10000) {
		t[0] = 0xE0 | (c >> 12);
		t[1] = 0x80 | ((c >> 6) & 0x3F);
		t[2] = 0x80 | (c & 0x3F);
		str_add(b, t, 3);
	} else {
		t[0] = 0xF0 | (c >> 18);
		t[1] = 0x80 | ((c >> 12) & 0x3F);
		t[2] = 0x80 | ((c >> 6) & 0x3F);
		t[3] = 0x80 | (c & 0x3F);
		str_add(b, t, 4);
	}
}

static uint32_t utf8_next(const unsigned char **p) {
	const unsigned char *s = *p;
	uint32_t c = *s++;
	int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
	if (more) c &= 0x3F >> more;
	while (more-- && (*s & 0xC0) == 0x80) c = (c << 6) | (*s++ & 0x3F);
	*p = s;
	return c;
}

/* Parameter i as a new UTF-8 string; "" when Java has set no buffer. */
static char *param(Handle *h, int i, int wide) {
	Str b = {0};
	str_cat(&b, "");
	if (!h->param[i]) return b.s;
	if (wide) {
		for (const wchar_t *w = h->param[i]; *w; w++) utf8_put(&b, (uint32_t)*w);
	} else {
		str_cat(&b, h->param[i]);
	}
	return b.s;
}

/* Writes text NUL-terminated into output i, cut at the buffer's capacity in characters. */
static void put(Handle *h, int i, const char *text, int wide) {
	int cap = h->cap[i];
	if (!h->out[i] || cap < 1) return;
	if (wide) {
		wchar_t *w = h->out[i];
		int n = 0;
		const unsigned char *p = (const unsigned char *)text;
		while (*p && n < cap - 1) w[n++] = (wchar_t)utf8_next(&p);
		w[n] = 0;
	} else {
		size_t n = strlen(text);
		if (n > (size_t)cap - 1) n = cap - 1;
		memcpy(h->out[i], text, n);
		((char *)h->out[i])[n] = 0;
	}
}

static void answer(Handle *h, int wide, const char *result, const char *message, const char *field) {
	put(h, 0, result, wide);
	put(h, 1, message, wide);
	put(h, 2, field, wide);
}

/* ---- the rules ---- */

static int eval(Session *s, const char *name, Str *out, Str *msg, Str *field, int depth);

static int expand(Session *s, const char *text, Str *out, Str *msg, Str *field, int depth) {
	const char *p = text, *close;
	while (*p) {
		if (*p == '{' && (close = strchr(p, '}'))) {
			char *other = strndup(p + 1, close - p - 1);
			int rc = eval(s, other, out, msg, field, depth + 1);
			free(other);
			if (rc) return rc;
			p = close + 1;
		} else {
			str_add(out, p++, 1);
		}
	}
	return 0;
}

static void queue_messages(Session *s, const char *name) {
	size_t n = strlen(name);
	for (int i = 0; i < s->model.count; i++) {
		Entry *e = &s->model.items[i];
		if (strncasecmp(e->name, name, n) == 0 && strcasecmp(e->name + n, ".MESSAGE") == 0)
			list_add(&s->messages, e->name, e->value);
	}
}

static int eval(Session *s, const char *name, Str *out, Str *msg, Str *field, int depth) {
	Entry *e;
	if (depth > MAX_DEPTH) {
		str_cat(msg, "Values refer to each other without end: ");
		str_cat(msg, name);
		return -2;
	}
	if (name[0] == '$') {
		if (strcasecmp(name, "$VERSION") == 0) {
			str_cat(out, VERSION);
			return 0;
		}
		if (s && (e = list_find(&s->model, name))) return expand(s, e->value, out, msg, field, depth);
		if ((e = list_find(&options, name))) str_cat(out, e->value);
		return 0;
	}
	if (!s) {
		str_cat(msg, "No product model is loaded");
		return -2;
	}
	if ((e = list_find(&s->values, name))) {
		str_cat(out, e->value);
		queue_messages(s, name);
		return 0;
	}
	if (!(e = list_find(&s->model, name))) {
		str_cat(msg, "Unknown name: ");
		str_cat(msg, name);
		str_cat(field, name);
		return -2;
	}
	if (!*e->value) {
		str_cat(msg, "Input is missing: ");
		str_cat(msg, e->name);
		str_cat(field, e->name);
		return -1;
	}
	int rc = expand(s, e->value, out, msg, field, depth);
	if (rc == 0) queue_messages(s, name);
	return rc;
}

static jint compute(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	char *name = param(h, 0, wide);
	Str out = {0}, msg = {0}, field = {0};
	if (s) {
		list_clear(&s->messages);
		s->nextMessage = 0;
	}
	int rc = eval(s, name, &out, &msg, &field, 0);
	answer(h, wide, rc ? "" : str_get(&out), str_get(&msg), str_get(&field));
	free(name);
	free(out.s);
	free(msg.s);
	free(field.s);
	pthread_mutex_unlock(&lock);
	return rc;
}

/* Fills h->choices with NAME's elements; on an error leaves them empty and returns its code. */
static int build_choices(Handle *h, Session *s, const char *name, Str *msg, Str *field) {
	if (!s) {
		str_cat(msg, "No product model is loaded");
		str_cat(field, name);
		return -2;
	}
	int attributes = strcasecmp(name, "$ATTRIBUTES") == 0;
	int properties = strcasecmp(name, "$PROPERTIES") == 0;
	size_t n = strlen(name);
	for (int i = 0; i < s->model.count; i++) {
		Entry *e = &s->model.items[i];
		if (attributes || properties) {
			int isProperty = e->name[0] == '$';
			if (properties ? isProperty : (!isProperty && !strchr(e->name, '.')))
				list_add(&h->choices, e->name, "");
		} else if (strncasecmp(e->name, name, n) == 0 && strcasecmp(e->name + n, ".CHOICE") == 0) {
			Str text = {0};
			int rc = expand(s, e->value, &text, msg, field, 0);
			if (rc) {
				free(text.s);
				list_clear(&h->choices);
				return rc;
			}
			char *colon = strchr(str_get(&text), ':');
			if (colon) *colon = 0;
			list_add(&h->choices, str_get(&text), colon ? colon + 1 : "");
			free(text.s);
		}
	}
	return 0;
}

static jint choice(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	char *name = param(h, 0, wide);
	Str msg = {0}, field = {0};
	int rc = 0;
	if (!*name) {
		choice_reset(h);
		answer(h, wide, "", "", "");
	} else {
		if (!h->choiceName || strcasecmp(h->choiceName, name) != 0) {
			choice_reset(h);
			rc = build_choices(h, session_of(h), name, &msg, &field);
			if (rc == 0) h->choiceName = strdup(name);
		}
		if (rc) {
			/* A failed step names the field that failed; computing it gives the error itself. */
			rc = -1;
			answer(h, wide, "", str_get(&msg), str_get(&field));
		} else if (h->choiceIndex < h->choices.count) {
			Entry *e = &h->choices.items[h->choiceIndex++];
			answer(h, wide, e->name, e->value, "");
			rc = 1;
		} else {
			choice_reset(h);
			answer(h, wide, "", "", "");
		}
	}
	free(name);
	free(msg.s);
	free(field.s);
	pthread_mutex_unlock(&lock);
	return rc;
}

static jint moremessage(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	int rc = 0;
	if (s && s->nextMessage < s->messages.count) {
		answer(h, wide, "", s->messages.items[s->nextMessage++].value, "");
		rc = 1;
	} else {
		answer(h, wide, "", "", "");
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

static jint loadsession(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	char *path = param(h, 0, wide);
	int id = 0;
	FILE *f = fopen(path, "rb");
	if (f) {
		Str text = {0};
		char buf[4096];
		size_t n;
		while ((n = fread(buf, 1, sizeof buf, f)) > 0) str_add(&text, buf, n);
		fclose(f);
		if (strncmp(str_get(&text), "XE", 2) != 0) {
			Session *s = session_new(path);
			list_parse(&s->model, str_get(&text), text.len, 0);
			h->sessionId = id = s->id;
			choice_reset(h);
		}
		free(text.s);
	}
	answer(h, wide, "", id ? "" : "The product model could not be loaded", "");
	free(path);
	pthread_mutex_unlock(&lock);
	return id;
}

static jint available(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	char *name = param(h, 0, wide);
	int rc = s && list_find(&s->model, name) ? 1 : 0;
	answer(h, wide, "", "", "");
	free(name);
	pthread_mutex_unlock(&lock);
	return rc;
}

static jint setvar(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	char *name = param(h, 0, wide);
	char *value = param(h, 1, wide);
	int rc = 0;
	if (name[0] == '$') {
		list_set(&options, name, value);
		rc = 1;
	} else if (s && list_find(&s->model, name)) {
		list_set(&s->values, name, value);
		rc = 1;
	}
	answer(h, wide, "", rc ? "" : "Unknown name", "");
	free(name);
	free(value);
	pthread_mutex_unlock(&lock);
	return rc;
}

static jint resetvar(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	char *name = param(h, 0, wide);
	if (s) list_remove(&s->values, name);
	answer(h, wide, "", "", "");
	free(name);
	pthread_mutex_unlock(&lock);
	return 1;
}

static jint reset(jlong hl, int wide) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	if (s) list_clear(&s->values);
	answer(h, wide, "", "", "");
	pthread_mutex_unlock(&lock);
	return 1;
}

/* The state: the model's path on the first line, then NAME=VALUE for each set value. */
static jint storesession(JNIEnv *env, jlong hl, jbyteArray b) {
	pthread_mutex_lock(&lock);
	Session *s = session_of(handle(hl));
	Str text = {0};
	str_cat(&text, s ? s->path : "");
	str_cat(&text, "\n");
	for (int i = 0; s && i < s->values.count; i++) {
		str_cat(&text, s->values.items[i].name);
		str_cat(&text, "=");
		str_cat(&text, s->values.items[i].value);
		str_cat(&text, "\n");
	}
	jint size = (jint)text.len;
	if (b) {
		jint n = (*env)->GetArrayLength(env, b);
		(*env)->SetByteArrayRegion(env, b, 0, n < size ? n : size, (const jbyte *)text.s);
	}
	free(text.s);
	pthread_mutex_unlock(&lock);
	return size;
}

/* ---- JNI entry points ---- */

#define ENTRY(name) JNIEXPORT jint JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_##name
#define AW(name, fn)                                                                     \
	ENTRY(name##A)(JNIEnv * env, jclass c, jlong h) { return fn(h, 0); }                 \
	ENTRY(name##W)(JNIEnv * env, jclass c, jlong h) { return fn(h, 1); }

AW(compute, compute)
AW(precompute, compute)
AW(choice, choice)
AW(moremessage, moremessage)
AW(loadsession, loadsession)
AW(available, available)
AW(setvar, setvar)
AW(resetvar, resetvar)
AW(reset, reset)

static jint one(jlong h, int wide) { return 1; }
AW(unloadruntime, one)

ENTRY(unloadall)(JNIEnv *env, jclass c, jlong h) { return 1; }

ENTRY(getJniVersion)(JNIEnv *env, jclass c) { return JNI_VERSION_NUMBER; }

ENTRY(getSizeOfWChar)(JNIEnv *env, jclass c) { return sizeof(wchar_t); }

ENTRY(getcharacterbytes)(JNIEnv *env, jclass c, jlong lib) { return 1; }

JNIEXPORT jstring JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_getVersionString(JNIEnv *env, jclass c) {
	return (*env)->NewStringUTF(env, "JNI stand-in 3.00");
}

JNIEXPORT jstring JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_getLastDlError(JNIEnv *env, jclass c) {
	return (*env)->NewStringUTF(env, lastDlError);
}

JNIEXPORT jlong JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_getLibraryHandle(JNIEnv *env, jclass c, jstring name) {
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	jlong result = 0;
	if (strcmp(n, "libvpms.so") == 0) {
		result = (jlong)(intptr_t)&runtimeLibrary;
	} else {
		snprintf(lastDlError, sizeof lastDlError, "%s: cannot open shared object file", n);
	}
	(*env)->ReleaseStringUTFChars(env, name, n);
	return result;
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_disposeLibraryHandle(JNIEnv *env, jclass c, jlong lib) {
}

JNIEXPORT jlong JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_getHandleForRuntimeLibrary(JNIEnv *env, jclass c,
		jlong lib) {
	return (jlong)(intptr_t)calloc(1, sizeof(Handle));
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_dispose(JNIEnv *env, jclass c, jlong hl) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	choice_reset(h);
	free(h->choices.items);
	free(h);
	pthread_mutex_unlock(&lock);
}

static void set_buffer(JNIEnv *env, jlong hl, int out, int i, jobject buffer, jint cap) {
	Handle *h = handle(hl);
	void *address = (*env)->GetDirectBufferAddress(env, buffer);
	if (out) {
		h->out[i] = address;
		h->cap[i] = cap;
	} else {
		h->param[i] = address;
	}
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_setParameter1(JNIEnv *env, jclass c, jlong h, jobject b) {
	set_buffer(env, h, 0, 0, b, 0);
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_setParameter2(JNIEnv *env, jclass c, jlong h, jobject b) {
	set_buffer(env, h, 0, 1, b, 0);
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_setResult(JNIEnv *env, jclass c, jlong h, jobject b,
		jint cap) {
	set_buffer(env, h, 1, 0, b, cap);
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_setMessage(JNIEnv *env, jclass c, jlong h, jobject b,
		jint cap) {
	set_buffer(env, h, 1, 1, b, cap);
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_setField(JNIEnv *env, jclass c, jlong h, jobject b,
		jint cap) {
	set_buffer(env, h, 1, 2, b, cap);
}

JNIEXPORT void JNICALL Java_com_daltafen_dip_vpms_jni_VpmsJNI_associate(JNIEnv *env, jclass c, jlong hl, jint id) {
	pthread_mutex_lock(&lock);
	handle(hl)->sessionId = id;
	choice_reset(handle(hl));
	pthread_mutex_unlock(&lock);
}

ENTRY(cloneSession)(JNIEnv *env, jclass c, jlong hl) {
	pthread_mutex_lock(&lock);
	Session *s = session_of(handle(hl));
	int id = 0;
	if (s) {
		Session *clone = session_new(s->path);
		list_copy(&clone->model, &s->model);
		list_copy(&clone->values, &s->values);
		id = clone->id;
	}
	pthread_mutex_unlock(&lock);
	return id;
}

ENTRY(closesession)(JNIEnv *env, jclass c, jlong hl) {
	pthread_mutex_lock(&lock);
	Handle *h = handle(hl);
	Session *s = session_of(h);
	if (s) session_free(s);
	h->sessionId = 0;
	choice_reset(h);
	pthread_mutex_unlock(&lock);
	return 1;
}

ENTRY(commitsession)(JNIEnv *env, jclass c, jlong hl, jint id) {
	pthread_mutex_lock(&lock);
	Session *s = session_of(handle(hl));
	Session *target = session_find(id);
	int rc = 0;
	if (s && target) {
		list_copy(&target->values, &s->values);
		rc = 1;
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

ENTRY(storesession)(JNIEnv *env, jclass c, jlong h, jbyteArray b) { return storesession(env, h, b); }

ENTRY(storesessionx)(JNIEnv *env, jclass c, jlong h, jint mode, jbyteArray b) { return storesession(env, h, b); }

ENTRY(restoresession)(JNIEnv *env, jclass c, jlong hl, jbyteArray b) {
	pthread_mutex_lock(&lock);
	Session *s = session_of(handle(hl));
	int rc = -1;
	if (s && b) {
		jint n = (*env)->GetArrayLength(env, b);
		jbyte *bytes = (*env)->GetByteArrayElements(env, b, NULL);
		list_clear(&s->values);
		list_parse(&s->values, (const char *)bytes, n, 1);
		(*env)->ReleaseByteArrayElements(env, b, bytes, JNI_ABORT);
		rc = 0;
	}
	pthread_mutex_unlock(&lock);
	return rc;
}
