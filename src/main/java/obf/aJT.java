package obf;

/**
 * An AES key of 16, 24 or 32 bytes.
 */
public class aJT {
    private final byte[] key;

    public aJT(byte[] key) {
        this.key = key;
    }

    public byte[] cA() {
        return this.key;
    }
}
