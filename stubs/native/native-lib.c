/* Stand-in for the app's missing native library libnative-lib: GetPublicKey hands on the public key
 * that the run sets in the system property "wisdomtree.rsa.publicKey" (no key is written here). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ralnoto_wisdomtree_jni_JniUtils_GetPublicKey(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "wisdomtree.rsa.publicKey");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, name);
}
