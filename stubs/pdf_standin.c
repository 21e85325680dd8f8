/*
 * Stand-in for the native XML-to-PDF renderers docsrt32 and ifosrt32, which can't be had here.
 * stubs/Makefile builds this one file twice, as libdocsrt32.so and libifosrt32.so. It renders
 * nothing: from the given bytes it makes a minimal valid one-page PDF whose page shows the
 * input's lines as text, and returns null for empty input. The show and debug flags change nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *s; size_t len; size_t cap; } Buf;

static void add(Buf *b, const char *s, size_t n) {
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->len, s, n);
	b->len += n;
}

static void adds(Buf *b, const char *s) { add(b, s, strlen(s)); }

static void addf(Buf *b, const char *format, long a, long c) {
	char t[128];
	add(b, t, snprintf(t, sizeof t, format, a, c));
}

/* The page's content stream: each input line as one line of Courier text. */
static void content(Buf *b, const char *xml, size_t n) {
	adds(b, "BT /F1 10 Tf 12 TL 40 800 Td\n(");
	for (size_t i = 0; i < n; i++) {
		char c = xml[i];
		if (c == '\n') {
			adds(b, ") Tj T*\n(");
		} else if (c == '(' || c == ')' || c == '\\') {
			adds(b, "\\");
			add(b, &c, 1);
		} else if (c != '\r') {
			add(b, &c, 1);
		}
	}
	adds(b, ") Tj\nET\n");
}

static jbyteArray pdf(JNIEnv *env, jbyteArray xml) {
	jsize n = xml ? (*env)->GetArrayLength(env, xml) : 0;
	if (n == 0) return NULL;
	jbyte *bytes = (*env)->GetByteArrayElements(env, xml, NULL);
	Buf text = {0}, out = {0};
	content(&text, (const char *)bytes, n);
	(*env)->ReleaseByteArrayElements(env, xml, bytes, JNI_ABORT);

	long offsets[6];
	adds(&out, "%PDF-1.4\n");
	offsets[1] = out.len;
	adds(&out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
	offsets[2] = out.len;
	adds(&out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
	offsets[3] = out.len;
	const char *page = "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
			" /Resources << /Font << /F1 5 0 R >> >> >>\nendobj\n";
	adds(&out, page);
	offsets[4] = out.len;
	addf(&out, "4 0 obj\n<< /Length %ld >>\nstream\n", (long)text.len, 0);
	add(&out, text.s, text.len);
	adds(&out, "endstream\nendobj\n");
	offsets[5] = out.len;
	const char *font = "5 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>\nendobj\n";
	adds(&out, font);
	long xref = out.len;
	adds(&out, "xref\n0 6\n0000000000 65535 f \n");
	for (int i = 1; i < 6; i++) addf(&out, "%010ld %05ld n \n", offsets[i], 0);
	addf(&out, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", xref, 0);

	jbyteArray result = (*env)->NewByteArray(env, (jsize)out.len);
	(*env)->SetByteArrayRegion(env, result, 0, (jsize)out.len, (const jbyte *)out.s);
	free(text.s);
	free(out.s);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_daltafen_dip_docs_JDOCS_getBA_1Long(JNIEnv *env, jclass c, jbyteArray xml,
		jlong length, jboolean show, jboolean debug) {
	return pdf(env, xml);
}

JNIEXPORT jbyteArray JNICALL Java_com_daltafen_dip_ifos_JIFOS_getBA_1Long(JNIEnv *env, jclass c, jbyteArray xml,
		jlong length, jboolean show, jboolean debug) {
	return pdf(env, xml);
}
