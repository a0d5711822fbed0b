/*
 * Working replacement for the client's native crypto library, the one NativeEncryptionLib loads:
 * SHA-256 and AES-CBC for NativeSHA256Digest and NativeAESEncryption, handed on to OpenSSL's
 * libcrypto. A buffer's bytes are those from its position to its limit.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

#define FN(cls, name) JNICALL Java_com_lanladex_common_security_provider_##cls##_##name
#define DIGEST_SIZE 32

static jint get(JNIEnv *env, jobject buffer, const char *name) {
    return (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/nio/Buffer"), name, "()I"));
}

static void setPosition(JNIEnv *env, jobject buffer, jint position) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/nio/Buffer"), "position", "(I)Ljava/nio/Buffer;");
    (*env)->CallObjectMethod(env, buffer, method, position);
}

static unsigned char *bytes(JNIEnv *env, jobject buffer) {
    return (unsigned char *)(*env)->GetDirectBufferAddress(env, buffer) + get(env, buffer, "position");
}

static jint remaining(JNIEnv *env, jobject buffer) {
    return get(env, buffer, "limit") - get(env, buffer, "position");
}

JNIEXPORT jboolean FN(NativeEncryptionLib, supportsSHA256Digest)(JNIEnv *env, jclass cls) {
    return EVP_get_digestbyname("SHA256") != NULL;
}

JNIEXPORT jboolean FN(NativeEncryptionLib, supportsAES)(JNIEnv *env, jclass cls) {
    return EVP_get_cipherbyname("AES-128-CBC") != NULL;
}

/* The running SHA-256 state, kept in the digest's nativeState field and made on first use. */
static EVP_MD_CTX *state(JNIEnv *env, jobject self) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeState", "J");
    EVP_MD_CTX *ctx = (EVP_MD_CTX *)(intptr_t)(*env)->GetLongField(env, self, field);
    if (ctx == NULL) {
        ctx = EVP_MD_CTX_new();
        EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
        (*env)->SetLongField(env, self, field, (jlong)(intptr_t)ctx);
    }
    return ctx;
}

JNIEXPORT void FN(NativeSHA256Digest, nativeUpdate)(JNIEnv *env, jobject self, jobject in) {
    EVP_DigestUpdate(state(env, self), bytes(env, in), remaining(env, in));
    setPosition(env, in, get(env, in, "limit"));
}

JNIEXPORT jint FN(NativeSHA256Digest, nativeDoFinal)(JNIEnv *env, jobject self, jobject inOut) {
    EVP_MD_CTX *ctx = state(env, self);
    EVP_DigestFinal_ex(ctx, bytes(env, inOut), NULL);
    EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
    setPosition(env, inOut, get(env, inOut, "position") + DIGEST_SIZE);
    return DIGEST_SIZE;
}

/* Hashes each of the n equal blocks on its own; the digests replace the blocks from the position. */
JNIEXPORT void FN(NativeSHA256Digest, nativeMultiDoFinal)(JNIEnv *env, jobject self, jint n, jobject inOut) {
    unsigned char *data = bytes(env, inOut), *digests = malloc((size_t)n * DIGEST_SIZE);
    size_t blockSize = remaining(env, inOut) / n;
    for (jint i = 0; i < n; i++) {
        EVP_Digest(data + i * blockSize, blockSize, digests + i * DIGEST_SIZE, NULL, EVP_sha256(), NULL);
    }
    memcpy(data, digests, (size_t)n * DIGEST_SIZE);
    free(digests);
}

JNIEXPORT jint FN(NativeSHA256Digest, nativeGetDigestSize)(JNIEnv *env, jobject self) {
    return DIGEST_SIZE;
}

JNIEXPORT void FN(NativeSHA256Digest, nativeDispose)(JNIEnv *env, jobject self) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeState", "J");
    EVP_MD_CTX_free((EVP_MD_CTX *)(intptr_t)(*env)->GetLongField(env, self, field));
    (*env)->SetLongField(env, self, field, 0);
}

/*
 * AES-CBC of in's bytes into a new malloc'ed result, with PKCS#7 padding added or removed only for
 * the last block. Returns the result's length, or -1 with an exception thrown.
 */
static jint aes(JNIEnv *env, jbyteArray key, jobject in, jbyteArray iv, jboolean decrypt, jboolean lastBlock, unsigned char **out) {
    jsize keyLength = (*env)->GetArrayLength(env, key), length = remaining(env, in);
    const EVP_CIPHER *cipher = keyLength == 16 ? EVP_aes_128_cbc() : keyLength == 24 ? EVP_aes_192_cbc() : keyLength == 32 ? EVP_aes_256_cbc() : NULL;
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL), *v = (*env)->GetByteArrayElements(env, iv, NULL);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int done = 0, tail = 0;
    *out = malloc(length + 16);
    int ok = cipher != NULL && (*env)->GetArrayLength(env, iv) == 16
        && EVP_CipherInit_ex(ctx, cipher, NULL, (unsigned char *)k, (unsigned char *)v, !decrypt)
        && EVP_CIPHER_CTX_set_padding(ctx, lastBlock)
        && EVP_CipherUpdate(ctx, *out, &done, bytes(env, in), length)
        && EVP_CipherFinal_ex(ctx, *out + done, &tail);
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, iv, v, JNI_ABORT);
    if (!ok) {
        free(*out);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "AES: bad key, IV, length or padding");
        return -1;
    }
    setPosition(env, in, get(env, in, "limit"));
    return done + tail;
}

JNIEXPORT jobject FN(NativeAESEncryption, processAES___3BLjava_nio_ByteBuffer_2_3BZZ)(JNIEnv *env, jobject self, jbyteArray key, jobject in, jbyteArray iv, jboolean decrypt, jboolean lastBlock) {
    unsigned char *result;
    jint length = aes(env, key, in, iv, decrypt, lastBlock, &result);
    if (length < 0) {
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jobject out = (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "allocateDirect", "(I)Ljava/nio/ByteBuffer;"), length);
    memcpy((*env)->GetDirectBufferAddress(env, out), result, length);
    free(result);
    return out;
}

JNIEXPORT void FN(NativeAESEncryption, processAES___3BLjava_nio_ByteBuffer_2Ljava_nio_ByteBuffer_2_3BZZ)(JNIEnv *env, jobject self, jbyteArray key, jobject in, jobject out, jbyteArray iv, jboolean decrypt, jboolean lastBlock) {
    unsigned char *result;
    jint length = aes(env, key, in, iv, decrypt, lastBlock, &result);
    if (length < 0) {
        return;
    }
    if (length > remaining(env, out)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "AES: no room for the result");
    } else {
        memcpy(bytes(env, out), result, length);
        setPosition(env, out, get(env, out, "position") + length);
    }
    free(result);
}
