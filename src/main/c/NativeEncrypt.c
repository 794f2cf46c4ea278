/* libNativeEncrypt: the JNI natives of com.draderen.utils.EncryptUtil (OpenSSL libcrypto). */
#include <jni.h>
#include <stdlib.h>
#include <openssl/evp.h>

static const unsigned char AES_KEY[16] = "DraderenNetKey16";
static const unsigned char AES_IV[16] = "DraderenNetIv016";

/* the UTF-8 bytes of s (String.getBytes("UTF-8")); JNI's own UTF is modified UTF-8 */
static jbyteArray utf8(JNIEnv *env, jstring s) {
	jmethodID getBytes = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getBytes", "(Ljava/lang/String;)[B");
	return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* lowercase hex MD5 of the UTF-8 bytes of s */
static jstring md5Hex(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	jbyteArray bytes = utf8(env, s);
	jsize len = (*env)->GetArrayLength(env, bytes);
	jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdLen = 0;
	EVP_Digest(data, (size_t) len, md, &mdLen, EVP_md5(), NULL);
	(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	char hex[2 * EVP_MAX_MD_SIZE + 1];
	for (unsigned int i = 0; i < mdLen; i++) {
		hex[2 * i] = "0123456789abcdef"[md[i] >> 4];
		hex[2 * i + 1] = "0123456789abcdef"[md[i] & 15];
	}
	hex[2 * mdLen] = 0;
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_draderen_utils_EncryptUtil_nativeEncrypt(JNIEnv *env, jclass cls, jstring s) {
	return md5Hex(env, s);
}

JNIEXPORT jstring JNICALL Java_com_draderen_utils_EncryptUtil_encryptVertify(JNIEnv *env, jclass cls, jstring s) {
	return md5Hex(env, s);
}

/* AES-128-CBC with PKCS#7 padding of the UTF-8 bytes of s */
JNIEXPORT jbyteArray JNICALL Java_com_draderen_utils_EncryptUtil_nativeAES(JNIEnv *env, jclass cls, jstring s) {
	if (s == NULL) return NULL;
	jbyteArray bytes = utf8(env, s);
	jsize len = (*env)->GetArrayLength(env, bytes);
	jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
	unsigned char *out = malloc((size_t) len + 16);
	int outLen = 0, finalLen = 0;
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, AES_KEY, AES_IV);
	EVP_EncryptUpdate(ctx, out, &outLen, (unsigned char *) data, len);
	EVP_EncryptFinal_ex(ctx, out + outLen, &finalLen);
	EVP_CIPHER_CTX_free(ctx);
	(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	jbyteArray result = (*env)->NewByteArray(env, outLen + finalLen);
	(*env)->SetByteArrayRegion(env, result, 0, outLen + finalLen, (jbyte *) out);
	free(out);
	return result;
}
