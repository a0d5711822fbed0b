package obf;

import java.nio.ByteBuffer;

/**
 * Base of the client's message digests: the public methods hand on to the hooks that a digest
 * implements.
 */
public abstract class hV {
    private boolean disposed;

    protected abstract void ak(ByteBuffer in);

    protected abstract int aj(ByteBuffer inOut);

    protected abstract void c(int numDigests, ByteBuffer inOut);

    protected abstract int gl();

    protected abstract void disposeImpl();

    public void update(ByteBuffer in) {
        this.ak(in);
    }

    /** Writes the digest at the buffer's position and returns its length. */
    public int doFinal(ByteBuffer inOut) {
        return this.aj(inOut);
    }

    /** Hashes the buffer's bytes as numDigests equal blocks, each on its own. */
    public void doFinal(int numDigests, ByteBuffer inOut) {
        this.c(numDigests, inOut);
    }

    public int getDigestSize() {
        return this.gl();
    }

    public synchronized void dispose() {
        if (!this.disposed) {
            this.disposed = true;
            this.disposeImpl();
        }
    }
}
