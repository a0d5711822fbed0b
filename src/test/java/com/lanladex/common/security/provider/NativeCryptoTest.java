/*
 * Checks the native SHA-256 digest and AES-CBC cipher against the JDK's MessageDigest and Cipher,
 * using direct buffers. The digest is tested with streamed updates, two results written one after
 * the other into one buffer, and batch hashing of equal blocks. The cipher is tested with a padded
 * encryption, its decryption, and an encryption split over two calls.
 */
package com.lanladex.common.security.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import obf.aJT;
import obf.hV;
import obf.ib;

import org.junit.jupiter.api.Test;

/**
 * The native providers as a caller uses them, checked against the JDK.
 */
class NativeCryptoTest {
    /**
     * Copies the bytes into a direct buffer and flips it, so position is 0 and limit is the
     * length, ready to be read.
     */
    static ByteBuffer direct(byte[] bytes) {
        return ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
    }

    /**
     * Absolute get: reads length bytes from index from without moving the buffer's position.
     */
    static byte[] bytes(ByteBuffer buffer, int from, int length) {
        byte[] bytes = new byte[length];
        buffer.get(from, bytes);
        return bytes;
    }

    /**
     * Seeding Random with the length makes each size's bytes the same on every run.
     */
    static byte[] message(int length) {
        byte[] message = new byte[length];
        new Random(length).nextBytes(message);
        return message;
    }

    @Test
    void sha256MatchesTheJdk() throws Exception {
        MessageDigest jdk = MessageDigest.getInstance("SHA-256");
        hV digest = new NativeSHA256Digest();
        assertTrue(NativeEncryptionLib.supportsSHA256Digest());
        assertEquals(32, digest.getDigestSize());

        ByteBuffer first = direct("hello ".getBytes());
        digest.update(first);
        // update must consume its whole input.
        assertFalse(first.hasRemaining());
        digest.update(direct("world".getBytes()));
        ByteBuffer out = ByteBuffer.allocateDirect(64);
        assertEquals(32, digest.doFinal(out));
        // After doFinal the digest starts afresh: the second result must equal the digest of
        // "again" alone, written where the first left the position, so it spans 32 to 64.
        digest.update(direct("again".getBytes()));
        digest.doFinal(out);
        assertEquals(64, out.position());
        assertArrayEquals(jdk.digest("hello world".getBytes()), bytes(out, 0, 32));
        assertArrayEquals(jdk.digest("again".getBytes()), bytes(out, 32, 32));

        // Three 40-byte blocks, 120 bytes in all; each must be hashed on its own, and the three
        // 32-byte digests are read back from the same buffer at offsets 0, 32 and 64.
        byte[] blocks = message(3 * 40);
        ByteBuffer inOut = direct(blocks);
        digest.doFinal(3, inOut);
        for (int n = 0; n < 3; n++) {
            assertArrayEquals(jdk.digest(Arrays.copyOfRange(blocks, 40 * n, 40 * n + 40)), bytes(inOut, 32 * n, 32));
        }
        digest.dispose();
    }

    @Test
    void aesMatchesTheJdk() throws Exception {
        byte[] key = message(32);
        byte[] iv = message(16);
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = message(37);
        // PKCS5 padding takes the 37 bytes up to 48, three AES blocks, so expected is 48 bytes
        // long.
        byte[] expected = jdk.doFinal(plain);
        ib aes = new NativeAESEncryption();
        assertTrue(NativeEncryptionLib.supportsAES());

        ByteBuffer in = direct(plain);
        // decrypt false with lastBlock true encrypts and pads; the returned buffer must hold
        // exactly the JDK's 48 bytes, and the input must be used up.
        ByteBuffer encrypted = aes.a(new aJT(key), in, iv, false, true);
        assertFalse(in.hasRemaining());
        assertArrayEquals(expected, bytes(encrypted, 0, encrypted.remaining()));

        ByteBuffer out = ByteBuffer.allocateDirect(64);
        // Decrypting the last block strips the padding, so exactly the 37 plain bytes are written
        // and out's position moves by 37.
        aes.a(new aJT(key), encrypted, out, iv, true, true);
        assertEquals(37, out.position());
        assertArrayEquals(plain, bytes(out, 0, 37));

        // Over two calls: the second goes on from the last ciphertext block of the first.
        ByteBuffer head = aes.a(new aJT(key), direct(Arrays.copyOf(plain, 32)), iv, false, false);
        // Two full blocks without lastBlock get no padding: 32 bytes in, 32 bytes out.
        assertEquals(32, head.remaining());
        // CBC chains through the IV: the tail uses head's last ciphertext block, bytes 16 to 32,
        // and its 5 bytes pad to one block equal to the JDK's third block.
        ByteBuffer tail = aes.a(new aJT(key), direct(Arrays.copyOfRange(plain, 32, 37)), bytes(head, 16, 16), false, true);
        assertArrayEquals(Arrays.copyOfRange(expected, 32, 48), bytes(tail, 0, tail.remaining()));
        assertArrayEquals(Arrays.copyOf(expected, 32), bytes(head, 0, 32));
    }
}
