package com.lanladex.common.security.provider;

public class NativeEncryptionLib {
    static {
        // Runs once, on first class initialization; if the library is missing, initialization
        // fails here.
        System.loadLibrary("wualacrypto");
    }

    public static native boolean supportsSHA256Digest();

    public static native boolean supportsAES();

    // Calling this forces class initialization and thereby loads the native library.
    static long touch() {
        return System.currentTimeMillis();
    }
}
