/*
 * Stand-in for the app's native library (loaded by NativeLoader), which holds the app's hidden
 * keys and is not in the first commit. It answers no key: null where Kotlin declares String?,
 * "" where it declares String, so the code's own empty-key paths run. Built by the Maven build
 * with gcc into target/native/libappkeys.so, which is on java.library.path for the tests and the
 * start runner.
 */
#include <jni.h>

/* AppApiKey.getTcaCdnSecurityKey(): String? */
JNIEXPORT jstring JNICALL Java_app_common_data_network_AppApiKey_getTcaCdnSecurityKey(JNIEnv *env, jobject self) {
    return NULL;
}

/* AppApiKey.getApiPublicKey(): String? */
JNIEXPORT jstring JNICALL Java_app_common_data_network_AppApiKey_getApiPublicKey(JNIEnv *env, jobject self) {
    return NULL;
}

/* GoogleVM.firebaseServerKey(): String */
JNIEXPORT jstring JNICALL Java_com_oblabex_cryptocyrrency_presentation_vm_google_GoogleVM_firebaseServerKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
