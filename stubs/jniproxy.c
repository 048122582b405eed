/*
 * Plain stand-in of the native game core `jniproxy` (not the game): every method of
 * jp.co.evmeto.appcore.proxy.Native exists and writes one line with its name and arguments to
 * standard error, and appends it to the file named by JNIPROXY_LOG when that is set, so a run
 * shows what reached the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE(name) Java_jp_co_evmeto_appcore_proxy_Native_##name

static void out(const char *fmt, ...)
{
	char line[8192];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	fprintf(stderr, "jniproxy: %s\n", line);
	const char *path = getenv("JNIPROXY_LOG");
	FILE *f = path != NULL ? fopen(path, "a") : NULL;
	if (f != NULL) {
		fprintf(f, "%s\n", line);
		fclose(f);
	}
}

/* The string quoted, or null. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) return "null";
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "\"%s\"", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

/* Whether the text is all digits: the game's check of the number input dialog. */
static jboolean digits(JNIEnv *env, jstring s)
{
	if (s == NULL) return JNI_TRUE;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	jboolean ok = strspn(c, "0123456789") == strlen(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return ok;
}

#define VOID0(name) JNIEXPORT void JNICALL NATIVE(name)(JNIEnv *env, jclass c) { out(#name "()"); }
#define VOID1I(name) JNIEXPORT void JNICALL NATIVE(name)(JNIEnv *env, jclass c, jint a) { out(#name "(%d)", a); }
#define VOID1S(name) JNIEXPORT void JNICALL NATIVE(name)(JNIEnv *env, jclass c, jstring a) { char b[4096]; out(#name "(%s)", str(env, a, b, sizeof b)); }
#define VOID2I(name) JNIEXPORT void JNICALL NATIVE(name)(JNIEnv *env, jclass c, jint a, jint b) { out(#name "(%d, %d)", a, b); }
#define VOID3I(name) JNIEXPORT void JNICALL NATIVE(name)(JNIEnv *env, jclass c, jint a, jint b, jint d) { out(#name "(%d, %d, %d)", a, b, d); }
#define VOID4I(name) JNIEXPORT void JNICALL NATIVE(name)(JNIEnv *env, jclass c, jint a, jint b, jint d, jint e) { out(#name "(%d, %d, %d, %d)", a, b, d, e); }
#define TRUE1I(name) JNIEXPORT jboolean JNICALL NATIVE(name)(JNIEnv *env, jclass c, jint a) { out(#name "(%d)", a); return JNI_TRUE; }

VOID1S(Init)
VOID0(Quit)
VOID0(onSurfaceCreated)
VOID4I(onSurfaceChanged)
VOID0(mainloop)
TRUE1I(textFieldShouldReturn)
TRUE1I(textFieldShouldBeginEditing)
VOID1I(textFieldDidBeginEditing)
VOID1I(textFieldDidEndEditing)
VOID0(willPresentAlertView)
VOID1I(willDismissWithButtonIndex)
VOID1S(setDeviceToken)
VOID0(applicationDidFinishLaunching)
VOID0(applicationDidBecomeActive)
VOID0(applicationWillResignActive)
VOID0(applicationWillTerminate)
VOID3I(handleTap)
VOID1S(productsRequestDidReceiveResponse)
VOID1S(purchaseDidFinish)
VOID4I(initWithFrame)
VOID0(applicationDidReceiveMemoryWarning)
VOID1I(connectionDidFinishLoading)
VOID2I(didReceiveResponse)

JNIEXPORT jboolean JNICALL NATIVE(textFieldShouldChangeCharactersInRange)(JNIEnv *env, jclass c, jint tag, jint index, jint length, jstring text)
{
	char b[4096];
	out("textFieldShouldChangeCharactersInRange(%d, %d, %d, %s)", tag, index, length, str(env, text, b, sizeof b));
	return digits(env, text);
}

JNIEXPORT jboolean JNICALL NATIVE(DebugBuild)(JNIEnv *env, jclass c)
{
	out("DebugBuild()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL NATIVE(purchaseDidFailWithError)(JNIEnv *env, jclass c, jint code, jstring message)
{
	char b[4096];
	out("purchaseDidFailWithError(%d, %s)", code, str(env, message, b, sizeof b));
}

JNIEXPORT void JNICALL NATIVE(didFailWithError)(JNIEnv *env, jclass c, jint id, jint error, jstring domain)
{
	char b[4096];
	out("didFailWithError(%d, %d, %s)", id, error, str(env, domain, b, sizeof b));
}

/* The data as text, with bytes outside printable ASCII written as \xNN. */
JNIEXPORT void JNICALL NATIVE(didReceiveData)(JNIEnv *env, jclass c, jint id, jbyteArray data)
{
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	char text[4096];
	size_t at = 0;
	for (jsize i = 0; i < n && at + 5 < sizeof text; i++) {
		unsigned char ch = (unsigned char)bytes[i];
		at += snprintf(text + at, sizeof text - at, ch >= 0x20 && ch < 0x7f && ch != '\\' ? "%c" : "\\x%02x", ch);
	}
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	out("didReceiveData(%d, %d bytes \"%s\")", id, n, text);
}
