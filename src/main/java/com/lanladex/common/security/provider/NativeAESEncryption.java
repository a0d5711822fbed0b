/*
 * Implements ib's AES operations by passing each call to a native processAES overload, with the
 * key bytes from key.cA() and every other argument unchanged. One overload returns a buffer and
 * the other fills the caller's out buffer; the static block loads the native library first.
 */
package com.lanladex.common.security.provider;

import java.nio.ByteBuffer;

import obf.aJT;
import obf.ib;

public class NativeAESEncryption
implements ib {
    private native ByteBuffer processAES(byte[] key, ByteBuffer in, byte[] iv, boolean decrypt, boolean lastBlock);

    private native void processAES(byte[] key, ByteBuffer in, ByteBuffer out, byte[] iv, boolean decrypt, boolean lastBlock);

    static {
        NativeEncryptionLib.touch();
    }

    @Override
    public ByteBuffer a(aJT key, ByteBuffer in, byte[] iv, boolean decrypt, boolean lastBlock) {
        return this.processAES(key.cA(), in, iv, decrypt, lastBlock);
    }

    @Override
    public void a(aJT key, ByteBuffer in, ByteBuffer out, byte[] iv, boolean decrypt, boolean lastBlock) {
        this.processAES(key.cA(), in, out, iv, decrypt, lastBlock);
    }
}
