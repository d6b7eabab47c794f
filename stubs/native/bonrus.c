/* Stand-in for libbonrus: the maker's native library can't be had. Each of the three native
   methods derives no key and returns its argument unchanged. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_an_osintsev_bonrus_SplashActivity_stringFromJNI(JNIEnv *env, jobject self, jstring s) { return s; }
JNIEXPORT jstring JNICALL Java_an_osintsev_bonrus_SplashActivity_stringServerFromJNI(JNIEnv *env, jobject self, jstring s) { return s; }
JNIEXPORT jstring JNICALL Java_an_osintsev_bonrus_DeCode_GoKey(JNIEnv *env, jclass cls, jstring s) { return s; }
