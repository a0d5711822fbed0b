package obf;

import java.nio.ByteBuffer;

/**
 * AES in CBC mode; padding is added or removed only for the last block.
 */
public interface ib {
    ByteBuffer a(aJT key, ByteBuffer in, byte[] iv, boolean decrypt, boolean lastBlock);

    void a(aJT key, ByteBuffer in, ByteBuffer out, byte[] iv, boolean decrypt, boolean lastBlock);
}
