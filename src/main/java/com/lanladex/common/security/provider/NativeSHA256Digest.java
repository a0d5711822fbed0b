/*
 * Extends hV with a digest whose update, finish, multi-finish, size and dispose steps each
 * delegate one-to-one to native methods and pass the caller's buffers straight through. The Java
 * code never touches the two volatile state fields, and the static block loads the library before
 * any native call.
 */
package com.lanladex.common.security.provider;

import java.nio.ByteBuffer;

import obf.hV;

public class NativeSHA256Digest
extends hV {
    private static int SHA256_DIGEST_SIZE = 32;
    // State fields managed by the native library.
    private volatile long nativeState = 0L;
    private volatile Object javaState = null;

    private native int nativeDoFinal(ByteBuffer inOut);

    private native void nativeMultiDoFinal(int numDigests, ByteBuffer inOut);

    private native int nativeGetDigestSize();

    private native void nativeUpdate(ByteBuffer in);

    private native void nativeDispose();

    static {
        NativeEncryptionLib.touch();
    }

    @Override
    protected int aj(ByteBuffer inOut) {
        // Runs only with assertions enabled: inOut must have at least 32 bytes remaining before
        // the limit.
        assert (inOut.remaining() >= SHA256_DIGEST_SIZE);
        return this.nativeDoFinal(inOut);
    }

    @Override
    protected void c(int numDigests, ByteBuffer inOut) {
        // Unlike aj's check, this measures from position to capacity, ignores the limit, and needs
        // strictly more than 32 bytes.
        assert (inOut.capacity() - inOut.position() > SHA256_DIGEST_SIZE);
        this.nativeMultiDoFinal(numDigests, inOut);
    }

    @Override
    protected int gl() {
        return this.nativeGetDigestSize();
    }

    @Override
    protected void ak(ByteBuffer in) {
        this.nativeUpdate(in);
    }

    @Override
    protected void disposeImpl() {
        this.nativeDispose();
    }
}
